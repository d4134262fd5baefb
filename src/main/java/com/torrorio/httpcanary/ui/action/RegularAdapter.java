/*
 * Binds each Regular row in a list to the regular_item layout. Each row shows a title built from
 * whether the rule is a regex plus its optional name, then the match pattern and the replacement,
 * each after a label with the pattern text colored purple. Views come from findCachedView on the
 * recycled row, and every position uses the same layout.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.ufc70.util.SpanBuilder;
import com.torrorio.ufc70.util.ViewHolderAdapter;

class RegularAdapter extends ViewHolderAdapter {
    RegularAdapter(Context context) {
        super(context);
    }

    @Override
    protected final void bindView(View convertView, Object obj, int position) {
        Regular regular = (Regular) obj;
        TextView nameView = (TextView) findCachedView(convertView, R.id.regular_name);
        String regexLabel = appContext.getString(regular.regex ? R.string.regular_regexp : R.string.regular);
        // A non-empty name is folded into the regular_item_title format together with the label; a
        // null or empty name leaves just the plain or regexp label.
        String name = !TextUtils.isEmpty(regular.name) ? appContext.getString(R.string.regular_item_title, regexLabel, regular.name) : regexLabel;
        nameView.setText(name);

        TextView matchView = (TextView) findCachedView(convertView, R.id.regular_match);
        // The label stays uncolored; only the appended match text gets the purple color span.
        SpannableStringBuilder sb = new SpanBuilder(appContext.getString(R.string.label_match)).append(new SpanBuilder(regular.match).color(appContext.getResources().getColor(R.color.material_purple)).builder).builder;
        matchView.setText(sb);

        TextView valueView = (TextView) findCachedView(convertView, R.id.regular_replacement);
        SpannableStringBuilder sb2 = new SpanBuilder(appContext.getString(R.string.label_replace)).append(new SpanBuilder(regular.replacement).color(appContext.getResources().getColor(R.color.material_purple)).builder).builder;
        valueView.setText(sb2);
    }

    @Override
    protected final int getLayoutResId(int position) {
        return R.layout.regular_item;
    }
}
