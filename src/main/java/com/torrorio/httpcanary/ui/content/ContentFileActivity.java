/*
 * Base screen for viewing a file passed as the intent's data URI. onCreate sets the subclass
 * layout and closes when no URI was given. Otherwise it calls loadContent once external storage
 * read access is held, and requests access first when it is not. onRequestPermissionsResult
 * resumes the same path: it loads the intent URI on a grant or finishes on a denial. Subclasses
 * supply only the layout id and the loading step.
 */
package com.torrorio.httpcanary.ui.content;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.PermissionUtils;

abstract class ContentFileActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before loadContent can run, so subclass lookups with findViewById
        // there find their views.
        setContentView(getLayoutResId());

        final Uri fileUri = getIntent().getData();
        if (fileUri == null) {
            finish();
            return;
        }

        final String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };

        // Only the read permission at index 0 is checked; write is requested alongside it, but a
        // missing write grant alone does not block loading.
        if (PermissionUtils.hasPermission(getApplicationContext(), permissions[0])) {
            loadContent(fileUri);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result leaves the screen open without loading content or finishing.
        if (grantResults.length == 0) {
            return;
        }
        boolean hasPermission = false;
        // Only a denial of read closes the screen; write is not needed to load.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                hasPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        if (hasPermission) {
            loadContent(getIntent().getData());
        } else {
            finish();
        }
    }

    protected abstract int getLayoutResId();

    protected abstract void loadContent(Uri fileUri);
}
