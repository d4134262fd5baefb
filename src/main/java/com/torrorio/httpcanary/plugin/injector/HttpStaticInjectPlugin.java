/*
 * Turns one stored injector rule into a plugin that rewrites matching traffic. All state is kept
 * per request, keyed by request.ﱰ() or response.ﱰ(). onRequestLineInject only caches the line.
 * onRequestHeaderInject matches the URL against mSchema, installs the request and response
 * rewriters for that key, and then writes the cached line and the header together, either through
 * the rewriter or through the base class. Body and response callbacks look up the same maps, and
 * the finish callbacks remove and reset the entries.
 */
package com.torrorio.httpcanary.plugin.injector;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.github.megatronking.netbare.http.packet.ufc70_2;
import com.github.megatronking.netbare.http.packet.ufc71_2;
import com.github.megatronking.netbare.http.packet.ufc73;
import com.github.megatronking.netbare.http.packet.ufc74;
import com.github.megatronking.netbare.http.ufc7c;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc88;
import com.torrorio.httpcanary.StringDecryptor;
import com.torrorio.httpcanary.capture.Capture;
import com.torrorio.httpcanary.db.HttpStaticInjector;
import com.torrorio.httpcanary.db.Regular;
import com.torrorio.httpcanary.plugin.AbstractHttpPlugin;
import com.torrorio.httpcanary.plugin.RequestInjector;
import com.torrorio.httpcanary.plugin.ResponseInjector;
import com.torrorio.httpcanary.ui.action.RewriteKeyValue;
import com.torrorio.httpcanary.utils.WildcardMatcher;
import com.torrorio.ufc70.util.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A plugin used to inject HTTP/HTTPS request and response. It supports defining headers, body and
 * other content to be injected in HTTP requests/responses.
 */
public class HttpStaticInjectPlugin extends AbstractHttpPlugin {

  private final String mName;
  private final String mSchema;

  private final String mStatusLineInjector;
  private final List<RewriteKeyValue> mQueryParameterInjector;
  private final List<RewriteKeyValue> mReqHeaderInjector;

  private final File mReqBodyFileInjector;
  private final List<Regular> mReqBodyRegulars;

  private final List<RewriteKeyValue> mResHeaderInjector;
  private final File mResBodyFileInjector;
  private final List<Regular> mResBodyRegulars;

  /**
   * Holds each request line from onRequestLineInject until the matching header arrives; a header
   * with no cached line raises an IOException.
   */
  private final Map<String, ufc73> mRequestLinePackets;

  private final Map<String, RequestInjector> mRequestInjectors;
  private final Map<String, ResponseInjector> mResponseInjectors;

  HttpStaticInjectPlugin(String pluginId, HttpStaticInjector injector) {
    super(pluginId);
    mName = injector.getName();
    mSchema = injector.getSchema();
    mQueryParameterInjector = injector.getQueryParameters();
    mStatusLineInjector = injector.getStatusLine();
    mReqHeaderInjector = injector.getReqHeaders();
    mResHeaderInjector = injector.getResHeaders();
    mReqBodyFileInjector = injector.getReqBodyFile() == null ? null : new File(injector.getReqBodyFile());
    mResBodyFileInjector = injector.getResBodyFile() == null ? null : new File(injector.getResBodyFile());
    mReqBodyRegulars = injector.getReqBodyRegulars();
    mResBodyRegulars = injector.getResBodyRegulars();

    mRequestLinePackets = new ArrayMap<>();

    mRequestInjectors = new ArrayMap<>();
    mResponseInjectors = new ArrayMap<>();
  }

  @Override
  public String name() {
    return mName;
  }

  /**
   * Precedence: a body file wins over body regex rules, which win over query and header rewrites
   * alone. If all of these are null, nothing is installed and traffic passes to the base class.
   */
  private void installRequestInjector(String id) {
    if (mRequestInjectors.containsKey(id)) {
      /* Already installed for this request. */
      return;
    }
    if (mReqBodyFileInjector != null) {
      mRequestInjectors.put(id,
          new FileRequestRewriter(mQueryParameterInjector, mReqHeaderInjector, mReqBodyFileInjector));
      return;
    }
    if (!CollectionUtils.isEmpty(mReqBodyRegulars)) {
      mRequestInjectors.put(id,
          new RequestBodyRewriter(mQueryParameterInjector, mReqHeaderInjector, mReqBodyRegulars));
      return;
    }
    // A FileRequestRewriter with a null file does only query and header rewriting.
    if (mQueryParameterInjector != null || mReqHeaderInjector != null) {
      mRequestInjectors.put(id,
          new FileRequestRewriter(mQueryParameterInjector, mReqHeaderInjector, null));
    }
  }

