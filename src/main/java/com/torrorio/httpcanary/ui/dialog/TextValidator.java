package com.torrorio.httpcanary.ui.dialog;

/**
 * This interface validates whether the input text is valid.
 */
public interface TextValidator {
    /**
     * Decides whether accept may be called with this text.
     */
    boolean isValid(String text);
    /**
     * Handle the valid text.
     */
    void accept(String text);
}
