package com.torrorio.ufc70.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * Builds styled text: each style applies to all the text held so far; append adds more.
 */
public final class SpanBuilder {

    public final SpannableStringBuilder builder;

    public SpanBuilder() {
        this("");
    }

    public SpanBuilder(CharSequence text) {
        builder = new SpannableStringBuilder(text == null ? "" : text);
    }

    public SpanBuilder bold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpanBuilder color(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanBuilder relativeSize(float proportion) {
        return span(new RelativeSizeSpan(proportion));
    }

    /** Adds the text, keeping its own spans. */
    public SpanBuilder append(CharSequence text) {
        builder.append(text);
        return this;
    }

    private SpanBuilder span(Object span) {
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
