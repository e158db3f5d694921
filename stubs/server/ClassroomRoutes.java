// Stand-in for the live classroom's room server (tests and the start command): check-room and
// get-config, answered as the room SDK reads them (plain JSON with "result", no envelope). A room is
// entered with the token the course routes hand out: "room-<classId>-<userId>" for a booked class,
// "live-<liveId>-<userId>" for a live lesson. The lesson's teacher enters as the teacher (role 0).
// It also keeps each room's begun-class state ("ClassBegin", set and cleared by the room's teacher)
// for the room SDK stand-in, which has no signalling server: /ClientAPI/roommsg.
package stubs.server;

import com.google.gson.JsonObject;

final class ClassroomRoutes extends Routes {
    /** Check-room results the app tells apart: 0 enter, 3003 room over (playback), 4007 no such room, 4008 bad token, 4117 not started yet. */
    private static final int OK = 0, OVER = 3003, NO_ROOM = 4007, BAD_TOKEN = 4008, NEEDS_PASSWORD = 4110, NOT_STARTED = 4117;

    ClassroomRoutes(BackendServer s) { super(s); }

    @Override
    void register() {
        server.onRaw("/ClientAPI/checkroom", this::checkRoom);
        server.onRaw("/ClientAPI/getmp4recordlist", this::recordList);
        server.onRaw("/ClientAPI/getconfig", r -> o("newcourseaddr", arr(java.util.List.of(o("signaladdr", "127.0.0.1", "signalport", 8889, "change", "", "name", "local", "docaddr", arr(java.util.List.of())))),
                "backcourseaddr", arr(java.util.List.of()), "ClassDocServerAddr", "127.0.0.1", "selfip", "127.0.0.1"));
        server.onRaw("/ClientAPI/roommsg", this::roomMessage);
    }

    /** A room's saved messages: "list" gives a begun room's ClassBegin and the forms handed out in its chat; "pub" / "del" of ClassBegin by the room's teacher (the token's user) begin / end the class. */
    private Object roomMessage(Req r) {
        String serial = r.s("serial", "");
        JsonObject lesson = db.find("appointments", "roomId", serial);
        if (lesson == null) lesson = db.find("lives", "roomId", serial);
        if (lesson == null) return o("result", NO_ROOM);
        String action = r.s("action", "list");
        if (action.equals("list")) {
            java.util.List<JsonObject> saved = new java.util.ArrayList<>();
            if (lesson.has("classBegun") && lesson.get("classBegun").getAsBoolean()) {
                saved.add(o("id", "ClassBegin", "name", "ClassBegin", "data", "{}", "fromID", String.valueOf(teacherUserId(lesson)), "ts", num(lesson, "classBeginTime")));
            }
            // A form the teacher handed out stays in the room's chat: a message with the form's id and number (the room's serial).
            JsonObject teacher = db.byId("teachers", num(lesson, "teacherId"));
            for (com.google.gson.JsonElement id : ids(lesson, "forms")) {
                JsonObject form = db.find("liveForms", "id", id.getAsString());
                saved.add(o("id", "form-" + id.getAsString(), "name", "chat", "msg", str(form, "title"), "formId", id.getAsString(), "formNum", serial,
                        "fromID", String.valueOf(num(teacher, "userId")), "nickname", str(teacher, "nickname"), "role", 0, "ts", num(lesson, "classBeginTime")));
            }
            return o("result", OK, "msglist", arr(saved));
        }
        String[] t = r.s("param", "").split("-");
        if (t.length != 3 || !t[2].matches("[0-9]+") || teacherUserId(lesson) != Integer.parseInt(t[2])) return o("result", BAD_TOKEN);
        if (r.s("name", "").equals("ClassBegin")) {
            lesson.addProperty("classBegun", action.equals("pub"));
            lesson.addProperty("classBeginTime", System.currentTimeMillis() / 1000);
        }
        return o("result", OK);
    }

    /** A finished live lesson's or booked lesson's recordings (its playbacks), as the playback list reads them. */
    private Object recordList(Req r) {
        String serial = r.s("serial", "");
        JsonObject live = db.find("lives", "roomId", serial);
        if (live == null) live = db.find("appointments", "roomId", serial);
        if (live == null) return o("result", NO_ROOM);
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        if (live.has("playbacks")) for (com.google.gson.JsonElement e : live.getAsJsonArray("playbacks")) {
            JsonObject p = e.getAsJsonObject();
            String url = str(p, "videoUrl").isEmpty() ? server.url() + "/media/playback-" + num(p, "videoId") + ".mp4" : str(p, "videoUrl");
            items.add(o("recordId", String.valueOf(num(p, "videoId")), "recordTitle", str(p, "name"), "durationText", str(p, "time"), "duration", str(p, "time"),
                    "playpathMp4", url, "httpsPlaypathMp4", url));
        }
        return o("result", OK, "total", items.size(), "items", arr(items));
    }

