/*
 * Builds a list of every .pdf file under external storage before showing it, then on a tap renders
 * the chosen file's first page to a white-backed JPEG in the cache and returns its path as
 * "key_pdf_out_image".
 */
package com.free.camera.translator.view.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/** Lists the PDF files in external storage; a tap returns an image of the file's first page. */
public class FileActivity extends Activity implements AdapterView.OnItemClickListener {
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole tree is walked depth first here in onCreate, before the list is set.
        findPdfs(Environment.getExternalStorageDirectory());
        ListView listView = new ListView(this);
        // Each row shows the file's toString, its full path.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    private void findPdfs(File dir) {
        File[] children = dir.listFiles();
        // listFiles gives null for a directory that cannot be read, which is then skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findPdfs(child);
            } else if (child.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                files.add(child);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File image = new File(getCacheDir(), "pdf_page.jpg");
        // Resources close in reverse order, so the page closes before its renderer, and the
        // renderer before the descriptor.
        try (ParcelFileDescriptor input = ParcelFileDescriptor.open(files.get(position), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(input);
             PdfRenderer.Page page = renderer.openPage(0);
             FileOutputStream out = new FileOutputStream(image)) {
            // The bitmap takes the page's size, one pixel per page unit; null clip and transform
            // then draw the whole page over it.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // The page draws on a transparent bitmap, which JPEG would turn black.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the list stays open and no result is set.
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("key_pdf_out_image", image.getPath()));
        finish();
    }
}
