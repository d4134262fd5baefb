/*
 * Lists the network exceptions collected by the Capture singleton through the item hooks of
 * BaseActivity2. onCreate takes a copy of capture.exceptions, so exceptions recorded later appear
 * only when the screen is created again. A tap opens ExceptionDetailActivity with the exception as
 * an extra. A long press shows a list dialog whose first entry excludes the exception's host from
 * capture and whose other entries copy the address. The nested adapter renders each row's address,
 * time of day, type label and owning app icon.
 */
package com.torrorio.httpcanary.ui.others;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrorio.ufc70.util.DateFormatter;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.model.NetException;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.httpcanary.utils.glide.PackageKey;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.util.ArrayList;

public class ExceptionListActivity extends BaseActivity2<NetException> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Capture capture = Capture.getInstance();
        // Copying into a new list keeps the adapter's items separate from Capture's list, which
        // can keep changing during capture.
        setItems(new ArrayList<>(capture.exceptions));
    }

    @Override
    protected final void onItemClick(NetException item) {
        final Intent intent = new Intent(this, ExceptionDetailActivity.class);
        // The exception travels as a Parcelable extra that ExceptionDetailActivity reads back with
        // the same EXCEPTION_KEY.
        intent.putExtra(ExceptionDetailActivity.EXCEPTION_KEY, item);
        startActivity(intent);
    }

    /**
     * which is the index in R.array.filters: 0 excludes the host, and any other index copies the
     * address.
     */
    private void onFilterSelected(NetException exception, DialogInterface dialog, int which) {
        if (which == 0) {
            if (TextUtils.isEmpty(exception.address)) {
                return;
            }
            // Strip the port, if any.
            int p = exception.address.lastIndexOf(":");
            // lastIndexOf finds the port separator: host:8080 gives p = 4 and excludes host, while
            // p = -1 (no colon) or 0 (a leading colon, as in :80) excludes the address unchanged.
            if (p <= 0) {
                Capture.getInstance().excludeHost(exception.address);
            } else {
                Capture.getInstance().excludeHost(exception.address.substring(0, p));
            }
        } else {
            // A false result from copy leads to the no_data message instead of message_copied.
            if (ClipboardUtils.copy(exception.address)) {
                MessageUtils.showMessage(getWindow().findViewById(android.R.id.content),
                        R.string.message_copied);
            } else {
                MessageUtils.showMessage(getWindow().findViewById(android.R.id.content),
                        R.string.no_data);
            }
        }
    }

    @Override
    protected final boolean onItemLongClick(NetException item) {
        // The order of R.array.filters matters because onFilterSelected treats index 0 as the
        // exclude action.
        new ListenerClearingDialogBuilder(this)
                .setTitle(R.string.manage_application)
                .setItems(R.array.filters, (dialog, which) -> onFilterSelected(item, dialog, which))
                .show();
        return true;
    }

    @Override
    protected final ViewHolderAdapter<NetException> createAdapter() {
        return new ExceptionAdapter(this);
    }

    /**
     * Static, so it holds no reference to the activity and uses the context passed to the
     * ViewHolderAdapter superclass.
     */
    private static final class ExceptionAdapter extends ViewHolderAdapter<NetException> {
        private ExceptionAdapter(Context context) {
            super(context);
        }

        @Override
        protected final int getLayoutResId(int viewType) {
            return R.layout.li_exception;
        }

        @Override
        protected final void bindView(View view, NetException item, int position) {
            ((TextView) findCachedView(view, R.id.address)).setText(item.address);
            ((TextView) findCachedView(view, R.id.timestamp)).setText(DateFormatter.format
                    ("HH:mm:ss", item.timestamp));
            TextView type = (TextView) findCachedView(view, R.id.type);
            int resId;
            // Uses the same type codes as ExceptionDetailActivity, with unknown for any value
            // outside 1 to 6.
            switch (item.getType()) {
                case 1:
                    resId = R.string.exception_type_ssl_handshake;
                    break;
                case 2:
                    resId = R.string.exception_type_non_blocking;
                    break;
                case 3:
                    resId = R.string.exception_type_not_connected;
                    break;
                case 4:
                    resId = R.string.exception_type_rejected;
                    break;
                case 5:
                    resId = R.string.exception_type_protocol;
                    break;
                case 6:
                    resId = R.string.exception_type_peer_cancelled;
                    break;
                default:
                    resId = R.string.exception_type_unknown;
                    break;
            }
            type.setText(context.getString(resId));
            ImageView imageView = (ImageView) findCachedView(view, R.id.icon);
            // The uid is resolved through Capture; with no package name the icon is made
            // INVISIBLE, which keeps its space and hides any image left from a recycled row.
            String packageName = Capture.getInstance().getPackageNameForUid(item.uid);
            if (packageName != null) {
                imageView.setVisibility(View.VISIBLE);
                // Glide needs a model loader registered for PackageKey to turn the package name
                // into a drawable.
                Glide.with(context).asDrawable().load(new PackageKey(packageName)).into(imageView);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
