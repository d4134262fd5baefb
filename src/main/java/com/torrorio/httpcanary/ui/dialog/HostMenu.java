/*
 * Builds the action menu for one captured host. The host is the text before the first colon of the
 * address, so "example.com:443" gives "example.com". It is computed once, while ActionMenu's
 * constructor calls createItems. The actions pass the host to Capture's includeHost or
 * excludeHost, offer it through a CheckFileAction, or open a console running ping against it.
 */
package com.torrorio.httpcanary.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.ui.dialog.action.CheckFileAction;
import com.torrorio.httpcanary.ui.dialog.action.DismissClickHandler;
import com.torrorio.httpcanary.ui.dialog.action.MessageAction;
import com.torrorio.httpcanary.ui.tools.CmdConsoleActivity;

import java.util.ArrayList;
import java.util.List;

public final class HostMenu {

    /**
     * The dialog is built in the constructor and exposed here for the caller to show.
     */
    public final ActionMenu menu;

    public HostMenu(Activity activity, String address) {
        menu = new ActionMenu(activity) {
            @Override
            public final List<DismissClickHandler> createItems(Activity context) {
                String host = address.split(":")[0];
                List<DismissClickHandler> items = new ArrayList<>();
                items.add(new MessageAction(context, R.string.action_host_target) {
                    @Override
                    public final void onClick(View view) {
                        // Each override runs the base MessageAction click before its own work, and
                        // the other actions here follow the same order.
                        super.onClick(view);
                        Capture.getInstance().includeHost(host);
                    }
                });
                items.add(new MessageAction(context, R.string.action_host_block) {
                    @Override
                    public final void onClick(View view) {
                        super.onClick(view);
                        Capture.getInstance().excludeHost(host);
                    }
                });
                items.add(new CheckFileAction(context, R.string.action_host_copy, host));
                items.add(new MessageAction(context, R.string.action_host_ping) {
                    @Override
                    public final void onClick(View view) {
                        super.onClick(view);
                        // The extras give the console a title, the command line to run, and
                        // auto_scroll set to true.
                        Intent intent = new Intent(context, CmdConsoleActivity.class);
                        intent.putExtra("title", "Ping " + host);
                        intent.putExtra("cmd", "ping " + host);
                        intent.putExtra("auto_scroll", true);
                        context.startActivity(intent);
                    }
                });
                return items;
            }
        };
    }

}
