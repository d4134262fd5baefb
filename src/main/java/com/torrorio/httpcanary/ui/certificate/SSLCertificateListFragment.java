package com.torrorio.httpcanary.ui.certificate;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseFragment;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.httpcanary.db.SSLCertificateDao;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * A list of stored certificates: a tap shows one, a long press deletes it. Subclasses load the
 * list and keep their own records in step with adds and deletes.
 */
public abstract class SSLCertificateListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final SSLCertificateDao certificateDao = App.getInstance().daoSession.getSSLCertificateDao();
    private CertificateAdapter adapter;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ssl_certificate_list, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.certificate_list);
        adapter = new CertificateAdapter(view.getContext());
        list.setEmptyView(view.findViewById(R.id.certificate_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
    }

    protected final void updateList(List<SSLCertificate> certificates) {
        if (adapter != null) {
            adapter.replaceAll(certificates);
            adapter.notifyDataSetChanged();
        }
    }

    /** Stores the certificate (which gives it its id) and shows it first. */
    protected void onCertificateAdded(SSLCertificate certificate) {
        certificateDao.insert(certificate);
        if (adapter != null) {
            adapter.insert(certificate, 0);
            adapter.notifyDataSetChanged();
        }
    }

    /** Deletes the stored certificate and its file. */
    protected void onCertificateDeleted(SSLCertificate certificate) {
        certificateDao.deleteByKey(certificate.getId());
        new File(certificate.getPath()).delete();
        adapter.remove(certificate);
        adapter.notifyDataSetChanged();
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(context, CertificateDetailsActivity.class)
                .putExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE, adapter.getItem(position)));
    }

    @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SSLCertificate certificate = adapter.getItem(position);
        new ListenerClearingDialogBuilder(context).setMessage(R.string.certificate_delete_message)
                .setPositiveButton(R.string.certificate_delete, (dialog, which) -> onCertificateDeleted(certificate))
                .setNegativeButton(R.string.cancel, null)
                .show();
        return true;
    }

    private static final class CertificateAdapter extends ViewHolderAdapter<SSLCertificate> {
        private CertificateAdapter(android.content.Context context) {
            super(context);
        }

        @Override protected int getLayoutResId(int position) {
            return R.layout.item_ssl_certificate;
        }

        @Override protected void bindView(View view, SSLCertificate item, int position) {
            ((TextView) findCachedView(view, R.id.certificate_alias)).setText(item.getHost() != null ? item.getHost() : item.getAlias());
            ((TextView) findCachedView(view, R.id.certificate_validity)).setText(appContext.getString(R.string.certificate_validity,
                    item.getFormat(), DateFormat.getDateInstance().format(new Date(item.getEndDate()))));
        }
    }
}
