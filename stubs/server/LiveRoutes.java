// Stand-in for the live classroom's document and question services (tests and the start command):
// the courseware catalog and binding documents to a room, the room's bound files, live questions
// (ask, list) and questionnaires (form version, answer state, submitted answers). Answered as the room
// SDK reads them: plain JSON with "code" (documents) or "result" (questions), no envelope.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class LiveRoutes extends Routes {
    LiveRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        server.onRaw("/ClientAPI/getCatalog", this::catalog);
        server.onRaw("/ClientAPI/bandDucument", this::bind);
        server.onRaw("/ClientAPI/delBandDucument", this::unbind);
        server.onRaw("/ClientAPI/setFileName", this::rename);
        server.onRaw("/ClientAPI/getroomfile", this::roomFiles);
        server.onRaw("/ClientAPI/askQuestion", this::ask);
        server.onRaw("/ClientAPI/qaList", this::questions);
        server.onRaw("/ClientAPI/serialOnlineNumber", r -> o("result", 0, "data", 1));
        server.onRaw("/ClientAPI/getWebFormVersion", r -> o("result", 0, "data", "frame_form_1.0.0.11"));
        server.onRaw("/ClientAPI/answerReview", this::review);
        server.onRaw("/ClientAPI/submitForm", this::submit);
    }

    /** One folder (pid; "" is the root "0") of the catalog, or with a keyword every title holding it; "index" is the "type_id" of the last row already shown. */
    private Object catalog(Req r) {
        String pid = r.s("pid", "0"), keyword = r.s("keyword", ""), index = r.s("index", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.list("liveCatalog")) {
            JsonObject f = e.getAsJsonObject();
            if (keyword.isEmpty() ? str(f, "pid").equals(pid) : str(f, "title").contains(keyword)) rows.add(f);
        }
        int from = 0;
        for (int i = 0; i < rows.size(); i++) if ((str(rows.get(i), "type") + "_" + str(rows.get(i), "id")).equals(index)) from = i + 1;
        int size = r.i("pagesize", 10);
        return o("code", 0, "fileCount", rows.size(), "data", arr(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size))));
    }

    private static List<String> values(Req r, String key) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) if (e.getKey().equals(key) || e.getKey().startsWith(key + "[")) out.addAll(e.getValue());
        return out;
    }

    /** Binds catalog files to the room: each becomes one of the room's files. Folders (catalogs) bind every file under them. */
    private Object bind(Req r) {
        String serial = r.need("serial");
        List<String> ids = values(r, "fileids");
        for (String c : values(r, "catalogs")) for (JsonElement e : db.list("liveCatalog")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "pid").equals(c) && str(f, "type").equals("fileinfo")) ids.add(str(f, "id"));
        }
        if (ids.isEmpty()) return o("code", 4001, "msg", "no file");
        for (String id : ids) {
            JsonObject f = db.find("liveCatalog", "id", id);
            if (f == null || !str(f, "type").equals("fileinfo") || boundFile(serial, id) != null) continue;
            db.add("liveRoomFiles", o("serial", serial, "fileId", id, "fileName", str(f, "title"), "swfPath", str(f, "swfpath"), "downloadPath", str(f, "downloadpath"), "warmVideo", "0"));
        }
        return o("code", 0);
    }

    private JsonObject boundFile(String serial, String fileId) {
        for (JsonElement e : db.list("liveRoomFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "serial").equals(serial) && str(f, "fileId").equals(fileId)) return f;
        }
        return null;
    }

    private Object unbind(Req r) {
        JsonObject f = boundFile(r.need("serial"), r.need("fileid"));
        if (f == null) return o("status", 4007);
        db.remove("liveRoomFiles", f);
        return o("status", 0);
    }

    private Object rename(Req r) {
        String id = r.need("fileid"), name = r.need("filename");
        for (JsonElement e : db.list("liveRoomFiles")) if (str(e.getAsJsonObject(), "fileId").equals(id)) e.getAsJsonObject().addProperty("fileName", name);
        return o("result", 0);
    }

    private Object roomFiles(Req r) {
        String serial = r.need("serial");
        return o("result", 0, "roomFiles", where("liveRoomFiles", f -> str(f, "serial").equals(serial)));
    }

    /** A question as the question list reads it: cover = text, description = asker, tag = seconds, items = answers. */
    private static JsonObject question(JsonObject q) {
        return o("id", str(q, "id"), "cover", str(q, "content"), "description", str(q, "userName"), "tag", str(q, "time"), "rank", 0,
                "items", q.has("answers") ? q.get("answers") : new JsonArray());
    }

    private Object ask(Req r) {
        String content = r.s("content", "").trim();
        if (content.isEmpty()) return o("result", 4001, "msg", "empty question");
        JsonObject q = db.add("liveQuestions", o("id", db.nextId("liveQuestions"), "serial", r.need("serial"), "userId", r.s("userId", ""), "userRoleId", r.i("userRoleId", 2),
                "userName", r.s("userName", ""), "content", content, "time", String.valueOf(System.currentTimeMillis() / 1000), "isPublish", 0, "answers", new JsonArray()));
        // The asking side reads the new question back as a page detail: author = id, title = text, subtitle = seconds, description = asker.
        return o("result", 0, "detail", o("author", str(q, "id"), "title", content, "subtitle", str(q, "time"), "description", str(q, "userName"), "rank", 0));
    }

    /** Pages from the newest: page 1 is the latest 20, page 2 the 20 before them; each page oldest first. */
    private Object questions(Req r) {
        String serial = r.need("serial"), userId = r.s("userId");
        boolean published = r.i("isPublish", 0) == 1;
        JsonArray all = where("liveQuestions", q -> str(q, "serial").equals(serial) && (userId == null || str(q, "userId").equals(userId)) && (!published || num(q, "isPublish") == 1));
        int page = Math.max(1, r.i("pageNum", 1)), size = 20;
        int to = Math.max(0, all.size() - (page - 1) * size), from = Math.max(0, to - size);
        List<JsonObject> items = new ArrayList<>();
        for (int i = from; i < to; i++) items.add(question(all.get(i).getAsJsonObject()));
        return o("result", 0, "total", all.size(), "pageNum", page, "courses", arr(items));
    }

    private JsonObject form(Req r) {
        String id = r.need("formid");
        JsonObject f = db.find("liveForms", "id", id);
        if (f == null) throw missing("form");
        return f;
    }

    private static JsonObject answerOf(JsonObject form, String serial, String userId) {
        for (JsonElement e : ids(form, "answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "serial").equals(serial) && str(a, "userid").equals(userId)) return a;
        }
        return null;
    }

    private Object review(Req r) {
        JsonObject f = form(r);
        boolean answered = answerOf(f, r.s("form_number", ""), r.s("userid", "")) != null;
        return o("result", 0, "data", o("publish_status", str(f, "publishStatus"), "has_answer", answered ? "1" : "0"));
    }

    /** Keeps one user's answers (answer[i] or answer[i][j]); a required question left without an answer is refused. */
    private Object submit(Req r) {
        JsonObject f = form(r);
        JsonArray answers = new JsonArray();
        JsonArray questions = f.getAsJsonArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            List<String> v = values(r, "answer[" + i + "]");
            if (v.isEmpty() && flag(questions.get(i).getAsJsonObject(), "required")) return o("result", 4001, "msg", "question " + (i + 1) + " is required");
            answers.add(arr(v));
        }
        String serial = r.s("form_number", r.s("serial", "")), userId = r.need("userid");
        JsonObject old = answerOf(f, serial, userId);
        if (old != null) ids(f, "answers").remove(old);
        ids(f, "answers").add(o("serial", serial, "userid", userId, "answer", answers));
        return o("result", 0);
    }
}
