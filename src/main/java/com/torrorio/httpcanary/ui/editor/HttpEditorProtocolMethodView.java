/*
 * Shows an HTTP protocol and an HTTP method as two tappable labels and lets the user change each
 * one. Each setter stores a value plus an enabled flag and refreshes its label. The labels are
 * only looked up once inflation finishes, so values set earlier are applied in onFinishInflate.
 * The protocol is changed in place through a single-choice dialog. The method is changed through
 * StringItemSelectListActivity started for result, so the hosting Activity must pass its
 * onActivityResult calls here for the chosen method to arrive.
 */
package com.torrorio.httpcanary.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.StringItemSelectListActivity;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpEditorProtocolMethodView extends LinearLayout {

    private TextView protocolView;
    private TextView methodView;

    private HttpProtocol protocol;
    private boolean protocolEnabled;

    private HttpMethod method;
    private boolean methodEnabled;

    public final void setMethod(HttpMethod method, boolean enabled) {
        this.method = method;
        this.methodEnabled = enabled;
        updateMethodView();
    }

    public HttpMethod getMethod() {
        return method;
    }

    public final void setProtocol(HttpProtocol protocol, boolean enabled) {
        this.protocol = protocol;
        this.protocolEnabled = enabled;
        updateProtocolView();
    }

    public HttpProtocol getProtocol() {
        return protocol;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        protocolView = findViewById(R.id.protocol);
        methodView = findViewById(R.id.method);
        updateProtocolView();
        updateMethodView();
    }

    /**
     * Anything other than a RESULT_OK reply to SELECT_METHOD_REQUEST_CODE is ignored, so the host
     * can forward every result here. The choice is read from the same "selected_item" key that
     * showMethodPicker uses for the preselection. methodEnabled is left as it was.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == SELECT_METHOD_REQUEST_CODE) {
            String selectedMethod = data.getStringExtra("selected_item");
            method = HttpMethod.parse(selectedMethod);
            updateMethodView();
        }
    }

    private void showProtocolPicker(View view) {
        // Only these three protocols are offered. The current one is preselected by parsing each
        // label back and comparing. A null protocol, or one outside the list, leaves selectedIndex
        // at -1, so no item is checked.
        List<String> protocolItems = Arrays.asList(HttpProtocol.HTTP_1_0.toString(), HttpProtocol.HTTP_1_1.toString(), HttpProtocol.HTTP_2.toString());
        int selectedIndex = -1;
        if (protocol != null) {
            for (int i = 0, size = protocolItems.size(); i < size; i++) {
                if (protocol == HttpProtocol.parse(protocolItems.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        new ListenerClearingDialogBuilder(getContext())
                .setTitle(getResources().getString(R.string.http_protocol_method))
                .setSingleChoiceItems(protocolItems.toArray(new String[0]), selectedIndex, (dialog, which) -> onProtocolSelected(protocolItems, dialog, which))
                .show();
    }

    private void onProtocolSelected(List<String> protocolItems, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Passes the current enabled flag so that the label stays clickable after a pick.
        setProtocol(HttpProtocol.parse(protocolItems.get(which)), protocolEnabled);
    }

    private void updateProtocolView() {
        // The label is null until onFinishInflate, so the state waits in the fields and is applied
        // there.
        if (protocolView == null) {
            return;
        }
        protocolView.setText(protocol == null ? null : protocol.toString());
        protocolView.setOnClickListener(protocolEnabled ? this::showProtocolPicker : null);
        // setOnClickListener(null) does not clear clickability, so the label only stops being
        // clickable when this call runs with false.
        protocolView.setClickable(protocolEnabled);
    }

    private void showMethodPicker(View view) {
        List<String> methodItems = new ArrayList<>();
        for (HttpMethod item : HttpMethod.values()) {
            // UNKNOWN is never offered. Items are enum names, and onActivityResult parses those
            // names back.
            if (item == HttpMethod.UNKNOWN) continue;
            methodItems.add(item.name());
        }
        Intent intent = new Intent(getContext(), StringItemSelectListActivity.class);
        if (this.method != null) {
            intent.putExtra("selected_item", this.method.name());
        }
        intent.putExtra("items", methodItems.toArray(new String[0]));
        intent.putExtra("title", getResources().getString(R.string.http_protocol_method));
        Context context = getContext();
        // The picker opens only when the view's context is an Activity; otherwise the tap does
        // nothing.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, SELECT_METHOD_REQUEST_CODE);
        }
    }

    private void updateMethodView() {
        if (methodView == null) {
            return;
        }
        methodView.setText(method == null ? null : method.name());
        methodView.setOnClickListener(methodEnabled ? this::showMethodPicker : null);
        methodView.setClickable(methodEnabled);
    }

    /**
     * Lets onActivityResult recognise the method picker. It differs from the 512–514 codes used by
     * HttpEditorURLView, so one host can route results from both views.
     */
    private static final int SELECT_METHOD_REQUEST_CODE = 256;

    public HttpEditorProtocolMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
