// Stand-in for the app's backend (tests and the start command): the circle — rings (groups), posts
// ("dongtai") with likes and comments, search, complaints, messages, and class rings with tasks,
// clock-ins (answers), their likes and comments.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

final class CircleRoutes extends Routes {
    CircleRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        // rings
        on("/allRing", this::allRings);
        on("/myRing", r -> map(where("rings", g -> member(g, uid(r)) && (r.i("rtype", 0) == 0 || num(g, "rType") == r.i("rtype"))), g -> ringView(g, r)));
        on("/queryHotRing", r -> hot(r, 100));
        on("/queryfourRing", r -> hot(r, 4));
        on("/intoRing", r -> { JsonObject g = ring(r); return o("info", ringView(g, r), "members", members(g, 0), "posts", map(postsOf(p -> num(p, "ringId") == num(g, "id")), p -> postView(p, r))); });
        on("/queryRingDetail", this::ringDetail);
        on("/careRing", r -> care(r, true));
        on("/cancleCareRing", r -> care(r, false));
        on("/queryRingMember", r -> page(members(ring(r), r.i("rtype", 0)), r, 20));
        on("/queryWeCharMyRing", this::weChatRing);
        on("/myRingCanDo", r -> map(where("rings", g -> member(g, uid(r))), g -> o("ringId", num(g, "id"), "name", str(g, "name"), "rType", num(g, "rType"), "canRelease", true)));
        on("/createRing", this::createRing);
        on("/studentInfo", this::studentInfo);
        // posts
        on("/Dongtai", this::publish);
        on("/getDongtai", this::dongtaiPage);
        on("/queryDongtai", r -> page(map(postsOf(p -> r.i("userId") == null || num(p, "userId") == r.i("userId")), p -> postView(p, r)), r, 10));
        on("/queryDongtaiDetai", r -> postView(post(r), r));
        on("/doDianzan", this::likePost);
        on("/cancelTeaFabulous", this::unlikeAsTeacher);
        on("/delDongtai", this::deletePost);
        on("/doComment", this::commentPost);
        on("/delComment", this::deletePostComment);
        on("/updateTeaComment", this::readTeacherComment);
        on("/doComplaint", this::complain);
        on("/getReportList", r -> db.list("reportReasons"));
        on("/search", this::search);
        on("/searchHistoryAndHot", r -> o("history", map(history(r), h -> json(str(h, "word"))), "hot", db.list("hotWords")));
        on("/solr/history", r -> where("searchHistory", h -> num(h, "userId") == r.i("userId", uid(r))));
        on("/clearHistory", r -> { for (JsonElement e : history(r)) db.remove("searchHistory", e.getAsJsonObject()); return new JsonArray(); });
        // messages
        on("/getmessgeInfo", this::messageInfo);
        on("/unReadRingSum", r -> counts(r));
        on("/wechatMsg", r -> { JsonObject c = counts(r); JsonArray m = messages(r, null); c.add("latest", m.size() == 0 ? null : m.get(0)); return c; });
        on("/myNewMsg", r -> { JsonArray all = messages(r, r.i("mtype")); return o("list", page(all, r, 10), "total", all.size(), "unread", num(counts(r), "total")); });
        on("/updateMessageStatus", this::readMessage);
        on("/updateMyNewMsgStatus", r -> readAll(r, r.i("mtype")));
        on("/updateAllMsgStatus", r -> readAll(r, r.i("messageType")));
        // class rings: tasks, clock-ins, answers
        on("/queryClassInfo", this::classInfo);
        on("/queryClassTask", r -> { JsonObject g = ring(r); String theme = r.s("theme", ""); return page(map(where("classTasks", t -> num(t, "ringId") == num(g, "id") && str(t, "theme").contains(theme)), t -> taskView(t, r)), r, 10); });
        on("/wechatFabulous/queryTaskDetail", this::taskDetail);
        on("/saveReleaseTask", this::releaseTask);
        on("/deleteReleaseTask", this::deleteTask);
        on("/saveStudentAnswer", this::saveAnswer);
        on("/feedbackClock", this::clockIn);
        on("/getNowCanClock", r -> map(where("classTasks", t -> num(t, "ringId") == num(ring(r), "id") && open(t)), t -> o("id", num(t, "id"), "name", str(t, "theme"),
                "avatar", str(t, "backPic"), "followCount", where("answers", a -> num(a, "wechatTaskId") == num(t, "id")).size())));
        on("/allFeedbackClock", r -> classRecord(r, ring(r), null, null));
        on("/queryClassAnswer", r -> classRecord(r, ring(r), null, r.s("clockTime", "")));
        on("/queryAnswerByTaskId", this::answersOfTask);
        on("/queryAnswerById", r -> answerView(answer(r, "answerId"), r));
        on("/feedbackClockDetail", r -> answerView(answer(r, "answerId"), r));
        on("/updateAnswerById", this::markExcellent);
        on("/insertDianzan", r -> likeAnswer(r, true));
        on("/concelFabulous", r -> likeAnswer(r, false));
        on("/comment", this::commentAnswer);
        on("/classComment/comment", this::commentAnswer);
        on("/deleteComment", this::deleteAnswerComment);
        on("/queryHisClock", r -> { int who = r.i("userId", uid(r)); return page(map(answersWhere(a -> num(a, "studentId") == who), a -> answerView(a, r)), r, 10); });
        on("/wechatFabulous/queryMyClassAnswer", this::myClassAnswers);
        on("/wechatFabulous/queryClockTime", this::clockDays);
    }

    // ---- rings ----

    private static boolean member(JsonObject g, int uid) { return contains(ids(g, "memberIds"), uid); }

    private static boolean teacherOf(JsonObject g, int uid) { return num(g, "ownerId") == uid || contains(ids(g, "teacherIds"), uid); }

    /** The ring named by "ringId" (or "classId"). */
    private JsonObject ring(Req r) { return must("rings", r.has("ringId") ? r.needInt("ringId") : r.needInt("classId"), "圈子"); }

    private JsonObject ringView(JsonObject g, Req r) {
        JsonObject v = copy(g);
        int uid = r.user == null ? 0 : num(r.user, "id"), id = num(g, "id");
        v.addProperty("ringId", id);
        v.addProperty("ringName", str(g, "name"));
        v.addProperty("memberNumber", String.valueOf(ids(g, "memberIds").size()));
        v.addProperty("isCare", member(g, uid) ? "1" : "0");
        v.addProperty("identity", teacherOf(g, uid) ? "1" : member(g, uid) ? "2" : "");
        v.addProperty("ringNewMsg", String.valueOf(where("posts", p -> num(p, "ringId") == id && str(p, "createTime").startsWith(today())).size()));
        v.addProperty("postCount", where("posts", p -> num(p, "ringId") == id).size());
        v.remove("memberIds");
        return v;
    }

    private JsonArray members(JsonObject g, int rtype) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids(g, "memberIds")) {
            boolean teacher = teacherOf(g, id.getAsInt());
            if (rtype == 1 && !teacher || rtype == 2 && teacher) continue;
            JsonObject a = author(id.getAsInt());
            a.addProperty("id", id.getAsInt());
            a.addProperty("identity", teacher ? 1 : 2);
            out.add(a);
        }
        return out;
    }

    private Object allRings(Req r) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonElement e : db.list("rings")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject t = types.computeIfAbsent(str(g, "circleType"), k -> o("id", types.size() + 1, "circleType", k, "name", k, "followCount", 0, "isFollow", false, "rings", new JsonArray()));
            t.addProperty("followCount", num(t, "followCount") + ids(g, "memberIds").size());
            if (r.user != null && member(g, num(r.user, "id"))) t.addProperty("isFollow", true);
            t.getAsJsonArray("rings").add(ringView(g, r));
        }
        return arr(types.values());
    }

    private Object hot(Req r, int n) {
        JsonArray all = map(db.list("rings"), g -> ringView(g, r));
        all.asList().sort((a, b) -> Integer.parseInt(str(b.getAsJsonObject(), "memberNumber")) - Integer.parseInt(str(a.getAsJsonObject(), "memberNumber")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(n, all.size()); i++) out.add(all.get(i));
        return out;
    }

    private Object ringDetail(Req r) {
        JsonObject g = ring(r), v = ringView(g, r);
        v.add("members", members(g, 0));
        v.add("owner", author(num(g, "ownerId")));
        v.addProperty("taskCount", where("classTasks", t -> num(t, "ringId") == num(g, "id")).size());
        v.addProperty("answerCount", where("answers", a -> num(a, "ringId") == num(g, "id")).size());
        return v;
    }

    private Object care(Req r, boolean join) {
        JsonObject g = ring(r);
        int uid = uid(r);
        if (join == member(g, uid)) throw bad(join ? "已经关注了该圈子" : "还没有关注该圈子");
        if (!join && num(g, "ownerId") == uid) throw bad("圈主不能退出自己的圈子");
        toggle(ids(g, "memberIds"), uid);
        return o("ringId", num(g, "id"), "isCare", join ? 1 : 0, "memberNumber", ids(g, "memberIds").size());
    }

    private Object weChatRing(Req r) {
        int who = r.i("userId", uid(r)), rtype = r.i("rtype", 0);
        JsonObject u = db.byId("users", who);
        if (u == null) throw missing("用户");
        JsonObject a = author(who);
        a.addProperty("background", str(u, "background"));
        return o("user", a, "background", str(u, "background"), "rings", map(where("rings", g -> member(g, who) && (rtype == 0 || num(g, "rType") == rtype)), g -> ringView(g, r)));
    }

    private Object createRing(Req r) {
        int uid = uid(r);
        String name = r.need("ringName");
        if (db.find("rings", "name", name) != null) throw bad("圈子名称已存在");
        Req.Upload pic = r.file("ringPicture");
        String url = pic == null ? "" : db.keepUpload(pic);
        JsonArray files = new JsonArray();
        for (Req.Upload f : r.fileList("uploadFiles")) files.add(db.keepUpload(f));
        JsonArray members = new JsonArray();
        members.add(uid);
        return ringView(db.add("rings", o("name", name, "ringDesc", r.s("ringDesc", ""), "picture", url, "littlePic", url, "parentId", r.i("parentId", 0),
                "rType", 2, "circleType", "兴趣", "ownerId", uid, "teacherIds", new JsonArray(), "memberIds", members, "files", files, "createTime", now())), r);
    }

    private Object studentInfo(Req r) {
        int who = r.needInt("userId");
        if (db.byId("users", who) == null) throw missing("用户");
        JsonObject v = author(who);
        v.add("user", author(who));
        v.add("rings", map(where("rings", g -> member(g, who)), g -> ringView(g, r)));
        v.addProperty("postCount", where("posts", p -> num(p, "userId") == who).size());
        int likes = 0;
        for (JsonElement e : where("posts", p -> num(p, "userId") == who)) likes += ids(e.getAsJsonObject(), "likeUserIds").size();
        v.addProperty("likeCount", likes);
        return v;
    }

    // ---- posts ----

    private JsonArray postsOf(java.util.function.Predicate<JsonObject> p) {
        JsonArray a = where("posts", p), out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
        return out;
    }

    private JsonObject post(Req r) { return must("posts", r.needInt("dongtaiId"), "动态"); }

    private JsonObject postView(JsonObject p, Req r) {
        JsonObject v = copy(p), a = author(num(p, "userId")), g = db.byId("rings", num(p, "ringId"));
        int uid = r.user == null ? 0 : num(r.user, "id"), id = num(p, "id");
        v.addProperty("stuId", num(p, "userId"));
        v.addProperty("stuName", str(a, "nickname"));
        v.addProperty("stuIcon", str(a, "imageUrl"));
        v.addProperty("ringName", str(g, "name"));
        v.addProperty("dianzanNum", ids(p, "likeUserIds").size());
        v.addProperty("dianzanStutus", contains(ids(p, "likeUserIds"), uid) ? 1 : 0);
        v.addProperty("isFollow", g != null && member(g, uid));
        v.addProperty("isOneself", num(p, "userId") == uid ? "1" : "0");
        JsonArray likes = new JsonArray();
        for (JsonElement u : ids(p, "likeUserIds")) likes.add(author(u.getAsInt()));
        v.add("dianzanList", likes);
        java.util.function.Function<JsonObject, JsonObject> commentView = c -> {
            JsonObject cv = copy(c), ca = author(num(c, "userId"));
            cv.addProperty("nickname", str(ca, "nickname"));
            cv.addProperty("imageUrl", str(ca, "imageUrl"));
            cv.addProperty("isTeacher", num(ca, "isTeacher"));
            cv.addProperty("toNickname", str(db.byId("users", num(c, "toUserId")), "nickname"));
            cv.addProperty("isOneself", num(c, "userId") == uid ? 1 : 0);
            return cv;
        };
        JsonArray all = where("postComments", c -> num(c, "dongtaiId") == id);
        // top-level comments, each with its replies (comments whose parentId is its id)
        JsonArray comments = map(where("postComments", c -> num(c, "dongtaiId") == id && num(c, "parentId") == 0), c -> {
            JsonObject cv = commentView.apply(c);
            cv.add("replies", map(where("postComments", x -> num(x, "parentId") == num(c, "id")), commentView::apply));
            return cv;
        });
        v.add("comments", comments);
        v.addProperty("commentNum", all.size());
        v.remove("likeUserIds");
        return v;
    }

    private Object publish(Req r) {
        int uid = uid(r);
        JsonObject g = ring(r);
        if (!member(g, uid)) throw refuse(BackendServer.FORBIDDEN, "请先加入该圈子");
        JsonArray pics = new JsonArray();
        for (Req.Upload f : r.fileList("picture")) pics.add(db.keepUpload(f));
        Req.Upload video = r.file("video");
        String content = r.s("content", "").trim();
        if (content.isEmpty() && pics.size() == 0 && video == null) throw bad("内容不能为空");
        return postView(db.add("posts", o("ringId", num(g, "id"), "userId", uid, "content", content, "pictureList", pics,
                "video", video == null ? "" : db.keepUpload(video), "voice", "", "videoStatus", video == null ? 0 : 1, "templetType", pics.size() > 0 ? 2 : 1,
                "likeUserIds", new JsonArray(), "createTime", now())), r);
    }

    /** type 1: all posts (of ringId when given), 2: posts of rings I joined, 3: my posts. */
    private Object dongtaiPage(Req r) {
        int type = r.i("type", 1), ringId = r.i("ringId", 0), uid = r.user == null ? 0 : num(r.user, "id");
        if (type != 1 && uid == 0) user(r);
        JsonArray all = map(postsOf(p -> (ringId == 0 || num(p, "ringId") == ringId)
                && (type != 2 || member(db.byId("rings", num(p, "ringId")), uid)) && (type != 3 || num(p, "userId") == uid)), p -> postView(p, r));
        JsonArray list = page(all, r, 20);
        int size = r.i("pageSize", 20), pageNum = r.i("pageNum", 1);
        return o("list", list, "total", all.size(), "pageNum", pageNum, "pageSize", size, "hasMore", pageNum * size < all.size());
    }

    private void notify(int to, int from, int mtype, String text, int postId) {
        if (to == from || to == 0) return;
        JsonObject a = author(from);
        db.add("messages", o("userId", to, "fromUserId", from, "mtype", mtype, "studentName", str(a, "nickname"), "imageUrl", str(a, "imageUrl"),
                "messgeInfo", text, "dongtaiId", postId, "status", 0, "dyntime", now()));
    }

    private Object likePost(Req r) {
        JsonObject p = post(r);
        int uid = uid(r);
        boolean liked = toggle(ids(p, "likeUserIds"), uid);
        if (liked) notify(num(p, "userId"), uid, 1, "赞了你的动态", num(p, "id"));
        return o("dongtaiId", num(p, "id"), "dianzanStutus", liked ? 1 : 0, "dianzanNum", ids(p, "likeUserIds").size());
    }

    private Object unlikeAsTeacher(Req r) {
        JsonObject p = post(r), u = user(r);
        if (!contains(ids(p, "likeUserIds"), num(u, "id"))) throw bad("还没有点赞");
        toggle(ids(p, "likeUserIds"), num(u, "id"));
        return o("dongtaiId", num(p, "id"), "dianzanNum", ids(p, "likeUserIds").size());
    }

    private Object deletePost(Req r) {
        JsonObject p = post(r);
        int uid = uid(r);
        if (num(p, "userId") != uid && !teacherOf(db.byId("rings", num(p, "ringId")), uid)) throw refuse(BackendServer.FORBIDDEN, "只能删除自己的动态");
        db.remove("posts", p);
        for (JsonElement c : where("postComments", c -> num(c, "dongtaiId") == num(p, "id"))) db.remove("postComments", c.getAsJsonObject());
        return o("dongtaiId", num(p, "id"));
    }

    private Object commentPost(Req r) {
        JsonObject p = post(r);
        int uid = uid(r), parent = r.i("parentId", 0), to = r.i("toUserId", 0);
        if (parent != 0 && db.byId("postComments", parent) == null) throw missing("回复的评论");
        JsonObject c = db.add("postComments", o("dongtaiId", num(p, "id"), "userId", uid, "parentId", parent, "toUserId", to,
                "content", r.need("content"), "isRead", 0, "createTime", now()));
        notify(num(p, "userId"), uid, 2, "评论了你的动态：" + str(c, "content"), num(p, "id"));
        if (to != num(p, "userId")) notify(to, uid, 2, "回复了你：" + str(c, "content"), num(p, "id"));
        return postView(p, r);
    }

    /** Deletes a post comment (its author's, or any on the author's post) with its replies. */
    private Object deletePostComment(Req r) {
        JsonObject c = must("postComments", r.needInt("commentId"), "评论");
        int uid = uid(r);
        if (num(c, "userId") != uid && num(db.byId("posts", num(c, "dongtaiId")), "userId") != uid) throw refuse(BackendServer.FORBIDDEN, "只能删除自己的评论");
        for (JsonElement x : where("postComments", x -> num(x, "parentId") == num(c, "id"))) db.remove("postComments", x.getAsJsonObject());
        db.remove("postComments", c);
        return o("commentId", num(c, "id"));
    }

    private Object readTeacherComment(Req r) {
        JsonObject c = must("postComments", r.needInt("commentId"), "评论");
        JsonObject p = db.byId("posts", num(c, "dongtaiId"));
        if (num(p, "userId") != uid(r) && num(c, "toUserId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是给你的评论");
        c.addProperty("isRead", 1);
        return c;
    }

    private Object complain(Req r) {
        int uid = uid(r);
        JsonObject p = post(r);
        if (db.byId("reportReasons", r.needInt("reportId")) == null) throw missing("举报类型");
        JsonArray pics = new JsonArray();
        for (java.util.List<Req.Upload> l : r.files.values()) for (Req.Upload f : l) pics.add(db.keepUpload(f));
        return db.add("complaints", o("userId", uid, "dongtaiId", num(p, "id"), "reportId", r.i("reportId"), "reportContent", r.s("reportContent", ""),
                "pictures", pics, "createTime", now()));
    }

    private JsonArray history(Req r) { int uid = uid(r); return where("searchHistory", h -> num(h, "userId") == uid); }

    private Object search(Req r) {
        String word = r.need("word"), subject = r.s("subject", "");
        if (r.user != null) {
            for (JsonElement e : history(r)) if (str(e.getAsJsonObject(), "word").equals(word)) db.remove("searchHistory", e.getAsJsonObject());
            db.add("searchHistory", o("userId", num(r.user, "id"), "word", word, "createTime", now()));
        }
        JsonArray rings = map(where("rings", g -> str(g, "name").contains(word) || str(g, "ringDesc").contains(word)), g -> ringView(g, r));
        JsonArray posts = map(postsOf(p -> str(p, "content").contains(word)), p -> postView(p, r));
        boolean ringsOnly = subject.toLowerCase().contains("ring"), postsOnly = subject.toLowerCase().contains("dongtai");
        return o("rings", ringsOnly || !postsOnly ? page(rings, r, 10) : new JsonArray(), "dongtai", postsOnly || !ringsOnly ? page(posts, r, 10) : new JsonArray(),
                "ringTotal", rings.size(), "dongtaiTotal", posts.size(), "total", rings.size() + posts.size(), "word", word);
    }

    // ---- messages (likes 1, comments 2, system 3) ----

    private JsonArray messages(Req r, Integer mtype) {
        int uid = uid(r);
        JsonArray out = new JsonArray(), all = where("messages", m -> num(m, "userId") == uid && (mtype == null || mtype == 0 || num(m, "mtype") == mtype));
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = copy(all.get(i).getAsJsonObject());
            m.addProperty("dynId", num(m, "dongtaiId"));
            m.addProperty("type", num(m, "mtype"));
            out.add(m);
        }
        return out;
    }

    private JsonObject counts(Req r) {
        int[] n = new int[4];
        for (JsonElement e : messages(r, null)) if (num(e.getAsJsonObject(), "status") == 0) n[Math.min(3, num(e.getAsJsonObject(), "mtype"))]++;
        return o("commentNum", n[2], "dianzanNum", n[1], "systemNum", n[3], "total", n[1] + n[2] + n[3]);
    }

    private Object messageInfo(Req r) {
        if (r.has("currentPage") || r.has("pageSize")) return page(messages(r, r.i("mtype")), r, 10);
        JsonObject c = counts(r);
        return arr(java.util.List.of(num(c, "commentNum"), num(c, "dianzanNum"), num(c, "systemNum")));
    }

    private Object readMessage(Req r) {
        JsonObject m = must("messages", r.needInt("messageId"), "消息");
        if (num(m, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是你的消息");
        m.addProperty("status", 1);
        return counts(r);
    }

    private Object readAll(Req r, Integer mtype) {
        int uid = uid(r);
        for (JsonElement e : where("messages", m -> num(m, "userId") == uid && (mtype == null || mtype == 0 || num(m, "mtype") == mtype))) e.getAsJsonObject().addProperty("status", 1);
        return counts(r);
    }

    // ---- class rings: tasks and answers ----

    private Object classInfo(Req r) {
        JsonObject g = ring(r), v = ringView(g, r);
        v.addProperty("description", str(g, "ringDesc"));
        v.add("pictures", g.has("files") ? g.get("files") : new JsonArray());
        v.add("members", members(g, 0));
        for (String k : new String[]{"videoUrl", "audioUrl", "previewUrl"}) if (!v.has(k)) v.addProperty(k, "");
        v.addProperty("mediaType", !str(g, "videoUrl").isEmpty() ? 3 : !str(g, "audioUrl").isEmpty() ? 2 : g.has("files") && g.getAsJsonArray("files").size() > 0 ? 1 : 0);
        return v;
    }

    private static boolean open(JsonObject t) {
        String now = now();
        return str(t, "releasetime").compareTo(now) <= 0 && str(t, "endtime").compareTo(now) >= 0;
    }

    private JsonObject taskView(JsonObject t, Req r) {
        JsonObject v = copy(t);
        int uid = r.user == null ? 0 : num(r.user, "id");
        v.addProperty("taskId", num(t, "id"));
        v.addProperty("wechatTaskId", num(t, "id"));
        v.addProperty("state", open(t) ? 1 : 2);
        v.addProperty("answerCount", where("answers", a -> num(a, "wechatTaskId") == num(t, "id")).size());
        v.addProperty("isAnswered", where("answers", a -> num(a, "wechatTaskId") == num(t, "id") && num(a, "studentId") == uid).size() > 0);
        v.add("teacher", author(num(t, "teacherId")));
        return v;
    }

    private JsonObject task(int id) { return must("classTasks", id, "任务"); }

    private Object taskDetail(Req r) {
        JsonObject t = task(r.needInt("id"));
        int student = r.i("studentId", 0);
        JsonObject v = taskView(t, r);
        JsonArray answers = map(answersWhere(a -> num(a, "wechatTaskId") == num(t, "id") && (student == 0 || num(a, "studentId") == student)), a -> answerView(a, r));
        v.add("answers", answers);
        v.add("answer", answers.size() == 0 ? null : answers.get(0));
        return v;
    }

    private Object releaseTask(Req r) {
        int uid = uid(r);
        JsonObject g = ring(r);
        if (!teacherOf(g, uid)) throw refuse(BackendServer.FORBIDDEN, "只有老师可以发布任务");
        String from = r.s("releasetime", now()), to = r.need("endtime");
        if (to.compareTo(from) <= 0) throw bad("结束时间应晚于发布时间");
        Req.Upload back = r.file("backPic");
        JsonArray other = new JsonArray();
        for (Req.Upload f : r.fileList("taskOther")) other.add(db.keepUpload(f));
        return taskView(db.add("classTasks", o("ringId", num(g, "id"), "teacherId", uid, "theme", r.need("theme"), "taskWord", r.s("taskWord", ""),
                "backPic", back == null ? "" : db.keepUpload(back), "taskOther", other, "releasetime", from, "endtime", to)), r);
    }

    private Object deleteTask(Req r) {
        JsonObject t = task(r.needInt("taskId"));
        if (!teacherOf(db.byId("rings", num(t, "ringId")), uid(r))) throw refuse(BackendServer.FORBIDDEN, "只有老师可以删除任务");
        db.remove("classTasks", t);
        return o("taskId", num(t, "id"));
    }

    private JsonArray answersWhere(java.util.function.Predicate<JsonObject> p) {
        JsonArray a = where("answers", p), out = new JsonArray();
        for (int i = a.size() - 1; i >= 0; i--) out.add(a.get(i));
        return out;
    }

    private JsonObject answer(Req r, String field) { return must("answers", r.needInt(field), "作业"); }

    private JsonObject answerView(JsonObject a, Req r) {
        JsonObject v = copy(a), s = author(num(a, "studentId"));
        int uid = r.user == null ? 0 : num(r.user, "id"), id = num(a, "id");
        v.addProperty("answerId", id);
        v.addProperty("wechatAnswerId", id);
        v.addProperty("studentName", str(s, "nickname"));
        v.addProperty("imageUrl", str(s, "imageUrl"));
        v.addProperty("clockTime", str(a, "createTime").substring(0, 10));
        v.addProperty("dianzanNum", ids(a, "likeUserIds").size());
        v.addProperty("isDianzan", contains(ids(a, "likeUserIds"), uid) ? 1 : 0);
        v.addProperty("isSelf", num(a, "studentId") == uid ? 1 : 0);
        v.addProperty("theme", str(db.byId("classTasks", num(a, "wechatTaskId")), "theme"));
        v.add("commentList", map(where("answerComments", c -> num(c, "answerId") == id), c -> {
            JsonObject cv = copy(c), ca = author(num(c, "userId"));
            cv.addProperty("commentId", num(c, "id"));
            cv.addProperty("studentId", num(c, "userId"));
            cv.addProperty("commentName", str(ca, "nickname"));
            cv.addProperty("commentPic", str(ca, "imageUrl"));
            cv.addProperty("toCommentName", str(db.byId("users", num(c, "toStudentId")), "nickname"));
            cv.addProperty("isOneself", num(c, "userId") == uid ? 1 : 0);
            return cv;
        }));
        v.remove("likeUserIds");
        return v;
    }

    private JsonObject newAnswer(Req r, JsonObject g, int taskId) {
        int uid = uid(r);
        if (!member(g, uid)) throw refuse(BackendServer.FORBIDDEN, "请先加入该班级");
        JsonArray files = new JsonArray();
        for (Req.Upload f : r.fileList("taskOther")) files.add(db.keepUpload(f));
        String text = r.s("answerText", "").trim();
        if (text.isEmpty() && files.size() == 0) throw bad("作业内容不能为空");
        JsonObject a = db.add("answers", o("wechatTaskId", taskId, "ringId", num(g, "id"), "studentId", uid, "answerText", text, "taskOther", files,
                "state", r.s("state", "1"), "excellent", 0, "likeUserIds", new JsonArray(), "createTime", now()));
        JsonObject u = user(r);
        u.addProperty("creditSum", num(u, "creditSum") + 2);
        db.add("creditLog", o("userId", uid, "title", taskId == 0 ? "打卡" : "提交作业", "credit", 2, "createTime", now()));
        return a;
    }

    private Object saveAnswer(Req r) {
        JsonObject t = task(r.needInt("wechatTaskId"));
        if (!open(t)) throw bad("任务不在开放时间内");
        if (where("answers", a -> num(a, "wechatTaskId") == num(t, "id") && num(a, "studentId") == uid(r)).size() > 0) throw bad("已经提交过该任务");
        JsonObject a = newAnswer(r, db.byId("rings", num(t, "ringId")), num(t, "id"));
        return o("answerId", num(a, "id"), "id", num(a, "id"), "credit", 2, "creditSum", num(user(r), "creditSum"));
    }

    private Object clockIn(Req r) {
        JsonObject g = ring(r);
        if (where("answers", a -> num(a, "ringId") == num(g, "id") && num(a, "studentId") == uid(r) && num(a, "wechatTaskId") == 0
                && str(a, "createTime").startsWith(today())).size() > 0) throw bad("今天已经打过卡了");
        return answerView(newAnswer(r, g, 0), r);
    }

    private Object classRecord(Req r, JsonObject g, JsonObject task, String day) {
        int gid = num(g, "id");
        java.util.function.Predicate<JsonObject> inDay = a -> day == null || day.isEmpty() || str(a, "createTime").startsWith(day);
        JsonArray tasks = where("classTasks", t -> num(t, "ringId") == gid);
        JsonObject shown = task != null ? task : tasks.size() == 0 ? null : tasks.get(tasks.size() - 1).getAsJsonObject();
        Map<String, Integer> perDay = new LinkedHashMap<>();
        for (JsonElement e : answersWhere(a -> num(a, "ringId") == gid)) perDay.merge(str(e.getAsJsonObject(), "createTime").substring(0, 10), 1, Integer::sum);
        JsonArray times = new JsonArray();
        perDay.forEach((d, n) -> times.add(o("date", d, "clockTime", d, "count", n)));
        return o("wechatClassTask", shown == null ? new JsonObject() : taskView(shown, r), "classTaskTimeList", times,
                "classAnswerList", page(map(answersWhere(a -> num(a, "ringId") == gid && num(a, "wechatTaskId") != 0 && (task == null || num(a, "wechatTaskId") == num(task, "id")) && inDay.test(a)), a -> answerView(a, r)), r, 10),
                "classClockList", task != null ? new JsonArray() : page(map(answersWhere(a -> num(a, "ringId") == gid && num(a, "wechatTaskId") == 0 && inDay.test(a)), a -> answerView(a, r)), r, 10));
    }

    private Object answersOfTask(Req r) {
        JsonObject t = task(r.needInt("id")), rec = (JsonObject) classRecord(r, db.byId("rings", num(t, "ringId")), t, null);
        Integer only = r.i("answerId");
        if (only != null) {
            JsonObject a = must("answers", only, "作业");
            if (num(a, "wechatTaskId") != num(t, "id")) throw bad("作业不属于该任务");
            JsonArray one = new JsonArray();
            one.add(answerView(a, r));
            rec.add("classAnswerList", one);
        }
        return rec;
    }

    private Object markExcellent(Req r) {
        JsonObject a = answer(r, "answerId");
        if (!teacherOf(db.byId("rings", num(a, "ringId")), uid(r))) throw refuse(BackendServer.FORBIDDEN, "只有老师可以点评");
        a.addProperty("excellent", num(a, "excellent") == 1 ? 0 : 1);
        return answerView(a, r);
    }

    private Object likeAnswer(Req r, boolean like) {
        JsonObject a = answer(r, "wechatAnswerId");
        int uid = uid(r);
        if (like == contains(ids(a, "likeUserIds"), uid)) throw bad(like ? "已经点过赞了" : "还没有点赞");
        toggle(ids(a, "likeUserIds"), uid);
        if (like) notify(num(a, "studentId"), uid, 1, "赞了你的作业", 0);
        return o("wechatAnswerId", num(a, "id"), "dianzanNum", ids(a, "likeUserIds").size(), "isDianzan", like ? 1 : 0);
    }

    /** Form (/comment) or multipart (/classComment/comment) comment on an answer; the multipart form answers the comment list. */
    private Object commentAnswer(Req r) {
        JsonObject u = user(r);
        String id = r.any("wechat_answer_id", "wechatAnswerId", "answerId");
        JsonObject a = must("answers", id == null ? r.needInt("wechat_answer_id") : (int) Double.parseDouble(id), "作业");
        String text = r.s("commentText", r.s("content", "")).trim();
        String other = r.s("commentOtherFile", "");
        Req.Upload f = r.files.isEmpty() ? null : r.files.values().iterator().next().get(0);
        if (f != null) other = db.keepUpload(f);
        if (text.isEmpty() && other.isEmpty()) throw bad("评论内容不能为空");
        JsonObject c = db.add("answerComments", o("answerId", num(a, "id"), "userId", num(u, "id"), "isComment", r.i("is_comment", r.i("isComment", 1)),
                "commentIdentity", r.i("commentIdentity", num(u, "isTeacher") == 1 ? 1 : 2), "toStudentId", r.i("toStudentId", num(a, "studentId")),
                "toCommentIdentity", r.i("toCommentIdentity", 2), "commentText", text, "commentOther", other,
                "state", r.s("state", "0"), "voiceSize", f == null ? 0 : f.bytes().length, "createtime", now()));
        notify(num(a, "studentId"), num(u, "id"), 2, "评论了你的作业：" + text, 0);
        JsonArray list = answerView(a, r).getAsJsonArray("commentList");
        if (r.path.contains("classComment")) return list;
        for (JsonElement e : list) if (num(e.getAsJsonObject(), "id") == num(c, "id")) return e;
        return c;
    }

    private Object deleteAnswerComment(Req r) {
        JsonObject c = must("answerComments", r.needInt("commentId"), "评论");
        if (num(c, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "只能删除自己的评论");
        db.remove("answerComments", c);
        return o("commentId", num(c, "id"));
    }

    private Object myClassAnswers(Req r) {
        int ring = r.needInt("classId"), student = r.i("studentId", uid(r));
        String month = String.format("%s-%02d", r.need("year"), Integer.parseInt(r.need("month")));
        String type = r.s("type", "0");
        return page(map(answersWhere(a -> num(a, "ringId") == ring && num(a, "studentId") == student && str(a, "createTime").startsWith(month)
                && (type.equals("0") || type.equals("1") == (num(a, "wechatTaskId") != 0))), a -> answerView(a, r)), r, 10);
    }

    /** Days of the month on which the student clocked in (taskType 1: task answers, 2: clock-ins, else both). */
    private Object clockDays(Req r) {
        int ring = r.needInt("classId"), student = r.i("studentId", uid(r));
        String month = String.format("%04d-%02d", r.needInt("year"), r.needInt("month")), type = r.s("taskType", "0");
        TreeSet<Integer> days = new TreeSet<>();
        for (JsonElement e : where("answers", a -> num(a, "ringId") == ring && num(a, "studentId") == student && str(a, "createTime").startsWith(month)
                && (!type.equals("1") || num(a, "wechatTaskId") != 0) && (!type.equals("2") || num(a, "wechatTaskId") == 0))) {
            days.add(LocalDateTime.parse(str(e.getAsJsonObject(), "createTime").replace(' ', 'T')).getDayOfMonth());
        }
        return arr(days);
    }
}
