// Stand-in for the app's backend (tests and the start command): accounts — password and text-message
// login, text-message codes, forgotten password, logout, profile, avatar, addresses, feedback.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes extends Routes {
    private final SecureRandom random = new SecureRandom();
    /** The last token each user was given, so a login while it is still live reports loginAgain. */
    private final Map<Integer, String> lastToken = new ConcurrentHashMap<>();

    AccountRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        on("/login", this::login);
        on("/quicklogin", this::quickLogin);
        on("/smscodeForQuickLogin", r -> sendSms(r, false));
        on("/smscodeForForgetPassword", r -> sendSms(r, true));
        on("/forgetPassword", this::forgetPassword);
        on("/logout", r -> { user(r); db.endSession(r.token); return o("loggedOut", true); });
        on("/uploadumengtoken", this::umengToken);
        on("/classGroup", r -> {
            int uid = uid(r);
            JsonArray mine = where("classGroups", g -> num(g, "userId") == uid);
            if (mine.size() == 0) throw missing("班级群");
            JsonObject g = mine.get(0).getAsJsonObject();
            return o("headImg", str(g, "headImg"), "qrCode", str(g, "qrCode"), "name", str(g, "name"), "weixin", str(g, "weixin"));
        });
        on("/userinfo", r -> userView(user(r)));
        on("/usercenter", this::center);
        on("/myCenter", this::center);
        on("/userSign", this::sign);
        on("/modifyNickname", r -> set(r, "nickname", r.need("nickname")));
        on("/updateStudentMotto", r -> set(r, "motto", r.s("motto", "")));
        // the message list numbers its kinds from 1 (course notices, system messages); the notices' typeId from 0
        on("/messageList", r -> { int uid = uid(r), type = r.needInt("type");
            JsonArray all = map(where("notifies", n -> num(n, "userId") == uid && num(n, "typeId") + 1 == type), n -> { JsonObject v = copy(n); v.addProperty("time", str(n, "createTime")); return v; });
            return o("list", page(all, r, 20), "total", all.size()); });
        on("/modifyIcon", this::modifyIcon);
        on("/updateBackgroundUrl", r -> set(r, "background", db.keepUpload(upload(r, "backgroundUrl"))));
        on("/userDetailMessage", r -> detail(user(r)));
        on("/uploadUserDetailMessage", this::uploadDetail);
        on("/gradeList", r -> db.list("grades"));
        on("/lessonPeriod", r -> lessonPeriod(user(r)));
        on("/deliveryList", r -> map(deliveries(uid(r)), this::deliveryView));
        on("/defaultDelivery", this::defaultDelivery);
        on("/addDelivery", r -> saveDelivery(r, null));
        on("/modifyDelivery", r -> saveDelivery(r, mineDelivery(r)));
        on("/deleteDelivery", this::deleteDelivery);
        on("/addFeedBack", this::feedback);
        on("/theTeacherRing", this::teacherRing);
    }

    private JsonObject loginResult(JsonObject u, boolean isNew) {
        JsonObject v = userView(u);
        String prev = lastToken.get(num(u, "id"));
        boolean again = prev != null && db.userByToken(prev) != null;
        String token = db.newSession(num(u, "id"));
        lastToken.put(num(u, "id"), token);
        v.addProperty("token", token);
        v.addProperty("status", isNew ? 1 : 0);
        v.addProperty("isNew", isNew);
        v.addProperty("needVerify", false);
        v.addProperty("loginAgain", again);
        return v;
    }

    private Object login(Req r) {
        String phone = r.need("phone"), pwd = r.need("password");
        JsonObject u = db.find("users", "phone", phone);
        if (u == null || !str(u, "password").equals(pwd) || pwd.isEmpty()) throw bad("手机号或密码错误");
        return loginResult(u, false);
    }

    private Object quickLogin(Req r) {
        String phone = r.need("phone"), code = r.need("smscode");
        if (!server.useSms(phone, code)) throw bad("验证码错误或已失效");
        JsonObject u = db.find("users", "phone", phone);
        boolean isNew = u == null;
        if (isNew) {
            u = db.add("users", o("phone", phone, "password", "", "nickname", "hry_" + phone.substring(phone.length() - 4),
                    "username", "", "imageUrl", "", "sex", "", "motto", "", "isTeacher", 0, "memberStatus", 0,
                    "creditSum", 0, "lessonTotal", 0, "gradeName", "", "schoolDelivery", "", "background", "",
                    "channalId", r.s("channalId", "")));
        }
        return loginResult(u, isNew);
    }

    private Object sendSms(Req r, boolean forReset) {
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) throw bad("手机号格式不正确");
        if (forReset && db.find("users", "phone", phone) == null) throw bad("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        server.issueSms(phone, code);
        return o("phone", phone, "sent", true);
    }

    private Object forgetPassword(Req r) {
        String phone = r.need("phone"), code = r.need("smscode"), pwd = r.need("password");
        if (!pwd.equals(r.s("againPassword", pwd))) throw bad("两次输入的密码不一致");
        if (pwd.length() < 6) throw bad("密码至少 6 位");
        JsonObject u = db.find("users", "phone", phone);
        if (u == null) throw bad("该手机号未注册");
        if (!server.useSms(phone, code)) throw bad("验证码错误或已失效");
        u.addProperty("password", pwd);
        return o("phone", phone);
    }

    /** Called at start-up before any login, so an anonymous token is accepted and only kept. */
    private Object umengToken(Req r) {
        String t = r.s("umengToken", "");
        if (r.user != null) r.user.addProperty("umengToken", t);
        return o("umengToken", t, "bound", r.user != null);
    }

    private Object center(Req r) {
        JsonObject u = user(r), v = userView(u);
        int id = num(u, "id");
        v.add("user", userView(u));
        v.addProperty("orderCount", where("orders", x -> num(x, "userId") == id).size());
        v.addProperty("unpaidCount", where("orders", x -> num(x, "userId") == id && num(x, "state") == 0).size());
        v.addProperty("collectCount", where("collects", x -> num(x, "userId") == id).size());
        v.addProperty("courseCount", where("orders", x -> num(x, "userId") == id && num(x, "state") == 1).size());
        v.addProperty("appointmentCount", where("appointments", x -> num(x, "userId") == id).size());
        v.addProperty("signedToday", today().equals(str(u, "signDate")));
        return v;
    }

    private Object sign(Req r) {
        JsonObject u = user(r);
        if (today().equals(str(u, "signDate"))) throw bad("今天已经签到过了");
        u.addProperty("signDate", today());
        u.addProperty("signDays", num(u, "signDays") + 1);
        u.addProperty("creditSum", num(u, "creditSum") + 5);
        db.add("creditLog", o("userId", num(u, "id"), "title", "每日签到", "credit", 5, "createTime", now()));
        return o("creditSum", num(u, "creditSum"), "signDays", num(u, "signDays"), "credit", 5);
    }

    private Object set(Req r, String field, String value) {
        JsonObject u = user(r);
        u.addProperty(field, value);
        return userView(u);
    }

    private Object modifyIcon(Req r) {
        String url = db.keepUpload(upload(r, "file"));
        JsonObject u = user(r);
        u.addProperty("imageUrl", url);
        return o("imageUrl", url);
    }

    private static Req.Upload upload(Req r, String name) {
        Req.Upload f = r.file(name);
        if (f == null && !r.files.isEmpty()) f = r.files.values().iterator().next().get(0);
        if (f == null || f.bytes().length == 0) throw bad("请选择要上传的文件");
        return f;
    }

    private static JsonObject detail(JsonObject u) {
        return o("sex", str(u, "sex"), "username", str(u, "username"), "schoolDelivery", str(u, "schoolDelivery"), "gradeName", str(u, "gradeName"));
    }

    private Object uploadDetail(Req r) {
        JsonObject u = user(r);
        String sex = r.s("sex", "");
        if (!sex.isEmpty() && !sex.matches("男|女|1|2|0")) throw bad("性别不正确");
        for (String k : new String[]{"sex", "username", "schoolDelivery", "gradeName"}) if (r.s(k) != null) u.addProperty(k, r.s(k));
        return detail(u);
    }

    // ---- delivery addresses ----

    private JsonArray deliveries(int userId) { return where("deliveries", d -> num(d, "userId") == userId); }

    private Object defaultDelivery(Req r) {
        for (JsonElement e : deliveries(uid(r))) if (num(e.getAsJsonObject(), "isDefault") == 1) return deliveryView(e.getAsJsonObject());
        return null;
    }

    private JsonObject mineDelivery(Req r) {
        JsonObject d = must("deliveries", r.needInt("deliveryId"), "收货地址");
        if (num(d, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不能修改他人的地址");
        return d;
    }

    private Object saveDelivery(Req r, JsonObject d) {
        int id = uid(r);
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) throw bad("手机号格式不正确");
        JsonObject v = o("userId", id, "nickname", r.need("nickname"), "phone", phone, "province", r.s("province", ""),
                "city", r.s("city", ""), "area", r.s("area", ""), "address", r.need("address"), "isDefault", r.i("isDefault", 0));
        boolean first = deliveries(id).size() == 0;
        if (d == null) d = db.add("deliveries", v);
        else for (String k : v.keySet()) d.add(k, v.get(k));
        if (first) d.addProperty("isDefault", 1);
        if (num(d, "isDefault") == 1) for (JsonElement e : deliveries(id)) if (e != d) e.getAsJsonObject().addProperty("isDefault", 0);
        d.addProperty("deliveryId", num(d, "id"));
        d.addProperty("name", str(d, "nickname"));
        return deliveryView(d);
    }

    private Object deleteDelivery(Req r) {
        JsonObject d = mineDelivery(r);
        db.remove("deliveries", d);
        JsonArray rest = deliveries(uid(r));
        if (num(d, "isDefault") == 1 && rest.size() > 0) rest.get(0).getAsJsonObject().addProperty("isDefault", 1);
        return map(rest, this::deliveryView);
    }

    /** An address as the app's model reads it: isDefault as a boolean. */
    private JsonObject deliveryView(JsonObject d) {
        JsonObject v = copy(d);
        v.addProperty("isDefault", num(d, "isDefault") == 1);
        return v;
    }

    private Object feedback(Req r) {
        String content = r.need("content");
        JsonArray files = new JsonArray();
        for (Req.Upload f : r.fileList("files")) files.add(db.keepUpload(f));
        return db.add("feedbacks", o("userId", r.user == null ? 0 : num(r.user, "id"), "content", content,
                "phone", r.s("phone", ""), "type", r.i("type", 0), "files", files, "createTime", now()));
    }

    private Object teacherRing(Req r) {
        int id = uid(r);
        return map(where("rings", g -> contains(ids(g, "memberIds"), id)), g -> {
            JsonObject v = copy(g);
            JsonObject t = db.byId("users", num(g, "ownerId"));
            v.addProperty("teacherName", str(t, "nickname"));
            v.addProperty("teacherImageUrl", str(t, "imageUrl"));
            return v;
        });
    }
}
