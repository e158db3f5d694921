// Stand-in for the room SDK's async HTTP helper (outside code no registry serves): sends the
// request with OkHttp through app.http.BackendOverride and reports the body or the failure.
package com.velmeren.utils;

import java.io.IOException;

import app.http.BackendOverride;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AsyncHttpURLConnection {
    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(BackendOverride.INSTANCE).build();
    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    public void send() {
        RequestBody body = "POST".equals(method)
                ? RequestBody.create(message == null ? "" : message, MediaType.get("application/x-www-form-urlencoded; charset=utf-8"))
                : null;
        client.newCall(new Request.Builder().url(url).method(method, body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    events.onHttpComplete(text);
                } else {
                    events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + response.code());
                }
                response.close();
            }
        });
    }
}
