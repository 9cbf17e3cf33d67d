/*
 * Drives the detect screen end to end with Robolectric: each test opens CameraActivity on a 320 by
 * 160 JPEG, answers text detection with WORDS from the mock server, then taps, clicks and checks
 * views and the requests sent. Queued replies are served in order, so each test enqueues the
 * translations its taps will trigger before tapping.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class DetectTest extends AppTestBase {
    /**
     * The first annotation spans the whole text, "Hello world"; the next two are the single words,
     * with boxes (10,10)-(90,40) and (100,30)-(200,60) in image pixels.
     */
    private static final String WORDS = "{\"responses\":[{\"textAnnotations\":["
            + "{\"description\":\"Hello world\",\"boundingPoly\":{\"vertices\":[{\"x\":10,\"y\":10},{\"x\":200,\"y\":60}]}},"
            + "{\"description\":\"Hello\",\"boundingPoly\":{\"vertices\":[{\"x\":10,\"y\":10},{\"x\":90,\"y\":10},{\"x\":90,\"y\":40},{\"x\":10,\"y\":40}]}},"
            + "{\"description\":\"world\",\"boundingPoly\":{\"vertices\":[{\"x\":100,\"y\":30},{\"x\":200,\"y\":30},{\"x\":200,\"y\":60},{\"x\":100,\"y\":60}]}}]}]}";
    private ActivityController<CameraActivity> controller;
    private Activity activity;

    /**
     * A blank image is enough, since the mock server answers whatever is sent.
     */
    private static String image() throws Exception {
        File file = File.createTempFile("page", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private void open(String path) {
        controller = Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("path", path)).setup();
        activity = controller.get();
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Taps the canvas where the image's point (x, y) is drawn: the 160 high image is centred on the screen. */
    private void tap(int x, int y) {
        View canvas = activity.findViewById(R.id.imgView).getRootView().findViewWithTag("canvas");
        // On a 470 pixel high screen offsetY is 155, so tap(50, 25) lands at (50, 180), inside the
        // "Hello" box.
        int offsetY = (activity.getResources().getDisplayMetrics().heightPixels - 160) / 2;
        // Only an ACTION_UP is sent, as the canvas acts on the lift alone.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + offsetY, 0));
    }

    private String nextQuery() throws InterruptedException {
        RecordedRequest request = server.takeRequest();
        // Keeps the query from "&sl=" on, dropping the mock server path and the fixed parameter
        // before it.
        return request.getPath().substring(request.getPath().indexOf("&sl="));
    }

    private void detectHelloWorld() throws Exception {
        server.enqueue(new MockResponse().setBody(WORDS));
        open(image());
        // The Select all view becomes visible once detection has answered and the words are shown.
        waitFor(() -> activity.findViewById(R.id.vSelectAll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detectsWordsAndDrawsABoxEach() throws Exception {
        detectHelloWorld();
        // The first recorded request is the detection call, made on opening.
        RecordedRequest request = server.takeRequest();
        assertEquals("/annotate", request.getPath());
        // The body must carry the image as a base64 "content" value and ask for TEXT_DETECTION.
        assertTrue(request.getBody().readUtf8().matches("(?s).*\"content\": \"/9j/[A-Za-z0-9+/=]+\".*\"TEXT_DETECTION\".*"));
        assertEquals(View.GONE, activity.findViewById(R.id.viewAnim).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTranslate).getVisibility());
        assertEquals(320, ((ImageView) activity.findViewById(R.id.imgView)).getDrawable().getIntrinsicWidth());
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.imgView).getRootView().findViewWithTag("canvas").draw(canvas);
        // Three annotations give two boxes, so the whole-text annotation is not among the drawn
        // words.
        assertEquals(2, shadowOf(canvas).getRectPaintHistoryCount());
    }

    @Test
    public void tappedWordsAreMarkedAndTranslated() throws Exception {
        detectHelloWorld();
        server.takeRequest();
        // One reply per translating tap, in order: mark Hello, mark world, unmark world.
        server.enqueue(translation("Hola"));
        server.enqueue(translation("Hola mundo"));
        server.enqueue(translation("Hola"));
        tap(50, 25);
        waitFor(() -> text(R.id.tvFind).getText().toString().equals("Hola"));
        tap(150, 45);
        waitFor(() -> text(R.id.tvFind).getText().toString().equals("Hola mundo"));
        assertEquals("Hello world", text(R.id.tv).getText().toString());
        assertEquals("&sl=en&tl=es&q=Hello", nextQuery());
        // Marked words are joined in list order with a space, which URLEncoder sends as "+".
        assertEquals("&sl=en&tl=es&q=Hello+world", nextQuery());
        tap(150, 45);
        // The source text changes at once on a tap; only the translation waits for the reply.
        assertEquals("Hello", text(R.id.tv).getText().toString());
        waitFor(() -> text(R.id.tvFind).getText().toString().equals("Hola"));
        tap(50, 25);
        // Unmarking the last word empties the source and puts back the hint.
        assertEquals("", text(R.id.tv).getText().toString());
        assertEquals("Tap words to mark them", text(R.id.tvFind).getText().toString());
        // Detection and three translations: no words marked sends nothing.
        assertEquals(4, server.getRequestCount());
        // A failed translation blanks the shown one.
        server.enqueue(new MockResponse().setResponseCode(500));
        tap(50, 25);
        waitFor(() -> text(R.id.tvFind).getText().toString().isEmpty());
    }

    @Test
    public void panelControlsRetranslateSpeakShareAndLeave() throws Exception {
        detectHelloWorld();
        server.takeRequest();
        server.enqueue(translation("Hola"));
        tap(50, 25);
        server.takeRequest();
        server.enqueue(translation("Bonjour"));
        server.enqueue(translation("Hello"));
        // The target picker lists Const.TRANSLATE_FROM, so item 2 is French and the query carries
        // tl=fr.
        text(R.id.spTo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("&sl=en&tl=fr&q=Hello", nextQuery());
        waitFor(() -> text(R.id.tvFind).getText().toString().equals("Bonjour"));
        // Swapping the languages also swaps the texts: the French translation is sent back from fr
        // to en.
        activity.findViewById(R.id.imgTransfer).performClick();
        assertEquals("French", text(R.id.spFrom).getText().toString());
        assertEquals("&sl=fr&tl=en&q=Bonjour", nextQuery());

        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is started by hand here, with French made available, after which the speaker
        // shows.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgSpeaker).getVisibility());
        activity.findViewById(R.id.imgSpeaker).performClick();
        // The speaker reads the shown translation.
        assertEquals("Bonjour", shadowOf(tts).getLastSpokenText());
        // The engine that a pause shuts down is built again on resume.
        shadowOf(tts).clearLastSpokenText();
        controller.pause().resume();
        activity.findViewById(R.id.imgSpeaker).performClick();
        assertEquals("Bonjour", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // imgDown folds the panel away and switches its icon; a second click brings the panel
        // back.
        activity.findViewById(R.id.imgDown).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.viewTranslate).getVisibility());
        assertEquals(R.drawable.ic_down, shadowOf(((ImageView) activity.findViewById(R.id.imgDown)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.imgDown).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewTranslate).getVisibility());

        activity.findViewById(R.id.vShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the send intent, whose text is the current translation.
        assertEquals("Bonjour", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllTranslatesEveryWordOnTheTextScreen() throws Exception {
        detectHelloWorld();
        // Select all opens the text screen instead of marking words here.
        activity.findViewById(R.id.vSelectAll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        server.enqueue(translation("Hola mundo"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) main.findViewById(R.id.tvResult)).getText().toString().equals("Hola mundo"));
        // The source field holds the detected text with a leading space, and the translation runs
        // without any tap.
        assertEquals(" Hello world", ((TextView) main.findViewById(R.id.etSource)).getText().toString());
    }

    @Test
    public void noTextFoundOrFailedFetch() throws Exception {
        // A response with no annotations counts as no text found.
        server.enqueue(new MockResponse().setBody("{\"responses\":[{}]}"));
        open(image());
        waitFor(() -> "No text found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.vSelectAll).getVisibility());

        // With no detection URL and an unreadable config, opening must send nothing more.
        Const.getDataParam = null;
        System.setProperty("remote.config", "missing.properties");
        open(image());
        shadowOf(activity.getMainLooper()).idle();
        // The pause lets any background work finish before the second idle runs its results.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, server.getRequestCount());
        assertEquals(View.GONE, activity.findViewById(R.id.viewAnim).getVisibility());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoOpensTheDetectScreen() {
        server.enqueue(new MockResponse().setBody(WORDS));
        // Without a path extra the activity asks the camera for a photo first.
        activity = Robolectric.setupActivity(CameraActivity.class);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera's thumbnail comes back in the "data" extra, which the activity saves and
        // opens.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888)));
        // The detect views exist only once the fragment is shown, hence the null check.
        waitFor(() -> activity.findViewById(R.id.vSelectAll) != null
                && activity.findViewById(R.id.vSelectAll).getVisibility() == View.VISIBLE);
        // Only the detection request: nothing is translated until a tap.
        assertEquals(1, server.getRequestCount());
    }
}
