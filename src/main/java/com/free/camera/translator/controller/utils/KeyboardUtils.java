/*
 * Watches the decor view's layouts and compares the window height with its visible frame, calling
 * the listener only when the keyboard's guessed state changes.
 */
package com.free.camera.translator.controller.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** Tells a listener when the soft keyboard shows or hides, from the window's visible height. */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private final SoftKeyboardToggleListener listener;
    private boolean visible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        this.listener = listener;
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        // The instance is kept by the view tree observer it registers with, so nothing else needs
        // to hold it.
        new KeyboardUtils(activity, listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        // A keyboard covers more than a quarter of the window; the bars alone never do.
        boolean isVisible = rootView.getHeight() - frame.height() > rootView.getHeight() / 4;
        // visible starts false, so a first layout without a keyboard reports nothing; with a 1920
        // high window and an 1100 high frame, 820 > 480 reports true.
        if (visible != isVisible) {
            visible = isVisible;
            listener.onToggleSoftKeyboard(isVisible);
        }
    }
}
