/*
 * Rewrites an intercepted request body by running literal or regex replacements over its decoded
 * text. The header callback decides whether to rewrite; if so it withholds the header, and the
 * body callback buffers packets until the whole body is present, undoes transfer and content
 * encodings, replaces text, re-encodes, adjusts Content-Length and sends header and body together.
 * A body with a declared length is done once enough bytes arrive; one without is decoded again
 * after every packet until the stream reports completion. State lives in fields, so an instance
 * serves one request, and reset silences further body output.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.ufc83;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.io.ContentStream;
import com.torrorio.httpcanary.model.ContentEncoding;
import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;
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

final class RequestBodyRewriter extends BaseRequestRewriter {

    /**
     * Applied in list order, so each rule sees the text left by the rules before it.
     */
    private final List<Regular> regulars;

    private List<ufc71_2> bodyPackets;
    private boolean finished;
    private ufc70_2 header;
    /**
     * When true, the header is held back until rewriteBytes sends it together with the new body.
     */
    private boolean rewriting;
    /**
     * Starts at the declared length and drops by body.ﱱ() per packet; zero or less means every
     * byte is buffered.
     */
    private long remainingLength;
    private ContentInfo contentInfo;
    /**
     * Set once the decoding stream reports the end of a body with no declared length; later
     * packets are then dropped.
     */
    private boolean complete;

    RequestBodyRewriter(List<RewriteKeyValue> requestRewrites, List<RewriteKeyValue> headerRewrites, List<Regular> regulars) {
        super(requestRewrites, headerRewrites);
        this.regulars = regulars;
    }

    @Override
    public final void injectRequestLine(ufc86 request,
                                        ufc73 requestLine, ufc7c sink) {
        // The request line is forwarded unchanged; only header and body are rewritten by this
        // class.
        sink.ﱰ(requestLine, request.ﱱ.ﱿ);
    }

    @Override
    public final void injectRequestHeader(ufc86 request,
                                          ufc70_2 header, ufc7c sink) {
        // For methods that permit no body the rewritten header goes out with the final flag true,
        // and finished makes the body callback drop anything further.
        if (!HttpMethod.permitsRequestBody(request.ﱱ.ﱳ)) {
            sink.ﱰ(applyHeaderRewrites(header), true);
            finished = true;
            return;
        }
        // contentInfo, used for decoding, comes from request.ﱱ.ﱵ, while the rewrite decision and
        // the later re-encoding parse the rewritten header, so a header rewrite that changes
        // encodings affects only how the new body is encoded.
        contentInfo = ContentInfo.parse(request.ﱱ.ﱵ);
        header = applyHeaderRewrites(header);
        ContentInfo responseContentInfo = ContentInfo.parse(header.ﱰ);
        if (InjectableContent.isInjectable(responseContentInfo)) {
            this.rewriting = true;
            // A declared length of zero or less selects the read-until-complete path in the body
            // callback.
            this.remainingLength = contentInfo.length;
            this.header = header;
            bodyPackets = new ArrayList<>();
        } else {
            rewriting = false;
            sink.ﱰ(header, request.ﱱ.ﱿ);
        }
    }

    @Override
    public final void injectRequestBody(ufc86 request,
                                        ufc71_2 body, ufc7c sink) {
        try {
            // Set for bodiless methods and by reset, so in those cases nothing is passed on.
            if (finished) {
                return;
            }

            if (!rewriting) {
                sink.ﱰ(body, request.ﱱ.ﱿ);
                return;
            }

            // If body.ﱱ() returns 200 and then 100 for a declared length of 300, remainingLength
            // goes 300, 100, 0, and only the second call decodes the buffered packets and emits
            // output.
            if (contentInfo.length > 0) {
                bodyPackets.add(body);
                remainingLength -= body.ﱱ();

                if (remainingLength <= 0) {
                    InputStream inputStream = createBodyStream();
                    Charset charset = contentInfo.charset();

                    try {
                        if (inputStream.available() > 0) {
                            rewriteBytes(IoUtils.toByteArray(inputStream), charset, sink);
                        }
                    } finally {
                        IoUtils.closeQuietly(inputStream);
                    }
                }
            } else {
                if (complete) {
                    return;
                }
                // All packets so far are kept and the whole list is decoded from the start on each
                // call, so work grows with the number of packets.
                bodyPackets.add(body);
                // May throw IOException
                ContentStream inputStream = createBodyStream();
                List<ByteBuffer> buffers = new ArrayList<>();
                try {
                    while (true) {
                        // A new array per read is required because each array is wrapped into
                        // buffers, not copied.
                        byte[] buffer = new byte[1024];
                        int read = inputStream.read(buffer, 0, buffer.length);
                        if (inputStream.isComplete()) {
                            complete = true;
                            break;
                        }
                        if (read <= 0) {
                            break;
                        }
                        buffers.add(ByteBuffer.wrap(buffer, 0, read));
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
        } catch (IOException e) {
            // IOExceptions from the declared-length path and from rewriting escape unchecked
            // through sneakyThrow, since this override declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void reset() {
        if (bodyPackets != null) {
            bodyPackets.clear();
        }
        // Both flags are set so any later body call returns at once, whichever path it would have
        // taken.
        this.complete = true;
        this.finished = true;
    }

    private void rewriteBuffers(List<ByteBuffer> buffers, Charset charset, ufc7c sink) throws IOException {
        // The initial capacity assumes up to 1024 bytes per buffer, matching the read size in the
        // body callback.
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(buffers.size() * 1024);
        for (ByteBuffer buffer : buffers) {
            bufferStream.write(buffer.array(), buffer.position(), buffer.remaining());
        }
        rewriteBytes(bufferStream.toByteArray(), charset, sink);
    }

    private void rewriteBytes(byte[] bytes, Charset charset, ufc7c sink) throws IOException {
        // Without a declared charset the text is decoded and re-encoded as UTF-8.
        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }
        String content = new String(bytes, charset);
        try {
            // Regex rules go through String.replaceAll, so the replacement may use groups like $1
            // and treats backslash and dollar as special; literal rules go through String.replace
            // with no such meaning.
            for (Regular regular : regulars) {
                if (regular.regex) {
                    content = content.replaceAll(regular.match, regular.replacement);
                } else {
                    content = content.replace(regular.match, regular.replacement);
                }
            }
        } catch (PatternSyntaxException e) {
            // A bad pattern becomes an IOException, which the body callback rethrows unchecked.
            throw new IOException(e);
        }

        ContentInfo responseContentInfo = ContentInfo.parse(header.ﱰ);
        ufc71_2 newBody;
        // When the rewritten header parses, the text is wrapped in its content encoding inside its
        // transfer encoding, and flush plus close let those encoders write what they hold before
        // out is read; otherwise the raw bytes are sent.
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

        // Only a header that already has a Content-Length entry is rebuilt, passing that name and
        // newBody.ﱱ() as text, e.g. "312" when it returns 312; a header without one goes out as
        // is.
        ufc70_2 newHeader = header.ﱰ("Content-Length") != null
                ? header.ﱲ().ﱱ("Content-Length", String.valueOf(newBody.ﱱ())).ﱰ
                : header;

        // The header is sent with the final flag false and the body with it true, so the withheld
        // header always precedes the rewritten body.
        sink.ﱰ(newHeader, false);
        sink.ﱰ(newBody, true);
    }

    private ContentStream createBodyStream() throws IOException {
        // Decoding runs in the reverse order of encoding: transfer encoding is undone first, then
        // content encoding, over every packet buffered so far.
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
