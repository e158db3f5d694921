// Stand-in for the app's backend (tests and the start command): the in-memory data, seeded from
// data.json. Image paths "/img/..." become absolute URLs on this server, and "{day+N}" / "{day-N}"
// become dates relative to today, so seeded schedules always lie around the day the server starts.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+)?}");
    private final JsonObject root;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    final String base;

    Store(Path file, String base) {
        this.base = base;
        try {
            root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed data " + file.toAbsolutePath(), e);
        }
        resolve(root);
    }

    private void resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) m.setValue(new JsonPrimitive(text(v.getAsString())));
                else resolve(v);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) a.set(i, new JsonPrimitive(text(v.getAsString())));
                else resolve(v);
            }
        }
    }

    private String text(String s) {
        if (s.startsWith("/img/")) return base + s;
        Matcher m = DAY.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int off = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
            m.appendReplacement(sb, LocalDate.now().plusDays(off).toString());
        }
        return m.appendTail(sb).toString();
    }

    /** A named list (created empty when the seed has none). */
    JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    /** A named object of the seed. */
    JsonObject obj(String name) {
        if (!root.has(name)) root.add(name, new JsonObject());
        return root.getAsJsonObject(name);
    }

    /** The item of a list whose field equals the value (compared as text), or null. */
    JsonObject find(String list, String field, Object value) {
        if (value == null) return null;
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    JsonObject byId(String list, Object id) { return find(list, "id", id); }

    /** One above the largest "id" of the list. */
    int nextId(String list) {
        int max = 0;
        for (JsonElement e : list(list)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    /** Adds the item under a fresh id and returns it. */
    JsonObject add(String list, JsonObject item) {
        item.addProperty("id", nextId(list));
        list(list).add(item);
        return item;
    }

    boolean remove(String list, JsonObject item) { return list(list).remove(item); }

    String newSession(int userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, userId);
        return t;
    }

    void endSession(String token) { sessions.remove(token); }

    JsonObject userByToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : byId("users", id);
    }

    /** Keeps an uploaded file and returns the URL it is served from. */
    String keepUpload(Req.Upload u) {
        String key = (uploads.size() + 1) + "-" + u.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(key, u.bytes());
        return base + "/upload/" + key;
    }

    byte[] upload(String key) { synchronized (this) { return uploads.get(key); } }
}
