/*
 * Receives a file URI and opens the viewer activity matching its file extension, passing the URI
 * on as data. Both "tcpcy" and "udpcy" go to TransportFilePreviewActivity, told apart by a
 * "protocol" extra that holds the enum name. A missing URI or an unknown extension opens nothing,
 * and the activity always finishes in onCreate.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.torrorio.ufc70.ui.BaseActivity;

public class FilePreviewResolverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }

        // The extension comes from the URI's string form and is compared exactly, so "HCY" does
        // not match "hcy".
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if ("hcy".equals(extension)) {
            intent = new Intent(this, HttpFilePreviewActivity.class);
            intent.setData(uri);
            startActivity(intent);
        } else if ("wscy".equals(extension)) {
            intent = new Intent(this, WebSocketFilePreviewActivity.class);
            intent.setData(uri);
            startActivity(intent);
        } else if ("tcpcy".equals(extension)) {
            intent = new Intent(this, TransportFilePreviewActivity.class);
            intent.putExtra("protocol", com.github.megatronking.netbare.ip.Protocol.TCP.name());
            intent.setData(uri);
            startActivity(intent);
        } else if ("udpcy".equals(extension)) {
            intent = new Intent(this, TransportFilePreviewActivity.class);
            intent.putExtra("protocol", com.github.megatronking.netbare.ip.Protocol.UDP.name());
            intent.setData(uri);
            startActivity(intent);
        }
        // Finishes in every branch, so the activity never shows its own screen.
        finish();
    }

}
