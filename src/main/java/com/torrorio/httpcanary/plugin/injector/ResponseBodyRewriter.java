/*
 * Rewrites an intercepted response: the status line through the stored replacement, the header
 * through the rewrite list, and the body through literal or regex replacements on its decoded
 * text. The header callback chooses between forwarding the body untouched and rewriting it; when
 * rewriting, the header is held back and the body callback buffers packets until the body is
 * whole, decodes, replaces, re-encodes, adjusts Content-Length and emits header then body.
 * Declared-length bodies finish once enough bytes arrive, others when the decoding stream reports
 * completion. Per-response state sits in fields, and reset stops further body output.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc83;
import com.github.megatronking.netbare.http.ufc88;
import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.io.ContentStream;
import com.torrorio.httpcanary.model.ContentEncoding;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;
import com.torrorio.httpcanary.utils.Logger;
import com.torrorio.ufc70.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

final class ResponseBodyRewriter extends BaseResponseRewriter {

    /**
     * Rules run in list order, each on the output of the previous one.
     */
    private final List<Regular> regulars;

    private List<ufc71_2> bodyPackets;
    private boolean finished;
    private ufc70_2 header;
    /**
     * True means the header is withheld until rewriteBytes emits it with the replaced body.
     */
    private boolean rewriting;
    /**
     * Counts down from the declared length by body.ﱱ() per packet; at zero or below the buffered
     * body is complete.
     */
    private long remainingLength;
    private ContentInfo contentInfo;
    /**
     * Marks that an undeclared-length body has reached its end; further packets are ignored.
     */
    private boolean complete;

    ResponseBodyRewriter(String statusLine, List<RewriteKeyValue> headerRewrites, List<Regular> regulars) {
        super(statusLine, headerRewrites);
        this.regulars = regulars;
    }

    @Override
    public final void injectResponseStatus(ufc88 response,
                                           ufc74 statusLine, ufc7c sink) {
        // Passes the line through applyStatusLine, which returns the original when the stored text
        // does not parse.
        sink.ﱰ(applyStatusLine(statusLine), response.ﱱ.ﲀ);
    }

    @Override
    public final void injectResponseHeader(ufc88 response,
                                           ufc70_2 header, ufc7c sink) {
        // 204, 304 and every 1xx status carry no body, so only the rewritten header is sent with
        // the final flag true and finished makes later body calls do nothing; 101 and 204 take
        // this path, 200 does not.
        if (response.ﱱ.ﱹ == 204
                || response.ﱱ.ﱹ == 304
                || (response.ﱱ.ﱹ >= 100 && response.ﱱ.ﱹ < 200)) {
            sink.ﱰ(applyHeaderRewrites(header), true);
            finished = true;
            return;
        }

        // Decoding uses contentInfo from response.ﱱ.ﱶ, while the injectability check and
        // re-encoding parse the rewritten header, so rewriting an encoding header changes only the
        // output encoding.
        contentInfo = ContentInfo.parse(response.ﱱ.ﱶ);
        header = applyHeaderRewrites(header);
        ContentInfo responseContentInfo = ContentInfo.parse(header.ﱰ);
        if (InjectableContent.isInjectable(responseContentInfo)) {
            this.rewriting = true;
            // A declared length of zero or less sends the body callback down the
            // read-until-complete path.
            this.remainingLength = contentInfo.length;
            this.header = header;
            bodyPackets = new ArrayList<>();
        } else {
            rewriting = false;
            sink.ﱰ(header, response.ﱱ.ﲀ);
        }
    }

    @Override
    public final void injectResponseBody(ufc88 response,
                                         ufc71_2 body, ufc7c sink) {
        try {
            // Set for bodiless statuses and by reset, so no body packet is forwarded afterwards.
            if (finished) {
                return;
            }

            if (!rewriting) {
                sink.ﱰ(body, response.ﱱ.ﲀ);
            } else {
                // If body.ﱱ() returns 500 then 300 for a declared length of 800, remainingLength
                // goes 800, 300, 0, and only the second packet triggers decoding and output.
                if (contentInfo.length > 0) {
                    bodyPackets.add(body);
                    remainingLength -= body.ﱱ();

                    if (remainingLength <= 0) {
                        InputStream inputStream = createBodyStream();
                        Charset charset = this.contentInfo.charset();

                        try {
                            if (inputStream.available() > 0) {
                                rewriteBytes(IoUtils.toByteArray(inputStream), charset, sink);
                            }
                        } finally {
                            IoUtils.closeQuietly(inputStream);
                        }
                    }
                } else {
                    // Each packet of an undeclared-length body is logged as text in the platform
                    // default charset before the complete check, so packets after completion are
                    // still logged.
                    ByteBuffer buffer = body.ﱰ();
                    Logger.debug("response packet: " + new String(buffer.array(), buffer.position(), buffer.remaining()));
                    if (complete) {
                        return;
                    }
                    // The full packet list is decoded again from the start on every call, so cost
                    // grows with the packet count.
                    bodyPackets.add(body);
                    // May throw IOException
                    ContentStream inputStream = createBodyStream();
                    List<ByteBuffer> buffers = new ArrayList<>();
                    try {
                        while (true) {
                            // A new array per read is needed since each is wrapped into buffers
                            // rather than copied.
                            byte[] buf = new byte[1024];
                            int read = inputStream.read(buf, 0, buf.length);
                            if (inputStream.isComplete()) {
                                complete = true;
                                break;
                            }
                            if (read <= 0) {
                                break;
                            }
                            buffers.add(ByteBuffer.wrap(buf, 0, read));
                        }
                    } catch (IOException e) {
                        IoUtils.closeQuietly(inputStream);
                        return;
                    } catch (Throwable e) {
                        IoUtils.closeQuietly(inputStream);
                        throw e;
                    }
                    IoUtils.closeQuietly(inputStream);

                    if (complete) {
                        rewriteBuffers(buffers, contentInfo.charset(), sink);
                    }
                }
            }
        } catch (IOException e) {
            // Checked IOExceptions escape unchecked via sneakyThrow because this override declares
            // none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void reset() {
        if (bodyPackets != null) {
            bodyPackets.clear();
        }
        // With both flags set, any later body call returns immediately.
        this.complete = true;
        this.finished = true;
    }

    private void rewriteBuffers(List<ByteBuffer> buffers, Charset charset, ufc7c sink) throws IOException {
        // Capacity is sized for 1024 bytes per buffer, the read size used when collecting them.
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(buffers.size() * 1024);
        for (ByteBuffer buffer : buffers) {
            bufferStream.write(buffer.array(), buffer.position(), buffer.remaining());
        }
        rewriteBytes(bufferStream.toByteArray(), charset, sink);
    }

    private void rewriteBytes(byte[] bytes, Charset charset, ufc7c sink) throws IOException {
        // No declared charset means UTF-8 for both decoding and re-encoding.
        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }
        String content = new String(bytes, charset);
        try {
            // replaceAll treats match as a regex and lets replacement use $1-style groups; replace
            // treats both as plain text.
            for (Regular regular : regulars) {
                if (regular.regex) {
                    content = content.replaceAll(regular.match, regular.replacement);
                } else {
                    content = content.replace(regular.match, regular.replacement);
                }
            }
        } catch (PatternSyntaxException e) {
            // An invalid pattern surfaces as an IOException, rethrown unchecked by the body
            // callback.
            throw new IOException(e);
        }

        ContentInfo responseContentInfo = ContentInfo.parse(header.ﱰ);
        ufc71_2 newBody;
        // A parsable rewritten header gets its content encoding nested inside its transfer
        // encoding, with flush and close letting the encoders finish before out is read; otherwise
        // plain bytes go out.
        if (responseContentInfo != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStream transferEncoded = TransferEncoding.wrapOutput(responseContentInfo.transferEncodings, out);
            OutputStream output = ContentEncoding.wrapOutput(responseContentInfo.contentEncodings, transferEncoded);
            output.write(content.getBytes(charset));
            output.flush();
            IoUtils.closeQuietly(output);
            newBody = new ufc72(out.toByteArray());
        } else {
            newBody = new ufc72(content.getBytes(charset));
        }

        // A header that has a Content-Length entry is rebuilt with that name and newBody.ﱱ() as
        // text, e.g. "1024" when it returns 1024; otherwise the header is reused unchanged.
        ufc70_2 newHeader = header.ﱰ("Content-Length") != null
                ? header.ﱲ().ﱱ("Content-Length", String.valueOf(newBody.ﱱ())).ﱰ
                : header;

        // Header first with the final flag false, then body with it true, so the withheld header
        // precedes the rewritten body.
        sink.ﱰ(newHeader, false);
        sink.ﱰ(newBody, true);
    }

    private ContentStream createBodyStream() throws IOException {
        // Transfer encoding is undone before content encoding, the reverse of how rewriteBytes
        // encodes.
        ufc83 inputStream = new ufc83(bodyPackets);
        InputStream transferDecoded = TransferEncoding.wrapInput(contentInfo.transferEncodings, inputStream);
        InputStream contentDecoded = ContentEncoding.wrapInput(contentInfo.contentEncodings, transferDecoded);
        return new ContentStream(contentDecoded);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
