package com.torrorio.httpcanary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.VectorDrawable;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.widget.TextDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconContentTypeTest {

    @Test
    public void mimeTypesGetTheirIconAndEditsAreKept() {
        App app = App.getInstance();
        List<IconContentType> types = IconContentType.createTypes();
        assertEquals(30, types.size());
        assertEquals("Image", types.get(0).alias);
        assertTrue(types.get(0).types.contains(MimeType.PNG.mineType()));
        assertTrue(IconContentType.getIcon(app, MimeType.PNG) instanceof VectorDrawable);
        assertNull(IconContentType.getIcon(app, MimeType.CSV));

        IconContentType text = types.get(23);
        assertEquals("Text", text.alias);
        text.types.add(MimeType.CSV.mineType());
        IconContentType.update(types);
        assertTrue(IconContentType.getIcon(app, MimeType.CSV) instanceof TextDrawable);
        assertTrue(AppConfig.getPreferences().getString("icon_content_types").contains("text/csv"));
    }
}
