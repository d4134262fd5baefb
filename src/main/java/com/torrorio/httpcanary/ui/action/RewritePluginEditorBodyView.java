/*
 * Compound view that holds one body source for a rewrite: either a file of encoded body bytes or a
 * list of Regular entries. bind() must run before any tap, because the source handlers use the
 * fragment, file path and offset it stores. A tap on the arrow when nothing is set offers three
 * sources: a file picker, the text editor seeded with the captured body, or the regular list
 * editor. A tap when a source is set clears it. The hosting fragment must forward results to
 * onActivityResult, where picked or edited text is re-encoded into a file and reported to the
 * BodyUpdateListener.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.base.MessageUtils;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentEncoding;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.ui.editor.HttpEditorBodyActivity;
import com.torrorio.httpcanary.utils.AsyncJobs;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.httpcanary.widget.ListenerClearingDialogBuilder;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class RewritePluginEditorBodyView extends LinearLayout {
    /**
     * Describes the captured body; when null, reads decode as UTF-8 with no extra decoding and
     * writes store the bytes unencoded.
     */
    ContentInfo contentInfo;
    private Fragment fragment;
    private TextView titleView;
    private ImageView iconView;
    private TextView statusView;
    private ImageView arrowView;
    private String bodyFile;
    private BodyUpdateListener listener;
    private List<Regular> regulars;
    /**
     * Captured message file and offset handed to BodyInputStream; the 32768-byte limit counts only
     * bytes past the offset.
     */
    private String filePath;
    private int offset;
    private boolean isRequest;

    private String getString2(int i) {
        return getResources().getString(i);
    }

    /**
     * bodyFile is checked before regulars, so a set file wins the display even if a regulars list
     * is also present.
     */
    private void updateView() {
        this.titleView.setText(this.isRequest ? R.string.body_editor_title_request_body : R.string.body_editor_title_response_body);
        if (this.bodyFile != null) {
            this.statusView.setText(R.string.body_status_file);
            this.iconView.setImageResource(R.drawable.ic_description_white_24px);
            this.arrowView.setImageResource(R.drawable.ic_more_horiz_white_24px);
        } else if (this.regulars == null) {
            this.statusView.setText(getResources().getString(this.isRequest ? R.string.body_status_empty_request : R.string.body_status_empty_response));
            this.iconView.setImageResource(R.drawable.ic_crop_16_9_white_24px);
            this.arrowView.setImageResource(R.drawable.ic_chevron_right_white_24px);
        } else {
            this.statusView.setText(R.string.body_status_regular);
            this.iconView.setImageResource(R.drawable.ic_description_white_24px);
            this.arrowView.setImageResource(R.drawable.ic_more_horiz_white_24px);
        }
    }

    /**
     * Handles the three source-dialog items by index: 0 opens a file picker, 1 opens the text
     * editor with the captured body, 2 opens the regular list editor.
     */
    private void onSourceChosen(DialogInterface dialogInterface, int i) {
        if (i == 0) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("*/*");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY; the check avoids starting an intent that
            // no activity can take and shows a message instead.
            if (getContext().getPackageManager().resolveActivity(intent, 65536) != null) {
                // Started through the fragment, so the result lands there and must be forwarded
                // here with code 1024.
                this.fragment.startActivityForResult(intent, 1024);
            } else {
                MessageUtils.showMessage((View) this, R.string.body_editor_toast_no_content_intent);
            }
        } else if (i == 1) {
            File file = new File(this.filePath);
            // The whole body is read into memory and passed as an extra, so it is capped: a
            // 40000-byte file with offset 10000 gives 30000 and proceeds, while offset 5000 gives
            // 35000 and is refused.
            if (file.length() - ((long) this.offset) > 32768) {
                new ListenerClearingDialogBuilder(getContext()).setMessage(getString2(R.string.body_editor_error_too_large)).setPositiveButton(R.string.btn_ok, null).show();
                return;
            }
            // The charset comes from contentInfo if it names one, else UTF-8; the same rule is
            // used when the edited text is written back under 1025.
            Charset charset = null;
            if (this.contentInfo != null) {
                charset = this.contentInfo.charset();
            }
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
            FileInputStream inputStream = null;
            String str2;
            try {
                inputStream = new FileInputStream(file);
                str2 = new String(IoUtils.toByteArray(new BodyInputStream(inputStream, this.contentInfo, this.offset)), charset);
            } catch (IOException e) {
                Logger.error(e);
                MessageUtils.showMessage((View) this, R.string.body_editor_error_load_failed);
                return;
            } finally {
                IoUtils.closeQuietly((Closeable) inputStream);
            }
            Intent intent2 = new Intent(getContext(), HttpEditorBodyActivity.class);
            intent2.putExtra("content", str2);
            this.fragment.startActivityForResult(intent2, 1025);
        } else if (i == 2) {
            File file = new File(this.filePath);
            if (file.length() - ((long) this.offset) > 32768) {
                new ListenerClearingDialogBuilder(getContext()).setMessage(getString2(R.string.body_editor_error_regular_too_large)).setPositiveButton(R.string.btn_ok, null).show();
                return;
            }
            Charset charset2 = null;
            if (this.contentInfo != null) {
                charset2 = this.contentInfo.charset();
            }
            if (charset2 == null) {
                charset2 = StandardCharsets.UTF_8;
            }
            FileInputStream inputStream2 = null;
            String str;
            try {
                inputStream2 = new FileInputStream(file);
                str = new String(IoUtils.toByteArray(new BodyInputStream(inputStream2, this.contentInfo, this.offset)), charset2);
            } catch (IOException e) {
                Logger.error(e);
                MessageUtils.showMessage((View) this, R.string.regular_list_editor_error_load_failed);
                return;
            } finally {
                IoUtils.closeQuietly((Closeable) inputStream2);
            }
            Intent intent3 = new Intent(getContext(), RegularListEditorActivity.class);
            intent3.putExtra("content", str);
            this.fragment.startActivityForResult(intent3, 1027);
        }
    }

    /**
     * Runs on a worker thread; failures are logged and the error message is posted back to the UI
     * thread.
     */
    private void loadFromUri(Uri uri) {
        try {
            if (uri != null) {
                InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    throw new IOException("Open file uri stream failed.");
                }
                writeBodyToFile(inputStream);
            } else {
                throw new IOException("File uri is empty.");
            }
        } catch (IOException e) {
            Logger.error(e);
            post(() -> showFileError());
        }
    }

    /**
     * With no source set, this opens the source dialog; otherwise it clears both the file and the
     * regulars and tells the listener the body is now null.
     */
    private void onBodyClicked(View view) {
        if (this.bodyFile == null && this.regulars == null) {
            new ListenerClearingDialogBuilder(getContext()).setTitle(R.string.body_editor_dialog_select_source_title).setItems(new String[]{getString2(R.string.body_editor_dialog_select_source_from_file), getString2(R.string.body_editor_dialog_select_source_empty), getString2(R.string.body_editor_dialog_select_source_from_regular)}, (dialog, which) -> onSourceChosen(dialog, which)).show();
            return;
        }
        this.bodyFile = null;
        this.regulars = null;
        updateView();
        if (this.listener != null) {
            this.listener.onUpdate(null);
        }
    }

    // Writes the body re-encoded with the record's transfer and content encodings
    private synchronized void writeBodyToFile(InputStream inputStream) throws IOException {
        // Uses the same directory rule as the activity's saveRecordFiles, so picked bodies and
        // copied record files share a location.
        File file = new File(getContext().getCacheDir().getParent(), "injectors");
        if (!(file.exists() || file.mkdirs())) {
            file = new File(getContext().getCacheDir(), "injectors");
        }
        // The file is named by the current time in milliseconds.
        File file2 = new File(file, String.valueOf(System.currentTimeMillis()));
        OutputStream outputStream2 = null;
        try {
            // Checked again because the fallback directory from above may not exist yet.
            if (!file.exists() && !file.mkdirs()) {
                throw new IOException("Can not create injector file.");
            }
            FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
            outputStream2 = fileOutputStream2;
            if (this.contentInfo != null) {
                // The transfer encoder wraps the file stream and the content encoder wraps that,
                // so bytes are content-encoded first and transfer-encoded last, e.g. gzip, then
                // chunked, for a body captured that way.
                outputStream2 = TransferEncoding.wrapOutput(this.contentInfo.transferEncodings, fileOutputStream2);
                outputStream2 = ContentEncoding.wrapOutput(this.contentInfo.contentEncodings, outputStream2);
            }
            IoUtils.copy(inputStream, outputStream2);
        } finally {
            // Closing the outermost stream lets the encoders flush their trailing bytes; the input
            // is closed even if the copy fails.
            IoUtils.closeOutput(outputStream2);
            IoUtils.closeQuietly((Closeable) inputStream);
        }
        // bodyFile is set only after the copy has finished and the streams are closed.
        this.bodyFile = file2.getPath();
        // Posted because this can run on the worker thread from loadFromUri, and the view and
        // listener must be touched on the UI thread.
        post(() -> notifyBodyUpdated());
    }

    private void notifyBodyUpdated() {
        updateView();
        if (this.listener != null) {
            this.listener.onUpdate(this.bodyFile);
        }
    }

    private void showFileError() {
        MessageUtils.showMessage((View) this, getString2(R.string.body_editor_error_open_file_failed));
    }

    public RewritePluginEditorBodyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = findViewById(R.id.title);
        this.iconView = findViewById(R.id.icon);
        this.statusView = findViewById(R.id.status);
        this.arrowView = findViewById(R.id.arrow);
        // Only the arrow icon takes clicks, not the whole row.
        this.arrowView.setOnClickListener(view -> onBodyClicked(view));
        updateView();
    }

    public String getBodyFile() {
        return this.bodyFile;
    }

    public List<Regular> getRegulars() {
        return this.regulars;
    }

    public void setOnBodyUpdateListener(BodyUpdateListener bodyUpdateListener) {
        this.listener = bodyUpdateListener;
    }

    /**
     * Only RESULT_OK (-1) results are handled. Code 1024 loads the picked URI off the UI thread,
     * 1025 writes the edited text on the calling thread, and 1027 stores the returned regulars
     * without calling the listener.
     */
    public final void onActivityResult(int i, int i2, Intent intent) {
        if (i2 == -1) {
            if (i == 1024) {
                Uri data = intent.getData();
                AsyncJobs.newThread(() -> loadFromUri(data));
            } else if (i == 1025) {
                Charset charset = null;
                if (this.contentInfo != null) {
                    charset = this.contentInfo.charset();
                }
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                }
                String stringExtra = intent.getStringExtra("content");
                if (stringExtra == null) {
                    stringExtra = "";
                }
                try {
                    writeBodyToFile(new ByteArrayInputStream(stringExtra.getBytes(charset)));
                } catch (IOException e) {
                    Logger.error(e);
                    MessageUtils.showMessage((View) this, getString2(R.string.common_error_internal));
                }
            } else if (i == 1027) {
                // The source dialog opens only while bodyFile is null, so after this the status
                // shows the regular state.
                this.regulars = intent.getParcelableArrayListExtra("regulars");
                updateView();
            }
        }
    }

    /**
     * Stores what the source handlers need; filePath must be non-null before items 1 or 2 of the
     * dialog are chosen, since they open it with new File.
     */
    public final void bind(Fragment fragment, String filePath, int offset, boolean isRequest) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.offset = offset;
        this.isRequest = isRequest;
        updateView();
    }

    /**
     * Receives the path of the new body file, or null when the user clears the source.
     */
    public interface BodyUpdateListener {
        void onUpdate(String str);
    }
}
