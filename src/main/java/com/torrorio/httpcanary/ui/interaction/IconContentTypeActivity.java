/*
 * Edits one icon mapping, which is a list of media type strings plus an alias. The mapping arrives
 * through the launching intent together with the full list of mappings. Its types fill the
 * inherited list adapter. The menu and item taps open a type dialog, long presses offer removal,
 * and a second menu item edits the alias. Both dialogs rebind their positive button once shown, so
 * submitType and submitAlias can set an error and leave the dialog open. Pressing back copies the
 * adapter items into the mapping and returns it with RESULT_OK.
 */
package com.torrorio.httpcanary.ui.interaction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torrorio.ufc70.util.CollectionUtils;
import com.torrorio.ufc70.util.ViewHolderAdapter;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.BaseActivity2;
import com.torrorio.httpcanary.model.IconContentType;
import com.torrorio.httpcanary.model.MediaType;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;
import com.torrorio.httpcanary.widget.SingleInputLayout;

import java.util.List;

public class IconContentTypeActivity extends BaseActivity2 {
    public static final String KEY_ICON_CONTENT_TYPE = "IconContentType";
    public static final String KEY_ICON_CONTENT_TYPES = "IconContentTypes";

    /**
     * Every mapping as received from the caller, used only to reject a type that is already mapped
     * somewhere; it is null when the intent carries no such extra.
     */
    private List<IconContentType> allTypes;
    /**
     * The mapping being edited; its alias changes as soon as an alias is submitted, but its types
     * are replaced from the adapter only on back.
     */
    private IconContentType currentType;

    // Takes over the positive button so the dialog stays open on invalid input.
    private void hookAliasDialog(final AlertDialog dialog, final SingleInputLayout inputLayout,
            final DialogInterface di) {
        // AlertDialog creates its buttons only when shown, so this runs from the show listener;
        // clearing that listener afterwards keeps later shows from rebinding the button.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(view -> submitAlias(inputLayout, dialog, view));
        dialog.setOnShowListener(null);
    }

