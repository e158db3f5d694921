// Stand-in for the classroom SDK's HttpHelp (outside code no registry serves): GET and form POST
// requests answered on the main thread with the JSON body; sent through the app's backend override.
package com.classroomsdk.http;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.http.BackendOverride;
import cz.msebera.android.httpclient.HttpEntity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelp {
    private static final HttpHelp instance = new HttpHelp();
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(BackendOverride.INSTANCE).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static HttpHelp getInstance() {
        return instance;
    }

    public void onGet(String url, ResponseCallBack callBack) {
        onGet(url, null, callBack);
    }

    public void onGet(String url, RequestParams params, ResponseCallBack callBack) {
        String query = params == null ? "" : params.toString();
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        enqueue(new Request.Builder().url(full).get().build(), callBack);
    }

    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        RequestBody body;
        try {
            HttpEntity entity = (params == null ? new RequestParams() : params).getEntity(null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            entity.writeTo(out);
            body = RequestBody.create(out.toByteArray(), MediaType.parse(entity.getContentType().getValue()));
        } catch (IOException e) {
            deliverFailure(callBack, 0, e);
            return;
        }
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    public void cancel() {
        client.dispatcher().cancelAll();
    }

    private void enqueue(Request request, final ResponseCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(callBack, 0, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                String text = response.body() == null ? "" : response.body().string();
                response.close();
                final JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    deliverFailure(callBack, code, e);
                    return;
                }
                if (callBack == null) return;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.success(code, json);
                        } else {
                            callBack.failure(code, new IOException("HTTP " + code), json);
                        }
                    }
                });
            }
        });
    }

    private void deliverFailure(final ResponseCallBack callBack, final int code, final Throwable error) {
        if (callBack == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.failure(code, error, null);
            }
        });
    }
}
