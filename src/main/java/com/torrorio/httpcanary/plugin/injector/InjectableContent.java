/*
 * Decides whether a body is small and textual enough for content rewriting. A body qualifies only
 * when its info is non-null, its length is between 1 and 32,768 bytes, and its MIME type is either
 * in the list or unknown.
 */
package com.torrorio.httpcanary.plugin.injector;

import com.torrorio.httpcanary.model.ContentInfo;
import com.torrorio.httpcanary.model.MimeType;

import java.util.ArrayList;
import java.util.List;

final class InjectableContent {

  /**
   * Lookup is by contains, so a MIME type outside this list is rejected whenever the type is
   * known.
   */
  private static final List<MimeType> MIME_TYPES = new ArrayList<>();

  static {
    MIME_TYPES.add(MimeType.JAVASCRIPT);
    MIME_TYPES.add(MimeType.JAVASCRIPT2);
    MIME_TYPES.add(MimeType.HTML);
    MIME_TYPES.add(MimeType.XML);
    MIME_TYPES.add(MimeType.TEXT);
    MIME_TYPES.add(MimeType.JSON);
    MIME_TYPES.add(MimeType.JSON2);
    MIME_TYPES.add(MimeType.CSS);
    MIME_TYPES.add(MimeType.CSV);
    MIME_TYPES.add(MimeType.FORM);
    MIME_TYPES.add(MimeType.MULTI_FORM);
    MIME_TYPES.add(MimeType.SVG);
  }

  /**
   * Largest content size that is accepted.
   */
  private static final long MAX_BYTES = 32 * 1024;

  static boolean isInjectable(ContentInfo contentInfo) {
    if (contentInfo == null) {
      return false;
    }
    // An empty body is rejected before its type is considered.
    if (contentInfo.length == 0) {
      return false;
    }
    if (contentInfo.length > MAX_BYTES) {
      return false;
    }
    if (contentInfo.type != null) {
      MimeType type = contentInfo.type.mimeType();
      return MIME_TYPES.contains(type);
    }
    /* Unknown mime type? Assume it's injectable. */
    return true;
  }
}
