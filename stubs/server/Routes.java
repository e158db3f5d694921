// Stand-in for the app's backend (tests and the start command): shared helpers of the route groups —
// refusing, the logged-in user, paging, building JSON, and the common views of users and meals.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.function.Predicate;

abstract class Routes {
    final BackendServer server;
    final Store db;

    Routes(BackendServer server) { this.server = server; this.db = server.store; }

    abstract void register();

    void on(String path, BackendServer.Handler h) { server.on(path, h); }

    static BackendServer.Refused refuse(int code, String msg) { return new BackendServer.Refused(code, msg); }

    static BackendServer.Refused bad(String msg) { return refuse(BackendServer.BAD_INPUT, msg); }

    static BackendServer.Refused missing(String what) { return refuse(BackendServer.NOT_FOUND, what + "不存在"); }

    /** The session's user; refuses with 10002 when there is none. */
    static JsonObject user(Req r) {
        if (r.user == null) throw refuse(BackendServer.NO_SESSION, "登录已失效，请重新登录");
        return r.user;
    }

    static int uid(Req r) { return num(user(r), "id"); }

    /** The user id of the teacher of a class or live lesson (teachers[teacherId].userId). */
    int teacherUserId(JsonObject lesson) {
        return num(db.byId("teachers", num(lesson, "teacherId")), "userId");
    }

    /** An item that must exist. */
    JsonObject must(String list, Object id, String what) {
        JsonObject o = db.byId(list, id);
        if (o == null) throw missing(what);
        return o;
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : BackendServer.GSON.toJsonTree(v);
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(json(i));
        return a;
    }

    static JsonObject copy(JsonObject o) { return o.deepCopy(); }

    static int num(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || o.get(k).getAsString().isEmpty() ? 0 : (int) o.get(k).getAsDouble();
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static boolean flag(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).getAsBoolean(); }

    static boolean contains(JsonArray a, Object v) {
        if (a == null) return false;
        for (JsonElement e : a) if (e.getAsString().equals(String.valueOf(v))) return true;
        return false;
    }

