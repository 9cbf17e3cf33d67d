/*
 * Handles the translation reply started by FragmentDetect's onGetTran and writes the result into
 * its findText. Only the first element of the sentences array is read, using its trans string.
 * findText is cleared first and set only when a non-empty translation is found, so a parse failure
 * or network error leaves it empty.
 */
package com.free.camera.translator.view.fragment.main;

import android.util.Log;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TranslateCallback extends StringCallback {
    final FragmentDetect detect;

    TranslateCallback(final FragmentDetect detect) {
        this.detect = detect;
    }

    @Override
    public void onResponse(String response, int id) {
        String trans = "";

        Log.e("response", response);

        if (response != null && !response.isEmpty()) {
            try {
                JSONObject json = new JSONObject(response);
                // For {"sentences":[{"trans":"Bonjour"}]} trans becomes Bonjour.
                if (json.has("sentences")) {
                    JSONArray jsonArray = json.getJSONArray("sentences");
                    JSONObject result = jsonArray.getJSONObject(0);
                    if (result.has("trans")) {
                        trans = result.getString("trans");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        detect.findText.setText("");
        if (trans != null && !trans.isEmpty()) {
            detect.findText.setText(trans);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        detect.findText.setText("");
    }

    @Override
    public void onBefore(Request request, int id) {
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
    }
}
