/*
 * Adapts the generic HTTP callback to two simpler hooks. A reply whose integer "result" field is 0
 * goes to onSuccess as its raw JSON text. Transport errors, other result codes and replies without
 * a readable "result" go to onFailure.
 */
package app.live.qa.http;

import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.utils.TKLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponseCallback implements ResponseCallBack {
    public abstract void onFailure(int statusCode, String message);

    public abstract void onSuccess(String response);

    @Override
    public void failure(int i, Throwable throwable, JSONObject jsonObject) {
        onFailure(i, throwable.getMessage());
    }

    @Override
    public void success(int i, JSONObject jsonObject) {
        TKLog.d("goyw", "response:" + jsonObject.toString());
        try {
            int result = jsonObject.getInt("result");
            if (result == 0) {
                onSuccess(jsonObject.toString());
            } else {
                // A non-zero result is reported with the HTTP status and a fixed message, not with
                // the server's code.
                onFailure(i, "服务端返回失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(i, e.getMessage());
        }
    }
}
