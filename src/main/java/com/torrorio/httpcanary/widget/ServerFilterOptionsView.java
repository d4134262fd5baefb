/*
 * Shows the host, IP and port filters of a ServerFilterOptions in three labels and opens a picker
 * activity for each when its button is tapped. Each picker receives the current selection plus an
 * item list made of the current values followed by any available values not yet present. The
 * hosting activity must pass results to handleFilterResult, which matches request codes 997, 999
 * and 998 for host, IP and port. It writes the returned selection into the same filterOptions
 * object and refreshes that label. setFilterOptions must be called after inflation and before any
 * tap or result, since the helpers read filterOptions without a null check.
 */
package com.torrorio.httpcanary.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.model.ServerFilterOptions;
import com.torrorio.httpcanary.ui.filter.FilterHostActivity;
import com.torrorio.httpcanary.ui.filter.FilterIpActivity;
import com.torrorio.httpcanary.ui.filter.FilterPortActivity;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.IntParser;

import java.util.ArrayList;

public class ServerFilterOptionsView extends LinearLayout {
    private TextView hostText;
    private TextView ipText;
    private TextView portText;
    private ServerFilterOptions filterOptions;
    private ServerFilterOptions availableOptions;

    public ServerFilterOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null when there are no hosts, which empties the label. One host is shown as itself,
     * and more are shown as filter_title formatted with the count, so three hosts show that string
     * filled with 3.
     */
    private String getHostOption() {
        if (CollectionUtils.isEmpty(filterOptions.hosts)) {
            return null;
        }
        if (filterOptions.hosts.size() == 1) {
            return filterOptions.hosts.get(0);
        }
        return getFormattedString(filterOptions.hosts.size());
    }

    /**
     * Follows the same rules as getHostOption, applied to the IP list.
     */
    private String getIpOption() {
        if (CollectionUtils.isEmpty(filterOptions.ips)) {
            return null;
        }
        if (filterOptions.ips.size() == 1) {
            return filterOptions.ips.get(0);
        }
        return getFormattedString(filterOptions.ips.size());
    }

    /**
     * Follows the same rules for ports, with a single port shown as its decimal text.
     */
    private String getPortOption() {
        if (CollectionUtils.isEmpty(filterOptions.ports)) {
            return null;
        }
        if (filterOptions.ports.size() == 1) {
            return String.valueOf(filterOptions.ports.get(0));
        }
        return getFormattedString(filterOptions.ports.size());
    }

    private String getResString(int resId) {
        return getResources().getString(resId);
    }

    private String getFormattedString(Object... formatArgs) {
        return getResources().getString(R.string.filter_title, formatArgs);
    }

