/*
 * Callback that is given the marked words as one space-separated string, empty when none are
 * marked.
 */
package com.free.camera.translator.controller.listener;

/** Receives the words marked on the detect screen. */
public interface OnGetText {
    void getText(String text);
}
