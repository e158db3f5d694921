// Stand-in for the classroom SDK's ResponseCallBack (outside code no registry serves): the result of
// an HttpHelp request.
package com.classroomsdk.http;

import org.json.JSONObject;

public interface ResponseCallBack {
    void success(int statusCode, JSONObject response);

    void failure(int statusCode, Throwable error, JSONObject response);
}
