/*
 * Speaks one text: execute builds a TextToSpeech engine, which starts asynchronously and calls
 * onInit on this object, and only then is the language set and the text spoken.
 */
package com.free.camera.translator.controller.async;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Reads a text aloud in the language of the given code, once the speech engine is ready. */
public class SpeechAsync implements TextToSpeech.OnInitListener {
    private final Activity activity;
    private final String text;
    private final String code;
    private TextToSpeech tts;

    public SpeechAsync(Activity activity, String text, String code) {
        this.activity = activity;
        this.text = text;
        this.code = code;
    }

    public void execute() {
        tts = new TextToSpeech(activity, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale(code));
            // QUEUE_FLUSH cuts off anything still being spoken; when the engine fails to start,
            // nothing is said.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
        }
    }
}
