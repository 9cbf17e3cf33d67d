/*
 * Callback given the same marked-words string, for translating it.
 */
package com.free.camera.translator.controller.listener;

/** Translates the words marked on the detect screen. */
public interface OnGetTran {
    void getTrans(String text);
}
