/*
 * Shows the current values of an HttpFilterOptions object as eight tappable rows, and lets the
 * user edit each row in a separate selection or input screen. onFinishInflate binds each row's
 * click to an opener. The opener packs the current selection, the choices and a title into an
 * Intent and starts it for a result with its own request code from 1001 to 1008. The hosting
 * Activity must pass the returned Intent to handleResult with that code; handleResult parses the
 * strings back into the same options object, edits it in place and refreshes that row's label.
 * setFilterOptions has to run after inflation and before any row is tapped, because the openers
 * and summaries read filterOptions directly.
 */
package com.torrorio.httpcanary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.StringItemSelectListActivity;
import com.torrorio.httpcanary.base.StringItemsSelectListActivity;
import com.torrorio.httpcanary.model.HttpFilterOptions;
import com.torrorio.httpcanary.model.MimeType;
import com.torrorio.httpcanary.ui.filter.KeywordInputActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.IntParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HttpFilterOptionsView extends LinearLayout {
    /**
     * Summary labels, one per row, looked up in onFinishInflate; each stays null until inflation
     * has finished.
     */
    private TextView protocolText;
    private TextView methodText;
    private TextView httpTypeText;
    private TextView statusCodeText;
    private TextView reqMimeTypeText;
    private TextView resMimeTypeText;
    private TextView cookieText;
    private TextView keywordText;

    /**
     * The options being edited; handleResult changes this very object, so both the caller that
     * passed it in and getFilterOptions see every edit.
     */
    private HttpFilterOptions filterOptions;
    /**
     * Only its status codes are read, to add extra choices to the status code selector; it may
     * stay null.
     */
    private HttpFilterOptions availableOptions; // available options


    /**
     * Only the attribute-taking constructor exists, so the view is built by layout inflation with
     * the row ids looked up in onFinishInflate.
     */
    public HttpFilterOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /// get method for display
    private String getCookieOption() {
        // Summary rule shared by the list getters: when CollectionUtils.isEmpty reports the list
        // empty, null is returned and the label is cleared; one item shows that item, and more
        // show a count, e.g. three cookies give x_items_selected formatted with 3.
        if (CollectionUtils.isEmpty(filterOptions.cookies)) {
            return null;
        } else if (filterOptions.cookies.size() == 1) {
            return filterOptions.cookies.get(0);
        } else {
            return getFormattedString(filterOptions.cookies.size());
        }
    }
    private String getHttpTypeOption() {
        // httpType is an index into R.array.strings_http_type; only 1 and 2 get a label, so 0 or
        // any other value leaves the row blank.
        switch (filterOptions.httpType) {
            case 1:
                return getResourceString(R.string.unencrypted_http);
            case 2:
                return getResourceString(R.string.encrypted_http);
            default:
                return null;
        }
    }
    private String getMethodOption() {
        if (CollectionUtils.isEmpty(filterOptions.methods)) {
            return null;
        } else if (filterOptions.methods.size() == 1) {
            return filterOptions.methods.get(0).name();
        } else {
            return getFormattedString(filterOptions.methods.size());
        }
    }
    /**
     * Choice list for both MIME selectors: every MimeType except UNKNOWN, as its mineType string,
     * in enum order.
     */
    private ArrayList<String> getMimeTypes() {
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : MimeType.values()) {
            if (type != MimeType.UNKNOWN) {
                types.add(type.mineType());
            }
        }
        return types;
    }
    private String getProtocolOption() {
        if (CollectionUtils.isEmpty(filterOptions.protocols)) {
            return null;
        } else if (filterOptions.protocols.size() == 1) {
            return filterOptions.protocols.get(0).toString();
        } else {
            return getFormattedString(filterOptions.protocols.size());
        }
    }
    private String getReqMimeTypeOption() {
        if (CollectionUtils.isEmpty(filterOptions.reqMimeTypes)) {
            return null;
        } else if (filterOptions.reqMimeTypes.size() == 1) {
            return filterOptions.reqMimeTypes.get(0).mineType();
        } else {
            return getFormattedString(filterOptions.reqMimeTypes.size());
        }
    }
    private String getResMimeTypeOption() {
        if (CollectionUtils.isEmpty(filterOptions.resMimeTypes)) {
            return null;
        } else if (filterOptions.resMimeTypes.size() == 1) {
            return filterOptions.resMimeTypes.get(0).mineType();
        } else {
            return getFormattedString(filterOptions.resMimeTypes.size());
        }
    }
    private String getStatusCodeOption() {
        if (CollectionUtils.isEmpty(filterOptions.statusCodes)) {
            return null;
        } else if (filterOptions.statusCodes.size() == 1) {
            return String.valueOf(filterOptions.statusCodes.get(0));
        } else {
            return getFormattedString(filterOptions.statusCodes.size());
        }
    }
    private String getResourceString(int resId) {
        return getResources().getString(resId);
    }
    private String getFormattedString(Object ...args) {
        return getResources().getString(R.string.x_items_selected, args);
    }

    /**
     * Builds the selected_items extra; a null list stays null, so no preselection is sent, and
     * UNKNOWN entries are dropped because getMimeTypes never offers them as choices.
     */
    private static ArrayList<String> toMimeTypeNames(List<MimeType> types) {
        if (types == null) {
            return null;
        }

        ArrayList<String> names = new ArrayList<>();
        for (MimeType type : types) {
            if (type != MimeType.UNKNOWN) {
                names.add(type.mineType());
            }
        }

        return names;
    }

    /**
     * If the view's Context is not an Activity, the screen is silently not started and no result
     * can ever reach handleResult.
     */
    private void launchForResult(Intent intent, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // event handling
    private void openKeywordInput(View view) {
        // The keyword screen gets the current text under "value", the same key that handleResult
        // reads back for code 1008.
        Intent intent = new Intent(getContext(), KeywordInputActivity.class);
        intent.putExtra("value", filterOptions.keyword);
        launchForResult(intent, 1008);
    }
    private ArrayList<String> getStringArrayList(int resId) {
        String[] strs = getResources().getStringArray(resId);
        ArrayList<String> list = new ArrayList<>(strs.length);
        list.addAll(Arrays.<String>asList(strs));
        return list;
    }
    private void openCookieSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        // The current cookies list is sent unchanged, possibly null; the choices come from
        // R.array.strings_cookie.
        intent.putStringArrayListExtra("selected_items", filterOptions.cookies);
        intent.putStringArrayListExtra("items", getStringArrayList(R.array.strings_cookie));
        intent.putExtra("title", getResourceString(R.string.filter_item_cookie));
        launchForResult(intent, 1007);
    }
    private void openResMimeTypeSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        intent.putStringArrayListExtra("selected_items", toMimeTypeNames(filterOptions.resMimeTypes));
        intent.putStringArrayListExtra("items", getMimeTypes());
        intent.putExtra("title", getResourceString(R.string.filter_item_response_mime_type));
        launchForResult(intent, 1006);
    }
    /**
     * Same as the response MIME selector except for the field, the title and request code 1005.
     */
    private void openReqMimeTypeSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        intent.putStringArrayListExtra("selected_items", toMimeTypeNames(filterOptions.reqMimeTypes));
        intent.putStringArrayListExtra("items", getMimeTypes());
        intent.putExtra("title", getResourceString(R.string.filter_item_request_mime_type));
        launchForResult(intent, 1005);
    }
    private void openStatusCodeSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        // Status codes are stored as Integers, so they are turned into strings to match the string
        // choices.
        if (filterOptions.statusCodes != null) {
            ArrayList<String> statusCodes = new ArrayList<>();
            if (filterOptions.statusCodes != null) {
                for (Integer code : filterOptions.statusCodes) {
                    statusCodes.add(String.valueOf(code.intValue()));
                }
            }
            intent.putStringArrayListExtra("selected_items", statusCodes);
        }
        // Choices start with R.array.strings_status_code and gain each code from availableOptions
        // that is not already there as a string. For example, if the array holds "200" and the
        // available codes are 200 and 502, only "502" is appended after the array entries.
        ArrayList<String> availableStatusCodes = getStringArrayList(R.array.strings_status_code);
        if (availableOptions != null && availableOptions.statusCodes != null) {
            for (int code : availableOptions.statusCodes) {
                if (!availableStatusCodes.contains(String.valueOf(code))) {
                    availableStatusCodes.add(String.valueOf(code));
                }
            }
        }
        intent.putExtra("items", availableStatusCodes);
        intent.putExtra("title", getResourceString(R.string.filter_item_status_code));
        launchForResult(intent, 1004);
    }
    private void openHttpTypeSelector(View view) {
        // This row uses the single-choice list with a selected_item extra, because one HTTP type
        // applies at a time; the other rows allow several choices.
        Intent intent = new Intent(getContext(), StringItemSelectListActivity.class);
        String[] types = getResources().getStringArray(R.array.strings_http_type);
        // Sends the label at index httpType, so httpType must lie within the array; handleResult
        // maps the picked label back to its index.
        intent.putExtra("selected_item", types[filterOptions.httpType]);
        intent.putExtra("items", types);
        intent.putExtra("title", getResourceString(R.string.filter_item_http_type));
        launchForResult(intent, 1003);
    }
    private void openMethodSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        // A null methods list sends no selected_items extra at all.
        if (filterOptions.methods != null) {
            ArrayList<String> methodNames = new ArrayList<>(filterOptions.methods.size());
            for (HttpMethod method : filterOptions.methods) {
                methodNames.add(method.toString());
            }
            intent.putStringArrayListExtra("selected_items", methodNames);
        }
        intent.putStringArrayListExtra("items", getStringArrayList(R.array.strings_http_method));
        intent.putExtra("title", getResourceString(R.string.filter_item_method));
        launchForResult(intent, 1002);
    }
    private void openProtocolSelector(View view) {
        Intent intent = new Intent(getContext(), StringItemsSelectListActivity.class);
        if (filterOptions.protocols != null) {
            ArrayList<String> protocolNames = new ArrayList<>(filterOptions.protocols.size());
            for (HttpProtocol protocol : filterOptions.protocols) {
                protocolNames.add(protocol.toString());
            }
            intent.putStringArrayListExtra("selected_items", protocolNames);
        }
        intent.putStringArrayListExtra("items", getStringArrayList(R.array.strings_protocol));
        intent.putExtra("title", getResourceString(R.string.filter_item_protocol));
        launchForResult(intent, 1001);
    }

    /// public methods
    public HttpFilterOptions getFilterOptions() {
        return filterOptions;
    }

    @Override
    protected void onFinishInflate() {
        // Rows and labels are looked up only after the children are inflated; a missing id makes
        // findViewById return null and the setOnClickListener call throw.
        super.onFinishInflate();
        findViewById(R.id.layout_protocol).setOnClickListener(this::openProtocolSelector);
        protocolText = findViewById(R.id.text_protocol);

        findViewById(R.id.layout_method).setOnClickListener(this::openMethodSelector);
        methodText = findViewById(R.id.text_method);

        findViewById(R.id.layout_http_type).setOnClickListener(this::openHttpTypeSelector);
        httpTypeText = findViewById(R.id.text_http_type);

        findViewById(R.id.layout_status_code).setOnClickListener(this::openStatusCodeSelector);
        statusCodeText = findViewById(R.id.text_status_code);

        findViewById(R.id.layout_req_mime_type).setOnClickListener(this::openReqMimeTypeSelector);
        reqMimeTypeText = findViewById(R.id.text_req_mime_type);

        findViewById(R.id.layout_res_mime_type).setOnClickListener(this::openResMimeTypeSelector);
        resMimeTypeText = findViewById(R.id.text_res_mime_type);

        findViewById(R.id.layout_cookie).setOnClickListener(this::openCookieSelector);
        cookieText = findViewById(R.id.text_cookie);

        findViewById(R.id.layout_keyword).setOnClickListener(this::openKeywordInput);
        keywordText = findViewById(R.id.text_keyword);
    }

    /**
     * Only stored here; it is read each time the status code selector opens, so setting it later
     * still takes effect on the next tap.
     */
    public void setFilterAvailableOptions(HttpFilterOptions availableOptions) {
        this.availableOptions = availableOptions;
    }

    public void setFilterOptions(HttpFilterOptions filterOptions) {
        // Keeps the reference and refreshes all eight labels; calling this before onFinishInflate
        // would hit null TextViews, and a null argument throws in the first getter.
        this.filterOptions = filterOptions;
        protocolText.setText(getProtocolOption());
        methodText.setText(getMethodOption());
        httpTypeText.setText(getHttpTypeOption());
        statusCodeText.setText(getStatusCodeOption());
        reqMimeTypeText.setText(getReqMimeTypeOption());
        resMimeTypeText.setText(getResMimeTypeOption());
        cookieText.setText(getCookieOption());
        keywordText.setText(this.filterOptions.keyword);
    }

    /**
     * Dispatches on the request codes used by the openers; any other code changes nothing. Each
     * matching branch reads extras from data directly, so data must not be null for codes 1001 to
     * 1008.
     */
    public final void handleResult(int requestCode, Intent data) {
        if (requestCode == 1001) {
            List<String> protocolStrs = data.getStringArrayListExtra("selected_items");
            // An empty selection is stored as null rather than as an empty list, which the summary
            // getters show as a blank label.
            if (CollectionUtils.isEmpty(protocolStrs)) {
                filterOptions.protocols = null;
            } else {
                // An existing list is cleared and refilled in place, so anything else holding that
                // list reference sees the new values.
                if (filterOptions.protocols == null) {
                    filterOptions.protocols = new ArrayList<>(protocolStrs.size());
                } else {
                    filterOptions.protocols.clear();
                }
                for (String str : protocolStrs) {
                    filterOptions.protocols.add(HttpProtocol.parse(str));
                }
            }
            protocolText.setText(getProtocolOption());
        }

        if (requestCode == 1002) {
            List<String> methodNames = data.getStringArrayListExtra("selected_items");
            if (CollectionUtils.isEmpty(methodNames)) {
                filterOptions.methods = null;
            } else {
                if (filterOptions.methods == null) {
                    filterOptions.methods = new ArrayList<>(methodNames.size());
                } else {
                    filterOptions.methods.clear();
                }
                for (String methodName : methodNames) {
                    filterOptions.methods.add(HttpMethod.parse(methodName));
                }
            }
            methodText.setText(getMethodOption());
        }

        if (requestCode == 1003) {
            String typeName = data.getStringExtra("selected_item");
            String[] types = getResources().getStringArray(R.array.strings_http_type);
            // If the returned label is absent or not in the array, typeId stays 0, which
            // getHttpTypeOption shows as blank.
            int typeId = 0;
            for (int i = 0; i < types.length; ++i) {
                if (types[i].equals(typeName)) {
                    typeId = i;
                    break;
                }
            }
            filterOptions.httpType = typeId;
            httpTypeText.setText(getHttpTypeOption());
        }

        if (requestCode == 1004) {
            List<String> statusCodes = data.getStringArrayListExtra("selected_items");
            if (CollectionUtils.isEmpty(statusCodes)) {
                filterOptions.statusCodes = null;
            } else {
                if (filterOptions.statusCodes == null) {
                    filterOptions.statusCodes = new ArrayList<>();
                } else {
                    filterOptions.statusCodes.clear();
                }
                for (String statusCode : statusCodes) {
                    // Strings that come back as -1 from IntParser are skipped, so a selection made
                    // only of such strings leaves an empty, non-null list.
                    int code = IntParser.parseOrDefault(statusCode, -1);
                    if (code != -1) {
                        filterOptions.statusCodes.add(code);
                    }
                }
            }
            statusCodeText.setText(getStatusCodeOption());
        }

        if (requestCode == 1005) {
            List<String> mimeTypes = data.getStringArrayListExtra("selected_items");
            if (CollectionUtils.isEmpty(mimeTypes)) {
                filterOptions.reqMimeTypes = null;
            } else {
                if (filterOptions.reqMimeTypes == null) {
                    filterOptions.reqMimeTypes = new ArrayList<>();
                } else {
                    filterOptions.reqMimeTypes.clear();
                }
                for (String mimeType : mimeTypes) {
                    // Entries that MimeType.parse turns into UNKNOWN are dropped; as with status
                    // codes, the list can end up empty but not null.
                    MimeType type = MimeType.parse(mimeType);
                    if (type != MimeType.UNKNOWN) {
                        filterOptions.reqMimeTypes.add(type);
                    }
                }
            }
            reqMimeTypeText.setText(getReqMimeTypeOption());
        }

        if (requestCode == 1006) {
            List<String> mimeTypes = data.getStringArrayListExtra("selected_items");
            if (CollectionUtils.isEmpty(mimeTypes)) {
                filterOptions.resMimeTypes = null;
            } else {
                if (filterOptions.resMimeTypes == null) {
                    filterOptions.resMimeTypes = new ArrayList<>();
                } else {
                    filterOptions.resMimeTypes.clear();
                }
                for (String mimeType : mimeTypes) {
                    MimeType type = MimeType.parse(mimeType);
                    if (type != MimeType.UNKNOWN) {
                        filterOptions.resMimeTypes.add(type);
                    }
                }
            }
            resMimeTypeText.setText(getResMimeTypeOption());
        }

        if (requestCode == 1007) {
            // Unlike the other lists, the returned strings are stored directly without parsing,
            // and the field is null if the extra is absent.
            filterOptions.cookies = data.getStringArrayListExtra("selected_items");
            cookieText.setText(getCookieOption());
        }

        if (requestCode == 1008) {
            // Stored and shown exactly as returned, null if the extra is absent.
            filterOptions.keyword = data.getStringExtra("value");
            keywordText.setText(filterOptions.keyword);
        }
    }
}
