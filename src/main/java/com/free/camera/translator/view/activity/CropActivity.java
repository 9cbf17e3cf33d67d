/*
 * Lets the user drag a rectangle over an image and saves that part as a JPEG. The touch listener
 * keeps the rectangle in view coordinates and moves a frame view over it; done maps it back
 * through the image view's matrix into bitmap pixels, crops, writes crop.jpg in the cache and
 * returns its path and file URI.
 */
package com.free.camera.translator.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.free.camera.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows the image of "key_crop"; a drag draws the crop frame, Done returns the cropped image. */
public class CropActivity extends Activity {
    private ImageView imageView;
    private View frameView;
    private Bitmap bitmap;
    private final RectF frame = new RectF();
    private float startX;
    private float startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        imageView = (ImageView) findViewById(R.id.imgCrop);
        frameView = findViewById(R.id.vFrame);
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("key_crop"));
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press fixes one corner; every later move or lift stretches the frame from it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                // Min and max keep the frame upright in any drag direction: from (200, 150) to
                // (50, 40) it is (50, 40, 200, 150).
                frame.set(Math.min(startX, event.getX()), Math.min(startY, event.getY()),
                        Math.max(startX, event.getX()), Math.max(startY, event.getY()));
                frameView.setX(frame.left);
                frameView.setY(frame.top);
                frameView.getLayoutParams().width = (int) frame.width();
                frameView.getLayoutParams().height = (int) frame.height();
                frameView.requestLayout();
                return true;
            }
        });
    }

    /** Done: without a frame the whole image is kept. */
    public void done(View view) {
        Rect crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // A tap without a drag leaves a zero-size frame, which counts as empty.
        if (!frame.isEmpty()) {
            // The frame is in view coordinates; the inverse image matrix takes it to the bitmap's.
            RectF mapped = new RectF(frame);
            Matrix inverse = new Matrix();
            // The image matrix takes bitmap points to view points; at scale 2 with no shift, a
            // frame of (100, 100, 300, 200) maps back to (50, 50, 150, 100).
            imageView.getImageMatrix().invert(inverse);
            inverse.mapRect(mapped);
            Rect picked = new Rect();
            mapped.round(picked);
            // Clips to the bitmap's bounds; with no overlap intersect returns false and the whole
            // image stays selected.
            crop.intersect(picked);
        }
        File file = new File(getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height())
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("key_crop", file.getPath()).setData(Uri.fromFile(file)));
        finish();
    }
}
