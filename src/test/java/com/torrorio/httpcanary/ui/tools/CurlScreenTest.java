package com.torrorio.httpcanary.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A cURL command whose body is a file on the shared storage. */
@RunWith(RobolectricTestRunner.class)
public class CurlScreenTest {

    @Test
    public void bodyFileIsReadOnceStorageAccessIsGranted() {
        CURLActivity screen = Robolectric.buildActivity(CURLActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input)).setText("curl -X POST --data-binary @/sdcard/missing.txt http://127.0.0.1:1/");
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.id.action_submit));
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(App.getInstance()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowLooper.idleMainLooper();

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Cannot write the request body: /sdcard/missing.txt (No such file or directory)", message.getText().toString());
    }
}
