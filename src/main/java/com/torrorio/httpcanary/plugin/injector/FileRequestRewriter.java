/*
 * Rewrites one intercepted request: its query string, its headers through the base class's
 * applyHeaderRewrites, and optionally its whole body, which is replaced by the contents of a file.
 * The plugin calls injectRequestLine and then injectRequestHeader, and later calls
 * injectRequestBody for body packets. The injected flag links the header and body steps: once the
 * replacement body has been written, or the method allows no body, later original body packets are
 * dropped. reset clears the flag so the same instance can start over.
 */
package com.torrorio.httpcanary.plugin.injector;

import android.net.Uri;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc72;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.ufc86;
import com.torrorio.httpcanary.model.TransferEncoding;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FileRequestRewriter extends BaseRequestRewriter {
  private final File bodyFile;
  /**
   * Becomes true once the request's output is complete; while it is true, injectRequestBody
   * discards original body packets instead of forwarding them.
   */
  private boolean injected;

  FileRequestRewriter(List<RewriteKeyValue> queryParameters, List<RewriteKeyValue> reqHeaders,
      File reqBodyFile) {
    super(queryParameters, reqHeaders);
    bodyFile = reqBodyFile;
  }

  @Override
  public void reset() {
    injected = false;
  }

  @Override
  public void injectRequestHeader(ufc86 request, ufc70_2 header, ufc7c out) {
    ufc70_2 finalHeader = applyHeaderRewrites(header);
    // For methods that may not carry a body, the header is written with true as the last argument
    // and injected is set, so any body packet that still arrives is dropped.
    if (!HttpMethod.permitsRequestBody(request.ﱱ.ﱳ)) {
      /* append the final header to output stream directly */
      out.ﱰ(finalHeader, true);
      injected = true;
      return;
    }

    // With an existing replacement file, Content-Length is set to the file size (a 1,024-byte file
    // gives "1024"), unless TransferEncoding.implicitLength says the Transfer-Encoding value
    // already defines the length. The header goes out with false, and injected stays false so the
    // first body call can write the file.
    if (bodyFile != null && bodyFile.exists()) {
      ufc70_2.ufc70_3 builder = finalHeader.ﱲ();
      /* Adjust Content-Length header if body file is set */
      if (!TransferEncoding.implicitLength(finalHeader.ﱰ("Transfer-Encoding"))) {
        builder.ﱱ("Content-Length", String.valueOf(bodyFile.length()));
      }
      out.ﱰ(builder.ﱰ, false);
      return;
    }

    // Without a usable file, the rewritten header is forwarded with the request's own ﱿ value.
    out.ﱰ(finalHeader, request.ﱱ.ﱿ);
  }

  @Override
  public void injectRequestBody(ufc86 request, ufc71_2 body, ufc7c out) {
    if (injected) {
      return;
    }
    // The first body call streams the file into out, and setting injected drops every later
    // original body packet. exists() is checked again here, so a file removed after the header was
    // written leaves the original body forwarded.
    if (bodyFile != null && bodyFile.exists()) {
      /* Override body content if request body file is set */
      com.github.megatronking.netbare.ufc7a.ufc71_2.ﱰ(bodyFile, out,
          (buffer, offset, length) -> {
            // Copies only the length bytes starting at offset, so each ufc72 holds exactly the
            // bytes that were read and not the whole read buffer.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
            baos.write(buffer, offset, length);
            return new ufc72(baos.toByteArray());
          });
      injected = true;
      return;
    }
    out.ﱰ(body, request.ﱱ.ﱿ);
  }

  @Override
  public void injectRequestLine(ufc86 request, ufc73 line, ufc7c out) {
    // Trace for "?a=1&b=2" with rewrites {a FOLLOW}, {b CUSTOM "9"}, {c CUSTOM "3"}: b is removed,
    // a survives, and CUSTOM pairs are appended last, giving "a=1&b=9&c=3". Non-FOLLOW types other
    // than CUSTOM only delete their key.
    if (requestRewrites != null) {
      Uri uri = line.ﱳ();
      Map<String, String> parameters = new LinkedHashMap<>();
      // Each name is read once and getQueryParameter returns its first value, so a repeated key
      // such as "x=1&x=2" collapses to "x=1". The LinkedHashMap keeps the original order, and a
      // null value becomes an empty string.
      for (String key : uri.getQueryParameterNames()) {
        String value = uri.getQueryParameter(key);
        parameters.put(key, value == null ? "" : value);
      }
      /*
       * Rebuild the url with the rewritten query.
       */
      Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
      for (RewriteKeyValue kv : requestRewrites) {
        /* Only parameters of TYPE_FOLLOW keep their original values. */
        if (kv.type != RewriteKeyValue.TYPE_FOLLOW) {
          parameters.remove(kv.key);
        }
      }

      for (Map.Entry<String, String> entry : parameters.entrySet()) {
        uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
      }
      for (RewriteKeyValue kv : requestRewrites) {
        if (kv.type == RewriteKeyValue.TYPE_CUSTOM) {
          uriBuilder.appendQueryParameter(kv.key, kv.value);
        }
      }
      // Only the query of the line is replaced, with the encoded form of the rebuilt URI. When
      // requestRewrites is null, the line is forwarded unchanged.
      line = line.ﱴ()
          .ﱰ(uriBuilder.build().getEncodedQuery())
          .ﱰ;
    }
    out.ﱰ(line, request.ﱱ.ﱿ);
  }
}
