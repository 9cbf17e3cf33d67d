/*
 * Stores translations in one SQLite table through a single shared helper: addHistory inserts a
 * source text and its translation, and getAll reads every row back oldest first, by the
 * autoincrement id.
 */
package com.free.camera.translator.controller.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.free.camera.translator.model.History;

import java.util.ArrayList;

/** The saved translations, in the order they were made. */
public class HistoryHelper extends SQLiteOpenHelper {
    private static HistoryHelper instance;

    private HistoryHelper(Context context) {
        super(context, "history.db", null, 1);
    }

    /**
     * The application context keeps the shared helper from holding an activity; synchronized stops
     * two threads from building two helpers.
     */
    public static synchronized HistoryHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, trans TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addHistory(History history) {
        ContentValues values = new ContentValues();
        values.put("text", history.getText());
        values.put("trans", history.getTrans());
        getWritableDatabase().insert("history", null, values);
    }

    public ArrayList<History> getAll() {
        ArrayList<History> histories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("history", null, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            // Selecting all columns keeps the table order id, text, trans, so indices 1 and 2 are
            // the text and the translation.
            histories.add(new History(cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return histories;
    }
}
