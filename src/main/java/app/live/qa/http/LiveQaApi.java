/*
 * Builds form-encoded POST requests, plus one plain GET, for the live question-and-answer, sign-in
 * and form endpoints, and passes them to the shared HttpHelp client together with the caller's
 * callback. Each request method reads the room id and company id from RoomConfig, and the current
 * user's peer id, role and nickname from TKRoomManager, at call time. It therefore has to be
 * called only once that user exists. The only state is the singleton, and results arrive only
 * through the callback.
 */
package app.live.qa.http;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.http.ResponseCallBack;
import com.classroomsdk.utils.TKLog;
import com.velmeren.room.TKRoomManager;

import app.classroom.RoomConfig;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQaApi {

    /**
     * Refuses a second construction once the shared instance is set, leaving getInstance as the
     * way to obtain it.
     */
    private LiveQaApi() {
        if (instance != null) {
            throw new RuntimeException("TKLiveApi instance is exist!");
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object.
     */
    private volatile static LiveQaApi instance;

    public static LiveQaApi getInstance() {
        if (instance == null) {
            synchronized (LiveQaApi.class) {
                if (instance == null) {
                    instance = new LiveQaApi();
                }
            }
        }

        return instance;
    }

    public void getFormVersion(ResponseCallBack callBack) {
        HttpHelp.getInstance().onGet(LiveQaUrls.formVersionUrl, callBack);
    }

    public void reviewAnswer(String formId, String formNum, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("formid", formId);
        params.put("serial", RoomConfig.getInstance().getRoomId());
        params.put("userid", TKRoomManager.getInstance().getMySelf().peerId);
        params.put("companyid", RoomConfig.getInstance().getCompanyId());
        params.put("form_number", formNum);

        HttpHelp.getInstance().post(LiveQaUrls.answerReviewUrl, params, callBack);
    }

    public void askQuestion(String content, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomConfig.getInstance().getRoomId());
        // Keys are sent exactly as written, and their casing differs between endpoints, for
        // example userId here but userid in signIn and reviewAnswer.
        params.put("userId", TKRoomManager.getInstance().getMySelf().peerId);
        params.put("userRoleId", TKRoomManager.getInstance().getMySelf().role);
        params.put("userName", TKRoomManager.getInstance().getMySelf().nickName);
        params.put("content", content);

        HttpHelp.getInstance().post(LiveQaUrls.askQuestionUrl, params, callBack);
    }

    public void getOnlineNumber(ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomConfig.getInstance().getRoomId());
        params.put("companyid", RoomConfig.getInstance().getCompanyId());
        HttpHelp.getInstance().post(LiveQaUrls.onlineNumberUrl, params, callBack);
    }

    public void getQaList(String listType, int pageNum, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomConfig.getInstance().getRoomId());
        params.put("pageNum", pageNum);
        params.put("listOrder", 0);
        params.put("pageListOrder", 1);

        // The list type picks the filter. My questions adds the user's peer id and published
        // questions adds isPublish=1. Any other value, such as all questions, adds no filter. A
        // null listType throws here.
        if (listType.equals("type_my_question")) {
            params.put("userId", TKRoomManager.getInstance().getMySelf().peerId);
        } else if (listType.equals("type_published_question")) {
            params.put("isPublish", 1);
        }

        HttpHelp.getInstance().post(LiveQaUrls.qaListUrl, params, callBack);
    }

    public void signIn(String signinId, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("serial", RoomConfig.getInstance().getRoomId());
        params.put("signinid", signinId);
        params.put("userid", TKRoomManager.getInstance().getMySelf().peerId);
        params.put("userroleid", TKRoomManager.getInstance().getMySelf().role);
        params.put("username", TKRoomManager.getInstance().getMySelf().nickName);

        HttpHelp.getInstance().post(LiveQaUrls.signInUrl, params, callBack);
    }

    public void submitForm(String formId, String formNumber, String lang,
                           JSONObject formData, ResponseCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("companyid", RoomConfig.getInstance().getCompanyId());
        params.put("type", 0);
        params.put("formid", formId);
        params.put("userid", TKRoomManager.getInstance().getMySelf().peerId);
        params.put("lang", lang);
        params.put("form_number", formNumber);
        params.put("serial", RoomConfig.getInstance().getRoomId());

        // Flattens the answer array into bracketed keys: for {"answer":["a",["b","c"]]} the params
        // become answer[0]=a, answer[1][0]=b and answer[1][1]=c.
        try {
            if (formData != null) {
                JSONArray data = formData.getJSONArray("answer");
                for (int i = 0, l = data.length(); i < l; ++i) {
                    Object item = data.get(i);
                    if (item instanceof JSONArray) {
                        JSONArray array = (JSONArray) item;
                        for (int j = 0, len = array.length(); j < len; ++j) {
                            params.put("answer[" + i + "][" + j + "]", array.get(j));
                        }
                    } else {
                        params.put("answer[" + i + "]", item);
                    }
                }
            } else {
                // With no form data the answer key is still sent, as an empty string.
                params.put("answer", "");
            }
            TKLog.d("goyw","params :" +params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpHelp.getInstance().post(LiveQaUrls.submitFormUrl, params, callBack);
    }
}
