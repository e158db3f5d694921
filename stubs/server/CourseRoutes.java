// Stand-in for the app's backend (tests and the start command): learning — booked classes (course
// table, live room entry, playback, cancelling, reports), study progress, units, and the video
// courses and live lessons of bought meals (comments, watch records, live bookings).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers the learning endpoints. A booked class is an "appointments" row that the user either
 * booked or teaches; mine() gathers these and sorts them by date, then time, and their status
 * numbers choose the tabs, room entry, playback and reports. Units of a lesson course unlock in
 * order, each once the one before has a submitted test scoring 60 or more, and nextUnit and
 * intrude build on that list. Meal video courses need a paid order or a free flag before a watch
 * record is saved, and boutique and topic views blank the URLs of videos the user cannot watch. A
 * live lesson can be booked once per user, and only until it ends.
 */
final class CourseRoutes extends Routes {
    CourseRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        // booked classes
        on("/getMyCourse", this::myCourse);
        on("/myLiveCourse", this::myLiveCourse);
        on("/getCoursePlan", this::coursePlan);
        on("/myCourseTable", this::courseTable);
        on("/courseTable", this::monthTable);
        on("/historyCourse", r -> { int s = r.i("state", 0); return map(mine(r, a -> s == 0 ? status(a) != 2 : status(a) == s), this::appointmentView); });
        on("/userCancelAppointmentList", r -> where("cancelled", a -> num(a, "userId") == uid(r)));
        on("/cancelAppointment", this::cancel);
        on("/liveInfo", this::classroom);
        on("/lookVideo", this::playback);
        on("/getCourseDeatil", this::classDetail);
        on("/getSyllabus", r -> str(unitOf(myClass(r, "tableId")), "syllabus"));
        on("/courseBeforeVideo", r -> str(unitOf(myClass(r, "id")), "beforeVideoUrl"));
        on("/updateUnitOutline", r -> { JsonObject a = myClass(r, "id"); a.addProperty("previewDone", true); return appointmentView(a); });
        on("/getTeacherReview", this::review);
        on("/teacherEvaluate", r -> commentView(must("reviews", r.needInt("evaluateId"), "评价"), false));
        on("/getReport", this::report);
        on("/getUnitReport", this::unitReport);
        // progress, courses, units
        on("/getStudyProcess", this::progress);
        on("/getStudyProcessDetail", r -> map(mine(r, a -> !str(a, "kind").equals("tutorial")), a -> o("tableId", num(a, "id"), "unitId", num(a, "unitId"),
                "className", str(a, "className"), "previewStatus", flag(a, "previewDone") ? 1 : 0, "homeworkStatus", flag(a, "homeworkDone") ? 1 : 0,
                "exerciseStatus", flag(a, "spokenDone") ? 1 : 0, "commentStatus", db.find("reviews", "tableId", num(a, "id")) != null ? 1 : 0)));
        on("/myStudyData", this::studyData);
        on("/courseInfo", this::courseInfo);
        on("/getCourseList", r -> o("list", db.list("lessonCourses")));
        on("/getAllCourseTable", this::allCourseTable);
        on("/getAllUnit", r -> units(r, r.needInt("courseId")));
        on("/listBook", r -> units(r, r.needInt("courseId")));
        on("/listCourseUnit", this::courseUnits);
        on("/nextUnit", this::nextUnit);
        on("/intrude", this::intrude);
        on("/getGameList", r -> where("games", g -> !r.has("locationId") || str(g, "locationId").equals(r.s("locationId"))));
        on("/tencentCloudApi", this::translate);
        // video courses and live lessons of meals
        on("/myMealList", this::myMeals);
        on("/topicList", r -> videos(r, false));
        on("/boutiqueList", r -> boutiques(r, r.s("mealId", "")));
        on("/topicInfo", this::topicInfo);
        on("/getUnit", r -> where("units", u -> num(u, "mealId") == r.needInt("mealId")));
        on("/addComment", this::addComment);
        on("/commentLists", r -> comments(r, must("videos", r.needInt("videoId"), "课程").get("id").getAsInt(), 0));
        on("/commentListsDetail", this::commentDetail);
        on("/dodianzan", this::likeComment);
        on("/addVideoRecord", this::addVideoRecord);
        on("/myVideoRecordList", this::videoRecords);
        on("/delVideoRecord", this::deleteVideoRecords);
        on("/videoSecurity", r -> canWatch(r, must("videos", r.needInt("videoId"), "视频"), r.needInt("mealId")) ? 1 : 0);
        on("/myStudyReport", this::studyReport);
        on("/liveList", r -> map(where("lives", l -> r.i("mealId", 0) == 0 || num(l, "mealId") == r.i("mealId")), l -> listedLive(liveView(l, r))));
        on("/myLiveList", r -> map(where("lives", l -> booked(r, num(l, "id")) && (r.i("mealId", 0) == 0 || num(l, "mealId") == r.i("mealId"))), l -> listedLive(liveView(l, r))));
        on("/appointLiveList", r -> map(where("liveBookings", b -> num(b, "userId") == uid(r)), b -> appointLive(liveView(db.byId("lives", num(b, "liveId")), r))));
        on("/appointmentLive", this::bookLive);
        on("/liveAppoint", this::bookLive);
        on("/historyLiveDetail", this::playbacks);
        on("/api/liveInfo", this::liveRoom);
        on("/vcapi/liveInfo", this::liveRoom);
    }

    private JsonArray mine(Req r, java.util.function.Predicate<JsonObject> p) {
        int uid = uid(r);
        JsonArray a = where("appointments", x -> (num(x, "userId") == uid || teacherUserId(x) == uid) && p.test(x));
        a.asList().sort((x, y) -> (str(x.getAsJsonObject(), "date") + str(x.getAsJsonObject(), "time")).compareTo(str(y.getAsJsonObject(), "date") + str(y.getAsJsonObject(), "time")));
        return a;
    }

    /** One of the user's booked classes (or a class the user teaches), by the given field. */
    private JsonObject myClass(Req r, String field) {
        JsonObject a = must("appointments", r.needInt(field), "课程");
        if (num(a, "userId") != uid(r) && teacherUserId(a) != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是你的课程");
        return a;
    }

    private JsonObject unitOf(JsonObject a) {
        JsonObject u = db.byId("units", num(a, "unitId"));
        if (u == null) throw missing("单元");
        return u;
    }

    /** 1 教程 (tutorials), 2 未上课 (upcoming classes), 3 已上课 (past classes). */
    private Object myCourse(Req r) {
        int type = r.needInt("type");
        return map(mine(r, a -> type == 1 ? str(a, "kind").equals("tutorial")
                : !str(a, "kind").equals("tutorial") && (type == 2) == (status(a) == 1 || status(a) == 2 || status(a) == 10)), this::appointmentView);
    }

    /** Appointment tabs: 1 未上课, 3 已上课, 4 旷课, 2 已取消. */
    private Object myLiveCourse(Req r) {
        int type = r.needInt("type");
        if (type == 2) return where("cancelled", a -> num(a, "userId") == uid(r));
        return map(mine(r, a -> type == 1 ? status(a) == 2 || status(a) == 10 : type == 3 ? status(a) == 3 : status(a) == 4 || status(a) == 6), this::appointmentView);
    }

    private Object coursePlan(Req r) {
        JsonArray out = new JsonArray();
        for (int d = 0; d < 7; d++) {
            String date = LocalDate.now().plusDays(d).toString();
            out.add(o("date", date, "week", LocalDate.now().plusDays(d).getDayOfWeek().getValue(),
                    "schedules", map(mine(r, a -> str(a, "date").equals(date)), a -> { JsonObject v = appointmentView(a); v.addProperty("time", str(a, "time")); return v; })));
        }
        return out;
    }

    private Object courseTable(Req r) {
        LocalDate from = LocalDate.parse(r.s("startTime", today()).substring(0, 10));
        String a0 = from.toString(), a1 = from.plusDays(7).toString();
        return map(mine(r, a -> str(a, "date").compareTo(a0) >= 0 && str(a, "date").compareTo(a1) < 0), this::appointmentView);
    }

    /** The month's days that have classes ("yearMonth" = yyyy-MM), each with its classes. */
    private Object monthTable(Req r) {
        String month = r.need("yearMonth");
        if (!month.matches("\\d{4}-\\d{2}")) throw bad("yearMonth 应为 yyyy-MM");
        java.util.TreeMap<Integer, JsonArray> days = new java.util.TreeMap<>();
        for (JsonElement e : mine(r, a -> str(a, "date").startsWith(month))) {
            JsonObject a = e.getAsJsonObject(), v = appointmentView(a);
            int st = status(a);
            days.computeIfAbsent(Integer.parseInt(str(a, "date").substring(8)), k -> new JsonArray()).add(o("id", num(a, "id"), "time", str(a, "time"),
                    "name", str(a, "className"), "teacherName", str(v, "teacherName"), "isConfirmed", st == 2 || st == 10 || st == 3, "state", st));
        }
        JsonArray out = new JsonArray();
        days.forEach((d, items) -> {
            int finish = 0;
            for (JsonElement i : items) finish += num(i.getAsJsonObject(), "state") == 3 ? 1 : 0;
            out.add(o("day", d, "total", items.size(), "finish", finish, "items", items));
        });
        return out;
    }

    /** Cancelling a booked class removes it from the course table; within 24 hours it costs the lesson (type 6). */
    private Object cancel(Req r) {
        JsonObject a = myClass(r, "tableId");
        if (status(a) != 2) throw bad("该课程当前不能取消");
        LocalDateTime start = LocalDateTime.parse(str(a, "date") + "T" + str(a, "time").split("-")[0].trim());
        boolean late = LocalDateTime.now().plusHours(24).isAfter(start);
        db.remove("appointments", a);
        JsonObject c = appointmentView(a);
        c.addProperty("status", 5);
        c.addProperty("state", 5);
        c.addProperty("type", late ? 6 : 5);
        c.addProperty("cancelType", r.i("type", 1));
        c.addProperty("cancelTime", now());
        db.list("cancelled").add(c);
        return o("tableId", num(a, "id"), "deducted", late);
    }

    /** A room's entry; code and status both 1 when it can be entered (the callers read one or the other). */
    private JsonObject room(Req r, JsonObject a, int code, String msg) {
        JsonObject u = user(r);
        return o("code", code, "status", code, "message", msg, "appId", "stub-live", "roomId", str(a, "roomId"), "token", "room-" + num(a, "id") + "-" + num(u, "id"),
                "userId", String.valueOf(num(u, "id")), "nickname", str(u, "nickname"), "role", 2, "liveType", str(a, "kind").equals("tutorial") ? 2 : 1);
    }

    private Object classroom(Req r) {
        JsonObject a = myClass(r, "tableId");
        int s = status(a);
        if (s == 10) return room(r, a, 1, "ok");
        return room(r, a, 0, s == 2 ? "还未到上课时间" : s == 3 ? "课程已结束" : "该课程不能进入");
    }

    private Object playback(Req r) {
        JsonObject a = myClass(r, "tableId");
        if (status(a) != 3) throw bad("课程结束后才有回放");
        JsonObject v = room(r, a, 1, "ok");
        v.addProperty("videoUrl", str(a, "playbackUrl"));
        return v;
    }

    /** A booked class with its parts (preview, practice, spoken) and, once reviewed, the teacher's marks. */
    private Object classDetail(Req r) {
        JsonObject c = db.find("cancelled", "id", r.needInt("recordId"));
        JsonObject a = c != null && num(c, "userId") == uid(r) ? c : myClass(r, "recordId"), v = appointmentView(a), rv = db.find("reviews", "tableId", num(a, "id"));
        int st = status(a);
        v.addProperty("name", str(a, "className"));
        v.addProperty("avatar", str(v, "teacherHead"));
        v.addProperty("clock", str(a, a.has("timeRange") ? "timeRange" : "time"));
        v.addProperty("syllabus", str(unitOf(a), "syllabus"));
        v.addProperty("appointmentFlag", st == 2 || st == 10 || st == 3 ? 1 : 0);
        v.addProperty("cancelNum", Math.max(0, 5 - where("cancelled", x -> num(x, "userId") == uid(r) && num(x, "type") == 6).size()));
        v.addProperty("appointmentEnabled", st == 1 ? 1 : 0);
        v.addProperty("reserved", st == 2 || st == 10 ? 1 : 0);
        v.addProperty("finished", st == 3 ? 1 : 0);
        v.addProperty("free", str(a, "kind").equals("tutorial") ? 1 : 0);
        v.addProperty("locked", 0);
        v.addProperty("viewerCount", where("appointments", x -> num(x, "unitId") == num(a, "unitId") && status(x) == 3).size());
        v.addProperty("practiceFinish", flag(a, "homeworkDone") ? 1 : 0);
        v.addProperty("spokenFinish", flag(a, "spokenDone") ? 1 : 0);
        v.add("courseUnitList", arr(java.util.List.of(o("type", 1, "name", "课前预习"), o("type", 2, "name", "课后练习"), o("type", 3, "name", "口语跟读"))));
        v.add("performance", rv == null ? null : o("interaction", num(rv, "interaction"), "enthusiasm", num(rv, "enthusiasm"),
                "pleasure", num(rv, "appreciation"), "attention", num(rv, "attention"), "expression", num(rv, "expression")));
        return v;
    }

    private Object review(Req r) {
        JsonObject a = myClass(r, "id");
        if (r.has("unitId") && num(a, "unitId") != r.i("unitId")) throw bad("课程不属于该单元");
        JsonObject v = db.find("reviews", "tableId", num(a, "id"));
        if (v == null) throw missing("老师评价");
        return commentView(v, true);
    }

    /** A review with the marks of the answers ("result") and the teacher's words and pictures ("comment"; pictures comma-joined when asked). */
    private JsonObject commentView(JsonObject rv, boolean joined) {
        JsonObject v = copy(rv);
        v.add("result", o("score", num(rv, "score"), "rightCount", num(rv, "rightCount"), "wrongCount", num(rv, "wrongCount"), "totalCount", num(rv, "totalCount")));
        JsonArray pics = ids(v, "images");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement e : pics) names.add(e.getAsString());
        v.add("comment", o("content", str(rv, "content"), "images", joined ? (Object) String.join(",", names) : pics));
        return v;
    }

    private Object report(Req r) {
        JsonObject a = myClass(r, "tableId");
        if (status(a) != 3) throw bad("课程结束后才有报告");
        JsonObject v = appointmentView(a), rv = db.find("reviews", "tableId", num(a, "id"));
        v.add("review", rv);
        v.addProperty("score", num(rv, "score"));
        v.addProperty("evaluation", str(rv, "content"));
        return v;
    }

    private Object unitReport(Req r) {
        JsonObject u = user(r), unit = must("units", r.needInt("unitId"), "单元");
        JsonArray done = mine(r, a -> num(a, "unitId") == num(unit, "id") && status(a) == 3);
        int[] stars = new int[6];
        String evaluation = "";
        for (JsonElement e : done) {
            JsonObject rv = db.find("reviews", "tableId", num(e.getAsJsonObject(), "id"));
            if (rv == null) continue;
            String[] keys = {"interaction", "expression", "enthusiasm", "attention", "appreciation"};
            for (int i = 0; i < keys.length; i++) stars[i] = Math.max(stars[i], num(rv, keys[i]));
            evaluation = str(rv, "content");
        }
        Set<String> days = new HashSet<>();
        for (JsonElement e : done) days.add(str(e.getAsJsonObject(), "date"));
        return o("unitId", num(unit, "id"), "unitChildId", r.i("unitChildId", 0), "unitName", str(unit, "name"), "nickname", str(u, "nickname"),
                "avatar", str(u, "imageUrl"), "days", days.size(), "count1", done.size(), "count2", records(r, "test", num(unit, "id")).size(),
                "count3", records(r, "practice", num(unit, "id")).size(), "count4", records(r, "formative", num(unit, "id")).size(),
                "interaction", stars[0], "expression", stars[1], "enthusiasm", stars[2], "attention", stars[3], "appreciation", stars[4], "evaluation", evaluation);
    }

    private JsonArray records(Req r, String kind, int unitId) {
        int uid = uid(r);
        return where("testRecords", t -> num(t, "userId") == uid && str(t, "kind").equals(kind) && (unitId == 0 || num(t, "unitId") == unitId));
    }

    // ---- progress, courses, units ----

    private JsonObject currentCourse(JsonObject u) { return db.byId("lessonCourses", num(u, "courseId")); }

    private Object progress(Req r) {
        JsonObject u = user(r), course = currentCourse(u);
        JsonArray classes = mine(r, a -> !str(a, "kind").equals("tutorial") && status(a) == 3);
        int before = 0, spoken = 0, homework = 0;
        for (JsonElement e : classes) {
            JsonObject a = e.getAsJsonObject();
            before += flag(a, "previewDone") ? 1 : 0;
            spoken += flag(a, "spokenDone") ? 1 : 0;
            homework += flag(a, "homeworkDone") ? 1 : 0;
        }
        JsonArray units = course == null ? new JsonArray() : units(r, num(course, "id"));
        int passed = 0;
        for (JsonElement e : units) passed += flag(e.getAsJsonObject(), "passed") ? 1 : 0;
        JsonArray orders = course == null ? new JsonArray() : where("orders", o -> num(o, "userId") == num(u, "id") && num(o, "mealId") == num(course, "mealId") && num(o, "state") == 1);
        JsonObject order = orders.size() == 0 ? null : orders.get(0).getAsJsonObject();
        JsonObject period = course == null ? null : o("courseId", num(course, "id"), "courseName", str(course, "name"), "orderId", num(order, "id"));
        return o("period", period, "total", classes.size(), "beforeClassDone", before, "spokenDone", spoken, "homeworkDone", homework,
                "pathDone", passed, "pathTotal", units.size());
    }

    private Object studyData(Req r) {
        JsonObject u = user(r);
        int uid = num(u, "id");
        Set<String> days = new HashSet<>();
        JsonArray attended = mine(r, a -> status(a) == 3);
        for (JsonElement e : attended) days.add(str(e.getAsJsonObject(), "date"));
        int words = 0, listen = 0, speak = 0;
        JsonArray recs = where("testRecords", t -> num(t, "userId") == uid);
        for (JsonElement e : recs) {
            days.add(str(e.getAsJsonObject(), "createTime").substring(0, 10));
            for (JsonElement a : ids(e.getAsJsonObject(), "answers")) {
                JsonObject q = db.byId("questions", num(a.getAsJsonObject(), "id"));
                if (num(q, "type") == 1) speak++;
                else if (num(q, "ctype") == 2) listen++;
                else if (flag(a.getAsJsonObject(), "right")) words++;
            }
        }
        int homework = 0, reviewed = 0;
        int[] stars = new int[5];
        String[] keys = {"interaction", "enthusiasm", "appreciation", "attention", "expression"};
        for (JsonElement e : attended) {
            homework += flag(e.getAsJsonObject(), "homeworkDone") ? 1 : 0;
            JsonObject rv = db.find("reviews", "tableId", num(e.getAsJsonObject(), "id"));
            if (rv == null) continue;
            reviewed++;
            for (int i = 0; i < keys.length; i++) stars[i] += num(rv, keys[i]);
        }
        int tests = records(r, "test", 0).size() + records(r, "formative", 0).size(), practice = records(r, "practice", 0).size();
        int n = Math.max(1, reviewed), all = mine(r, a -> status(a) != 2 && status(a) != 10).size();
        return o("studyDays", days.size(), "studyCount", attended.size(), "totalCount", num(u, "lessonTotal"), "testCount", tests, "practiceCount", practice,
                "wordCount", words, "listenCount", listen, "speakCount", speak,
                "headUrl", str(u, "imageUrl"), "name", str(u, "nickname"), "day", days.size(), "study", attended.size(), "studyTotal", num(u, "lessonTotal"),
                "participation", all == 0 ? 0 : attended.size() * 100 / all, "homework", homework, "practice", practice, "review", reviewed, "test", tests,
                "interaction", stars[0] / n, "enthusiasm", stars[1] / n, "pleasure", stars[2] / n, "attention", stars[3] / n, "expression", stars[4] / n);
    }

    private Object courseInfo(Req r) {
        JsonObject c = must("lessonCourses", r.needInt("id"), "课程"), v = copy(c);
        v.add("units", units(r, num(c, "id")));
        v.add("courseTables", map(mine(r, a -> num(a, "courseId") == num(c, "id")), this::appointmentView));
        return v;
    }

    private Object allCourseTable(Req r) {
        int course = r.needInt("courseId"), unit = r.i("unitId", 0), state = r.i("state", 0);
        return map(mine(r, a -> num(a, "courseId") == course && (unit == 0 || num(a, "unitId") == unit) && (state == 0 || status(a) == state)), this::appointmentView);
    }

    /** A unit's classes by the course list's state: 1 booked (or running), 2 attended, 3 cancelled, 4 not booked. */
    private Object courseUnits(Req r) {
        int course = r.needInt("courseId"), unit = r.needInt("unitId"), state = r.needInt("state");
        if (state == 3) return where("cancelled", c -> num(c, "userId") == uid(r) && num(c, "courseId") == course && num(c, "unitId") == unit);
        return map(mine(r, a -> num(a, "courseId") == course && num(a, "unitId") == unit
                && (state == 1 ? status(a) == 2 || status(a) == 10 : status(a) == (state == 2 ? 3 : state == 4 ? 1 : -1))), this::appointmentView);
    }

    /** Units of a lesson course; a unit is passed once a test of it scored 60 or more, and unlocked when the one before is passed. */
    private JsonArray units(Req r, int courseId) {
        int uid = uid(r);
        boolean open = true;
        JsonArray out = new JsonArray();
        for (JsonElement e : where("units", u -> num(u, "courseId") == courseId)) {
            JsonObject u = copy(e.getAsJsonObject());
            int id = num(u, "id");
            boolean passed = where("testRecords", t -> num(t, "userId") == uid && num(t, "unitId") == id && flag(t, "submitted") && num(t, "score") >= 60).size() > 0;
            u.addProperty("unitId", id);
            u.addProperty("passed", passed);
            u.addProperty("isLock", !open);
            u.addProperty("state", passed ? 2 : open ? 1 : 0);
            open = passed;
            out.add(u);
        }
        return out;
    }

    private Object nextUnit(Req r) {
        JsonArray units = units(r, r.needInt("courseId"));
        int current = r.needInt("id");
        for (int i = 0; i < units.size(); i++) {
            if (num(units.get(i).getAsJsonObject(), "id") != current) continue;
            if (i + 1 >= units.size()) throw bad("已经是最后一个单元");
            JsonObject next = units.get(i + 1).getAsJsonObject();
            if (!flag(units.get(i).getAsJsonObject(), "passed")) throw bad("请先通过本单元测试");
            JsonObject page = db.find("testPages", "unitId", num(next, "id"));
            JsonObject v = copy(next);
            v.add("testPage", page);
            return v;
        }
        throw missing("单元");
    }

    private Object intrude(Req r) {
        JsonObject u = user(r), course = must("lessonCourses", r.needInt("courseId"), "课程");
        JsonObject order = must("orders", r.needInt("orderId"), "订单");
        if (num(order, "userId") != num(u, "id") || num(order, "state") != 1) throw refuse(BackendServer.FORBIDDEN, "请先购买课程");
        JsonArray units = units(r, num(course, "id"));
        int current = -1;
        for (int i = 0; i < units.size(); i++) if (current < 0 && !flag(units.get(i).getAsJsonObject(), "passed")) current = i;
        if (current < 0) current = units.size() - 1;
        JsonArray list = new JsonArray();
        for (int i = 0; i < units.size(); i++) {
            JsonObject v = units.get(i).getAsJsonObject();
            v.addProperty("title", str(v, "name"));
            v.addProperty("isCurrent", i == current);
            list.add(v);
        }
        return o("avatarUrl", str(u, "imageUrl"), "questions", list, "current", current, "newest", r.i("newest", 0));
    }

    private Object translate(Req r) {
        String text = r.need("sourceText"), target = r.need("target");
        JsonObject dict = db.obj("dictionary").getAsJsonObject(target);
        if (dict != null && dict.has(text)) return dict.get(text).getAsString();
        StringBuilder sb = new StringBuilder();
        for (String w : text.split("\\s+")) sb.append(dict != null && dict.has(w) ? dict.get(w).getAsString() : w).append(' ');
        return "[" + target + "] " + sb.toString().trim();
    }

    // ---- video courses of meals ----

    private Object myMeals(Req r) {
        int uid = uid(r);
        return map(where("orders", o -> num(o, "userId") == uid && num(o, "state") == 1), o -> {
            JsonObject m = db.byId("meals", num(o, "mealId")), v = mealView(m, r);
            int mealId = num(m, "id");
            JsonArray vids = where("videos", x -> num(x, "mealId") == mealId);
            Set<Integer> seen = new HashSet<>();
            for (JsonElement e : where("videoRecords", x -> num(x, "userId") == uid && num(x, "mealId") == mealId)) seen.add(num(e.getAsJsonObject(), "videoId"));
            LocalDate expire = LocalDate.parse(str(o, "createTime").substring(0, 10)).plusDays(Math.max(1, num(m, "validDays")));
            v.addProperty("title", str(m, "name"));
            v.addProperty("orderId", num(o, "id"));
            v.addProperty("learn", seen.size());
            v.addProperty("progress", vids.size() == 0 ? 0 : seen.size() * 100 / vids.size());
            v.addProperty("expireDate", expire.toString());
            v.addProperty("status", expire.isBefore(LocalDate.now()) ? 2 : 1);
            v.addProperty("endDate", expire.toString());
            JsonArray units = where("units", u -> num(u, "mealId") == mealId);
            v.addProperty("boutiqueCount", boutiques(r, String.valueOf(mealId)).size());
            v.addProperty("boutiqueLessonCount", where("videos", x -> num(x, "mealId") == mealId && flag(x, "boutique")).size());
            v.addProperty("topicCount", where("units", u -> num(u, "mealId") == mealId && where("videos", x -> num(x, "unitId") == num(u, "id")).size() > 0).size());
            v.addProperty("testCount", where("testRecords", x -> num(x, "userId") == uid && num(x, "mealId") == mealId).size());
            v.addProperty("testLessonCount", units.size());
            return v;
        });
    }

    private boolean canWatch(Req r, JsonObject video, int mealId) {
        if (num(video, "mealId") != mealId) throw bad("视频不属于该套餐");
        return flag(video, "free") || (r.user != null && paid(num(r.user, "id"), mealId));
    }

    private JsonObject videoView(JsonObject x, Req r) {
        JsonObject v = copy(x);
        int id = num(x, "id");
        v.addProperty("courseId", id);
        v.addProperty("courseVideoId", id);
        v.addProperty("videoId", id);
        v.addProperty("title", str(x, "name"));
        v.addProperty("canWatch", canWatch(r, x, num(x, "mealId")));
        v.addProperty("commentNum", where("videoComments", c -> num(c, "videoId") == id).size());
        v.addProperty("likeNum", ids(x, "likeUserIds").size());
        return v;
    }

    private Object videos(Req r, boolean boutique) {
        String meal = r.s("mealId", "");
        return map(where("videos", x -> (meal.isEmpty() || meal.equals("0") || str(x, "mealId").equals(meal)) && (!boutique || flag(x, "boutique"))), x -> videoView(x, r));
    }

    /** The meal's boutique videos grouped by unit: [{id, name, items: [video (type 2), the unit's test pages (type 3, lessonId = their course video)]}]. */
    private JsonArray boutiques(Req r, String mealId) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : where("units", u -> mealId.equals(str(u, "mealId")))) {
            JsonObject u = e.getAsJsonObject();
            JsonArray items = map(where("videos", x -> num(x, "unitId") == num(u, "id") && flag(x, "boutique")), x -> {
                JsonObject v = videoView(x, r);
                v.addProperty("type", 2);
                v.addProperty("lessonId", num(x, "id"));
                if (!flag(v, "canWatch")) v.addProperty("videoUrl", "");
                return v;
            });
            for (JsonElement t : where("testPages", x -> num(x, "unitId") == num(u, "id") && num(x, "courseVideoId") > 0))
                items.add(o("name", str(t.getAsJsonObject(), "name"), "type", 3, "lessonId", num(t.getAsJsonObject(), "courseVideoId")));
            if (items.size() > 0) groups.add(o("id", num(u, "id"), "name", str(u, "name"), "items", items));
        }
        return groups;
    }

    private Object topicInfo(Req r) {
        JsonObject x = must("videos", r.needInt("courseId"), "课程"), v = videoView(x, r);
        if (!flag(v, "canWatch")) v.addProperty("videoUrl", "");
        v.add("comments", comments(r, num(x, "id"), 0));
        v.add("items", map(where("videos", y -> num(y, "mealId") == num(x, "mealId")), y -> videoView(y, r)));
        return v;
    }

    private JsonArray comments(Req r, int videoId, int parent) {
        return map(where("videoComments", c -> num(c, "videoId") == videoId && num(c, "parentId") == parent), c -> {
            JsonObject v = copy(c), a = author(num(c, "userId"));
            v.addProperty("name", str(a, "nickname"));
            v.addProperty("avatar", str(a, "imageUrl"));
            v.addProperty("likeNum", ids(c, "likeUserIds").size());
            v.addProperty("isLike", r.user != null && contains(ids(c, "likeUserIds"), num(r.user, "id")));
            v.addProperty("replyUserName", str(db.byId("users", num(c, "replyUserId")), "nickname"));
            v.addProperty("commentNum", where("videoComments", y -> num(y, "parentId") == num(c, "id")).size());
            v.remove("likeUserIds");
            return v;
        });
    }

    private Object addComment(Req r) {
        int uid = uid(r);
        JsonObject x = must("videos", r.needInt("videoId"), "课程");
        int parent = r.i("parentId", 0);
        JsonObject p = parent == 0 ? null : must("videoComments", parent, "评论");
        if (p != null && num(p, "videoId") != num(x, "id")) throw bad("回复的评论不属于该课程");
        JsonObject c = db.add("videoComments", o("videoId", num(x, "id"), "userId", uid, "content", r.need("content"), "parentId", parent,
                "replyUserId", p == null ? 0 : num(p, "userId"), "time", now(), "likeUserIds", new JsonArray()));
        for (JsonElement e : comments(r, num(x, "id"), parent)) if (num(e.getAsJsonObject(), "id") == num(c, "id")) return e;
        return c;
    }

    private Object commentDetail(Req r) {
        JsonObject c = must("videoComments", r.needInt("id"), "评论");
        JsonArray out = new JsonArray();
        for (JsonElement e : comments(r, num(c, "videoId"), num(c, "parentId"))) if (num(e.getAsJsonObject(), "id") == num(c, "id")) out.add(e);
        out.addAll(comments(r, num(c, "videoId"), num(c, "id")));
        return out;
    }

    private Object likeComment(Req r) {
        JsonObject c = must("videoComments", r.needInt("commentId"), "评论");
        boolean liked = toggle(ids(c, "likeUserIds"), uid(r));
        return o("isLike", liked, "likeNum", ids(c, "likeUserIds").size());
    }

    private Object addVideoRecord(Req r) {
        int uid = uid(r);
        JsonObject x = must("videos", r.needInt("courseVideoId"), "视频");
        if (!canWatch(r, x, r.needInt("mealId"))) throw refuse(BackendServer.FORBIDDEN, "购买后才能观看");
        int end = r.i("endPoint", 0), total = r.i("totalTime", num(x, "duration"));
        if (end < 0 || end > total) throw bad("播放位置超出视频长度");
        return db.add("videoRecords", o("userId", uid, "mealId", num(x, "mealId"), "videoId", num(x, "id"), "videoTitle", str(x, "name"),
                "title", str(x, "name"), "coverUrl", str(x, "coverUrl"), "videoUrl", str(x, "videoUrl"), "duration", r.i("duration", 0),
                "playPosition", end, "totalTime", total, "state", r.i("state", 0), "watchTime", r.s("startTime", now()), "createTime", r.s("endTime", now())));
    }

    private Object videoRecords(Req r) {
        int uid = uid(r);
        Integer type = r.i("type");
        return where("videoRecords", x -> num(x, "userId") == uid && (type == null || type == 0 || num(x, "state") == type));
    }

    private Object deleteVideoRecords(Req r) {
        int uid = uid(r), n = 0;
        for (String id : r.need("ids").split(",")) {
            JsonObject x = db.byId("videoRecords", id.trim());
            if (x != null && num(x, "userId") == uid) { db.remove("videoRecords", x); n++; }
        }
        if (n == 0) throw missing("观看记录");
        return o("deleted", n);
    }

    private Object studyReport(Req r) {
        int only = r.i("unitId", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : db.list("units")) {
            JsonObject u = e.getAsJsonObject();
            if (only != 0 && num(u, "id") != only) continue;
            JsonArray recs = where("testRecords", t -> num(t, "userId") == uid(r) && num(t, "unitId") == num(u, "id") && flag(t, "submitted"));
            if (recs.size() == 0 && only == 0) continue;
            int best = 0, right = 0, answered = 0;
            for (JsonElement t : recs) {
                best = Math.max(best, num(t.getAsJsonObject(), "score"));
                for (JsonElement a : ids(t.getAsJsonObject(), "answers")) { answered++; right += flag(a.getAsJsonObject(), "right") ? 1 : 0; }
            }
            int rate = answered == 0 ? 0 : right * 100 / answered;
            out.add(o("unitId", num(u, "id"), "unitName", str(u, "name"), "testCount", recs.size(), "bestScore", best,
                    "correctRate", rate, "title", str(u, "name"), "text", "测试" + recs.size() + "次，最高" + best + "分",
                    "className", str(db.byId("meals", num(u, "mealId")), "name"), "progress1", String.valueOf(rate / 100f), "progress2", String.valueOf(best / 100f)));
        }
        return out;
    }

    // ---- live lessons ----

    private boolean booked(Req r, int liveId) {
        return where("liveBookings", b -> num(b, "liveId") == liveId && num(b, "userId") == uid(r)).size() > 0;
    }

    private Object bookLive(Req r) {
        int uid = uid(r);
        JsonObject l = must("lives", r.needInt("liveId"), "直播");
        if (r.has("mealId") && r.i("mealId") != 0 && r.i("mealId") != num(l, "mealId")) throw bad("直播不属于该套餐");
        if (num(l, "state") == 3) throw bad("直播已结束");
        if (booked(r, num(l, "id"))) throw bad("已经预约过该直播");
        db.add("liveBookings", o("userId", uid, "liveId", num(l, "id"), "mealId", num(l, "mealId"), "name", r.s("name", str(l, "name")),
                "beginTime", r.s("beginTime", str(l, "beginTime")), "createTime", now()));
        return liveView(l, r);
    }

    private Object playbacks(Req r) {
        JsonObject l = must("lives", r.needInt("liveId"), "直播");
        if (num(l, "state") != 3) throw bad("直播结束后才有回放");
        return l.has("playbacks") ? l.getAsJsonArray("playbacks") : new JsonArray();
    }

    private Object liveRoom(Req r) {
        JsonObject u = user(r), l = must("lives", r.needInt("liveId"), "直播"), v = liveView(l, r);
        boolean allowed = paid(num(u, "id"), num(l, "mealId")) || booked(r, num(l, "id")) || teacherUserId(l) == num(u, "id");
        v.addProperty("canEnter", allowed && num(l, "state") == 2);
        v.addProperty("token", allowed ? "live-" + num(l, "id") + "-" + num(u, "id") : "");
        v.addProperty("nickname", str(u, "nickname"));
        return v;
    }

    /** A live as the meal's live list shows it: status 1 bookable, 2 booked, 3 live now, 5 ended. */
    private static JsonObject listedLive(JsonObject v) {
        int state = num(v, "state");
        v.addProperty("status", state == 2 ? 3 : state == 3 ? 5 : v.get("appointment").getAsBoolean() ? 2 : 1);
        return v;
    }

    /** A booked live as the live-lesson record lists it: status 2 booked, 3 live now, 5 ended (playback); time in epoch ms. */
    private static JsonObject appointLive(JsonObject v) {
        int state = num(v, "state");
        v.addProperty("title", str(v, "name"));
        v.addProperty("cover", str(v, "bannerPic"));
        v.addProperty("status", state == 2 ? 3 : state == 3 ? 5 : 2);
        v.addProperty("time", java.time.LocalDateTime.parse(str(v, "beginTime").replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        v.addProperty("teacherAvatar", str(v, "avatar"));
        v.addProperty("bookedCount", Integer.parseInt(str(v, "appointmentNum")));
        v.addProperty("courseId", num(v, "mealId"));
        return v;
    }
}
