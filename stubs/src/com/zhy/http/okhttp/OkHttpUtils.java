package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttputils library, which no registry here serves: a GET through OkHttp whose
 * answer reaches the StringCallback on the main thread. Only the members this app calls.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static RequestBuilder get() {
        return new RequestBuilder();
    }

    public static class RequestBuilder {
        private final Request.Builder request = new Request.Builder();

        public RequestBuilder url(String url) {
            request.url(url);
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            request.addHeader(name, value);
            return this;
        }

        /**
         * Returns the same builder, unlike okhttputils, where build() returns a RequestCall that
         * holds execute.
         */
        public RequestBuilder build() {
            return this;
        }

        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            Request built = request.build();
            callback.onBefore(built, 0);
            client.newCall(built).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                            callback.onAfter(0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        onFailure(call, new IOException("Unexpected code " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, 0);
                            callback.onAfter(0);
                        }
                    });
                }
            });
        }
    }
}
