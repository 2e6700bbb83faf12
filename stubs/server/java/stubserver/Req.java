// Stand-in for the app's REST server: one HTTP request (query, form or multipart parameters, files, bearer user).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    /** A file part of a multipart body. */
    record FilePart(String filename, String type, byte[] data) {}

    final HttpExchange ex;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, FilePart> files = new HashMap<>();
    JsonObject user;

    Req(HttpExchange ex, String path) throws IOException {
        this.ex = ex;
        this.path = path;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1));
        } else if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    String bearer() {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /** The parameter, or null when it is missing. */
    String p(String name) {
        return params.get(name);
    }

    /** The parameter, or def when it is missing or empty. */
    String p(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** A required parameter: a missing or empty one is refused. */
    String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty() || v.equals("null"))
            throw new IllegalArgumentException("Missing required field: " + name);
        return v.trim();
    }

    int needInt(String name) {
        need(name);
        return i(name, 0);
    }

    int i(String name, int def) {
        String v = p(name, null);
        if (v == null || v.equals("null")) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Field " + name + " must be a number");
        }
    }

    double d(String name, double def) {
        String v = p(name, null);
        if (v == null || v.equals("null")) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Field " + name + " must be a number");
        }
    }

    void json(JsonElement body) throws IOException {
        send(200, "application/json; charset=utf-8", StandInServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        if (StandInServer.LOG)
            System.err.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + (type.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes"));
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k, v);
        }
    }

    /** Splits a multipart/form-data body at its boundary into text parameters and file parts. */
    private void parseMultipart(byte[] b, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int end = Math.max(start, next - 2);
            int h = indexOf(b, headEnd, start);
            if (h >= 0 && h < end) {
                String headers = new String(b, start, h - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, end));
                String name = attr(headers, "name");
                String filename = attr(headers, "filename");
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                if (name != null && filename != null)
                    files.put(name, new FilePart(filename, ct.find() ? ct.group(1) : "application/octet-stream", content));
                else if (name != null)
                    params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] sub, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - sub.length; i++) {
            for (int j = 0; j < sub.length; j++)
                if (b[i + j] != sub[j]) continue outer;
            return i;
        }
        return -1;
    }
}
