package com.torrorio.httpcanary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.ui.others.FreeCopyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private final StringBuilder answers = new StringBuilder();
    private final PermissionRequester.Callback callback = new PermissionRequester.Callback() {
        @Override
        public void onGranted() {
            answers.append("granted ");
        }

        @Override
        public void onDenied() {
            answers.append("denied ");
        }
    };

    private static FreeCopyActivity screen() {
        return Robolectric.buildActivity(FreeCopyActivity.class,
                new Intent(App.getInstance(), FreeCopyActivity.class).putExtra("text", "x")).setup().get();
    }

    @Test
    public void heldPermissionIsGrantedAtOnce() {
        shadowOf(App.getInstance()).grantPermissions(STORAGE);
        FreeCopyActivity activity = screen();
        PermissionRequester.request(activity, callback);
        assertEquals("granted ", answers.toString());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsAskedForAndTheAnswerPassedOn() {
        FreeCopyActivity activity = screen();
        PermissionRequester.request(activity, callback);
        assertEquals("", answers.toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied ", answers.toString());
    }

    @Test
    public void multiPickerReturnsTheTickedItemsInListOrder() {
        Intent intent = new Intent(App.getInstance(), StringItemsSelectListActivity.class)
                .putStringArrayListExtra("items", new ArrayList<>(Arrays.asList("GET", "POST", "PUT")))
                .putStringArrayListExtra("selected_items", new ArrayList<>(Arrays.asList("PUT", "POST")))
                .putExtra("title", "Method");
        Activity picker = Robolectric.buildActivity(StringItemsSelectListActivity.class, intent).setup().get();
        assertEquals("Method", picker.getTitle().toString());
        ListView list = picker.findViewById(R.id.list_view);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("GET", "PUT"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_items"));
    }

    @Test
    public void singlePickerReturnsTheTappedItem() {
        Intent intent = new Intent(App.getInstance(), StringItemSelectListActivity.class)
                .putExtra("items", new String[]{"HTTP", "HTTPS"})
                .putExtra("selected_item", "HTTP");
        Activity picker = Robolectric.buildActivity(StringItemSelectListActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertNotNull(shadowOf(picker).getResultIntent());
        assertEquals("HTTPS", shadowOf(picker).getResultIntent().getStringExtra("selected_item"));
    }
}