    static JsonArray ids(JsonObject o, String k) {
        if (!o.has(k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    /** Adds the value to, or removes it from, an id list; returns whether it is now in. */
    static boolean toggle(JsonArray a, int v) {
        for (int i = 0; i < a.size(); i++) if (a.get(i).getAsInt() == v) { a.remove(i); return false; }
        a.add(v);
        return true;
    }

    JsonArray where(String list, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : db.list(list)) if (p.test(e.getAsJsonObject())) out.add(e);
        return out;
    }

    static JsonArray map(JsonArray a, java.util.function.Function<JsonObject, JsonElement> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) out.add(f.apply(e.getAsJsonObject()));
        return out;
    }

    /**
     * One page of a list. Page number from currentPage / pageNum / page (1-based), size from
     * pageSize / row / rows / limit; "start" is an offset when given instead of a page.
     */
    static JsonArray page(JsonArray all, Req r, int defSize) {
        int size = Math.max(1, r.i("pageSize") != null ? r.i("pageSize") : r.i("row") != null ? r.i("row") : r.i("rows") != null ? r.i("rows") : defSize);
        String p = r.any("currentPage", "pageNum", "page", "pageNo");
        int from = p != null ? (Math.max(1, Integer.parseInt(p.trim())) - 1) * size : Math.max(0, r.i("start", 0));
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(all.get(i));
        return out;
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String today() { return LocalDate.now().toString(); }

    // ---- common views ----

    /** A user as the app's user models read it (never with the password). */
    JsonObject userView(JsonObject u) {
        if (u == null) return null;
        JsonObject v = copy(u);
        v.remove("password");
        v.addProperty("userId", num(u, "id"));
        v.addProperty("avatar", str(u, "imageUrl"));
        v.addProperty("unreadCount", where("notifies", n -> num(n, "userId") == num(u, "id") && !flag(n, "read")).size());
        return v;
    }

    /** A short author block for posts and comments. */
    JsonObject author(int userId) {
        JsonObject u = db.byId("users", userId);
        return o("userId", userId, "nickname", str(u, "nickname"), "imageUrl", str(u, "imageUrl"), "isTeacher", num(u, "isTeacher"));
    }

    JsonObject teacherView(JsonObject t) {
        JsonObject v = copy(t);
        v.addProperty("teacherId", num(t, "id"));
        v.addProperty("name", str(t, "nickname"));
        v.addProperty("mark", str(t, "trait"));
        return v;
    }

    /** A meal (course package) with the keys of every meal model the app decodes it into. */
    JsonObject mealView(JsonObject m, Req r) {
        JsonObject v = copy(m);
        JsonArray teachers = new JsonArray();
        for (JsonElement id : ids(m, "teacherIds")) {
            JsonObject t = db.byId("teachers", id.getAsInt());
            if (t != null) teachers.add(teacherView(t));
        }
        v.remove("teacherIds");
        v.add("teacherList", teachers);
        v.add("teachers", teachers);
        JsonObject u = r.user;
        int id = num(m, "id");
        v.addProperty("isCollect", u != null && where("collects", c -> num(c, "userId") == num(u, "id") && num(c, "mealId") == id).size() > 0);
        v.addProperty("isBuy", u != null && paid(num(u, "id"), id));
        v.addProperty("topicLessonCount", where("videos", x -> num(x, "mealId") == id).size());
        return v;
    }

    /** A live lesson, with its teacher and whether the session's user booked it. */
    JsonObject liveView(JsonObject l, Req r) {
        JsonObject v = copy(l);
        JsonObject t = db.byId("teachers", num(l, "teacherId"));
        int id = num(l, "id");
        v.addProperty("liveId", id);
        v.addProperty("teacherNickname", str(t, "nickname"));
        v.addProperty("teacherName", str(t, "nickname"));
        v.addProperty("teacherImageUrl", str(t, "imageUrl"));
        v.addProperty("avatar", str(t, "imageUrl"));
        v.addProperty("stateCode", num(l, "state"));
        int booked = where("liveBookings", b -> num(b, "liveId") == id).size();
        v.addProperty("appointmentNum", String.valueOf(num(l, "appointmentBase") + booked));
        v.addProperty("appointment", r.user != null && where("liveBookings", b -> num(b, "liveId") == id && num(b, "userId") == num(r.user, "id")).size() > 0);
        return v;
    }

    /**
     * A booked class's status as of now: 1 约课 2 已预约 3 已上课 4 旷课 5 已取消 6 扣课 10 上课中. A booked
     * class (2) counts as running (10) between its start and end, and as attended (3) after it.
     */
    static int status(JsonObject a) {
        int s = num(a, "status");
        if (s != 2 || str(a, "time").length() < 11) return s;
        String[] t = str(a, "time").split("-");
        LocalDateTime start = LocalDateTime.parse(str(a, "date") + "T" + t[0].trim());
        LocalDateTime end = LocalDateTime.parse(str(a, "date") + "T" + t[1].trim());
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(start) ? 2 : now.isBefore(end) ? 10 : 3;
    }

    /** A booked class (course-table entry) with the keys the app's class and course models read. */
    JsonObject appointmentView(JsonObject a) {
        JsonObject v = copy(a);
        JsonObject t = db.byId("teachers", num(a, "teacherId"));
        JsonObject unit = db.byId("units", num(a, "unitId"));
        String start = str(a, "time").split("-")[0].trim();
        int st = status(a);
        v.addProperty("tableId", num(a, "id"));
        v.addProperty("status", st);
        v.addProperty("state", st);
        v.addProperty("timeRange", str(a, "time"));
        v.addProperty("time", str(a, "date") + " " + start + ":00");
        v.addProperty("classTime", str(a, "date") + " " + start + ":00");
        v.addProperty("startTime", str(a, "date") + " " + start + ":00");
        v.addProperty("name", str(a, "className"));
        v.addProperty("unitName", str(unit, "name"));
        v.addProperty("teacherName", str(t, "nickname"));
        v.addProperty("teacherHead", str(t, "imageUrl"));
        v.addProperty("teacherHeadUrl", str(t, "imageUrl"));
        v.addProperty("detailDisabled", st != 3 ? 1 : 0);
        v.addProperty("title", str(a, "className"));
        v.addProperty("liveId", num(a, "id"));
        if (!v.has("type")) v.addProperty("type", st);
        return v;
    }

    /** The user's lesson hours: total, used (attended), deduction (missed), reserved (booked) and surplus. */
    JsonObject lessonPeriod(JsonObject u) {
        int id = num(u, "id"), used = 0, deduction = 0, reserved = 0;
        for (JsonElement e : where("appointments", a -> num(a, "userId") == id)) {
            int s = status(e.getAsJsonObject());
            if (s == 3) used++;
            else if (s == 4 || s == 6) deduction++;
            else if (s == 2 || s == 10) reserved++;
        }
        for (JsonElement e : where("cancelled", a -> num(a, "userId") == id)) if (num(e.getAsJsonObject(), "type") == 6) deduction++;
        int total = num(u, "lessonTotal");
        return o("total", total, "used", used, "deduction", deduction, "reserved", reserved, "surplus", Math.max(0, total - used - deduction - reserved));
    }

    /** Whether the user holds a paid order for the meal. */
    boolean paid(int userId, int mealId) {
        return where("orders", o -> num(o, "userId") == userId && num(o, "mealId") == mealId && num(o, "state") == 1).size() > 0;
    }
}
