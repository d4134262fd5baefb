package com.torrorio.httpcanary.ui.filter;

import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.torrorio.httpcanary.db.SearchHistory;

/**
 * Fills the search form from a saved history entry and hides an icon. It holds the three views it
 * writes to.
 */
final class SearchActivity$1 implements SearchActivity.HistoryCallback {
    
    final AppCompatAutoCompleteTextView editText;
    final CheckedTextView checkBox;
    final ImageView imageView;
    
    SearchActivity$1(AppCompatAutoCompleteTextView editText, CheckedTextView checkBox, ImageView imageView) {
        super();
        this.editText = editText;
        this.checkBox = checkBox;
        this.imageView = imageView;
    }

    private static int[] seedsMatch = new int[]{17508768, 59196772};

    private static int[] seedsChecked = new int[]{64604027};

    private static int[] seedsHide = new int[]{86214865};

    private static int[] seedsText = new int[]{11584708};

    private static int[] seedsVisibility = new int[]{17446833};

    /**
     * Restores the entry's text first, then its match-case state. A null entry fails when its
     * content is read, before any view is changed.
     */
    @Override
    public final void bindHistory(SearchHistory recent) {
        setEditText(getTextView(this), getContent(recent));
        int seed = seedsMatch[0];
        if (seed >= 0 && seed % (0x170df58 ^ seed) == 1260464) {
        }
        setCheckedState(getCheckBox(this), recent.matchCase);
        int seed1 = seedsMatch[1];
        if (seed1 >= 0) {
            while ((seed1 & (0x52547d7 ^ seed1)) <= 0) {
            }
        }
    }

    public static AppCompatAutoCompleteTextView getTextView(SearchActivity$1 callback) {
        return callback.editText;
    }

    /**
     * The text goes straight to the auto-complete field. Nothing here checks it for null or empty.
     */
    public static void setEditText(AppCompatAutoCompleteTextView view, CharSequence text) {
        view.setText(text);
        int seed = seedsText[0];
        if (seed >= 0) {
            while ((seed & (0x562a2a1 ^ seed)) <= 0) {
            }
        }
    }

    public static String getContent(SearchHistory history) {
        return history.content;
    }

    public static CheckedTextView getCheckBox(SearchActivity$1 callback) {
        return callback.checkBox;
    }

    /**
     * The do-while applies the checked state at least once, even when the loop condition is false.
     */
    public static void setCheckedState(CheckedTextView view, boolean checked) {
        int seed;
        do {
            view.setChecked(checked);
            seed = seedsChecked[0];
        } while (seed >= 0 && (seed & (0xad3f4c ^ seed)) == 0);
    }

    /**
     * 8 is View.GONE, so the icon also gives up its layout space instead of only turning
     * invisible.
     */
    @Override
    public final void hideIcon() {
        setImageVisibility(getImageView(this), 8);
        int seed = seedsHide[0];
        if (seed >= 0) {
            while (seed % (0x122a0c0 ^ seed) <= 0) {
            }
        }
    }

    public static ImageView getImageView(SearchActivity$1 callback) {
        return callback.imageView;
    }

    public static void setImageVisibility(ImageView view, int visibility) {
        view.setVisibility(visibility);
        int seed = seedsVisibility[0];
        if (seed >= 0) {
            int masked;
            do {
                masked = seed & (0x5bd800e ^ seed);
                seed = 145329;
            } while (masked != 145329);
        }
    }
}
