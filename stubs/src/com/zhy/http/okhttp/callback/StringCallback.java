package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Stand-in for okhttputils' StringCallback (no registry here serves the library): OkHttpUtils
 * calls it on the main thread with the reply's body, or with the error.
 */
public abstract class StringCallback {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
