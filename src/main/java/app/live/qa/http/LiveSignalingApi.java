/*
 * Broadcasts room messages through TKRoomManager: a newly posted question to "__all", and the
 * current user's sign-in to "__allSuperUsers". It is a stateless singleton built the same way as
 * LiveQaApi.
 */
package app.live.qa.http;

import com.velmeren.room.TKRoomManager;

import app.course.model.DetailHolder;
import app.data.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSignalingApi {

    private LiveSignalingApi() {
        if (instance != null) {
            throw new RuntimeException("TKLiveSignalingApi instance is exist!");
        }
    }

    private volatile static LiveSignalingApi instance;

    public static LiveSignalingApi getInstance() {
        if (instance == null) {
            synchronized (LiveSignalingApi.class) {
                if (instance == null) {
                    instance = new LiveSignalingApi();
                }
            }
        }

        return instance;
    }

    public void publishQuestionAnswer(DetailHolder.PageDetail holder) {
        try {
            // The holder is serialized and parsed again so that it nests as a JSON object rather
            // than a quoted string, giving {"type":"question","data":{...}}.
            String value = JsonHelper.toJson(holder);
            JSONObject object = new JSONObject();
            object.put("type", "question");
            object.put("data", new JSONObject(value));

            TKRoomManager.getInstance().pubMsg("questionAnswer",
                    "questionAnswer", "__all", object.toString(),
                    false, "questionAnswer", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void publishSignIn() {
        try {
            JSONObject object = new JSONObject();
            // The payload carries only the sender's peer id.
            object.put("id", TKRoomManager.getInstance().getMySelf().peerId);
            TKRoomManager.getInstance().pubMsg("UserSignIn",
                    "UserSignIn", "__allSuperUsers", object.toString(),
                    false, "InitSignIn", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