    /** A local date-time (yyyy-MM-ddTHH:mm[:ss]) as epoch seconds, the room's time fields. */
    private static long seconds(String localDateTime) {
        return java.time.LocalDateTime.parse(localDateTime).atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    private Object checkRoom(Req r) {
        String serial = r.s("serial", ""), token = r.s("param", "");
        String[] t = token.split("-");
        if (t.length != 3 || !t[1].matches("[0-9]+") || !t[2].matches("[0-9]+")) return o("result", BAD_TOKEN);
        JsonObject u = db.byId("users", Integer.parseInt(t[2]));
        if (u == null) return o("result", BAD_TOKEN);
        // Asking for the teacher's role (0) needs the password; the room's own teacher gets role 0 either way.
        boolean teacher = r.s("userrole", "2").equals("0");
        if (teacher && !str(u, "password").equals(r.s("password", ""))) return o("result", NEEDS_PASSWORD);
        JsonObject room;
        int state;
        if (t[0].equals("room")) {
            JsonObject a = db.byId("appointments", Integer.parseInt(t[1]));
            if (a == null || !str(a, "roomId").equals(serial)) return o("result", NO_ROOM);
            if (teacher ? !teaches(a, u) : num(a, "userId") != num(u, "id") && !teaches(a, u)) return o("result", BAD_TOKEN);
            teacher = teaches(a, u);
            int s = status(a);
            state = s == 10 ? OK : s == 3 ? OVER : s == 2 ? NOT_STARTED : NO_ROOM;
            String[] span = str(a, "time").split("-");
            room = o("serial", serial, "roomname", str(a, "className"), "roomtype", 0, "ownerId", state == OVER ? "4" : "1",
                    "starttime", seconds(str(a, "date") + "T" + span[0].trim()), "endtime", seconds(str(a, "date") + "T" + span[span.length - 1].trim()),
                    "share", o("title", str(a, "className"), "description", str(a, "date") + " " + str(a, "time"), "link", str(a, "playbackUrl"), "picture", ""));
        } else if (t[0].equals("live")) {
            JsonObject l = db.byId("lives", Integer.parseInt(t[1]));
            if (l == null || !str(l, "roomId").equals(serial)) return o("result", NO_ROOM);
            if (teacher && !teaches(l, u)) return o("result", BAD_TOKEN);
            teacher = teaches(l, u);
            int s = num(l, "state");
            state = s == 2 ? OK : s == 3 ? OVER : NOT_STARTED;
            room = o("serial", serial, "roomname", str(l, "name"), "roomtype", 3, "ownerId", state == OVER ? "4" : "1",
                    "starttime", seconds(str(l, "beginTime").replace(' ', 'T')), "endtime", seconds(str(l, "endTime").replace(' ', 'T')),
                    "share", o("title", str(l, "name"), "description", str(l, "beginTime"), "link", "", "picture", str(l, "bannerPic")));
        } else {
            return o("result", BAD_TOKEN);
        }
        return o("result", state, "room", room, "roomrole", teacher ? 0 : 2, "nickname", str(u, "nickname"), "thirdid", String.valueOf(num(u, "id")),
                "roomfile", map(where("liveRoomFiles", f -> str(f, "serial").equals(serial)), ClassroomRoutes::roomFile));
    }

    /** A file bound to the room as the room SDK lists it (its whiteboard's file list). */
    private static JsonObject roomFile(JsonObject f) {
        String name = str(f, "fileName");
        return o("fileid", Long.parseLong(str(f, "fileId")), "filename", name, "filetype", name.substring(name.lastIndexOf('.') + 1),
                "swfpath", str(f, "swfPath"), "downloadpath", str(f, "downloadPath"));
    }

    /** Whether the user is the teacher of the class or live lesson (teachers[teacherId].userId). */
    private boolean teaches(JsonObject lesson, JsonObject u) {
        return teacherUserId(lesson) == num(u, "id");
    }
}