  @Override
  public void onRequestHeaderInject(ufc86 request, ufc70_2 header, ufc7c out) {
    try {
      /* Match the schema and install an injector for current request. */
      if (!TextUtils.isEmpty(mSchema)) {
        // A match needs either an exact string match of prefix, authority and path against
        // mSchema, or the same host plus a path that is equal or accepted by WildcardMatcher. A
        // different host never matches.
        Uri uri = Uri.parse(request.ﱸ());
        String path = StringDecryptor.decrypt(request.ﱷ() ? "" : "")
            + uri.getAuthority() + uri.getPath();
        boolean match;
        if (path.equals(mSchema)) {
          match = true;
        } else {
          String host = uri.getHost();
          String p = uri.getPath();
          Uri mUri = Uri.parse(mSchema);
          String mHost = mUri.getHost();
          String mPath = mUri.getPath();
          match = TextUtils.equals(host, mHost)
              && (TextUtils.equals(p, mPath) || WildcardMatcher.matches(p, mPath));
        }
        if (match) {
          // Both install calls are idempotent per key, so a repeated header for the same request
          // keeps the existing rewriters and their state.
          Capture.getInstance().markInjected(request.ﱰ());
          installRequestInjector(request.ﱰ());
          installResponseInjector(request.ﱰ());
        }
      }

      // remove consumes the cached line, so the line is written only once, here, before the
      // header.
      ufc73 line = mRequestLinePackets.remove(request.ﱰ());
      if (line == null) {
        throw new IOException("Lack of request line packet!");
      }

      RequestInjector injector = mRequestInjectors.get(request.ﱰ());
      if (injector != null) {
        /* Inject request line first */
        injector.injectRequestLine(request, line, out);
        /* Inject request header */
        injector.injectRequestHeader(request, header, out);
      } else {
        // When no rewriter is installed, the base class gets the line and then the header, in the
        // same order as in the rewriter branch.
        super.onRequestLineInject(request, line, out);
        super.onRequestHeaderInject(request, header, out);
      }
    } catch (Throwable t) {
      // Rethrows the original Throwable, including the checked IOException, without wrapping it.
      throw sneakyThrow(t);
    }
  }

  @Override
  public final void onRequestLineInject(ufc86 request, ufc73 line, ufc7c out) {
    /* Cache the request line; it is written together with the header, see above */
    mRequestLinePackets.put(request.ﱰ(), line);
  }

  @Override
  protected void onRequestBodyInject(ufc86 request, ufc71_2 body, ufc7c out) {
    RequestInjector injector = mRequestInjectors.get(request.ﱰ());
    if (injector != null) {
      /* Inject request body */
      injector.injectRequestBody(request, body, out);
      return;
    }

    super.onRequestBodyInject(request, body, out);
  }

  @Override
  public void onRequestFinished(ufc86 request) {
    super.onRequestFinished(request);

    // Removing and resetting the entry means a later request with the same key starts without
    // leftover state. The line cache is cleared too, in case no header ever consumed it.
    RequestInjector injector = mRequestInjectors.remove(request.ﱰ());
    if (injector != null) {
      injector.reset();
    }
    mRequestLinePackets.remove(request.ﱰ());
  }

  /**
   * Uses the same precedence as installRequestInjector, applied to the response settings.
   */
  private void installResponseInjector(String id) {
    if (mResponseInjectors.containsKey(id)) {
      /* Already installed for this request. */
      return;
    }
    if (mResBodyFileInjector != null) {
      mResponseInjectors.put(id,
          new FileResponseRewriter(mStatusLineInjector, mResHeaderInjector, mResBodyFileInjector));
      return;
    }
    if (!CollectionUtils.isEmpty(mResBodyRegulars)) {
      mResponseInjectors.put(id,
          new ResponseBodyRewriter(mStatusLineInjector, mResHeaderInjector, mResBodyRegulars));
      return;
    }
    if (mStatusLineInjector != null || mResHeaderInjector != null) {
      mResponseInjectors.put(id,
          new FileResponseRewriter(mStatusLineInjector, mResHeaderInjector, null));
    }
  }

  @Override
  public void onResponseHeaderInject(ufc88 response, ufc70_2 header, ufc7c out) {
    ResponseInjector injector = mResponseInjectors.get(response.ﱰ());
    if (injector != null) {
      injector.injectResponseHeader(response, header, out);
      return;
    }
    super.onResponseHeaderInject(response, header, out);
  }

  @Override
  public void onResponseStatusInject(ufc88 response, ufc74 status, ufc7c out) {
    ResponseInjector injector = mResponseInjectors.get(response.ﱰ());
    if (injector != null) {
      injector.injectResponseStatus(response, status, out);
      return;
    }
    super.onResponseStatusInject(response, status, out);
  }

  @Override
  protected void onResponseBodyInject(ufc88 response, ufc71_2 body, ufc7c out) {
    ResponseInjector injector = mResponseInjectors.get(response.ﱰ());
    if (injector != null) {
      injector.injectResponseBody(response, body, out);
      return;
    }
    super.onResponseBodyInject(response, body, out);
  }

  @Override
  public void onResponseFinished(ufc88 response) {
    super.onResponseFinished(response);

    // Responses cache no line, so only the injector entry needs clearing.
    ResponseInjector injector = mResponseInjectors.remove(response.ﱰ());
    if (injector != null) {
      injector.reset();
    }
  }

  /* Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked, so the original throwable is thrown as it is. The
    // RuntimeException return type only lets callers write "throw sneakyThrow(t)".
    throw (T) thrown;
  }
}
