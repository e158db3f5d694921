// Stand-in for the app's backend (tests and the start command): tests and exercises — starting a
// paper, answering (scored against the seeded correct answers), submitting, history, wrong-answer
// book, favourites, formative tests, speech recognition, and the kana ("fifty sounds") drills.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class TestRoutes extends Routes {
    TestRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        // papers of meal videos
        // the other version's practice (question fields test_*, one score per answer: 1 right, 0 wrong)
        on("/tdvcapi/test/startTest", r -> { JsonObject t = start(r, "practice", page(db.find("testPages", "courseVideoId", r.needInt("courseVideoId"))));
            return o("testId", num(t, "id"), "testContent", practiceQuestions(t, r)); });
        on("/tdvcapi/test/submitQuestion", r -> flag((JsonObject) answer(r, record(r, r.needInt("testRecordId")), r.needInt("id"), r.s("userAnswer", ""), r.i("score")), "isRight") ? 1.0 : 0.0);
        on("/tdvcapi/testRecord/testReform", r -> flag((JsonObject) reform(r), "isRight") ? 1.0 : 0.0);
        server.onBytes("/audio/", this::audio);
        on("/tdvcapi/testRecord/testDetails", r -> { JsonObject t = record(r, r.needInt("id")), v = detail(r, t); v.add("testContent", practiceQuestions(t, r)); return v; });
        on("/test/startTest", r -> paperView(start(r, "test", page(db.find("testPages", "courseVideoId", r.needInt("courseVideoId")))), r));
        on("/test/submitQuestion", r -> answer(r, record(r, r.needInt("testRecordId")), r.needInt("id"), r.s("userAnswer", ""), r.i("score")));
        on("/testRecord/testReform", this::reform);
        on("/test/submitTest", r -> results(submit(r, record(r, r.needInt("testRecordId")))));
        on("/testRecord/testDetails", r -> detail(r, record(r, r.needInt("id"))));
        on("/test/addCollect", this::collect);
        on("/test/paperList", this::paperList);
        on("/test/getClassTestHistory", r -> detail(r, latest(r, t -> num(t, "courseVideoId") == r.needInt("courseVideoId"))));
        on("/testRecord/testCollect", r -> book(r, "questionCollects"));
        on("/testRecord/testError", r -> book(r, "errorBook"));
        on("/testRecord/deleteAllCollect", r -> clear(r, "questionCollects"));
        on("/testRecord/deleteAllError", r -> clear(r, "errorBook"));
        on("/testRecord/type", r -> db.list("testTypes"));
        on("/testRecord/unit", r -> map(where("units", u -> r.i("mealId", 0) == 0 || num(u, "mealId") == r.i("mealId")), u -> o("id", num(u, "id"), "name", str(u, "name"))));
        on("/testRecord/testHistory", this::history);
        // unit tests and practice of booked classes
        on("/practice", this::practice);
        on("/submitOneQuestion", r -> answer(r, record(r, r.needInt("testRecordId")), r.needInt("questionId"), r.s("userAnswer", ""), r.i("score")));
        on("/submitTest", this::submitTestAnswer);
        on("/submitTestPage", this::submitPage);
        on("/getTestResult", r -> num(submitted(record(r, r.needInt("testRecordId"))), "score"));
        on("/getTestRecordList", r -> map(mine(r, t -> flag(t, "submitted") && (r.i("unitId", 0) == 0 || num(t, "unitId") == r.i("unitId"))), this::summary));
        on("/getTestRecordDetails", r -> detail(r, record(r, r.needInt("testRecordId"))));
        on("/getClassTestHistory", r -> detail(r, latest(r, t -> num(t, "unitId") == r.needInt("unitId") && str(t, "kind").equals(r.i("rtype", 1) == 1 ? "test" : "practice"))));
        on("/submitSpokenTest", this::spoken);
        // formative (self) tests
        on("/myFormativeTest", this::formativePapers);
        on("/myFormativeTestRecordList", this::formativeRecords);
        on("/startFormativeTest", r -> paperView(start(r, "formative", must("testPages", r.needInt("testPageId"), "试卷")), r));
        on("/submitFormativeTest", r -> summary(submit(r, record(r, r.needInt("testRecordId")))));
        on("/myFormativeTestRecord", r -> detail(r, record(r, r.needInt("testRecordId"))));
        on("/app/speechRecognition", this::speech);
        // level test sign-up
        on("/gradeTestInfo", this::gradeTestInfo);
        on("/submitGradeTest", this::submitGradeTest);
        // level test assessment: state, booking the assessing teacher, its class and the report
        on("/levelTest/state", this::levelState);
        on("/levelTest/appointment", r -> { user(r).addProperty("levelTestBooked", true); return levelState(r); });
        on("/levelTest/liveClass", r -> o("roomId", "level" + uid(r), "userName", str(user(r), "username"), "password", "", "role", 2));
        on("/levelTest/result", r -> levelResult(r, record(r, r.needInt("testRecordId"))));
        // kana drills
        on("/fiftys/typeInfo", r -> db.list("fiftyTypes"));
        on("/fiftys/childTypeInfo", r -> db.list("fiftyChildTypes"));
        on("/fiftys/rowInfo", r -> map(rows(r.needInt("typeId")), this::rowView));
        on("/fiftys/rowInfoForTest", this::rowsForTest);
        on("/fiftys/getTestList", this::kanaTest);
        on("/fiftys/getWriteTest", this::writeTest);
        on("/fiftys/saveDetail", this::kanaAnswer);
        on("/fiftys/uploadCoo", this::coordinates);
        on("/fiftys/getUserTestList", this::kanaHistory);
        on("/fiftys/getResult", r -> kanaResult(kanaTestOf(r)));
        on("/fiftys/getUserTestDetail", r -> kanaTestOf(r).getAsJsonArray("questions"));
        on("/fiftys/resourceList", r -> db.list("fiftyResources"));
    }

    // ---- records ----

    private JsonObject page(JsonObject p) {
        if (p == null) throw missing("试卷");
        return p;
    }

    private JsonArray mine(Req r, java.util.function.Predicate<JsonObject> p) {
        int uid = uid(r);
        return where("testRecords", t -> num(t, "userId") == uid && p.test(t));
    }

    private JsonObject record(Req r, int id) {
        JsonObject t = must("testRecords", id, "答题记录");
        if (num(t, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是你的答题记录");
        return t;
    }

    private JsonObject latest(Req r, java.util.function.Predicate<JsonObject> p) {
        JsonArray a = mine(r, t -> flag(t, "submitted") && p.test(t));
        if (a.size() == 0) throw missing("测试记录");
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private JsonObject start(Req r, String kind, JsonObject page) {
        return db.add("testRecords", o("userId", uid(r), "kind", kind, "testPageId", num(page, "id"), "name", str(page, "name"),
                "courseVideoId", num(page, "courseVideoId"), "mealId", r.i("mealId", num(page, "mealId")), "unitId", num(page, "unitId"),
                "questionIds", page.get("questionIds"), "answers", new JsonArray(), "submitted", false, "score", 0, "createTime", now()));
    }

    private JsonObject question(JsonObject t, int qid) {
        if (!contains(t.getAsJsonArray("questionIds"), qid)) throw bad("题目不在本试卷中");
        return db.byId("questions", qid);
    }

    /** A question as the app's topic models read it; with the user's answer when a record is given. */
    private JsonObject questionView(JsonObject q, JsonObject t, Req r) {
        JsonObject v = copy(q);
        JsonObject a = t == null ? null : answerOf(t, num(q, "id"));
        v.addProperty("testId", num(q, "id"));
        v.addProperty("userAnswer", a == null ? "" : str(a, "userAnswer"));
        v.addProperty("myScore", a == null ? 0 : num(a, "score"));
        v.addProperty("status", a == null ? 0 : flag(a, "right") ? 1 : 2);
        v.addProperty("isRight", a != null && flag(a, "right"));
        v.addProperty("isCollect", r.user != null && where("questionCollects", c -> num(c, "userId") == num(r.user, "id") && num(c, "questionId") == num(q, "id")).size() > 0);
        return v;
    }

    private JsonArray practiceQuestions(JsonObject t, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("questionIds")) {
            JsonObject q = db.byId("questions", id.getAsInt()), a = answerOf(t, id.getAsInt());
            JsonArray sub = new JsonArray();
            String given = a == null ? "" : str(a, "userAnswer");
            // test_type: 1 listening choice, 2 words heard (one option per word), 3 fill-in, 4 parts (one option per part, answers joined with ';'), 5 choice, 6 spoken
            int type = q.has("testType") ? num(q, "testType") : num(q, "type") == 2 ? 5 : num(q, "type") == 1 ? 6 : num(q, "type") == 3 ? 3 : 1;
            if (type == 2) for (JsonElement e : q.getAsJsonArray("list")) sub.add(o("option", str(e.getAsJsonObject(), "optionText")));
            else if (q.has("parts")) {
                String[] mine = given.split(";");
                for (JsonElement e : q.getAsJsonArray("parts")) {
                    JsonObject part = option(e.getAsJsonObject(), sub.size() < mine.length ? mine[sub.size()] : "");
                    part.addProperty("optionName", str(e.getAsJsonObject(), "name"));
                    sub.add(part);
                }
            } else sub.add(option(q, given));
            JsonObject v = o("test_id", num(q, "id"), "test_type", type, "test_name", str(q, "testName"),
                    "test_answer", str(q, "answer"), "test_explain", str(q, "explain"), "state", flag(questionView(q, t, r), "isCollect") ? 1 : 0,
                    "result", a == null ? 2 : flag(a, "right") ? 1 : 0);
            v.add("testOptions", sub);
            if (q.has("audio")) v.add("audioPaths", arr(java.util.List.of(db.base + str(q, "audio"))));
            out.add(v);
        }
        return out;
    }

    /** One answer of a practice question: its choices ("A.text"), the right answer and the user's. */
    private static JsonObject option(JsonObject q, String given) {
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("list")) options.add(str(e.getAsJsonObject(), "optionName") + "." + str(e.getAsJsonObject(), "optionText"));
        JsonObject opt = o("answer", str(q, "answer"), "userAnswer", given);
        opt.add("options", options);
        return opt;
    }

    /** GET /audio/<name>: half a second of silence as a WAV, the recording of a listening question. */
    private void audio(com.sun.net.httpserver.HttpExchange ex, String path) throws java.io.IOException {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 4000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 4000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(4000);
        while (b.hasRemaining()) b.put((byte) 0x80);
        BackendServer.send(ex, 200, "audio/wav", b.array());
    }

    private JsonObject answerOf(JsonObject t, int qid) {
        for (JsonElement e : t.getAsJsonArray("answers")) if (num(e.getAsJsonObject(), "id") == qid) return e.getAsJsonObject();
        return null;
    }

    private JsonArray questions(JsonObject t, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("questionIds")) out.add(questionView(db.byId("questions", id.getAsInt()), t, r));
        return out;
    }

    private JsonObject paperView(JsonObject t, Req r) {
        JsonObject p = db.byId("testPages", num(t, "testPageId"));
        JsonArray qs = questions(t, r);
        return o("testRecordId", num(t, "id"), "id", num(t, "id"), "testPageId", num(p, "id"), "name", str(p, "name"), "testName", str(p, "name"),
                "time", num(p, "time"), "total", qs.size(), "unitId", num(t, "unitId"), "list", qs, "topics", qs, "questions", qs);
    }

    /** Whether the answer is right: choice and fill-in questions compare with the seeded answer, spoken ones pass at 60. */
    private static boolean right(JsonObject q, String userAnswer, Integer score) {
        if (num(q, "type") == 1) return score != null && score >= 60;
        String a = str(q, "answer").trim(), u = userAnswer.trim();
        return num(q, "ctype") == 4 ? a.equalsIgnoreCase(u) : a.equals(u);
    }

    private Object answer(Req r, JsonObject t, int qid, String userAnswer, Integer score) {
        if (flag(t, "submitted")) throw bad("试卷已提交");
        JsonObject q = question(t, qid);
        if (num(q, "type") != 1 && userAnswer.isBlank()) throw bad("请先作答");
        Req.Upload f = r.file("file");
        String given = f != null ? db.keepUpload(f) : userAnswer;
        boolean ok = right(q, userAnswer, score);
        JsonObject a = answerOf(t, qid);
        if (a == null) t.getAsJsonArray("answers").add(a = new JsonObject());
        a.addProperty("id", qid);
        a.addProperty("userAnswer", given);
        a.addProperty("right", ok);
        a.addProperty("score", num(q, "type") == 1 ? (score == null ? 0 : score) : ok ? num(q, "score") : 0);
        a.addProperty("pastTime", r.i("pastTime", r.i("useTime", 0)));
        return questionView(q, t, r);
    }

    private JsonObject submit(Req r, JsonObject t) {
        if (flag(t, "submitted")) throw bad("试卷已提交");
        int score = 0, right = 0;
        for (JsonElement id : t.getAsJsonArray("questionIds")) {
            JsonObject a = answerOf(t, id.getAsInt());
            if (a != null && flag(a, "right")) { right++; score += num(a, "score"); continue; }
            if (where("errorBook", e -> num(e, "userId") == num(t, "userId") && num(e, "questionId") == id.getAsInt()).size() == 0)
                db.add("errorBook", o("userId", num(t, "userId"), "questionId", id.getAsInt(), "mealId", num(t, "mealId"), "createTime", now()));
        }
        int total = t.getAsJsonArray("questionIds").size();
        t.addProperty("submitted", true);
        t.addProperty("right", right);
        t.addProperty("score", total == 0 ? 0 : Math.min(100, score));
        t.addProperty("pattern", r.i("pattern", 0));
        t.addProperty("endTime", now());
        return t;
    }

    private JsonObject submitted(JsonObject t) {
        if (!flag(t, "submitted")) throw bad("试卷尚未提交");
        return t;
    }

    private JsonArray results(JsonObject t) {
        JsonArray out = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("questionIds")) {
            JsonObject q = db.byId("questions", id.getAsInt()), a = answerOf(t, id.getAsInt());
            out.add(o("id", id.getAsInt(), "status", a == null ? 0 : flag(a, "right") ? 1 : 2, "userAnswer", a == null ? "" : str(a, "userAnswer"),
                    "answer", str(q, "answer"), "imgPath", str(q, "topicFilePath"), "iconPath", str(q, "topicFilePath")));
        }
        return out;
    }

    private JsonObject summary(JsonObject t) {
        String time = str(t, "createTime");
        return o("id", num(t, "id"), "testRecordId", num(t, "id"), "name", str(t, "name"), "title", str(t, "name"), "type", typeOf(t),
                "total", t.getAsJsonArray("questionIds").size(), "correct", num(t, "right"), "score", num(t, "score"), "level", num(t, "score") >= 60 ? 1 : 0,
                "status", flag(t, "submitted") ? 1 : 0, "time", time, "startTime", time, "endTime", str(t, "endTime"), "year", time.substring(0, 4),
                "unitId", num(t, "unitId"), "testPageId", num(t, "testPageId"));
    }

    /** The paper type the app asked for (1 unit test ... 7 formative); records without one take it from their kind. */
    private static int typeOf(JsonObject t) {
        if (t.has("type")) return num(t, "type");
        switch (str(t, "kind")) { case "practice": return 2; case "level": return 4; case "formative": return 7; default: return 1; }
    }

    /** The user's formative test records by year, newest year first; each done test with its date and score. */
    private Object formativeRecords(Req r) {
        Map<String, JsonArray> years = new LinkedHashMap<>();
        JsonArray mine = mine(r, t -> str(t, "kind").equals("formative") && flag(t, "submitted"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject t = mine.get(i).getAsJsonObject();
            years.computeIfAbsent(str(t, "createTime").substring(0, 4), k -> new JsonArray())
                    .add(o("id", num(t, "id"), "testTime", str(t, "createTime"), "description", str(t, "name") + " " + num(t, "score") + "分"));
        }
        JsonArray out = new JsonArray();
        years.forEach((year, pages) -> { JsonObject y = o("year", year); y.add("testPages", pages); out.add(y); });
        return out;
    }

    private JsonObject detail(Req r, JsonObject t) {
        JsonObject v = summary(t);
        JsonArray qs = questions(t, r);
        v.add("list", qs);
        v.add("topics", qs);
        return v;
    }

    private Object reform(Req r) {
        int uid = uid(r), qid = r.needInt("id");
        JsonArray mine = where("errorBook", e -> num(e, "userId") == uid && num(e, "questionId") == qid);
        if (mine.size() == 0) throw missing("错题");
        JsonObject q = db.byId("questions", qid);
        String ans = r.s("userAnswer", "");
        boolean ok = right(q, ans, r.i("score"));
        if (ok) db.remove("errorBook", mine.get(0).getAsJsonObject());
        JsonObject v = questionView(q, null, r);
        v.addProperty("userAnswer", ans);
        v.addProperty("isRight", ok);
        v.addProperty("status", ok ? 1 : 2);
        return v;
    }

    private Object collect(Req r) {
        int uid = uid(r), qid = num(must("questions", r.needInt("id"), "题目"), "id"), state = r.needInt("state");
        JsonArray mine = where("questionCollects", c -> num(c, "userId") == uid && num(c, "questionId") == qid);
        if (state == 1 && mine.size() == 0) db.add("questionCollects", o("userId", uid, "questionId", qid, "mealId", r.i("mealId", 0), "createTime", now()));
        if (state != 1) for (JsonElement e : mine) db.remove("questionCollects", e.getAsJsonObject());
        return o("id", qid, "state", state == 1 ? 1 : 0, "isCollect", state == 1);
    }

    private Object book(Req r, String list) {
        int uid = uid(r), meal = r.i("mealId", 0);
        return map(where(list, c -> num(c, "userId") == uid && (meal == 0 || num(c, "mealId") == meal || num(c, "mealId") == 0)), c -> {
            JsonObject v = questionView(db.byId("questions", num(c, "questionId")), null, r);
            v.addProperty("recordId", num(c, "id"));
            v.addProperty("createTime", str(c, "createTime"));
            return v;
        });
    }

    private Object clear(Req r, String list) {
        for (JsonElement e : where(list, c -> num(c, "userId") == uid(r))) db.remove(list, e.getAsJsonObject());
        return new JsonArray();
    }

    private Object paperList(Req r) {
        int video = r.needInt("courseVideoId");
        return map(where("testPages", p -> num(p, "courseVideoId") == video), p -> {
            JsonArray done = r.user == null ? new JsonArray() : mine(r, t -> num(t, "testPageId") == num(p, "id") && flag(t, "submitted"));
            JsonObject v = copy(p);
            v.addProperty("testPageId", num(p, "id"));
            v.addProperty("state", done.size() > 0 ? 1 : 0);
            v.addProperty("score", done.size() > 0 ? num(done.get(done.size() - 1).getAsJsonObject(), "score") : 0);
            return v;
        });
    }

    private Object history(Req r) {
        int meal = r.i("mealId", 0), unit = r.i("unitId", 0), type = r.i("type", 0);
        return map(mine(r, t -> flag(t, "submitted") && (meal == 0 || num(t, "mealId") == meal) && (unit == 0 || num(t, "unitId") == unit)
                && (type == 0 || (type == 1) == str(t, "kind").equals("test"))), this::summary);
    }

    /** type 1 = unit test, otherwise practice; id = unit. An open record given by testRecordId is continued. */
    private Object practice(Req r) {
        Integer rec = r.i("testRecordId");
        if (rec != null && rec != 0) {
            JsonObject t = record(r, rec);
            if (!flag(t, "submitted")) return paperView(t, r);
        }
        if (r.i("type", 1) == 4) {
            JsonArray levels = where("testPages", p -> str(p, "kind").equals("level") && (r.i("id", 0) == 0 || num(p, "id") == r.i("id")));
            if (levels.size() == 0) levels = where("testPages", p -> str(p, "kind").equals("level"));
            if (levels.size() == 0) throw missing("等级测试试卷");
            return paperView(start(r, "level", levels.get(0).getAsJsonObject()), r);
        }
        int unit = r.needInt("id");
        String kind = r.i("type", 1) == 1 ? "test" : "practice";
        JsonArray pages = where("testPages", p -> num(p, "unitId") == unit && str(p, "kind").equals(kind));
        if (pages.size() == 0) pages = where("testPages", p -> num(p, "unitId") == unit);
        if (pages.size() == 0) throw missing("该单元的试卷");
        JsonObject t = start(r, kind, pages.get(0).getAsJsonObject());
        t.addProperty("type", r.i("type", 1));
        return paperView(t, r);
    }

    private Object submitTestAnswer(Req r) {
        JsonObject t = record(r, r.needInt("testRecordId"));
        Object v = answer(r, t, r.needInt("testId"), r.s("userAnswer", ""), null);
        return r.i("state", 0) == 1 ? summary(submit(r, t)) : v;
    }

    private Object submitPage(Req r) {
        JsonObject t = submit(r, record(r, r.needInt("testRecordId"))), v = summary(t);
        v.addProperty("passed", num(t, "score") >= 60);
        return v;
    }

    private Object spoken(Req r) {
        int recId = r.i("id", 0);
        JsonObject t;
        if (recId == 0) {
            JsonObject q = must("questions", r.needInt("testId"), "题目");
            JsonObject page = db.find("testPages", "unitId", num(q, "unitId"));
            t = start(r, "practice", page(page));
        } else {
            t = record(r, recId);
        }
        if (r.file("file") == null) throw bad("请先录音");
        return answer(r, t, r.needInt("testId"), "", r.i("score", 0));
    }

    private Object formativePapers(Req r) {
        return map(where("testPages", p -> str(p, "kind").equals("formative")), p -> {
            JsonObject v = copy(p);
            JsonArray done = mine(r, t -> num(t, "testPageId") == num(p, "id") && flag(t, "submitted"));
            v.addProperty("testPageId", num(p, "id"));
            v.addProperty("state", done.size() > 0 ? 1 : 0);
            v.add("testPage", copy(p));
            v.add("lastRecord", done.size() > 0 ? summary(done.get(done.size() - 1).getAsJsonObject()) : null);
            JsonObject last = done.size() > 0 ? done.get(done.size() - 1).getAsJsonObject() : null;
            String date = last != null ? str(last, "createTime").split(" ")[0] : java.time.LocalDate.now().toString();
            v.addProperty("title", str(p, "name"));
            v.addProperty("date", date);
            v.addProperty("year", date.substring(0, 4));
            v.addProperty("status", last != null ? 2 : 0);
            v.addProperty("btn1State", last != null ? 1 : 0);
            v.addProperty("score", last != null ? num(last, "score") : 0);
            return v;
        });
    }

    /** Speech recognition: the candidates are the seeded spoken answers, best guess first (chosen from the audio length). */
    private Object speech(Req r) {
        Req.Upload f = r.file("upload");
        if (f == null && !r.files.isEmpty()) f = r.files.values().iterator().next().get(0);
        if (f == null || f.bytes().length == 0) throw bad("没有收到录音");
        JsonArray spoken = where("questions", q -> num(q, "type") == 1);
        JsonArray out = new JsonArray();
        for (int i = 0; i < spoken.size(); i++) out.add(str(spoken.get((f.bytes().length + i) % spoken.size()).getAsJsonObject(), "answer"));
        return out;
    }

    private Object gradeTestInfo(Req r) {
        JsonObject u = user(r);
        return o("className", str(u, "gradeName"), "studentName", str(u, "username"), "ages", db.list("testAges"),
                "grades", db.list("grades"), "trains", db.list("trainTimes"));
    }

    /** Keeps the sign-up (name and grade go to the user) and hands out the level test paper. */
    private Object submitGradeTest(Req r) {
        JsonObject u = user(r);
        String name = r.need("name").trim();
        JsonObject grade = must("grades", r.needInt("gradeId"), "年级"), train = must("trainTimes", r.needInt("trainId"), "培训时间");
        u.addProperty("username", name);
        u.addProperty("gradeName", str(grade, "name"));
        db.add("gradeTests", o("userId", num(u, "id"), "name", name, "gradeId", num(grade, "id"), "trainId", num(train, "id"), "createTime", now()));
        JsonArray levels = where("testPages", p -> str(p, "kind").equals("level"));
        if (levels.size() == 0) throw missing("等级测试试卷");
        return o("testId", num(levels.get(0).getAsJsonObject(), "id"));
    }

    /** 0 to book a teacher, 1 booked, 3 assessed (a submitted level test); the level comes from its score. */
    private JsonObject levelState(Req r) {
        JsonObject u = user(r);
        JsonArray done = mine(r, t -> flag(t, "submitted") && str(t, "kind").equals("level"));
        JsonObject t = done.size() == 0 ? null : done.get(done.size() - 1).getAsJsonObject();
        int state = t != null ? 3 : flag(u, "levelTestBooked") ? 1 : 0;
        String msg = state == 3 ? "评估已完成：" + num(t, "score") + " 分，等级 " + level(num(t, "score")) : state == 1 ? "已预约老师评估" : "预约老师评估你的英语水平";
        JsonObject info = o("tableId", t == null ? 0 : num(t, "id"), "companyId", "", "username", str(u, "username"), "lubotoken", "",
                "serial", "", "path", "", "recordTitle", "", "number", "", "startTime", t == null ? "" : str(t, "endTime"));
        JsonObject v = o("state", state, "stateMsg", msg, "stateMessage", msg, "levelName", t == null ? "" : level(num(t, "score")));
        v.add("info", info);
        v.add("classInfo", o("id", num(info, "tableId"), "startTime", str(info, "startTime")));
        v.add("lesson", o("tableId", num(info, "tableId"), "startTimeText", t == null ? now() : str(t, "createTime"), "text", t == null ? "等级测试" : str(t, "name")));
        return v;
    }

    private static String level(int score) { return "E" + (1 + Math.min(7, score * 8 / 100)); }

    /** A submitted level test: its level, one ability (percent) per question, and the questions to work on. */
    private JsonObject levelResult(Req r, JsonObject t) {
        if (!str(t, "kind").equals("level") || !flag(t, "submitted")) throw bad("等级测试尚未提交");
        JsonArray abilities = new JsonArray(), points = new JsonArray();
        int n = 0;
        for (JsonElement id : t.getAsJsonArray("questionIds")) {
            JsonObject q = db.byId("questions", id.getAsInt()), a = answerOf(t, id.getAsInt());
            abilities.add(o("name", "第" + (++n) + "题", "score", a == null ? 0 : num(a, "score") * 100 / Math.max(1, num(q, "score"))));
            points.add(o("points", str(q, "testName"), "choose", a != null && flag(a, "right") ? 0 : 1));
        }
        JsonObject v = o("testRecordId", num(t, "id"), "score", num(t, "score"), "level", level(num(t, "score")), "studentName", str(user(r), "username"),
                "testTime", str(t, "createTime"), "content", "得分 " + num(t, "score") + " 分，答对 " + num(t, "right") + "/" + t.getAsJsonArray("questionIds").size() + " 题");
        v.add("abilityList", abilities);
        v.add("pointList", points);
        return v;
    }

    // ---- kana drills ----

    private JsonArray rows(int typeId) { return where("fiftyRows", x -> num(x, "typeId") == typeId); }

    private JsonObject rowView(JsonObject row) {
        JsonObject v = copy(row);
        JsonArray list = new JsonArray();
        JsonArray kana = row.getAsJsonArray("kana"), roma = row.getAsJsonArray("roma");
        for (int i = 0; i < kana.size(); i++) list.add(o("kana", kana.get(i).getAsString(), "roma", roma.get(i).getAsString(), "name", kana.get(i).getAsString(), "title", kana.get(i).getAsString(), "count", kana.size()));
        v.addProperty("rowId", num(row, "id"));
        v.add("list", list);
        return v;
    }

    private Object rowsForTest(Req r) {
        int uid = uid(r);
        return map(rows(r.needInt("typeId")), row -> {
            JsonObject v = rowView(row);
            int best = 0;
            for (JsonElement e : where("fiftyTests", t -> num(t, "userId") == uid && num(t, "rowId") == num(row, "id"))) best = Math.max(best, num(kanaResult(e.getAsJsonObject()), "score"));
            v.addProperty("bestScore", best);
            v.addProperty("tested", best > 0);
            return v;
        });
    }

    /** A choice question per kana of the row: pick the reading among the row's readings. */
    private JsonArray kanaQuestions(JsonObject row, boolean write, int testId) {
        JsonArray out = new JsonArray();
        JsonArray kana = row.getAsJsonArray("kana"), roma = row.getAsJsonArray("roma");
        for (int i = 0; i < kana.size(); i++) {
            out.add(o("testId", num(row, "id") * 100 + i, "id", num(row, "id") * 100 + i, "fiftyUserTestId", testId, "rowId", num(row, "id"),
                    "type", write ? 2 : 1, "category", write ? 2 : 1, "kana", kana.get(i).getAsString(), "title", write ? "请写出「" + roma.get(i).getAsString() + "」的假名" : "「" + kana.get(i).getAsString() + "」的读音是？",
                    "answer", write ? kana.get(i).getAsString() : String.valueOf(choices(roma, i).asList().indexOf(roma.get(i)) + 1), "options", write ? new JsonArray() : choices(roma, i),
                    "userAnswer", "", "isRight", false, "answered", false, "coordinate", ""));
        }
        return out;
    }

    /** Four readings of the row for the kana at i, the right one among them; the answer is its number "1" to "4". */
    private static JsonArray choices(JsonArray roma, int i) {
        JsonArray out = new JsonArray();
        for (int k = 0; k < roma.size() && out.size() < 4; k++) if (roma.size() <= 4 || k != (i + 1) % roma.size()) out.add(roma.get(k));
        return out;
    }

    private Object kanaTest(Req r) {
        JsonObject row = must("fiftyRows", r.needInt("rowId"), "假名行");
        int uid = uid(r);
        JsonObject t = db.add("fiftyTests", o("userId", uid, "rowId", num(row, "id"), "name", str(row, "name") + " 测试", "write", false, "createTime", now()));
        t.add("questions", kanaQuestions(row, false, num(t, "id")));
        return o("fiftyUserTestId", num(t, "id"), "name", str(t, "name"), "score", 0.2, "list", t.get("questions"));
    }

    private Object writeTest(Req r) {
        int uid = uid(r);
        JsonObject row = db.list("fiftyRows").get(0).getAsJsonObject();
        JsonObject t = db.add("fiftyTests", o("userId", uid, "rowId", num(row, "id"), "name", str(row, "name") + " 书写", "write", true, "createTime", now()));
        t.add("questions", kanaQuestions(row, true, num(t, "id")));
        return t.get("questions");
    }

    private JsonObject kanaTestOf(Req r) {
        JsonObject t = must("fiftyTests", r.needInt("fiftyUserTestId"), "测试");
        if (num(t, "userId") != uid(r)) throw refuse(BackendServer.FORBIDDEN, "不是你的测试");
        return t;
    }

    private JsonObject kanaQuestion(JsonObject t, int testId) {
        for (JsonElement e : t.getAsJsonArray("questions")) if (num(e.getAsJsonObject(), "testId") == testId) return e.getAsJsonObject();
        throw bad("题目不在本次测试中");
    }

    /** Reading questions are checked here; handwriting can only be judged by the app, so its isRight is kept. */
    private Object kanaAnswer(Req r) {
        JsonObject t = kanaTestOf(r), q = kanaQuestion(t, r.needInt("testId"));
        String ans = r.s("answer", "").trim();
        boolean ok = flag(t, "write") ? r.i("isRight", 0) == 1 : ans.equalsIgnoreCase(str(q, "answer"));
        Req.Upload f = r.file("file");
        q.addProperty("userAnswer", f != null ? db.keepUpload(f) : ans);
        q.addProperty("isRight", ok);
        q.addProperty("answered", true);
        return q;
    }

    private Object coordinates(Req r) {
        int uid = uid(r), testId = r.needInt("testId");
        String coo = r.need("coordinate");
        JsonArray mine = where("fiftyTests", t -> num(t, "userId") == uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            for (JsonElement e : mine.get(i).getAsJsonObject().getAsJsonArray("questions")) {
                if (num(e.getAsJsonObject(), "testId") == testId) { e.getAsJsonObject().addProperty("coordinate", coo); return e; }
            }
        }
        throw missing("题目");
    }

    private JsonObject kanaResult(JsonObject t) {
        int total = 0, right = 0, answered = 0;
        for (JsonElement e : t.getAsJsonArray("questions")) {
            total++;
            answered += flag(e.getAsJsonObject(), "answered") ? 1 : 0;
            right += flag(e.getAsJsonObject(), "isRight") ? 1 : 0;
        }
        return o("fiftyUserTestId", num(t, "id"), "id", num(t, "id"), "name", str(t, "name"), "total", total, "answered", answered, "right", right,
                "correct", right, "wrong", answered - right, "score", total == 0 ? 0 : right * 100 / total, "time", str(t, "createTime"), "list", t.get("questions"));
    }

    /** The user's kana tests grouped by day, newest day first. */
    private Object kanaHistory(Req r) {
        Map<String, JsonArray> days = new LinkedHashMap<>();
        JsonArray mine = where("fiftyTests", t -> num(t, "userId") == uid(r));
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject s = kanaResult(mine.get(i).getAsJsonObject());
            s.remove("list");
            days.computeIfAbsent(str(s, "time").substring(0, 10), k -> new JsonArray()).add(s);
        }
        return arr(days.values());
    }
}