    /**
     * If the context is not an Activity, no picker opens and no result ever arrives.
     */
    private void startPickerForResult(Intent intent, int requestCode) {
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private void openPortFilter(View v) {
        Intent intent = new Intent(getContext(), FilterPortActivity.class);
        // The selection is sent as strings because the extra is a string list. When ports is null,
        // no selected_items extra is added.
        if (filterOptions.ports != null) {
            ArrayList<String> selectedPorts = new ArrayList<>();
            if (filterOptions.ports != null) {
                for (int port : filterOptions.ports) {
                    selectedPorts.add(String.valueOf(port));
                }
            }
            intent.putStringArrayListExtra("selected_items", selectedPorts);
        }

        // Builds the item list from the current ports first, then adds available ports not yet
        // listed. For example, current [80] and available [443, 80] give ["80", "443"].
        ArrayList<String> allPorts = new ArrayList<>();
        if (filterOptions.ports != null) {
            for (int port : filterOptions.ports) {
                allPorts.add(String.valueOf(port));
            }
        }
        if (availableOptions != null && availableOptions.ports != null) {
            for (int port : availableOptions.ports) {
                if (!allPorts.contains(String.valueOf(port))) {
                    allPorts.add(String.valueOf(port));
                }
            }
        }
        intent.putStringArrayListExtra("items", allPorts);
        intent.putExtra("title", getResString(R.string.port));
        startPickerForResult(intent, 998);
    }

    private void openIpFilter(View v) {
        Intent intent = new Intent(getContext(), FilterIpActivity.class);
        // Unlike ports, the IP selection is put in even when it is null.
        ArrayList<String> selectedIps = filterOptions.ips;
        intent.putStringArrayListExtra("selected_items", selectedIps);

        // Merges IPs the same way as ports: current values first, then unseen available ones.
        ArrayList<String> allIps = new ArrayList<>();
        if (filterOptions.ips != null) {
            allIps.addAll(filterOptions.ips);
        }
        if (availableOptions != null && availableOptions.ips != null) {
            for (String ip : availableOptions.ips) {
                if (!allIps.contains(ip)) {
                    allIps.add(ip);
                }
            }
        }
        intent.putStringArrayListExtra("items", allIps);
        intent.putExtra("title", getResString(R.string.ip));
        startPickerForResult(intent, 999);
    }

    private void openHostFilter(View v) {
        Intent intent = new Intent(getContext(), FilterHostActivity.class);
        // Like IPs, the host selection is put in even when null.
        ArrayList<String> selectedHosts = filterOptions.hosts;
        intent.putStringArrayListExtra("selected_items", selectedHosts);

        // Merges hosts the same way: current values first, then unseen available hosts.
        ArrayList<String> allHosts = new ArrayList<>();
        if (filterOptions.hosts != null) {
            allHosts.addAll(filterOptions.hosts);
        }
        if (availableOptions != null && availableOptions.hosts != null) {
            for (String host : availableOptions.hosts) {
                if (!allHosts.contains(host)) {
                    allHosts.add(host);
                }
            }
        }
        intent.putStringArrayListExtra("items", allHosts);
        intent.putExtra("title", getResString(R.string.host));
        startPickerForResult(intent, 997);
    }

    public ServerFilterOptions getFilterOptions() {
        return filterOptions;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // All three labels are looked up here, so calling setFilterOptions before inflation
        // finishes would hit null text views.
        View hostButton = findViewById(R.id.filter_host_button);
        hostButton.setOnClickListener(this::openHostFilter);
        hostText = findViewById(R.id.filter_host_text);
        View ipButton = findViewById(R.id.filter_ip_button);
        ipButton.setOnClickListener(this::openIpFilter);
        ipText = findViewById(R.id.filter_ip_text);
        View portButton = findViewById(R.id.filter_port_button);
        portButton.setOnClickListener(this::openPortFilter);
        portText = findViewById(R.id.filter_port_text);
    }

    public void setFilterAvailableOptions(ServerFilterOptions availableOptions) {
        // The available options are only stored. They are read the next time a picker opens and
        // are never shown in the labels.
        this.availableOptions = availableOptions;
    }

    public void setFilterOptions(ServerFilterOptions filterOptions) {
        // Keeps the caller's object, so later picks change it in place and getFilterOptions
        // returns that same instance.
        this.filterOptions = filterOptions;
        hostText.setText(getHostOption());
        ipText.setText(getIpOption());
        portText.setText(getPortOption());
    }

    public final void handleFilterResult(int requestCode, Intent data) {
        // The three request codes differ, so at most one branch runs and an unknown code changes
        // nothing. data must not be null.
        if (requestCode == 997) {
            // The returned list is stored as is, even if empty or missing, and then shows as an
            // empty label.
            filterOptions.hosts = data.getStringArrayListExtra("selected_items");
            hostText.setText(getHostOption());
        }
        if (requestCode == 999) {
            filterOptions.ips = data.getStringArrayListExtra("selected_items");
            ipText.setText(getIpOption());
        }
        if (requestCode == 998) {
            ArrayList<String> ports = data.getStringArrayListExtra("selected_items");
            // An empty or missing port result sets ports to null rather than to an empty list.
            if (CollectionUtils.isEmpty(ports)) {
                filterOptions.ports = null;
            } else {
                // Reuses the existing list when there is one, so its reference stays the same for
                // anyone holding it.
                if (filterOptions.ports == null) {
                    filterOptions.ports = new ArrayList<>(ports.size());
                } else {
                    filterOptions.ports.clear();
                }
                for (String port : ports) {
                    // Each string is converted with IntParser.parseOrDefault using -1 as the
                    // default, so text it cannot read is stored as -1.
                    filterOptions.ports.add(IntParser.parseOrDefault(port, -1));
                }
            }
            portText.setText(getPortOption());
        }
    }
}
