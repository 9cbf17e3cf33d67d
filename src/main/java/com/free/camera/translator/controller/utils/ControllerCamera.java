/*
 * Wraps an activity to start its next screens: the text translation screen with the chosen text,
 * or the system share chooser.
 */
package com.free.camera.translator.controller.utils;

import android.app.Activity;
import android.content.Intent;

import com.free.camera.translator.R;
import com.free.camera.translator.view.activity.MainActivity;

/** The detect screen's ways out: to the text translation screen, and to sharing. */
public class ControllerCamera {
    private final Activity activity;

    private ControllerCamera(Activity activity) {
        this.activity = activity;
    }

    public static ControllerCamera getInstance(Activity activity) {
        // A new wrapper on each call; nothing is shared between calls.
        return new ControllerCamera(activity);
    }

    /** Opens the text translation screen, which translates the text at once. */
    public void startSelectAllText(String text) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        // The chooser title is the share_app string followed by "..."; the text goes as plain
        // text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app) + "..."));
    }
}
