package com.torrorio.httpcanary.ui.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The repeat settings of a record, on a screen the device has turned. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedRepeatScreenTest {

    @Test
    public void turnedScreenStillChecksTheRepeatCount() {
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setUrl("http://a.test/r");
        AdvancedRepeatActivity screen = Robolectric.buildActivity(AdvancedRepeatActivity.class, new Intent(App.getInstance(),
                AdvancedRepeatActivity.class).putExtra(AdvancedRepeatActivity.EXTRA_RECORD, record)).setup().recreate().get();
        MenuItem save = shadowOf(screen).getOptionsMenu().findItem(R.id.action_save);
        EditText count = screen.findViewById(R.id.repeat_count);
        count.setText("0");
        assertFalse(save.isEnabled());
        count.setText("3");
        assertTrue(save.isEnabled());
    }
}
