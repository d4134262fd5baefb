package com.torrorio.httpcanary.ui.certificate;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.SSLCertificate;
import com.torrorio.ufc70.ui.BaseActivity;

/**
 * The user's certificates: client certificates and trusted server certificates, a page each, and a
 * third page of SSL host mappings. A certificate file (the intent's data, or one picked with "add")
 * is opened by the parser for its extension; an imported certificate comes back here and is stored
 * in its list.
 */
public class CertificateManagerActivity extends BaseActivity {

    private final SSLCertificateListFragment[] pages = {new SSLClientCertificateFragment(), new SSLServerCertificateFragment()};
    private final SSLHostMappingFragment hostMappings = new SSLHostMappingFragment();
    private ViewPager viewPager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_manager);
        viewPager = findViewById(R.id.certificate_pages);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.certificate_tabs)).setupWithViewPager(viewPager);
        if (savedInstanceState == null && getIntent().getData() != null) {
            openFile(getIntent().getData());
        }
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SSLCertificate certificate = intent.getParcelableExtra(CertificatePasswordInputActivity.EXTRA_CERTIFICATE);
        if (certificate != null && certificate.getId() == null) {
            int page = CertificateDetailsActivity.isKeyStore(certificate) ? 0 : 1;
            viewPager.setCurrentItem(page);
            pages[page].onCertificateAdded(certificate);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.certificate_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The host mapping page's own "add" shares this id: on that page the page takes it.
        if (item.getItemId() == R.id.add && viewPager.getCurrentItem() < pages.length) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            openFile(data.getData());
        }
    }

    private void openFile(Uri uri) {
        String path = String.valueOf(displayName(uri)).toLowerCase();
        Class<?> parser = path.endsWith(".p12") || path.endsWith(".pfx") ? Pkcs12CertificateParserActivity.class
                : path.endsWith(".pem") ? PemCertificateParserActivity.class : CrtCertificateParserActivity.class;
        startActivity(new Intent(this, parser).setData(uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    private String displayName(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    private final class PageAdapter extends FragmentPagerAdapter {
        private final String[] titles = getResources().getStringArray(R.array.certificate_manager_tabs);

        private PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override public Fragment getItem(int position) {
            return position < pages.length ? pages[position] : hostMappings;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position < pages.length) pages[position] = (SSLCertificateListFragment) item;
            return item;
        }

        @Override public int getCount() {
            return pages.length + 1;
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
