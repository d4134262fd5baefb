package com.torrorio.httpcanary.ui.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.utils.ClipboardUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decodes the "text" extra the ways web traffic encodes text (URL encoding, Base64, \\u escapes)
 * and lists each result that differs from the text. A tap copies a result.
 */
public class TextDecryptActivity extends BaseActivity2<Pair<String, String>> {

    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = getIntent().getStringExtra("text");
        if (TextUtils.isEmpty(text)) {
            finish();
            return;
        }
        List<Pair<String, String>> results = new ArrayList<>();
        try {
            addResult(results, R.string.decode_url, URLDecoder.decode(text, "UTF-8"));
        } catch (IllegalArgumentException | UnsupportedEncodingException ignored) {
        }
        try {
            addResult(results, R.string.decode_base64, new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException ignored) {
        }
        Matcher escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer unescaped = new StringBuffer();
        while (escape.find()) {
            escape.appendReplacement(unescaped, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        addResult(results, R.string.decode_unicode, escape.appendTail(unescaped).toString());
        setItems(results);
    }

    private void addResult(List<Pair<String, String>> results, int nameId, String result) {
        if (!text.equals(result)) {
            results.add(new Pair<>(getString(nameId), result));
        }
    }

    @Override
    protected void onItemClick(Pair<String, String> item) {
        MessageUtils.showMessage(findViewById(android.R.id.content),
                ClipboardUtils.copy(item.second) ? R.string.copy_success : R.string.copy_fail);
    }

    @Override
    protected ViewHolderAdapter<Pair<String, String>> createAdapter() {
        return new ViewHolderAdapter<Pair<String, String>>(this) {
            @Override
            protected int getLayoutResId(int position) {
                return R.layout.listitem_form;
            }

            @Override
            protected void bindView(View view, Pair<String, String> item, int position) {
                ((TextView) findCachedView(view, R.id.name)).setText(item.first);
                ((TextView) findCachedView(view, R.id.value)).setText(item.second);
            }
        };
    }
}
