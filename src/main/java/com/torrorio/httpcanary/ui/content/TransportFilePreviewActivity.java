package com.torrorio.httpcanary.ui.content;

import android.app.Activity;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.github.megatronking.netbare.ip.Protocol;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.cache.AsyncDecoder;
import com.torrorio.httpcanary.cache.DecodeListener;
import com.torrorio.httpcanary.db.TransportCaptureRecord;
import com.torrorio.httpcanary.ui.capture.ContentAdapter;
import com.torrorio.httpcanary.ui.dialog.ActionMenu;
import com.torrorio.httpcanary.ui.dialog.action.ConfirmedAction;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.export.item.DownItemsExportTask;
import com.torrorio.httpcanary.ui.export.item.ItemToggleDialog;
import com.torrorio.httpcanary.ui.export.item.SingleItemExportTask;
import com.torrorio.httpcanary.ui.export.item.TransportExportTask;
import com.torrorio.httpcanary.ui.export.item.UpItemsExportTask;
import com.torrorio.httpcanary.widget.SelectionListView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a TCP or UDP capture file (the data Uri, its protocol in "protocol") as its request and
 * response bodies in the order they came, each as text or hex. A tap on a body offers to switch
 * its form or save it; the menu switches all of them or exports them with the capture.
 */
public class TransportFilePreviewActivity extends ContentFileActivity implements DecodeListener,
        AdapterView.OnItemClickListener {

    public static final String EXTRA_PROTOCOL = "protocol";

    /** The capture the file holds, as far as the file tells it: what "export as capture" saves. */
    private final TransportCaptureRecord record = new TransportCaptureRecord();
    private ContentAdapter adapter;
    private AsyncDecoder decoder;

    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_transport_preview;
    }

    @Override
    protected final void loadContent(Uri fileUri) {
        InputStream input;
        try {
            input = getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            finish();
            return;
        }
        record.setProtocol(Protocol.valueOf(getIntent().getStringExtra(EXTRA_PROTOCOL)));
        record.setCachePath(fileUri.getPath());
        adapter = new ContentAdapter(this);
        SelectionListView listView = findViewById(R.id.transport_preview_list);
        // Taps on a body's text or hex reach the list, which passes them on unless they end a
        // selection.
        adapter.itemClickListener = listView;
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        decoder = new AsyncDecoder(input, this);
        decoder.start();
    }

    @Override
    public final void onTarget(String ip, int port) {
        record.setRemoteIp(ip);
        record.setRemotePort(port);
        adapter.onTarget(ip, port);
    }

    @Override
    public final void onMessage(boolean request, long time, byte[] body) {
        if (record.getTime() == 0) {
            // The capture's time is that of its first message.
            record.setTime(time);
        }
        adapter.onMessage(request, time, body);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decoder != null) {
            decoder.stop();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showMenu(new ItemToggleDialog(this, adapter, position), new ConfirmedAction(this,
                new SingleItemExportTask(this, (ContentAdapter.BodyItem) adapter.getItem(position))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_transport_preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_text) {
            adapter.showAsText();
        } else if (item.getItemId() == R.id.action_show_hex) {
            adapter.showAsHex();
        } else if (item.getItemId() == R.id.action_export) {
            List<ContentAdapter.BodyItem> items = adapter.getItems();
            showMenu(new ConfirmedAction(this, new UpItemsExportTask(this, items)),
                    new ConfirmedAction(this, new DownItemsExportTask(this, items)),
                    new ConfirmedAction(this, new TransportExportTask(this, items, record)));
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMenu(DismissClickHandler... actions) {
        new ActionMenu(this) {
            @Override
            public List<DismissClickHandler> createItems(Activity activity) {
                return Arrays.asList(actions);
            }
        }.show();
    }
}
