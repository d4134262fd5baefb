/*
 * Rewrites one intercepted response: its status line through applyStatusLine, its headers through
 * applyHeaderRewrites, and optionally its body, which is replaced by a file. injectResponseStatus
 * runs first and records in hasBody whether the status allows a body. injectResponseHeader uses
 * hasBody to choose between writing the file at once, when no body packet will follow, and leaving
 * that to injectResponseBody. injected stops the file from being written twice and drops the
 * original body packets. reset clears only injected; hasBody is reassigned by each status call.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc88;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

final class FileResponseRewriter extends BaseResponseRewriter {
  private final File bodyFile;
  private boolean injected;
  /**
   * False for 204 and 304 statuses, or when the header carries Content-Length "0".
   */
  private boolean hasBody;

  FileResponseRewriter(String statusLine, List<RewriteKeyValue> resHeaders, File resBodyFile) {
    super(statusLine, resHeaders);
    bodyFile = resBodyFile;
  }

  @Override
  public void reset() {
    injected = false;
  }

  @Override
  public void injectResponseHeader(ufc88 response, ufc70_2 header, ufc7c out) {
    // Example: a 200 response with Content-Length "0" has no body packets, so a configured file
    // must be written from the header step below.
    if (hasBody && "0".equals(header.ﱰ("Content-Length"))) {
      /* Treat response as no-body if Content-Length is 0 */
      hasBody = false;
    }
    ufc70_2 finalHeader = applyHeaderRewrites(header);
    int code = response.ﱱ.ﱹ;
    // 204 and 304 responses get only the header, written with true, even when a body file is
    // configured.
    if (code == HttpURLConnection.HTTP_NO_CONTENT
        || code == HttpURLConnection.HTTP_NOT_MODIFIED) {
      /* Inject header directly without body. */
      out.ﱰ(finalHeader, true);
      injected = true;
      return;
    }

    // Content-Length is set to the file size unless Transfer-Encoding implies the length, as in
    // the request rewriter.
    if (bodyFile != null && bodyFile.exists()) {
      ufc70_2.ufc70_3 builder = finalHeader.ﱲ();
      /* Adjust Content-Length header if body file is set */
      if (!TransferEncoding.implicitLength(finalHeader.ﱰ("Transfer-Encoding"))) {
        builder.ﱱ("Content-Length", String.valueOf(bodyFile.length()));
      }

      out.ﱰ(builder.ﱰ, false);
      /* No body packet will follow, so write the body file now */
      if (!hasBody) {
        com.github.megatronking.netbare.ufc7a.ufc71_2.ﱰ(bodyFile, out, (buffer, offset, length) -> {
          ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
          baos.write(buffer, offset, length);
          return new ufc72(baos.toByteArray());
        });
        injected = true;
      }
      return;
    }

    out.ﱰ(finalHeader, response.ﱱ.ﲀ);
  }

  @Override
  public void injectResponseStatus(ufc88 response, ufc74 status, ufc7c out) {
    int code = response.ﱱ.ﱹ;
    // Computed before the header arrives, because injectResponseHeader relies on it.
    hasBody = (code != HttpURLConnection.HTTP_NO_CONTENT)
        && (code != HttpURLConnection.HTTP_NOT_MODIFIED);
    out.ﱰ(applyStatusLine(status), response.ﱱ.ﲀ);
  }

  @Override
  public void injectResponseBody(ufc88 response, ufc71_2 body, ufc7c out) {
    if (injected) {
      return;
    }

    // Writes the file once, and then drops the remaining original body packets.
    if (bodyFile != null && bodyFile.exists()) {
      /* Override body content if response body file is set */
      com.github.megatronking.netbare.ufc7a.ufc71_2.ﱰ(bodyFile, out, (buffer, offset, length) -> {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
        baos.write(buffer, offset, length);
        return new ufc72(baos.toByteArray());
      });
      injected = true;
      return;
    }

    out.ﱰ(body, response.ﱱ.ﲀ);
  }
}
