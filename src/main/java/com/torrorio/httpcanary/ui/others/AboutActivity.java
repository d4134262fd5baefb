/*
 * Shows the credits page and the app version, and offers a menu action that opens an email
 * chooser. onCreate reads the raw credits resource as HTML and converts it to a Spanned. It then
 * swaps each URLSpan for a ClickableSpan that opens a mail chooser for mailto: links, or a viewer
 * for other links when some activity resolves them. If the resource cannot be read or yields null,
 * the activity finishes before any text is shown. onDestroy clears the shared TextLineCache.
 */
package com.torrorio.httpcanary.ui.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torrorio.ufc70.ui.BaseActivity;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.ufc70.util.PackageUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.utils.TextLineCache;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_about);
        final String creditMessage;
        // The finally block closes the stream whether reading succeeds or throws, and an
        // IOException ends the activity since there is nothing to show.
        InputStream rawResource = getResources().openRawResource(R.raw.credits);
        try {
            creditMessage = IoUtils.readToString(rawResource);
        } catch (IOException e) {
            finish();
            return;
        } finally {
            IoUtils.closeQuietly(rawResource);
        }
        if (creditMessage == null) {
            finish();
            return;
        }
        final Spanned html;
        // The single-argument fromHtml is deprecated from API 24, and FROM_HTML_MODE_LEGACY gives
        // the same parsing there, so the credits render alike on every release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(creditMessage, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(creditMessage);
        }
        // A mutable copy is needed because a Spanned cannot have spans added or removed, while the
        // original still supplies the positions of the links.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(html);
        // Replace each URLSpan with a span that opens a mail chooser or a browser.
        for (final URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            // The replacement keeps the original span's start, end and flags, so the clickable
            // region covers exactly the same text as the link did.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(View widget) {
                    if (span.getURL().startsWith("mailto:")) {
                        final Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse(span.getURL()));
                        startActivity(Intent.createChooser(i, getString(R.string.about_send_email_choose)));
                    } else {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(span.getURL()));
                        // Without a matching activity, startActivity would throw
                        // ActivityNotFoundException, so the tap is simply ignored instead.
                        if (getPackageManager().resolveActivity(i, 0) != null) {
                            startActivity(i);
                        }
                    }
                }
            }, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
            // URLSpan is itself a ClickableSpan; leaving it in place would put two click handlers
            // on the same text.
            ssb.removeSpan(span);
        }
        final TextView creditsTextView = findViewById(R.id.content);
        // ClickableSpans only receive taps when the TextView uses a LinkMovementMethod.
        creditsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        creditsTextView.setText(ssb);
        // Init app version.
        final TextView versionTextView = findViewById(R.id.version);
        // The about_app_version format gets the package version name and a fixed literal as its
        // two arguments.
        versionTextView.setText(getString(R.string.about_app_version,
                PackageUtils.getVersionName(this), "1.0.0"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_about, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        TextLineCache.clear();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send_email item always opens a chooser for a fixed mailto address, then falls
        // through to the superclass handling.
        if (item.getItemId() == R.id.send_email) {
            final Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:contact@mail.example"));
            startActivity(Intent.createChooser(i, getString(R.string.about_send_email_choose)));
        }
        return super.onOptionsItemSelected(item);
    }
}
