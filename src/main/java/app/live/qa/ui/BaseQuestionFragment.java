/*
 * Receives room notifications and turns question-and-answer messages and question-disable flags
 * into calls on the abstract UI hooks that each subclass supplies. The fragment registers for
 * notifications 11 and 7 in onAttach and unregisters in onDetach. Each notification is moved onto
 * the UI thread. A type-11 payload with message name "questionAnswer" is parsed as JSON and routed
 * by its "type" field. A type-7 change to the local user's "disableQuestion" property becomes a
 * setQuestionDisabled call. The view is inflated once, reused across view recreations, and set up
 * by calling initListeners, initViews and initData in that order.
 */
package app.live.qa.ui;

import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

import com.classroomsdk.http.HttpHelp;
import com.classroomsdk.utils.NotificationCenter;
import com.velmeren.room.RoomUser;
import com.velmeren.room.TKRoomManager;

import app.course.model.Course;
import app.course.model.CourseItem;
import app.data.JsonHelper;
import app.util.DialogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问和答疑的父类
 */
public abstract class BaseQuestionFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    public static final String TYPE_MY_QUESTION = "type_my_question";
    public static final String TYPE_PUBLISHED_QUESTION = "type_published_question";
    public static final String TYPE_ALL_QUESTION = "type_all_question";
    public static final String KEY_ARG_PARAM = "key_arg_param";

    /**
     * Set in onCreate from getActivity(), so it is null before onCreate runs.
     */
    public Context activity;
    public View rootView;

    public abstract int getLayoutId();

    public abstract void initListeners();

    public abstract void initViews();

    public abstract void initData();

    /**
     * Called on the UI thread, only when the local user's role is 4 and a "question" message
     * carries a "data" object.
     */
    public abstract void onQuestionAdded(Course question);

    public abstract void onAnswerReceived(String questionId, CourseItem question);

    public abstract void setQuestionDisabled(boolean disabled);

    public abstract void onQuestionPublished(String questionId, Course question);

    public abstract void onQuestionUnpublished(String questionId, Course question);

    /**
     * Acts only when the changed properties include "disableQuestion", the changed user's role is
     * neither 0 nor 1, and the changed user is the local user by peerId; the value is turned into
     * a boolean by DialogUtils.toBoolean. modifyID is not read.
     */
    private void handleDisableQuestion(RoomUser changedUser, Map<String, Object> map, String modifyID) {
        if (map.containsKey("disableQuestion")) {
            boolean masterDisabled = DialogUtils.toBoolean(map.get("disableQuestion"));
            if (changedUser.role != 0
                    && changedUser.role != 1
                    && TKRoomManager.getInstance().getMySelf().peerId.equals(changedUser.peerId)) {
                setQuestionDisabled(masterDisabled);
            }
        }
    }

    private void dispatchQuestionMessage(String message) {
        try {
            JSONObject msgObject = new JSONObject(message);
            // A missing "type" becomes the empty string, which matches no case below, so the
            // message is ignored.
            String type = msgObject.has("type") ? msgObject.getString("type") : "";
            String id = msgObject.has("questionId") ? msgObject.getString("questionId") : "";
            JSONObject data = msgObject.has("data") ? msgObject.getJSONObject("data") : null;
            // Messages without a "data" object are dropped before any hook is called.
            if (data == null) {
                return;
            }

            switch (type) {
                case "question":
                    if (TKRoomManager.getInstance().getMySelf().role == 4) {
                        onQuestionAdded(JsonHelper.fromJson(data.toString(), Course.class));
                    }
                    break;
                case "answer":
                    // The answer hook gets data parsed as a CourseItem, while the other three
                    // cases parse it as a Course.
                    onAnswerReceived(id, JsonHelper.fromJson(data.toString(), CourseItem.class));
                    break;
                case "publish":
                    onQuestionPublished(id, JsonHelper.fromJson(data.toString(), Course.class));
                    break;
                case "unPublish":
                    onQuestionUnpublished(id, JsonHelper.fromJson(data.toString(), Course.class));
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only msg and the payload are used here. A String payload is used as it is, and a Map payload
     * is serialised through JSONObject. Any other type leaves json null.
     */
    private void handleNotification(final String id, final String msg, final long time, final Object object, boolean checkTime, final String type) {
        String json = null;
        if (object != null) {
            if (object instanceof String) {
                json = (String) object;
            } else if (object instanceof Map) {
                Map map = (Map) object;
                JSONObject jsonObject = new JSONObject(map);
                json = jsonObject.toString();
            }
        }

        switch (msg) {
            case "questionAnswer":
                dispatchQuestionMessage(json);
                break;
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (args == null) {
            return;
        }
        // The hooks update views, so the work is posted to the UI thread. Arguments are read by
        // position and cast, so a sender using a different order or types causes a
        // ClassCastException inside the posted Runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    // 11: 远程消息
                    case 11:
                        String id = (String) args[0];
                        String msg = (String) args[1];
                        long time = (long) args[2];
                        Object object = args[3];
                        boolean checkTime = (boolean) args[4];
                        String type = (String) args[5];
                        handleNotification(id, msg, time, object, checkTime, type);
                        break;
                    // 7: 用户属性变化
                    case 7:
                        RoomUser changedUser = (RoomUser) args[0];
                        Map map = (Map) args[1];
                        String modifyID = (String) args[2];
                        handleDisableQuestion(changedUser, map, modifyID);
                        break;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses can rely on listeners being set up before views, and on views being set up
        // before data loading.
        initListeners();
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreations. A reused view is first detached from
        // its old parent, because Android refuses to add a view that already has a parent.
        if (null == rootView) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration on attach is paired with removeObserver in onDetach, so no notifications
        // arrive while the fragment is detached.
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 7);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls HttpHelp's cancel when the fragment is destroyed.
        HttpHelp.getInstance().cancel();
    }
}
