/*
 * Holds the fixed endpoint addresses of the question-and-answer service, all built on one host
 * string. It also assembles the query URL that opens a web form page for the current user and
 * room.
 */
package app.live.qa.http;

import com.classroomsdk.Config;
import com.velmeren.room.TKRoomManager;

import app.classroom.ClassroomLauncher;
import app.classroom.RoomConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LiveQaUrls {
    /**
     * Computed once when the class is initialized, so every URL below keeps the host value present
     * at that moment.
     */
    public static final String host = Config.REQUEST_HEADERS + ClassroomLauncher.defaultHost;

    // 签到
    public static final String signInUrl = host + "/ClientAPI/signIn";
    // 问答列表
    public static final String qaListUrl = host + "/ClientAPI/qaList";
    // 提问
    public static final String askQuestionUrl = host + "/ClientAPI/askQuestion";
    // 获取表单版本
    public static final String formVersionUrl = host + "/ClientAPI/getWebFormVersion";
    // 提交表单
    public static final String submitFormUrl = host + "/ClientAPI/submitForm";
    // 回看h5表单
    public static final String answerReviewUrl = host + "/ClientAPI/answerReview";
    // 在线用户数量接口
    public static final String onlineNumberUrl = host + "/ClientAPI/serialOnlineNumber";

    public static String buildFormUrl(String mode, String editType, String formId,
                                      String formNumber, String formType, String lang) {
        // mode is placed in the path without encoding, while every query value goes through enc.
        String url = host + "/static/" + mode + "/index.html?";

        StringBuilder builder = new StringBuilder(url);
        try {
            // This local shadows the field, so the host is sent URL-encoded as the host_address
            // value; a colon, for instance, becomes %3A.
            String host = URLEncoder.encode(LiveQaUrls.host, "UTF-8");
            builder.append("client_type=").append("app");
            builder.append("&mode=").append(enc(editType));
            builder.append("&host_address=").append(host);
            builder.append("&form_type=").append(enc(formType));
            builder.append("&lang=").append(enc(lang));
            builder.append("&form_id=").append(enc(formId));
            builder.append("&user_id=").append(enc(TKRoomManager.getInstance().getMySelf().peerId));
            builder.append("&role=").append(enc(TKRoomManager.getInstance().getMySelf().role));
            builder.append("&companyid=").append(enc(RoomConfig.getInstance().getCompanyId()));
            builder.append("&form_number=").append(enc(formNumber));
            builder.append("&serial=").append(enc(RoomConfig.getInstance().getRoomId()));
            builder.append("&user_name=").append(enc(TKRoomManager.getInstance().getMySelf().nickName));
            // startTime is the current time in whole seconds.
            builder.append("&startTime=").append(System.currentTimeMillis() / 1000);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    private static String enc(Object value) throws UnsupportedEncodingException {
        // String.valueOf turns a null value into the text null before encoding, so callers need no
        // null check.
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
