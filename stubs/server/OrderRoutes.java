// Stand-in for the app's backend (tests and the start command): orders and payment (a new order stays
// unpaid: nothing here can confirm a payment), teachers, free time slots and booking classes.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class OrderRoutes extends Routes {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    OrderRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        on("/orderList", this::orders);
        on("/myOrder", this::orders);
        on("/orderInfo", r -> orderView(myOrder(r, db.find("orders", "orderNo", r.need("orderNo")))));
        on("/myOrderInfo", r -> orderView(myOrder(r, db.byId("orders", r.needInt("orderId")))));
        on("/pay", this::pay);
        on("/completepay", r -> payRequest(myOrder(r, db.find("orders", "orderNo", r.need("orderNo")))));
        on("/cancelOrder", this::cancel);
        server.onRaw("/checkCredit", r -> o("code", BackendServer.OK, "state", true, "message", "ok", "data", checkCredit(r),
                "creditData", o("creditSum", String.valueOf(num(user(r), "creditSum")), "creditMark", "")));
        // booking classes
        on("/teacherList", r -> map(db.list("teachers"), this::teacherView));
        on("/getTimeModel", r -> days(r, teacherOfUser(r.i("teacherId")), today(), 7));
        on("/getTimeModelNew", r -> days(r, teacherOfUser(r.i("teacherId")), today(), 7));
        on("/tableAndTeacherInfo", this::teacherTable);
        on("/appointmentTimeNew", r -> book(r, r.need("dateTimes").split(","), teacherOfUser(r.i("teacherId"))));
        on("/appointmentTime", this::bookByIds);
        on("/appointmentTable", this::appointmentTable);
    }

    // ---- orders ----

    private JsonObject myOrder(Req r, JsonObject o) {
        if (o == null) throw missing("订单");
        if (num(o, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是你的订单");
        return o;
    }

    /** state: 0 待支付, 1 已支付, 2 已取消. */
    private JsonObject orderView(JsonObject o) {
        JsonObject v = copy(o), m = db.byId("meals", num(o, "mealId"));
        v.addProperty("orderId", num(o, "id"));
        v.addProperty("status", num(o, "state"));
        v.addProperty("type", num(o, "state"));
        v.addProperty("name", str(m, "name"));
        v.addProperty("mealName", str(m, "name"));
        v.addProperty("imageUrl", str(m, "bannerPic"));
        v.addProperty("desc", str(m, "desc"));
        v.addProperty("productId", num(o, "mealId"));
        v.addProperty("integral", num(m, "creditCost"));
        v.addProperty("agreement", str(m, "protocolUrl"));
        v.addProperty("bannerPic", str(m, "bannerPic"));
        v.addProperty("totalFee", str(m, "totalFee"));
        v.addProperty("creditPrice", str(m, "creditCost"));
        v.addProperty("score", num(o, "score"));
        v.addProperty("date", str(o, "createTime"));
        return v;
    }

    private Object orders(Req r) {
        int uid = uid(r);
        Integer type = r.i("type");
        JsonArray mine = where("orders", o -> num(o, "userId") == uid && (type == null || type < 0 || num(o, "state") == type));
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) out.add(orderView(mine.get(i).getAsJsonObject()));
        return page(out, r, 100);
    }

    /** Makes (or reuses) an unpaid order for the meal at the meal's current price and answers the payment request. */
    private Object pay(Req r) {
        JsonObject u = user(r), m = must("meals", r.needInt("mealId"), "套餐");
        int uid = num(u, "id"), mealId = num(m, "id");
        String channel = r.s("channal", r.s("channel", ""));
        if (!channel.matches("wechatpay|alipay|creditpay")) throw bad("不支持的支付方式: " + channel);
        if (paid(uid, mealId)) throw bad("你已购买该课程");
        BigDecimal price = new BigDecimal(r.need("price")), expected = new BigDecimal(str(m, "currentFee"));
        String courseIds = r.s("courseIds", "");
        if (!courseIds.isEmpty()) {
            // bought by course: each chosen course of the meal at its share of the meal's price
            int count = where("videos", x -> num(x, "mealId") == mealId).size();
            expected = BigDecimal.ZERO;
            for (String c : courseIds.split(",")) {
                JsonObject v = db.byId("videos", Integer.parseInt(c.trim()));
                if (v == null || num(v, "mealId") != mealId) throw bad("课程不属于该套餐");
                expected = expected.add(BigDecimal.valueOf(ContentRoutes.coursePrice(m, count)));
            }
        }
        if (price.compareTo(expected) != 0) throw bad("价格已变动，请刷新后重试");
        if (channel.equals("creditpay")) {
            if (!flag(m, "supportCredit")) throw bad("该课程不支持积分支付");
            if (num(u, "creditSum") < num(m, "creditCost")) throw bad("积分不足");
        }
        JsonArray open = where("orders", o -> num(o, "userId") == uid && num(o, "mealId") == mealId && num(o, "state") == 0);
        JsonObject o = open.size() > 0 ? open.get(0).getAsJsonObject()
                : db.add("orders", o("userId", uid, "mealId", mealId, "state", 0, "createTime", now()));
        o.addProperty("orderNo", String.format("NO%s%04d", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), num(o, "id")));
        o.addProperty("price", expected.setScale(2).toPlainString());
        o.addProperty("payType", channel);
        o.addProperty("courseIds", r.s("courseIds", ""));
        o.addProperty("exchangeId", r.i("exchangeId", 0));
        return payRequest(o);
    }

    /** What the app hands to the payment SDK; "topay" stays true while the order is unpaid. */
    private JsonObject payRequest(JsonObject o) {
        // The prepay id, nonce and sign come from local string hash codes, and the appid and
        // partnerid are fixed, so no payment provider issued or signed any of them. A real WeChat
        // Pay prepay id comes from WeChat's server, and its sign is made with the merchant's key.
        // A real Alipay order string carries its own sign and sign_type. Only the shape of these
        // fields matches what the payment SDKs expect.
        String no = str(o, "orderNo"), channel = str(o, "payType");
        String nonce = Integer.toHexString((no + channel).hashCode());
        JsonObject v = orderView(o);
        v.addProperty("topay", num(o, "state") == 0);
        v.addProperty("payChannal", channel);
        v.addProperty("orderInfo", "out_trade_no=" + no + "&total_amount=" + str(o, "price") + "&channel=" + channel);
        v.addProperty("appid", "stub-app");
        v.addProperty("partnerid", "stub-partner");
        v.addProperty("prepayid", "prepay-" + no);
        v.addProperty("package", "Sign=WXPay");
        v.addProperty("noncestr", nonce);
        v.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        v.addProperty("sign", Integer.toHexString((no + nonce + str(o, "price")).hashCode()));
        return v;
    }

    private Object cancel(Req r) {
        JsonObject o = myOrder(r, db.find("orders", "orderNo", r.need("orderNo")));
        if (num(o, "state") != 0) throw bad("只能取消待支付的订单");
        o.addProperty("state", 2);
        return orderView(o);
    }

    private JsonObject checkCredit(Req r) {
        JsonObject u = user(r), o = myOrder(r, db.byId("orders", r.needInt("orderId"))), m = db.byId("meals", num(o, "mealId"));
        return o("orderId", num(o, "id"), "creditSum", num(u, "creditSum"), "creditCost", num(m, "creditCost"),
                "supportCredit", flag(m, "supportCredit"), "enough", num(u, "creditSum") >= num(m, "creditCost"));
    }

    // ---- time slots and booking ----

    private static int slotId(String date, int index) { return Integer.parseInt(date.replace("-", "")) * 100 + index; }

    private boolean taken(int teacherId, String date, String time) {
        return where("appointments", a -> num(a, "teacherId") == teacherId && str(a, "date").equals(date) && str(a, "time").equals(time)).size() > 0;
    }

    /** A teacher free at the slot (the given one, or the first free one when none is given), or 0. */
    private int freeTeacher(Integer teacherId, String date, String time) {
        LocalDateTime start = LocalDateTime.parse(date + "T" + time.split("-")[0]);
        if (start.isBefore(LocalDateTime.now())) return 0;
        int weekday = LocalDate.parse(date).getDayOfWeek().getValue();
        for (JsonElement e : db.list("teachers")) {
            JsonObject t = e.getAsJsonObject();
            if (teacherId != null && teacherId != 0 && num(t, "id") != teacherId) continue;
            if (!contains(ids(t, "offDays"), weekday) && !taken(num(t, "id"), date, time)) return num(t, "id");
        }
        return 0;
    }

    /** Slot status: 1 free, 2 booked by this user, 3 not available. */
    private JsonObject slot(Req r, Integer teacherId, String date, int index) {
        String time = db.list("slotTimes").get(index).getAsString();
        int uid = r.user == null ? 0 : num(r.user, "id");
        boolean mine = where("appointments", a -> num(a, "userId") == uid && str(a, "date").equals(date) && str(a, "time").equals(time)).size() > 0;
        int status = mine ? 2 : freeTeacher(teacherId, date, time) != 0 ? 1 : 3;
        return o("id", slotId(date, index), "date", date, "time", time, "weekday", WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1], "status", status);
    }

    private JsonArray days(Req r, Integer teacherId, String from, int count) {
        JsonArray out = new JsonArray();
        for (int d = 0; d < count; d++) {
            LocalDate day = LocalDate.parse(from.substring(0, 10)).plusDays(d);
            JsonArray morning = new JsonArray(), afternoon = new JsonArray(), evening = new JsonArray();
            for (int i = 0; i < db.list("slotTimes").size(); i++) {
                JsonObject s = slot(r, teacherId, day.toString(), i);
                int hour = Integer.parseInt(str(s, "time").substring(0, 2));
                (hour < 12 ? morning : hour < 18 ? afternoon : evening).add(s);
            }
            out.add(o("date", day.toString(), "day", day.toString(), "week", day.getDayOfWeek().getValue(), "weekday", WEEK[day.getDayOfWeek().getValue() - 1],
                    "morning", morning, "afternoon", afternoon, "evening", evening));
        }
        return out;
    }

    private Object teacherTable(Req r) {
        JsonObject t = must("teachers", r.needInt("teacherId"), "老师");
        JsonArray out = days(r, num(t, "id"), r.s("startTime", today()), 7);
        for (JsonElement e : out) {
            e.getAsJsonObject().addProperty("teacherName", str(t, "nickname"));
            e.getAsJsonObject().addProperty("teacherId", num(t, "id"));
        }
        return out;
    }

    /** Books each "yyyy-MM-dd HH:mm-HH:mm" entry; all or nothing. The reply's id is the app's success-dialog type: 0 booked, 1 nothing booked while the user has no submitted level test. */
    private Object book(Req r, String[] entries, Integer teacherId) {
        JsonObject u = user(r);
        if (where("testRecords", t -> num(t, "userId") == num(u, "id") && str(t, "kind").equals("level") && flag(t, "submitted")).size() == 0) return o("id", 1);
        List<String[]> wanted = new ArrayList<>();
        for (String e : entries) {
            String[] dt = e.trim().split("\\s+", 2);
            if (dt.length != 2 || !contains(db.list("slotTimes"), dt[1].trim())) throw bad("没有这个时间段: " + e.trim());
            if (where("appointments", a -> num(a, "userId") == num(u, "id") && str(a, "date").equals(dt[0]) && str(a, "time").equals(dt[1].trim())).size() > 0
                    || wanted.stream().anyMatch(w -> w[0].equals(dt[0]) && w[1].equals(dt[1].trim()))) throw bad(e.trim() + " 你已预约");
            if (freeTeacher(teacherId, dt[0], dt[1].trim()) == 0) throw bad(e.trim() + " 已约满");
            wanted.add(new String[]{dt[0], dt[1].trim()});
        }
        if (wanted.isEmpty()) throw bad("请选择预约时间");
        if (num(lessonPeriod(u), "surplus") < wanted.size()) throw bad("剩余课时不足");
        JsonObject course = db.byId("lessonCourses", num(u, "courseId"));
        JsonArray units = where("units", x -> num(x, "courseId") == num(course, "id"));
        JsonArray made = new JsonArray();
        for (String[] w : wanted) {
            int n = where("appointments", a -> num(a, "userId") == num(u, "id") && !str(a, "kind").equals("tutorial")).size();
            JsonObject unit = units.size() == 0 ? null : units.get(Math.min(units.size() - 1, n / 4)).getAsJsonObject();
            JsonObject a = db.add("appointments", o("userId", num(u, "id"), "teacherId", freeTeacher(teacherId, w[0], w[1]), "courseId", num(course, "id"),
                    "unitId", num(unit, "id"), "className", str(unit, "name") + " 第" + (n % 4 + 1) + "课", "date", w[0], "time", w[1],
                    "status", 2, "kind", "class", "createTime", now()));
            a.addProperty("roomId", String.valueOf(1000 + num(a, "id")));
            made.add(appointmentView(a));
        }
        return o("id", 0, "appointments", made, "count", made.size(), "date", str(made.get(0).getAsJsonObject(), "date"),
                "time", str(made.get(0).getAsJsonObject(), "timeRange"), "status", 2);
    }

    private Object bookByIds(Req r) {
        List<String> entries = new ArrayList<>();
        for (String id : r.need("ids").split(",")) {
            int v = Integer.parseInt(id.trim()), idx = v % 100;
            String d = String.valueOf(v / 100);
            if (d.length() != 8 || idx >= db.list("slotTimes").size()) throw bad("没有这个时间段: " + id);
            entries.add(d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) + " " + db.list("slotTimes").get(idx).getAsString());
        }
        return book(r, entries.toArray(new String[0]), teacherOfUser(r.i("teacherId")));
    }

    /** The booking screens send the teacher's user id (the teacher list's "userId") as teacherId: the teacher it names, -1 for none, null/0 for any. */
    private Integer teacherOfUser(Integer userId) {
        if (userId == null || userId == 0) return userId;
        JsonObject t = db.find("teachers", "userId", userId);
        return t == null ? -1 : num(t, "id");
    }

    private Object appointmentTable(Req r) {
        int uid = uid(r), teacher = r.i("teacherId", 0);
        String ids = r.s("id", "");
        JsonArray list = map(where("appointments", a -> num(a, "userId") == uid && (teacher == 0 || num(a, "teacherId") == teacher)
                && (ids.isEmpty() ? status(a) == 2 : contains(arr(List.of(ids.replace(" ", "").split(","))), num(a, "id")))), this::appointmentView);
        JsonObject first = list.size() == 0 ? null : list.get(0).getAsJsonObject();
        return o("id", num(first, "id"), "appointments", list, "count", list.size(), "date", str(first, "date"), "time", str(first, "timeRange"), "status", num(first, "status"));
    }
}