    /**
     * Checks run in order, and the first failure sets its error and returns: empty input, an
     * unparseable media type, a type already in this list, then a type already in any mapping.
     */
    private void submitType(final AlertDialog dialog, final SingleInputLayout inputLayout,
            final View view) {
        final String input = inputLayout.getInput();
        if (TextUtils.isEmpty(input)) {
            inputLayout.setError(getString(R.string.ex_invalid_input_is_incomplete));
            return;
        }

        final MediaType mediaType = MediaType.parse(input);
        if (mediaType == null) {
            inputLayout.setError(getString(R.string.ex_invalid_media_type));
            return;
        }

        // Only type and subtype form the stored value, so whatever else the parse holds is dropped
        // and the comparisons below use strings such as text/html.
        final String result = mediaType.type() + "/" + mediaType.subtype();
        //noinspection unchecked
        if (((List<String>) adapter.getItems()).contains(result)) {
            inputLayout.setError(getString(R.string.ex_media_type_item_exists));
            return;
        }

        // A mapping's types may be null, and the loop skips such mappings.
        if (!CollectionUtils.isEmpty(allTypes)) {
            for (IconContentType contentType : allTypes) {
                if (contentType.types != null && contentType.types.contains(result)) {
                    inputLayout.setError(getString(R.string.ex_media_type_item_exists));
                    return;
                }
            }
        }

        // The dialog closes only once every check has passed; the new type is then appended to the
        // adapter and the list refreshed.
        dialog.dismiss();
        //noinspection unchecked
        adapter.add(result);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty input keeps the dialog open with an error; otherwise the title shows the new alias at
     * once, while the alias reaches the caller only through the result set on back.
     */
    private void submitAlias(final SingleInputLayout inputLayout, final AlertDialog dialog,
            final View view) {
        final String input = inputLayout.getInput();
        if (TextUtils.isEmpty(input)) {
            inputLayout.setError(getString(R.string.ex_alias_is_empty));
            return;
        }

        setTitle(getString(R.string.m_update_icon_content_type, input));
        dialog.dismiss();

        currentType.alias = input;
    }

    /**
     * Builds the type dialog prefilled with t, which is null when adding from the menu and the
     * tapped type when opened from the list; submitting always goes through submitType, which adds
     * a new entry.
     */
    private void showTypeDialog(final String t) {
        final ViewGroup parent = (ViewGroup) getWindow().findViewById(android.R.id.content);
        final SingleInputLayout inputLayout = (SingleInputLayout) LayoutInflater
                .from(this).inflate(R.layout.view_static_single_input, parent, false);
        inputLayout.setHint(getString(R.string.tip_type));
        inputLayout.setText(t);
        inputLayout.setErrorEnabled(true);

        final AlertDialog dialog = new ListenerClearingDialogBuilder(this)
                .setTitle(R.string.tip_add_type)
                .setView(inputLayout)
                .setPositiveButton(R.string.button_ok, null)
                .create();
        // The positive button gets a null listener at build time and is wired to submitType only
        // once the dialog is showing.
        dialog.setOnShowListener(di -> hookTypeDialog(dialog, inputLayout, di));
        dialog.show();
    }

    private void removeType(final String type, final DialogInterface di, final int button) {
        adapter.remove(type);
        adapter.notifyDataSetChanged();
    }

    // Takes over the positive button so the dialog stays open on invalid input.
    private void hookTypeDialog(final AlertDialog dialog, final SingleInputLayout inputLayout,
            final DialogInterface di) {
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(view -> submitType(dialog, inputLayout, view));
        dialog.setOnShowListener(null);
    }

    @Override
    public void onBackPressed() {
        // currentType is null only when onCreate closed early for a missing extra, and back then
        // behaves normally without setting a result.
        if (currentType == null) {
            super.onBackPressed();
            return;
        }

        //noinspection unchecked
        currentType.types = adapter.getItems();

        final Intent selected = new Intent();
        selected.putExtra(KEY_ICON_CONTENT_TYPE, currentType);
        setResult(RESULT_OK, selected);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a mapping to edit there is nothing to show, so the activity closes at once.
        final IconContentType contentType = getIntent().getParcelableExtra(KEY_ICON_CONTENT_TYPE);
        if (contentType == null) {
            finish();
            return;
        }
        this.currentType = contentType;
        this.allTypes = getIntent().getParcelableArrayListExtra(KEY_ICON_CONTENT_TYPES);

        // An empty alias gives the generic title; otherwise the alias is formatted into the update
        // title, the same title that submitAlias sets.
        if (TextUtils.isEmpty(contentType.alias)) {
            setTitle(R.string.m_icon_content_type);
        } else {
            setTitle(getString(R.string.m_update_icon_content_type, contentType.alias));
        }
        setSubtitle(R.string.m_edit_icon_mapping_instruction);
        setItems(contentType.types);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_icon_content_type, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_add_type) {
            showTypeDialog(null);
        } else if (item.getItemId() == R.id.action_update_alias) {
            // The alias dialog is built like the one in showTypeDialog, prefilled with the current
            // alias and wired to submitAlias through hookAliasDialog.
            final ViewGroup parent = (ViewGroup) getWindow().findViewById(android.R.id.content);
            final SingleInputLayout inputLayout = (SingleInputLayout) LayoutInflater
                    .from(this).inflate(R.layout.view_static_single_input, parent, false);
            inputLayout.setHint(getString(R.string.tip_alias));
            inputLayout.setText(currentType.alias);
            inputLayout.setErrorEnabled(true);

            final AlertDialog dialog = new ListenerClearingDialogBuilder(this)
                    .setTitle(R.string.tip_update_alias)
                    .setView(inputLayout)
                    .setPositiveButton(R.string.button_apply, null)
                    .create();
            dialog.setOnShowListener(di -> hookAliasDialog(dialog, inputLayout, di));
            dialog.show();
        }

        // Both menu actions fall through to the base class result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onItemClick(final Object item) {
        showTypeDialog((String) item);
    }

    @Override
    protected final boolean onItemLongClick(final Object item) {
        final String type = (String) item;
        // Removal needs confirmation; the cancel button has no listener and only closes the
        // dialog.
        new ListenerClearingDialogBuilder(this)
                .setMessage(R.string.tip_remove_type)
                .setPositiveButton(R.string.button_remove,
                        (di, which) -> removeType(type, di, which))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
        return true;
    }

    @Override
    protected final ViewHolderAdapter<String> createAdapter() {
        return new ViewHolderAdapter<String>(this) {
            @Override
            protected final void bindView(final View convertView, final String item,
                    final int position) {
                final String type = item;
                // android.R.layout.simple_list_item_1 has a TextView as its root, which is what
                // makes this cast hold.
                final TextView textView = (TextView) convertView;
                textView.setText(type);
            }

            @Override
            protected final int getLayoutResId(final int position) {
                return android.R.layout.simple_list_item_1;
            }
        };
    }
}
