/*
 * Opens the detect fragment on an image path: the one in the "path" extra, or, without it, a JPEG
 * written from the system camera's result. Any other outcome closes the activity.
 */
package com.free.camera.translator.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.free.camera.translator.view.fragment.main.FragmentDetect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The detect screen on the image of extra "path", or on a photo from the system camera. */
public class CameraActivity extends FragmentActivity {
    private static final int REQUEST_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the detect fragment, so neither the
        // camera nor a new fragment is started again.
        if (savedInstanceState == null) {
            String path = getIntent().getStringExtra("path");
            if (path != null) {
                showDetect(path);
            } else {
                // With no output location given, the camera returns only a small bitmap in the
                // "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        // The same cache file is overwritten by each photo.
        File file = new File(getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        showDetect(file.getPath());
    }

    private void showDetect(String path) {
        // The fragment fills the window's content view; the activity has no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentDetect.newInstance(path))
                .commit();
    }
}
