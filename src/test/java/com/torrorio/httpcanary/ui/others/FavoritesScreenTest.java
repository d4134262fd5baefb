package com.torrorio.httpcanary.ui.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.Favorite;
import com.torrorio.httpcanary.db.HttpCaptureRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The favorites screen lists the favorite records, opens them and removes them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {

    @Test
    public void favoritesAreListedOpenedAndRemoved() {
        HttpCaptureRecord record = new HttpCaptureRecord();
        record.setSessionId("f1");
        record.setUrl("https://a.test/f");
        App.getInstance().daoSession.getHttpCaptureRecordDao().insert(record);
        App.getInstance().daoSession.getFavoriteDao().insert(new Favorite("f1", 0, 1L));
        App.getInstance().daoSession.getFavoriteDao().insert(new Favorite("gone", 0, 2L));

        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals("com.torrorio.httpcanary.ui.content.HttpContentActivity", open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("capture_source", 0));

        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(App.getInstance().daoSession.getFavoriteDao().load("f1"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
