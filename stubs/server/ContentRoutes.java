// Stand-in for the app's backend (tests and the start command): start banner, home page, meals
// (course packages), student videos and their comments, share links, favourites, meal reviews,
// credits and notifications.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the content endpoints on the shared backend: each on() path turns a request into JSON
 * built from the in-memory db lists (meals, lives, student videos and their comments, collects,
 * meal reviews, credit goods, notifications), and three byte routes serve generated video,
 * playback and textbook files. Most views copy a stored record before adding display fields.
 * Likes, see counts, stock, credit sums and notice read flags are changed in place on the stored
 * objects. Comment deletion checks the author, meal reviews need a paid order, and an exchange
 * checks count, cost, stock, balance and delivery address before it writes.
 */
final class ContentRoutes extends Routes {
    private int rotation;

    ContentRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        on("/startBanner", r -> db.obj("startBanner"));
        on("/bannalList", r -> where("banners", b -> !b.has("client") || str(b, "client").equals(r.s("client", "app"))));
        on("/smallBannal", r -> db.obj("smallBanner"));
        on("/homeAd", r -> db.obj("homeAd"));
        on("/homeMeal", this::homeMeal);
        on("/homeGift", this::gift);
        on("/appVersion", r -> db.obj("appVersion"));
        on("/allMeal", this::allMeal);
        // home search: hot words, a user's history words, clearing them (an empty word clears all)
        on("/hotSearch", r -> db.list("hotWords"));
        on("/searchHistory", r -> map(where("searchHistory", h -> num(h, "userId") == r.i("userId", 0)), h -> json(str(h, "word"))));
        on("/deleteSearchHistory", r -> {
            String word = r.s("word", "");
            for (JsonElement e : where("searchHistory", h -> num(h, "userId") == r.i("userId", 0) && (word.isEmpty() || str(h, "word").equals(word))))
                db.remove("searchHistory", e.getAsJsonObject());
            return new JsonArray();
        });
        // college "more" lists: course rows, and by type (1 students, 3 about, 5 public classes) video rows
        on("/classData", r -> map(db.list("meals"), m -> o("id", num(m, "id"), "img", str(m, "imageUrl"), "name", str(m, "name"),
                "describe", str(m, "remark"), "price", str(m, "currentFee"), "buyNum", num(m, "payTimes"))));
        on("/moreData", r -> o("list", map(db.list("stuVideos"), v -> o("id", num(v, "id"), "frame", str(v, "coverUrl"), "title", str(v, "title"),
                "subTitle", str(db.byId("users", num(v, "userId")), "nickname"), "videoUrl", str(v, "videoUrl"), "playNum", String.valueOf(num(v, "seeTimes"))))));
        // home search result: meals whose name or remark holds the word
        on("/homeSearch", r -> {
            String word = r.s("word", "").trim();
            return map(where("meals", m -> str(m, "name").contains(word) || str(m, "remark").contains(word)), m -> mealView(m, r));
        });
        on("/historyLiveList", r -> map(where("lives", l -> num(l, "state") == 3), l -> liveView(l, r)));
        on("/mealDetail", this::mealDetail);
        on("/homeMealDetail", this::mealDetail);
        on("/share/app", r -> db.base + "/h5/share/app" + (r.user == null ? "" : "?inviter=" + num(r.user, "id")));
        on("/share/study", r -> db.base + "/h5/share/study?userId=" + uid(r));
        on("/share/combo/{mealId}", r -> db.base + "/h5/share/combo/" + num(must("meals", r.needInt("mealId"), "套餐"), "id"));
        on("/share/goods/{goodsId}", r -> db.base + "/h5/share/goods/" + num(must("creditGoods", r.needInt("goodsId"), "商品"), "id"));
        on("/share/live/{mealId}/{liveId}", this::shareLive);
        // student videos
        on("/homeStuVideoDetail", r -> videoView(must("stuVideos", r.needInt("stuVideoId"), "视频"), r));
        on("/fabuComment", this::postVideoComment);
        on("/deleteStuVideoComment", this::deleteVideoComment);
        on("/dianZanStuVideo", this::likeVideo);
        on("/addSeeTimes", r -> { JsonObject v = must("stuVideos", r.needInt("videoId"), "视频"); v.addProperty("seeTimes", num(v, "seeTimes") + 1); return o("seeTimes", num(v, "seeTimes")); });
        // favourites and reviews
        on("/addMealCollect", r -> collect(r, true));
        on("/cancelMealCollect", r -> collect(r, false));
        on("/mealCollect", r -> map(where("collects", c -> num(c, "userId") == uid(r)), c -> mealView(db.byId("meals", num(c, "mealId")), r)));
        on("/credit/mealComment", r -> mealComments(must("meals", r.needInt("mealId"), "套餐")));
        on("/orderComment", this::addMealComment);
        // credits
        on("/credit/creditPage", this::creditPage);
        on("/creditHome", this::creditPage);
        on("/credit/forRecord", r -> where("exchanges", c -> num(c, "userId") == uid(r)));
        on("/myCreditChangeInfo", this::creditChange);
        on("/credit/creditRecord", r -> where("creditLog", c -> num(c, "userId") == uid(r)));
        on("/credit/goods", r -> db.list("creditGoods"));
        on("/credit/goodsDetail", r -> goods(r));
        on("/creditGoodsDetail", r -> goods(r));
        on("/credit/toExchange", r -> o("goods", goods(r), "creditSum", num(user(r), "creditSum"),
                "enough", num(user(r), "creditSum") >= num(goods(r), "creditCost"), "delivery", defaultDelivery(uid(r))));
        on("/credit/exchange", this::exchange);
        on("/creditExchange", this::exchange);
        on("/credit/theRule", r -> {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : db.list("creditRules")) sb.append(str(e.getAsJsonObject(), "title")).append("：").append(str(e.getAsJsonObject(), "content")).append('\n');
            return sb.toString().trim();
        });
        on("/creditRule", r -> db.list("creditRules"));
        on("/credit/myAchievement", this::achievements);
        // notifications
        on("/notifyCount", this::notifyCount);
        on("/notifyList", this::notifyList);
        on("/clearNotify", this::clearNotify);
        // CC video files (the video-download SDK stand-in fetches them)
        server.onBytes("/cc/video/", this::ccVideo);
        // a room's recording (the playback list's playpathMp4): GET /media/playback-<videoId>.mp4, made as the CC files are
        server.onBytes("/media/", this::ccVideo);
        // a unit's textbook: GET /textbook/<unitId>.pdf, a one-page PDF naming the unit
        server.onBytes("/textbook/", this::textbook);
    }

    private void textbook(HttpExchange ex, String path) throws IOException {
        Matcher m = Pattern.compile("/textbook/(\\d+)\\.pdf").matcher(path);
        JsonObject unit;
        synchronized (db) { unit = m.matches() ? db.byId("units", Integer.parseInt(m.group(1))) : null; }
        if (unit == null) { BackendServer.send(ex, 404, "text/plain", "not found".getBytes()); return; }
        String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n% " + str(unit, "name") + "\ntrailer<</Root 1 0 R>>\n%%EOF\n";
        BackendServer.send(ex, 200, "application/pdf", pdf.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** GET /cc/video/<id> or /media/<name>: a generated payload, the same bytes for the same id; "Range: bytes=a-b" gets 206. */
    private void ccVideo(HttpExchange ex, String path) throws IOException {
        String id = path.substring(path.startsWith("/media/") ? "/media/".length() : "/cc/video/".length());
        if (id.isEmpty() || id.contains("/")) { BackendServer.send(ex, 404, "text/plain", "not found".getBytes()); return; }
        byte[] all = new byte[256 * 1024];
        new java.util.Random(id.hashCode()).nextBytes(all);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) { BackendServer.send(ex, 200, "video/mp4", all); return; }
        int len = all.length, start, end;
        if (m.group(1).isEmpty()) { // suffix form: the last n bytes
            start = Math.max(0, len - Integer.parseInt(m.group(2)));
            end = len - 1;
        } else {
            start = Integer.parseInt(m.group(1));
            end = m.group(2).isEmpty() ? len - 1 : Math.min(Integer.parseInt(m.group(2)), len - 1);
        }
        if (start >= len || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            BackendServer.send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        BackendServer.send(ex, 206, "video/mp4", java.util.Arrays.copyOfRange(all, start, end + 1));
    }

    private Object homeMeal(Req r) {
        return o("hotMeals", map(where("meals", m -> flag(m, "hot")), m -> mealView(m, r)),
                "projectClasses", map(where("meals", m -> str(m, "type").equals("2")), m -> mealView(m, r)),
                "liveClassrooms", map(where("lives", l -> num(l, "state") != 3), l -> liveView(l, r)));
    }

    /** The newcomer gift goes to a logged-in user who has no order yet; everyone else gets none. */
    private Object gift(Req r) {
        if (r.user == null || where("orders", o -> num(o, "userId") == num(r.user, "id")).size() > 0) return null;
        return db.obj("gift");
    }

    /** Meals of a type; "limit" as a number caps the list, any other value rotates a window of 3 ("换一换"). */
    private Object allMeal(Req r) {
        String type = r.s("type", "0");
        JsonArray all = map(where("meals", m -> type.equals("0") || str(m, "type").equals(type)), m -> mealView(m, r));
        if (!r.has("limit") || all.size() == 0) return all;
        JsonArray out = new JsonArray();
        String limit = r.s("limit");
        if (limit.matches("\\d+")) {
            for (int i = 0; i < Math.min(all.size(), Integer.parseInt(limit)); i++) out.add(all.get(i));
        } else {
            int start = rotation++ % all.size();
            for (int i = 0; i < Math.min(3, all.size()); i++) out.add(all.get((start + i) % all.size()));
        }
        return out;
    }

    private Object mealDetail(Req r) {
        JsonObject m = must("meals", r.needInt("mealId"), "套餐");
        int id = num(m, "id");
        JsonObject v = mealView(m, r);
        JsonArray videos = where("videos", x -> num(x, "mealId") == id);
        boolean bought = r.user != null && paid(num(r.user, "id"), id);
        JsonArray courses = new JsonArray();
        for (JsonElement e : videos) {
            JsonObject c = copy(e.getAsJsonObject());
            int price = coursePrice(m, videos.size());
            c.addProperty("price", price);
            c.addProperty("priceText", price + ".00");
            c.addProperty("isSoldOut", false);
            c.addProperty("isRecommended", flag(c, "boutique"));
            c.addProperty("sortOrder", num(c, "id"));
            c.add("files", str(c, "coverUrl").isEmpty() ? new JsonArray() : arr(java.util.List.of(str(c, "coverUrl"))));
            c.addProperty("isBuy", bought);
            courses.add(c);
        }
        v.add("courses", courses);
        v.add("children", videos);
        v.addProperty("isMultiple", true);
        v.addProperty("isCanBuy", !bought);
        JsonObject info = o("title", str(m, "name"), "desc", str(m, "desc"), "price", str(m, "currentFee"), "imageUrl", str(m, "bannerPic"),
                "videoUrl", str(m, "videoUrl"), "phone", str(m, "phone"), "discount", str(m, "discount"),
                "introduce", str(m, "descPicUrl").isEmpty() ? new JsonArray() : arr(java.util.List.of(str(m, "descPicUrl"))));
        v.add("lives", map(where("lives", l -> num(l, "mealId") == id), l -> liveView(l, r)));
        v.add("comments", mealComments(m));
        v.addProperty("commentCount", where("mealComments", c -> num(c, "mealId") == id).size());
        v.addProperty("buyCount", num(m, "payTimes") + where("orders", o -> num(o, "mealId") == id && num(o, "state") == 1).size());
        info.addProperty("buyCount", num(v, "buyCount"));
        v.add("info", info);
        if (r.has("liveId")) {
            JsonObject l = must("lives", r.needInt("liveId"), "直播");
            if (num(l, "mealId") != id) throw bad("直播不属于该套餐");
            v.add("live", liveView(l, r));
        }
        if (r.has("courseId")) {
            JsonObject c = db.byId("videos", r.i("courseId"));
            if (c == null || num(c, "mealId") != id) throw bad("课程不属于该套餐");
            v.add("course", c);
        }
        return v;
    }

    /** A meal course's price when bought by course: the meal's current price shared out, in whole yuan. */
    static int coursePrice(JsonObject meal, int courseCount) {
        return new java.math.BigDecimal(str(meal, "currentFee")).intValue() / Math.max(1, courseCount);
    }

    private Object shareLive(Req r) {
        JsonObject l = must("lives", r.needInt("liveId"), "直播");
        if (num(l, "mealId") != r.needInt("mealId")) throw bad("直播不属于该套餐");
        return db.base + "/h5/share/live/" + num(l, "mealId") + "/" + num(l, "id");
    }

    // ---- student videos ----

    private JsonObject videoView(JsonObject v, Req r) {
        JsonObject out = copy(v);
        int id = num(v, "id");
        out.addProperty("stuVideoId", id);
        out.addProperty("dianzanNum", ids(v, "likeUserIds").size());
        out.addProperty("isDianzan", r.user != null && contains(ids(v, "likeUserIds"), num(r.user, "id")));
        out.add("author", author(num(v, "userId")));
        JsonArray top = new JsonArray();
        for (JsonElement e : where("stuVideoComments", c -> num(c, "videoId") == id && num(c, "parentId") == 0)) {
            JsonObject c = commentView(e.getAsJsonObject(), r);
            c.add("commentList", map(where("stuVideoComments", x -> num(x, "parentId") == num(e.getAsJsonObject(), "id")), x -> commentView(x, r)));
            top.add(c);
        }
        out.add("commentList", top);
        out.add("comments", top);
        out.addProperty("commentNum", where("stuVideoComments", c -> num(c, "videoId") == id).size());
        return out;
    }

    private JsonObject commentView(JsonObject c, Req r) {
        JsonObject v = copy(c);
        JsonObject a = author(num(c, "userId"));
        v.addProperty("commentId", num(c, "id"));
        v.addProperty("commentName", str(a, "nickname"));
        v.addProperty("nickname", str(a, "nickname"));
        v.addProperty("commentPic", str(a, "imageUrl"));
        v.addProperty("imageUrl", str(a, "imageUrl"));
        v.addProperty("commentText", str(c, "content"));
        v.addProperty("toCommentName", str(db.byId("users", num(c, "toUserId")), "nickname"));
        v.addProperty("isOneself", r.user != null && num(r.user, "id") == num(c, "userId") ? 1 : 0);
        return v;
    }

    private Object postVideoComment(Req r) {
        int uid = uid(r);
        JsonObject v = must("stuVideos", r.needInt("videoId"), "视频");
        String content = r.need("content");
        int parent = r.i("parentId", 0);
        if (parent != 0 && db.byId("stuVideoComments", parent) == null) throw missing("回复的留言");
        JsonObject c = db.add("stuVideoComments", o("videoId", num(v, "id"), "userId", uid, "content", content,
                "parentId", parent, "toUserId", r.i("toUserId", 0), "createtime", now()));
        return commentView(c, r);
    }

    private Object deleteVideoComment(Req r) {
        JsonObject c = must("stuVideoComments", r.needInt("commentId"), "留言");
        if (num(c, "videoId") != r.needInt("videoId")) throw bad("留言不属于该视频");
        if (num(c, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "只能删除自己的留言");
        db.remove("stuVideoComments", c);
        for (JsonElement e : where("stuVideoComments", x -> num(x, "parentId") == num(c, "id"))) db.remove("stuVideoComments", e.getAsJsonObject());
        return o("commentId", num(c, "id"));
    }

    private Object likeVideo(Req r) {
        JsonObject v = must("stuVideos", r.needInt("videoId"), "视频");
        boolean liked = toggle(ids(v, "likeUserIds"), uid(r));
        return o("isDianzan", liked, "dianzanNum", ids(v, "likeUserIds").size());
    }

    // ---- favourites, reviews ----

    private Object collect(Req r, boolean add) {
        int uid = uid(r), mealId = num(must("meals", r.needInt("mealId"), "套餐"), "id");
        JsonArray mine = where("collects", c -> num(c, "userId") == uid && num(c, "mealId") == mealId);
        if (add && mine.size() == 0) db.add("collects", o("userId", uid, "mealId", mealId, "createTime", now()));
        if (!add) for (JsonElement e : mine) db.remove("collects", e.getAsJsonObject());
        return o("mealId", mealId, "isCollect", add);
    }

    private JsonArray mealComments(JsonObject m) {
        return map(where("mealComments", c -> num(c, "mealId") == num(m, "id")), c -> {
            JsonObject v = copy(c);
            JsonObject a = author(num(c, "userId"));
            v.addProperty("nickname", str(a, "nickname"));
            v.addProperty("imageUrl", str(a, "imageUrl"));
            return v;
        });
    }

    private Object addMealComment(Req r) {
        int uid = uid(r), mealId = num(must("meals", r.needInt("mealId"), "套餐"), "id");
        if (!paid(uid, mealId)) throw refuse(BackendServer.FORBIDDEN, "购买后才能评价");
        int star = r.i("starNum", 5);
        if (star < 1 || star > 5) throw bad("评分应为 1 到 5 星");
        JsonArray pics = new JsonArray();
        for (Req.Upload f : r.fileList("files")) pics.add(db.keepUpload(f));
        return db.add("mealComments", o("mealId", mealId, "userId", uid, "content", r.need("content"), "starNum", star, "pictures", pics, "createTime", now()));
    }

    // ---- credits ----

    private Object creditPage(Req r) {
        JsonObject u = user(r);
        return o("creditSum", num(u, "creditSum"), "signDays", num(u, "signDays"), "signedToday", today().equals(str(u, "signDate")),
                "goods", db.list("creditGoods"), "goodsList", db.list("creditGoods"), "rules", db.list("creditRules"));
    }

    /** The user's credit log split into incomes and expenses, newest first (operatorId: which screen asks). */
    private Object creditChange(Req r) {
        JsonObject u = user(r);
        r.needInt("operatorId");
        JsonArray incomes = new JsonArray(), expenses = new JsonArray();
        JsonArray log = where("creditLog", c -> num(c, "userId") == num(u, "id"));
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject c = log.get(i).getAsJsonObject();
            int credit = num(c, "credit");
            (credit < 0 ? expenses : incomes).add(o("title", str(c, "title"), "desc", str(c, "desc"), "time", str(c, "createTime"),
                    "points", Math.abs(credit), "type", credit < 0 ? 1 : 0));
        }
        return o("integral", num(u, "creditSum"), "incomes", incomes, "expenses", expenses);
    }

    private JsonObject goods(Req r) { return must("creditGoods", r.needInt("goodsId"), "商品"); }

    private JsonObject defaultDelivery(int uid) {
        JsonArray d = where("deliveries", x -> num(x, "userId") == uid && num(x, "isDefault") == 1);
        return d.size() == 0 ? null : d.get(0).getAsJsonObject();
    }

    private Object exchange(Req r) {
        JsonObject u = user(r), g = goods(r);
        int count = r.i("goodsSum", 1), cost = num(g, "creditCost") * count;
        if (count < 1) throw bad("兑换数量不正确");
        if (r.needInt("creditCost") != cost) throw bad("积分数不符，应为 " + cost);
        if (num(g, "stock") < count) throw bad("库存不足");
        if (num(u, "creditSum") < cost) throw bad("积分不足");
        JsonObject d = null;
        if (flag(g, "needDelivery")) {
            d = db.byId("deliveries", r.i("deliveryId", 0));
            if (d == null || num(d, "userId") != num(u, "id")) throw bad("请选择收货地址");
        }
        g.addProperty("stock", num(g, "stock") - count);
        u.addProperty("creditSum", num(u, "creditSum") - cost);
        db.add("creditLog", o("userId", num(u, "id"), "title", "兑换 " + str(g, "name"), "credit", -cost, "createTime", now()));
        return db.add("exchanges", o("userId", num(u, "id"), "goodsId", num(g, "id"), "name", str(g, "name"), "imageUrl", str(g, "imageUrl"),
                "goodsSum", count, "creditCost", cost, "delivery", d, "state", 0, "createTime", now()));
    }

    private Object achievements(Req r) {
        JsonObject u = user(r);
        return map(db.list("achievements"), a -> {
            JsonObject v = copy(a);
            v.addProperty("achieved", num(u, "signDays") >= num(a, "needDays"));
            v.addProperty("status", num(u, "signDays") >= num(a, "needDays") ? 1 : 0);
            v.addProperty("iconPath", str(a, "imageUrl"));
            v.addProperty("imgPath", str(a, "imageUrl"));
            return v;
        });
    }

    // ---- notifications ----

    private JsonArray notifies(Req r) { int uid = uid(r); return where("notifies", n -> num(n, "userId") == uid); }

    private Object notifyCount(Req r) {
        JsonArray all = notifies(r);
        int unread = 0, course = 0, system = 0;
        for (JsonElement e : all) {
            JsonObject n = e.getAsJsonObject();
            if (flag(n, "read")) continue;
            unread++;
            if (num(n, "typeId") == 0) course++; else system++;
        }
        return o("count", unread, "total", all.size(), "courseCount", course, "systemCount", system);
    }

    private Object notifyList(Req r) {
        int type = r.i("type", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : notifies(r)) {
            JsonObject n = e.getAsJsonObject();
            if (num(n, "typeId") != type) continue;
            JsonObject v = copy(n);
            v.addProperty("time", str(n, "createTime"));
            if (!v.has("url")) v.addProperty("url", "");
            out.add(v);
            n.addProperty("read", true);
        }
        return out;
    }

    /** A clear by type marks that type's notices read; a clear by id (or of all) deletes them. */
    private Object clearNotify(Req r) {
        Integer id = r.i("id"), type = r.i("typeId");
        for (JsonElement e : notifies(r)) {
            JsonObject n = e.getAsJsonObject();
            if ((id == null || num(n, "id") == id) && (type == null || num(n, "typeId") == type)) {
                if (id == null && type != null) n.addProperty("read", true); else db.remove("notifies", n);
            }
        }
        return notifies(r);
    }
}
