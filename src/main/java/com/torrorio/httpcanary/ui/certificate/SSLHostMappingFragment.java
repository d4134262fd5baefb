/*
 * Lets the user view, add, edit, delete, import and export host-to-IP mappings kept in a database
 * table. Rows are read on a background job, grouped by host into a header row followed by its IP
 * rows, and handed to a pinned-section list adapter whose every refresh calls
 * Capture.onHostMappingsChanged. Adds and imports write to the DAO and then reload the whole list.
 * Edits and deletes change the adapter and the DAO directly. Import and export share one text
 * format: a host line followed by IP lines that start with "-".
 */
package com.torrorio.httpcanary.ui.certificate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.config.AppConfig;
import com.torrorio.httpcanary.db.SSLHostMapping;
import com.torrorio.httpcanary.db.SSLHostMappingDao;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.HostUtils;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.PinnedSectionListView;
import com.torrorio.httpcanary.widget.SingleInputLayout;
import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.FileUtils;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SSLHostMappingFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Assigned in onViewCreated, so every path that queries it depends on the view having been
     * created.
     */
    private SSLHostMappingDao dao;
    /**
     * Holds the flattened list of host header items and IP items in display order.
     */
    private MappingAdapter adapter;

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ssl_host_mapping, container, false);
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = view.findViewById(R.id.lv);
        adapter = new MappingAdapter(view.getContext());
        lv.setEmptyView(view.findViewById(R.id.empty));
        lv.setAdapter(adapter);
        lv.setOnItemLongClickListener(this);
        lv.setOnItemClickListener(this);

        initViews();

        // Must be set before refreshMappings, because loadMappings queries it on the background
        // job.
        dao = App.getInstance().daoSession.getSSLHostMappingDao();

        refreshMappings();
    }

    @Override public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ssl_host_mapping, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (item.getItemId() == R.id.add) {
            intent = new Intent(context, SSLHostMappingAddActivity.class);
            // Request code 1 matches the branch in onActivityResult that reads the "host" and "ip"
            // extras.
            startActivityForResult(intent, 1);
        } else if (item.getItemId() == R.id.import_mappings) {
            // Asks for any openable plain-text document; the chosen Uri comes back under
            // REQUEST_CODE_IMPORT_MAPPING.
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("text/plain");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_CODE_IMPORT_MAPPING);
        } else if (item.getItemId() == R.id.export_mappings) {
            exportMappings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an intent are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (requestCode == 1) {
            String host = data.getStringExtra("host");
            String ip = data.getStringExtra("ip");
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                // A single added mapping is inserted on the UI thread, and then the whole list is
                // reloaded.
                dao.insert(new SSLHostMapping(host, ip));
                refreshMappings();
            }
        } else if (requestCode == REQUEST_CODE_IMPORT_MAPPING) {
            Uri dataUri = data.getData();
            if (dataUri != null) {
                // Keeps only the read and write grant bits from the result. If the Uri cannot be
                // persisted, the SecurityException is swallowed and the import still runs with the
                // grant it already has.
                int pFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    context.getContentResolver().takePersistableUriPermission(dataUri, pFlags);
                } catch (SecurityException ignored) { }

                AsyncJobs.execute(() -> importHosts(dataUri));
            }
        }
    }

    private void importHosts(Uri dataUri) {
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = context.getContentResolver().openInputStream(dataUri);
            if (in != null) {
                br = new BufferedReader(new InputStreamReader(in));
            } else {
                // A null stream is routed through the same catch path, so the user sees the import
                // error.
                throw new IOException();
            }

            String line;
            String host = null;
            List<SSLHostMapping> allMappings = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                // Lines of two characters or fewer are skipped, as are lines starting with "#".
                if (line.length() <= 2 || line.startsWith("#")) continue;

                if (!line.startsWith("-")) {
                    String hostUnderCheck = line.startsWith("*.") ? line.substring(2) : line;
                    if (HostUtils.isValidHost(hostUnderCheck)) {
                        // The raw line is stored, so a "*." wildcard prefix is kept in the mapping
                        // even though only the rest is validated.
                        host = line;
                    }
                } else {
                    // An IP line that appears before any valid host ends reading. Mappings
                    // collected up to that point are still inserted.
                    if (host == null) break;
                    String ip = line.substring(1);
                    // An IP is accepted only if it is valid and no stored row already has that IP,
                    // whatever host that row belongs to.
                    if (HostUtils.isValidIp(ip) && dao.queryBuilder().where(SSLHostMappingDao.Properties.Ip.eq(ip)).count() == 0) {
                        allMappings.add(new SSLHostMapping(host, ip));
                    }
                }
            }

            // An empty result is reported through the catch block as an import error, not as "0
            // imported".
            if (allMappings.isEmpty()) throw new IOException("No items!");

            // Inserts everything in one transaction, so a batch is stored as a whole.
            dao.insertInTx(allMappings);

            // UI updates must run on the main thread; this method runs on an AsyncJobs job.
            runOnUiThread(() -> onImported(allMappings));
        } catch (IOException e) {
            Logger.error(e);

            runOnUiThread(this::showImportError);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(br);
        }
    }

    private void showImportError() {
        MessageUtils.showMessage(rootView, R.string.ssl_host_mapping_import_error);
    }

    private void onImported(List<SSLHostMapping> importedMappings) {
        refreshMappings();

        MessageUtils.showMessage(rootView, getString(R.string.ssl_host_mapping_import_done, importedMappings.size()));
    }

    private void exportMappings() {
        if (adapter.isEmpty()) return;

        StringBuilder sb = new StringBuilder();
        for (MappingItem item : adapter.getItems()) {
            String tmp;
            if (item instanceof HostHeaderItem) {
                tmp = item.getHost();
            } else if (item instanceof IpMappingItem) {
                // The dash goes straight into the builder, ahead of the IP appended below, which
                // marks the line as an IP line.
                sb.append("-");
                tmp = ((IpMappingItem)item).ip;
            } else {
                continue;
            }

            sb.append(tmp).append("\n");
        }

        FileUtils.writeString(new File(AppConfig.STORAGE_DIR, "exports/SSLHostMapping.txt").getPath(), sb.toString());
        MessageUtils.showMessage(rootView, getString(R.string.ssl_host_mapping_export_done, "HttpCanary/exports"));
    }

    private void refreshMappings() {
        // rootView is null until the view exists, and the loading view below is looked up from it.
        if (rootView == null) return;

        // The view is found on the calling thread and passed into the job, which only posts it
        // back to the UI thread.
        View allLoadingView = rootView.findViewById(R.id.all_loading);
        AsyncJobs.execute(() -> loadMappings(allLoadingView));
    }

    /**
     * Runs on a background job. Rows come newest first, and the LinkedHashMap keeps hosts in the
     * order of their newest row. For example, rows (a,1), (b,2), (a,3) become the items [a, 1, 3,
     * b, 2].
     */
    private void loadMappings(final View allLoadingView) {
        List<SSLHostMapping> mappings = dao.queryBuilder().orderDesc(SSLHostMappingDao.Properties.Timestamp).build().list();

        final Runnable action;
        // With no rows, this only hides the loading view; the adapter is not touched.
        if (CollectionUtils.isEmpty(mappings)) {
            action = () -> hideView(allLoadingView);
        } else {
            Map<String, List<String>> mappingForAdapter = new LinkedHashMap<>();
            for (SSLHostMapping mapping : mappings) {
                List<String> ips = mappingForAdapter.get(mapping.getHost());
                if (ips == null) {
                    ips = new ArrayList<>();
                    mappingForAdapter.put(mapping.getHost(), ips);
                }
                ips.add(mapping.getIp());
            }

            // The capacity counts the IP rows only; the header rows make the list grow past it.
            List<MappingItem> items = new ArrayList<>(mappings.size());
            for (Map.Entry<String, List<String>> entry : mappingForAdapter.entrySet()) {
                items.add(new HostHeaderItem(entry.getKey()));
                for (String ip : entry.getValue()) {
                    items.add(new IpMappingItem(entry.getKey(), ip));
                }
            }

            action = () -> showMappings(allLoadingView, items);
        }
        runOnUiThread(action);
    }

    private static void hideView(View view) {
        // INVISIBLE hides the view but keeps its layout space.
        view.setVisibility(View.INVISIBLE);
    }

    private void showMappings(View allLoadingView, List<MappingItem> mappings) {
        hideView(allLoadingView);
        adapter.replaceAll(mappings);
        adapter.notifyDataSetChanged();
    }

    /**
     * A tap on a host header opens a host editor, and a tap on an IP row opens an IP editor. Each
     * editor is prefilled with the current value.
     */
    @Override public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MappingItem item = adapter.getItem(position);

        if (item instanceof HostHeaderItem) {
            final String host = item.getHost();

            final SingleInputLayout hostET = (SingleInputLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_single_input, (ViewGroup) rootView, false);
            hostET.setHint(getString(R.string.ssl_host_mapping_host_hint));
            hostET.setText(host);
            hostET.setErrorEnabled(true);

            // The positive button gets a null listener here and a real one once the dialog is
            // shown, so a failed check can keep the dialog open.
            AlertDialog dialog = new ListenerClearingDialogBuilder(context)
                    .setTitle(R.string.ssl_host_mapping_edit_dialog_title)
                    .setView(hostET)
                    .setPositiveButton(R.string.apply, null)
                    .create();
            // The dialog's buttons exist only after it is shown, which is why the listener is
            // bound in the show callback.
            dialog.setOnShowListener(tmp -> bindHostEditListener(dialog, hostET, host, tmp));;
            dialog.show();
        } else if (item instanceof IpMappingItem) {
            final String ip = ((IpMappingItem)item).ip;

            final SingleInputLayout ipET = (SingleInputLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_single_input, (ViewGroup) rootView, false);
            ipET.setHint(getString(R.string.ssl_host_mapping_ip_hint));
            ipET.setText(ip);
            ipET.setErrorEnabled(true);

            AlertDialog dialog = new ListenerClearingDialogBuilder(context)
                    .setTitle(R.string.ssl_host_mapping_edit_dialog_title)
                    .setView(ipET)
                    .setPositiveButton(R.string.apply, null)
                    .create();
            dialog.setOnShowListener(tmp -> bindIpEditListener(dialog, ipET, ip, position, tmp));;
            dialog.show();
        }
    }

    /**
     * Replaces the button's default dismissing behaviour with saveHostEdit, then clears the show
     * listener so the binding runs only once.
     */
    private void bindHostEditListener(AlertDialog dialog, final SingleInputLayout hostET, final String host, DialogInterface tmp) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(c -> saveHostEdit(hostET, host, dialog, c));
        dialog.setOnShowListener(null);
    }

    /**
     * An unchanged value simply closes the dialog. An empty or invalid host keeps it open with an
     * error. Otherwise every stored row of the old host is renamed in one transaction and the list
     * is reloaded.
     */
    private void saveHostEdit(SingleInputLayout hostET, String host, AlertDialog dialog, View c) {
        String editedHost = hostET.getInput();
        if (TextUtils.equals(host, editedHost)) {
            dialog.dismiss();
            return;
        }
        // A leading "*." is stripped before the check, so a wildcard host is accepted as long as
        // the rest is a valid host.
        if (TextUtils.isEmpty(editedHost) || !HostUtils.isValidHost(editedHost.startsWith("*.") ? editedHost.substring(2) : editedHost)) {
            hostET.setError(getString(R.string.ssl_host_mapping_host_hint_error));
            return;
        }

        List<SSLHostMapping> changedMappings = dao.queryBuilder()
                .where(SSLHostMappingDao.Properties.Host.eq(host))
                .build().list();
        if (!CollectionUtils.isEmpty(changedMappings)) {
            for (SSLHostMapping changedMapping : changedMappings) {
                changedMapping.setHost(editedHost);
            }
            dao.updateInTx(changedMappings);

            refreshMappings();
        }

        dialog.dismiss();
    }

    /**
     * Works like bindHostEditListener, but the row position is also carried through to saveIpEdit.
     */
    private void bindIpEditListener(AlertDialog dialog, final SingleInputLayout ipET, final String ip, final int position, DialogInterface tmp) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(c -> saveIpEdit(ipET, ip, dialog, position, c));
        dialog.setOnShowListener(null);
    }

    /**
     * An IP already stored under any host is rejected. An accepted edit changes only the first
     * stored row with the old IP, then updates the tapped item in place without a reload.
     */
    private void saveIpEdit(SingleInputLayout ipET, String ip, AlertDialog dialog, int position, View c) {
        String editedIp = ipET.getInput();
        if (TextUtils.equals(ip, editedIp)) {
            dialog.dismiss();
            return;
        }
        if (TextUtils.isEmpty(editedIp) || !HostUtils.isValidIp(editedIp)) {
            ipET.setError(getString(R.string.ssl_host_mapping_ip_hint_error));
            return;
        }
        if (!CollectionUtils.isEmpty(dao.queryBuilder().where(SSLHostMappingDao.Properties.Ip.eq(editedIp)).build().list())) {
            ipET.setError(getString(R.string.ssl_host_mapping_ip_already_added_error));
            return;
        }

        List<SSLHostMapping> changedMappings = dao.queryBuilder()
                .where(SSLHostMappingDao.Properties.Ip.eq(ip))
                .build().list();
        // If no stored row has the old IP, the method returns and leaves the dialog open.
        if (CollectionUtils.isEmpty(changedMappings)) return;

        SSLHostMapping changedMapping = changedMappings.get(0);
        changedMapping.setIp(editedIp);
        dao.update(changedMapping);

        ((IpMappingItem)adapter.getItem(position)).ip = editedIp;
        // This refresh also runs the Capture notification in MappingAdapter.
        adapter.notifyDataSetChanged();

        dialog.dismiss();
    }

    /**
     * Asks for confirmation before deleting a host or an IP. Returning true consumes the long
     * press, so onItemClick does not also fire.
     */
    @Override public final boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        MappingItem item = adapter.getItem(position);

        AlertDialog.Builder builder;
        if (item instanceof HostHeaderItem) {
            builder = new ListenerClearingDialogBuilder(context)
                    .setMessage(R.string.ssl_host_mapping_delete_host_dialog_msg)
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteHostMapping(item, dialog, which));
        } else if (item instanceof IpMappingItem) {
            builder = new ListenerClearingDialogBuilder(context)
                    .setMessage(R.string.ssl_host_mapping_delete_ip_dialog_msg)
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteIpMapping(item, dialog, which));
        } else {
            return true;
        }
        builder.setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    /**
     * Removes the host's header and all of its IP rows from the adapter, then deletes every stored
     * row with that host.
     */
    private void deleteHostMapping(MappingItem item, DialogInterface dialog, int which) {
        // The loop walks over a copy, because adapter.remove changes the list it returns.
        for (MappingItem mappingItem : new ArrayList<>(adapter.getItems())) {
            if (mappingItem.getHost().equals(item.getHost())) {
                adapter.remove(mappingItem);
            }
        }
        adapter.notifyDataSetChanged();

        List<SSLHostMapping> deletedMappings = dao.queryBuilder()
                .where(SSLHostMappingDao.Properties.Host.eq(item.getHost()))
                .build().list();
        dao.deleteInTx(deletedMappings);
    }

    /**
     * Deletes one IP row from the list and the database, matching stored rows by both host and IP.
     */
    private void deleteIpMapping(MappingItem item, DialogInterface dialog, int which) {
        adapter.remove(item);
        // The host header goes too once no IP of that host is left
        MappingItem hostHeaderToRemove = null;
        // A header of the same host becomes the candidate for removal. Any remaining IP row of
        // that host clears the candidate and stops the scan, so the header stays.
        for (MappingItem tmp : adapter.getItems()) {
            if (tmp.getHost().equals(item.getHost())) {
                if (!(tmp instanceof HostHeaderItem)) {
                    hostHeaderToRemove = null;
                    break;
                }
                hostHeaderToRemove = tmp;
            }
        }
        if (hostHeaderToRemove != null) {
            adapter.remove(hostHeaderToRemove);
        }
        adapter.notifyDataSetChanged();

        List<SSLHostMapping> deletedMappings = dao.queryBuilder()
                .where(SSLHostMappingDao.Properties.Host.eq(item.getHost()),
                        SSLHostMappingDao.Properties.Ip.eq(((IpMappingItem)item).ip))
                .build().list();
        dao.deleteInTx(deletedMappings);
    }

    /**
     * Shows two row types, host headers (type 0) and IPs (type 1). Header rows are the pinned
     * sections.
     */
    private static final class MappingAdapter extends ViewHolderAdapter<MappingItem> implements PinnedSectionListView.SectionAdapter {
        private MappingAdapter(Context context) {
            super(context);
        }

        @Override protected final int getLayoutResId(int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) return R.layout.item_ssl_host_mapping_host;
            if (viewType == 1) return R.layout.item_ssl_host_mapping_ip;
            // Neither of the two item classes below returns any other type.
            return -1;
        }

        @Override protected final void bindView(View itemView, MappingItem viewHolder, int position) {
            ((TextView)itemView).setText(getItem(position).toString());
        }

        @Override public final int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override public final int getViewTypeCount() {
            return 2;
        }

        /**
         * Every refresh of the adapter also notifies Capture, so capture logic learns of mapping
         * changes made here.
         */
        @Override public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Capture.getInstance().onHostMappingsChanged();
        }

        @Override public final boolean isItemPinned(int position) {
            // Host header rows are pinned.
            return getItemViewType(position) == 0;
        }
    }

    /**
     * Rows of both kinds report their host, which lets delete and rename logic gather a host's
     * rows. getViewType chooses the layout.
     */
    private interface MappingItem {
        String getHost();
        int getViewType();
    }

    /**
     * Host header row; toString returns the host, which is the text the adapter shows.
     */
    private static final class HostHeaderItem implements MappingItem {
        private final String host;

        private HostHeaderItem(String host) {
            this.host = host;
        }

        @Override public final String toString() {
            return host;
        }

        @Override public final String getHost() {
            return host;
        }

        @Override public final int getViewType() {
            return 0;
        }
    }

    /**
     * IP row that also records the host it belongs to. toString returns the IP, which is what the
     * row displays.
     */
    private static final class IpMappingItem implements MappingItem {
        private final String host;
        /**
         * Not final, because saveIpEdit rewrites it in place after an edit.
         */
        String ip;

        private IpMappingItem(String host, String ip) {
            this.host = host;
            this.ip = ip;
        }

        @Override public final String toString() {
            return ip;
        }

        @Override public final String getHost() {
            return host;
        }

        @Override public final int getViewType() {
            return 1;
        }
    }

    /**
     * Kept distinct from request code 1, which is used for adding a mapping.
     */
    private static final int REQUEST_CODE_IMPORT_MAPPING = 2;
}
