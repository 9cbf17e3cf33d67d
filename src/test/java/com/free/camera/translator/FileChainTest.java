/*
 * Walks the file-import chain from MainActivity through FileActivity and CropActivity to
 * CameraActivity, handing each result back to MainActivity by hand with receiveResult, because
 * Robolectric delivers none by itself. pickPdf can grant the storage permission, taps the file
 * icon and picks item 0 of the dialog that opens. It returns the intent then started for a result,
 * or null when none was started. One MainActivity is kept in main across calls within a test, so
 * each result reaches the activity that made the request.
 */
package com.free.camera.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.free.camera.translator.view.activity.CameraActivity;
import com.free.camera.translator.view.activity.CropActivity;
import com.free.camera.translator.view.activity.MainActivity;
import com.free.camera.translator.view.activity.file.FileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FileChainTest extends AppTestBase {
    private MainActivity main;

    private Intent pickPdf(boolean permitted) {
        if (permitted) {
            // Without this grant the tap starts a permission request with code 212 in place of
            // FileActivity, as the second test shows.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (main == null) {
            main = Robolectric.setupActivity(MainActivity.class);
        }
        main.findViewById(R.id.ivFile).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // getNextStartedActivityForResult removes what it returns, so each call sees only what was
        // started since the previous one.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void pdfPageIsCroppedAndOpensTheDetectScreen() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "letter.pdf")).close();
        // There are two zero-byte files, but the list below holds one entry, so only one of them
        // is listed.
        new FileOutputStream(new File(dir, "notes.txt")).close();
        Intent files = pickPdf(true);
        assertEquals(FileActivity.class.getName(), files.getComponent().getClassName());

        FileActivity fileActivity = Robolectric.buildActivity(FileActivity.class, files).setup().get();
        // The list has no id to look it up by; it is found by position, as the first child of the
        // content frame.
        ListView list = (ListView) ((ViewGroup) fileActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(fileActivity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(fileActivity).getResultCode());
        assertEquals(842, BitmapFactory.decodeFile(page.getStringExtra("key_pdf_out_image")).getHeight());

        // MainActivity gets FileActivity's result paired with the request that started it; given a
        // page image path, it starts CropActivity for a result.
        shadowOf(main).receiveResult(files, Activity.RESULT_OK, page);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        View image = cropActivity.findViewById(R.id.imgCrop);
        // Dragging from (50, 50) to (150, 150) marks out a region, so the saved crop comes out
        // smaller than the 595 by 842 page in both directions.
        touch(image, MotionEvent.ACTION_DOWN, 50, 50);
        touch(image, MotionEvent.ACTION_MOVE, 150, 150);
        touch(image, MotionEvent.ACTION_UP, 150, 150);
        ((ViewGroup) image.getParent()).getChildAt(2).performClick();
        // The third child of the image's parent is the control that saves the crop and sets this
        // result; it is found by position, so reordering that layout breaks the click.
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getStringExtra("key_crop"));
        assertTrue(bitmap.getWidth() < 595 && bitmap.getHeight() < 842);
        assertEquals(Uri.fromFile(new File(cropped.getStringExtra("key_crop"))), cropped.getData());

        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, cropped);
        // CameraActivity is started plainly, not for a result, and gets the crop path under the
        // extra "path".
        Intent detect = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), detect.getComponent().getClassName());
        assertEquals(cropped.getStringExtra("key_crop"), detect.getStringExtra("path"));
    }

    @Test
    public void missingPermissionNetworkFileOrCancelStopsTheChain() {
        // Only the permission request starts: it has no component, FileActivity would.
        assertNull(pickPdf(false).getComponent());
        // pickPdf(false) left the permission ungranted, so MainActivity asked for it with request
        // code 212 and started nothing else.
        assertEquals(212, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(main).receiveResult(pickPdf(true), Activity.RESULT_CANCELED, null);
        // First a cancel with no data, then an OK naming gone.jpg, which does not exist. Each
        // pickPdf call has already taken its own FileActivity intent, so the check below sees only
        // what these results started.
        shadowOf(main).receiveResult(pickPdf(true), Activity.RESULT_OK, new Intent().putExtra("key_pdf_out_image", "gone.jpg"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        // With no active network, the file tap shows a toast and starts nothing, so pickPdf
        // returns null.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(pickPdf(true));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
