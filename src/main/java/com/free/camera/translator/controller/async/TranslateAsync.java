/*
 * Sends one GET to the TRANSLATE_GOOGLE URL with the source code, target code and encoded text,
 * then reads the reply's sentences. On success it writes the joined translation into the given
 * view and stores the pair through HistoryHelper; on a request error it blanks the view.
 */
package com.free.camera.translator.controller.async;

import android.app.Activity;
import android.widget.TextView;

import com.free.camera.translator.controller.database.HistoryHelper;
import com.free.camera.translator.controller.utils.Const;
import com.free.camera.translator.model.History;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Translates a text with the TRANSLATE_GOOGLE service, shows the joined sentences and saves the
 * pair to history.
 */
public class TranslateAsync {
    private final Activity activity;
    private final String text;
    private final String from;
    private final String to;
    private final TextView resultView;

    public TranslateAsync(Activity activity, String text, String from, String to, TextView resultView) {
        this.activity = activity;
        this.text = text;
        this.from = from;
        this.to = to;
        this.resultView = resultView;
    }

    public void translate() {
        String url;
        try {
            // For from "en", to "es" and text "Hello world" the URL ends in
            // "&sl=en&tl=es&q=Hello+world", since URLEncoder turns a space into a plus.
            url = Const.TRANSLATE_GOOGLE + "&sl=" + from + "&tl=" + to + "&q=" + URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                StringBuilder trans = new StringBuilder();
                try {
                    // The reply is an object whose "sentences" array holds pieces with a "trans"
                    // field; they are joined with nothing between, and a piece without "trans"
                    // adds an empty string.
                    JSONArray sentences = new JSONObject(response).getJSONArray("sentences");
                    for (int i = 0; i < sentences.length(); i++) {
                        trans.append(sentences.getJSONObject(i).optString("trans"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that does not parse leaves the view as it was and saves nothing.
                    return;
                }
                resultView.setText(trans);
                HistoryHelper.getInstance(activity).addHistory(new History(text, trans.toString()));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                resultView.setText("");
            }
        });
    }
}
