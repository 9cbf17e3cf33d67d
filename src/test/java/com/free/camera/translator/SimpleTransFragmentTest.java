/*
 * Exercises MainActivity's translation page: translating against the mock server with URLs from
 * the remote config, saving to history, choosing and swapping languages, copy, share, speech in
 * and out, launch-intent text, hiding the result under the keyboard, and the camera's network
 * check. start builds a fresh MainActivity through setup and keeps the controller so a test can
 * drive its lifecycle. pick taps a spinner and chooses an item in the AlertDialog that the spinner
 * stub opens. The system property "remote.config" names the file the FirebaseRemoteConfig stub
 * reads, so pointing it at a missing file makes the next config fetch fail.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class SimpleTransFragmentTest extends AppTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private void start() {
        start(new Intent());
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void pick(int spinnerId, int item) {
        click(spinnerId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void runFetchesConfigOnceTranslatesAndSaves() throws Exception {
        start();
        server.enqueue(translation("Buenos días"));
        text(R.id.etSource).setText("Good morning");
        click(R.id.ivRun);
        waitFor(() -> text(R.id.tvResult).getText().toString().equals("Buenos días"));
        // Only one request reaches the server, because the stub reads the config from a file and
        // not over HTTP.
        RecordedRequest request = server.takeRequest();
        // The default languages give sl=auto and tl=en, and the text is form-encoded with + in
        // place of each space.
        assertEquals("/translate?client=gtx&sl=auto&tl=en&q=Good+morning", request.getPath());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vResult).getVisibility());
        assertEquals("Good morning", HistoryHelper.getInstance(activity).getAll().get(0).getText());

        // The fetched URLs are kept: the keyboard's search action translates without the config.
        System.setProperty("remote.config", "missing.properties");
        // The reply has two sentence parts, and the result joins their trans values in order:
        // "Hola. " plus "Adiós." gives "Hola. Adiós.".
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(
                "{\"sentences\":[{\"trans\":\"Hola. \"},{\"trans\":\"Adiós.\"}]}"));
        text(R.id.etSource).setText("Hello. Bye.");
        text(R.id.etSource).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> text(R.id.tvResult).getText().toString().equals("Hola. Adiós."));
        // Both translations are saved, even though the config fetch is broken for the second one.
        assertEquals(2, HistoryHelper.getInstance(activity).getAll().size());
        // A failed translation blanks the shown one.
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        // This runs again on "Hello. Bye.", with a 500 reply queued.
        click(R.id.ivRun);
        waitFor(() -> text(R.id.tvResult).getText().toString().isEmpty());
    }

    @Test
    public void blankTextOrFailedFetchLeavesTheResult() {
        start();
        text(R.id.etSource).setText("   ");
        // Whitespace-only text sends nothing, so the request count checked below stays 0 after
        // both runs.
        click(R.id.ivRun);
        System.setProperty("remote.config", "missing.properties");
        text(R.id.etSource).setText("Good morning");
        // The config file is missing, so the fetch fails, no URL is set and nothing is sent; the
        // toast then reads "No network connection" although the network is up.
        click(R.id.ivRun);
        // Idling the main looper runs the posted work before the checks.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        // The static translate URL in Const stays null, since no config was applied.
        assertNull(Const.TRANSLATE_GOOGLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vResult).getVisibility());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languagesArePickedSwappedAndKept() {
        start();
        click(R.id.ivSwap);
        // While the source is Auto Detect, the swap changes neither side.
        assertEquals("Auto Detect", text(R.id.tvLang).getText().toString());
        assertEquals("English", text(R.id.tvLangR).getText().toString());

        pick(R.id.spSource, 2);
        // The same index 2 gives Spanish on the source list but French on the result list, so the
        // two lists do not line up.
        pick(R.id.spResult, 2);
        assertEquals("Spanish", text(R.id.tvLang).getText().toString());
        assertEquals(R.drawable.flag_es, shadowOf(((ImageView) activity.findViewById(R.id.ivFlag)).getDrawable()).getCreatedFromResId());
        assertEquals("French", text(R.id.tvLangR).getText().toString());
        click(R.id.ivSwap);
        // Pausing and resuming reapplies the saved choices, so the checks below see what survives
        // the lifecycle and not only what the swap set.
        controller.pause().resume();
        assertEquals("French", text(R.id.tvLang).getText().toString());
        assertEquals("French", text(R.id.spSource).getText().toString());
        assertEquals("Spanish", text(R.id.tvLangR).getText().toString());
        assertEquals(R.drawable.flag_es, shadowOf(((ImageView) activity.findViewById(R.id.ivFlagR)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clearCopyShareAndSpeak() {
        start();
        click(R.id.ivCopy);
        assertNull(ShadowToast.getLatestToast());
        text(R.id.etSource).setText("Hello");
        click(R.id.ivClear);
        assertEquals("", text(R.id.etSource).getText().toString());

        // Item 1 of the result list sets the speech locale checked at the end, "es".
        pick(R.id.spResult, 1);
        // The result is set directly, so no request is made in this test.
        text(R.id.tvResult).setText("Hola");
        click(R.id.ivCopy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hola", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        click(R.id.ivShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits inside the intent held in the chooser's EXTRA_INTENT.
        assertEquals("Hola", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.ivVolume);
        shadowOf(activity.getMainLooper()).idle();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test fires the captured init listener itself with SUCCESS, then checks the spoken
        // text and its language.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Hola", shadowOf(tts).getLastSpokenText());
        assertEquals("es", shadowOf(tts).getCurrentLanguage().getLanguage());
    }

    @Test
    public void voiceInputFillsTheSource() {
        start();
        click(R.id.ivSpeak);
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The recognizer gets the source language code as it is, which is "auto" by default.
        assertEquals("auto", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("good night", "good knight"))));
        // Of the several matches returned, the first one fills the source.
        assertEquals("good night", text(R.id.etSource).getText().toString());

        // checkActivities(true) makes startActivity fail when nothing resolves the intent, as on a
        // device without speech recognition; the app answers with the toast below.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.id.ivSpeak);
        assertEquals("Opps! Your device doesn't support Speech to Text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initialTextTranslatesAtOnceAndKeyboardHidesResult() {
        // The reply is queued before start because the launch text is translated during setup.
        server.enqueue(translation("Hola mundo"));
        start(new Intent().putExtra(MainActivity.EXTRA_TEXT, " Hello world"));
        // The text is kept exactly as given, with its leading space.
        assertEquals(" Hello world", text(R.id.etSource).getText().toString());
        waitFor(() -> text(R.id.tvResult).getText().toString().equals("Hola mundo"));

        // A keyboard over half the window leaves the window taller than its visible frame.
        View decor = activity.getWindow().getDecorView();
        // A decor height of H becomes 2H, so the result hides; the layout below halves 2H back to
        // H, and the result shows again.
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() * 2);
        // Dispatching runs the app's global layout listener, which sets the result's visibility.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.findViewById(R.id.vResult).getVisibility());
        decor.layout(0, 0, decor.getWidth(), decor.getHeight() / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vResult).getVisibility());
    }

    @Test
    public void cameraNeedsTheNetwork() {
        start();
        click(R.id.ivCamera);
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no active network, the camera tap only shows the toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.ivCamera);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
