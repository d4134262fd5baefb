/*
 * Callback pair through which a component reports that it opened or closed.
 */
package com.torrorio.httpcanary.widget;

public interface StateListener {

  void onOpen();

  void onClose();

}
