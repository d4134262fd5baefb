/*
 * Edits an HTTP message body at a breakpoint. bindBody decodes the raw body through
 * BodyInputStream using the ContentInfo and shows it as text. getBody turns the edited text back
 * into bytes by wrapping a byte buffer first in the transfer encodings and then in the content
 * encodings, so written data passes content encoding first and transfer encoding last. getBody
 * uses the ContentInfo stored by bindBody, so encodings are re-applied only after bindBody has
 * run; without it the text is written as plain bytes.
 */
package com.torrorio.httpcanary.ui.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.ufc83;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.R;
import com.torrorio.httpcanary.io.BodyInputStream;
import com.torrorio.httpcanary.model.ContentEncoding;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class BreakpointEditorBodyView extends LinearLayout {
    private EditText bodyEdit;
    private ContentInfo contentInfo;

    public BreakpointEditorBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ufc71_2 getBody() {
        ByteArrayOutputStream bytesOutput = new ByteArrayOutputStream();
        OutputStream bodyOutput = bytesOutput;
        try {
            if (contentInfo != null) {
                bodyOutput = TransferEncoding.wrapOutput(contentInfo.transferEncodings, bodyOutput);
                bodyOutput = ContentEncoding.wrapOutput(contentInfo.contentEncodings, bodyOutput);
            }
            // Falls back to UTF-8 when there is no ContentInfo or it names no charset, matching
            // the decode path in bindBody.
            Charset charset = contentInfo == null ? null : contentInfo.charset();
            bodyOutput.write(bodyEdit.getText().toString().getBytes(
                    charset != null ? charset : StandardCharsets.UTF_8));
            bodyOutput.flush();
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            // The outermost stream must be closed before bytesOutput is read, because wrapping
            // encoders can hold data until closed. On an IOException the error is logged, and
            // whatever reached the buffer is still returned.
            IoUtils.closeQuietly(bodyOutput);
        }

        return new ufc72(bytesOutput.toByteArray());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bodyEdit = findViewById(R.id.body_edit);
    }

    public final void bindBody(ContentInfo contentInfo, ufc71_2 body) {
        this.contentInfo = contentInfo;
        try {
            BodyInputStream stream = new BodyInputStream(new ufc83(body), contentInfo, 0);
            Charset charset = contentInfo == null ? null : contentInfo.charset();
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
            bodyEdit.setText(new String(IoUtils.toByteArray(stream), charset));
        } catch (IOException e) {
            Logger.error(e);
        }
    }
}
