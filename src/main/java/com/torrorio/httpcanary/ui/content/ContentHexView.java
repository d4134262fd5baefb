/*
 * Renders a byte buffer as a hex dump list. showHex hands the buffer to AsyncJobs, and
 * formatBuffer measures how many bytes fit on a screen-wide row. It then splits the bytes into
 * hex/text pairs, stores the row width in bytesPerRow, and posts populateList back to the view's
 * thread. HexRowAdapter reads the shared bytesPerRow to compute each row's offset and to pad the
 * hex column, so the field is written before the post that builds the adapter. Tapping a row
 * toggles its highlight.
 */
package com.torrorio.httpcanary.ui.content;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.utils.AsyncJobs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * View for displaying content as hex dump
 */
public class ContentHexView extends FrameLayout {
    private ListView listView;
    /**
     * Width of every row from the last formatting run; the adapter reads it for offsets and
     * padding.
     */
    private int bytesPerRow;

    public ContentHexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View placeholderView = findViewById(R.id.placeholderTextView);
        listView = findViewById(R.id.hexListView);
        listView.setEmptyView(placeholderView);
    }

    private void formatBuffer(ByteBuffer contentBuffer, int decodedLength) {
        byte[] data = contentBuffer.array();
        // Rows cover remaining() bytes counted from index 0 of the backing array.
        int packetLength = contentBuffer.remaining();
        // When the buffer holds at least decodedLength bytes, a footer view is appended below the
        // rows.
        boolean hasRemaining = contentBuffer.remaining() >= decodedLength;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.textSize_subtitle));
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int[] screenSize = {dm.widthPixels, dm.heightPixels};
        // Usable width is the screen width minus three content margins.
        int width = screenSize[0] - getResources().getDimensionPixelOffset(R.dimen.content_margin) * 3;

        // Fit as many bytes into a row as the screen width allows
        StringBuilder row = new StringBuilder("00 ");
        StringBuilder ascii = new StringBuilder("a");
        int bytesPerRow = 0;
        // Each pass measures a sample line with bytesPerRow+1 hex pairs, a seven-character offset
        // gap and as many text characters. The count stops one below the first sample that reaches
        // the width; for example, if 17 pairs overflow, rows hold 16 bytes.
        while (textPaint.measureText(row.toString() + "00000  " + ascii.toString()) < width) {
            bytesPerRow++;
            row.append(" 00");
            ascii.append('a');
        }

        // Example: 100 bytes at 16 per row gives ceil(6.25) = 7 rows, and the last row takes
        // min(16, 100 - 96) = 4 bytes.
        int rows = (int) Math.ceil((double) packetLength / bytesPerRow);
        List<Pair<String, String>> pairs = new ArrayList<>(rows);
        int offset = 0;
        for (int i=0; i<rows; i++) {
            int length = Math.min(bytesPerRow, packetLength - offset);

            StringBuilder hex = new StringBuilder();
            int index = 0;
            for (int j=offset; j<offset+length; j++) {
                if (index != 0) {
                    hex.append(" ");
                }
                index++;
                // Masking gives 0..255 before conversion; byte -1 becomes "ff" then "FF", and byte
                // 10 becomes "a", padded to "0A".
                String hexValue = Integer.toHexString(data[j] & 0xff);
                if (hexValue.length() < 2) {
                    hexValue = "0" + hexValue;
                }
                hex.append(hexValue.toUpperCase());
            }

            // The text column decodes the same bytes with the platform default charset.
            pairs.add(new Pair<>(hex.toString(), new String(data, offset, length)));
            offset += length;
        }
        this.bytesPerRow = bytesPerRow;
        // Formatting may finish off the UI thread, so list changes are queued on the view with
        // post().
        post(() -> populateList(hasRemaining, pairs));
    }

    private void populateList(boolean hasRemaining, List pairs) {
        // The footer is added before setAdapter, the order ListView has long supported for
        // footers.
        if (hasRemaining) {
            View footer = LayoutInflater.from(getContext()).inflate(R.layout.view_content_footer,
                    listView, false);
            listView.addFooterView(footer);
        }
        listView.setAdapter(new HexRowAdapter(getContext(), pairs));
    }

    public final void showHex(ByteBuffer contentBuffer, int decodedLength) {
        // A null or fully consumed buffer leaves the list and its empty-view placeholder as they
        // were.
        if (contentBuffer == null || !contentBuffer.hasRemaining()) {
            return;
        }

        AsyncJobs.execute(() -> formatBuffer(contentBuffer, decodedLength));
    }

    private final class HexRowAdapter extends ViewHolderAdapter {
        /**
         * Highlighted rows, matched by Pair equality rather than by position.
         */
        private List<Pair<String, String>> selectedPairs = new ArrayList<>();

        private HexRowAdapter(Context context, List<Pair<String, String>> pairs) {
            super(context, pairs);
        }

        @Override
        protected final int getLayoutResId(int position) {
            return R.layout.item_hex;
        }

        @Override
        protected final void bindView(View view, Object data, int position) {
            Pair<String, String> item = (Pair<String, String>) data;

            // Get view members
            TextView offsetTextView = (TextView) findCachedView(view, R.id.offsetTextView);
            // The offset is bytesPerRow × position in decimal, e.g. 16 × 3 = 48. It gets a fixed
            // prefix picked by its digit count, and offsets of five or more digits are left as
            // they are.
            String offsetString = String.valueOf(ContentHexView.this.bytesPerRow * position);
            if (offsetString.length() < 2) {
                offsetString = StringDecryptor.decrypt("dAMSIQ==") + offsetString;
            } else if (offsetString.length() < 3) {
                offsetString = StringDecryptor.decrypt("vLqx") + offsetString;
            } else if (offsetString.length() < 4) {
                offsetString = StringDecryptor.decrypt("dAM=") + offsetString;
            } else if (offsetString.length() < 5) {
                offsetString = StringDecryptor.decrypt("sQ==") + offsetString;
            }
            offsetTextView.setText(offsetString.toUpperCase());
            TextView textView = (TextView) findCachedView(view, R.id.hexContentTextView);
            textView.setText(formatRow(item));

            // The first row gets a top margin and the last a bottom margin; a single-row list
            // takes only the first branch, so it has no bottom margin.
            if (position == 0) {
                view.setPadding(view.getPaddingLeft(),
                        ContentHexView.this.getResources().getDimensionPixelOffset(R.dimen.content_margin),
                        view.getPaddingRight(),
                        0);
            } else if (position == getCount() - 1) {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
                        ContentHexView.this.getResources().getDimensionPixelOffset(R.dimen.content_margin));
            } else {
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            }

            // Color 0 is fully transparent, which clears a highlight left on a recycled row view.
            int bkgColor = 0;
            // Android's Pair compares both fields, so rows with identical hex and text highlight
            // together.
            if (selectedPairs.contains(item)) {
                bkgColor = ContentHexView.this.getResources().getColor(R.color.hex_highlight);
            }

            view.setBackgroundColor(bkgColor);
            view.setOnClickListener(v -> {
                toggleSelection(position, item, v);
            });
        }

        private String formatRow(Pair<String, String> item) {
            StringBuilder hex = new StringBuilder(item.first);
            // The hex column is padded to bytesPerRow × 3 characters so the text column lines up.
            // Example: at 16 bytes per row, a 4-byte row "AA BB CC DD" has 11 characters and gets
            // 37 spaces.
            if (hex.length() < ContentHexView.this.bytesPerRow * 3) {
                for (int i=0; i<ContentHexView.this.bytesPerRow * 3 - item.first.length(); i++) {
                    hex.append(" ");
                }
            }
            return hex.append(" ").append(item.second).toString();
        }

        private void toggleSelection(int position, Pair<String, String> item, View view) {
            // Guards against a click on a row index that is no longer in the list.
            if (position >= getCount()) {
                return;
            }
            if (selectedPairs.contains(item)) {
                selectedPairs.remove(item);
            } else {
                selectedPairs.add(item);
            }
            // Rebinding every row applies the new highlight colors.
            notifyDataSetChanged();
        }
    }
}
