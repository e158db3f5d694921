// Stand-in for the app's backend (tests and the start command): one parsed request — query, form
// and multipart text fields in params, multipart files in files, the session token and its user.
package stubs.server;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {
    record Upload(String name, String filename, String contentType, byte[] bytes) {}

    final String method, path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, List<Upload>> files = new LinkedHashMap<>();
    String token;
    JsonObject user;

    Req(String method, String path) { this.method = method; this.path = path; }

    boolean has(String k) { String v = s(k); return v != null && !v.isEmpty(); }

    /** First value of a field, or null. */
    String s(String k) { List<String> v = params.get(k); return v == null || v.isEmpty() ? null : v.get(0); }

    String s(String k, String def) { String v = s(k); return v == null || v.isEmpty() ? def : v; }

    /** A field as a number, or null when absent, empty or "null". */
    Integer i(String k) {
        String v = s(k);
        if (v == null || v.isBlank() || v.equals("null")) return null;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.Refused(BackendServer.BAD_INPUT, "参数 " + k + " 不是数字: " + v);
        }
    }

    int i(String k, int def) { Integer v = i(k); return v == null ? def : v; }

    String need(String k) {
        String v = s(k);
        if (v == null || v.isBlank()) throw new BackendServer.Refused(BackendServer.BAD_INPUT, "缺少参数 " + k);
        return v.trim();
    }

    int needInt(String k) { need(k); return i(k); }

    /** First value of the first field present among the given names. */
    String any(String... keys) { for (String k : keys) if (has(k)) return s(k); return null; }

    Upload file(String k) { List<Upload> f = files.get(k); return f == null || f.isEmpty() ? null : f.get(0); }

    List<Upload> fileList(String k) { return files.getOrDefault(k, List.of()); }
}
