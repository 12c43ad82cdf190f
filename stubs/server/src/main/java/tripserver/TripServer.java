package tripserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small working replacement for the trip backend, which cannot be had here. It keeps the operators and trips of
 * trips.json in memory and answers the app's calls (see the README) on localhost: operator lookup, trips by reference
 * (404 unknown, 406 not ready, 410 withdrawn), attachment size, passcode requests, personal details, traveller
 * renames, journal notes, flight alerts, do-not-disturb, push-token registrations, chat messages, the POI icon pack,
 * an OpenWeatherMap-style forecast computed from its own locations, offline map answers and the files its trips name.
 * "{base}" in the data stands for this server's own root URL.
 */
public final class TripServer implements AutoCloseable {
    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int counter = 100;

    static {
        // The JDK server closes a connection idle for 30 s, while OkHttp keeps idle ones for 5 min and reuses them:
        // a test that pauses between calls then fails with "unexpected end of stream". Keep them as long as OkHttp.
        if (System.getProperty("sun.net.httpserver.idleInterval") == null) {
            System.setProperty("sun.net.httpserver.idleInterval", "600");
        }
    }

    private TripServer(int port) throws IOException {
        try (InputStream in = resource("trips.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on localhost; port 0 takes a free one. */
    public static TripServer start(int port) throws IOException {
        return new TripServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server root, e.g. http://localhost:8080/ (the app's backend setting takes this). */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** A copy of what the server holds now (its trips and what the app sent it), for tests to read. */
    public synchronized JsonObject snapshot() {
        return data.deepCopy();
    }

    /** Changes what the server holds (e.g. a trip edited or withdrawn by its operator), for tests. */
    public synchronized void change(java.util.function.Consumer<JsonObject> edit) {
        edit.accept(data);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        TripServer s = start(port);
        System.out.println("Trip server on " + s.baseUrl() + " (trips: ACME-ABC123, HOTEL-ROOM214; Ctrl+C stops)");
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = TripServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("missing resource " + name);
        return in;
    }

    // ---- dispatch --------------------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String m = ex.getRequestMethod();
            if (p.length >= 2 && p[0].equals("files")) {
                files(ex, path.substring("/files/".length()));
            } else if (p.length >= 2 && p[0].equals("v3") && p[1].equals("api")) {
                api(ex, m, java.util.Arrays.copyOfRange(p, 2, p.length), q);
            } else if (p.length == 5 && p[0].equals("v3") && p[1].equals("messages")) {
                messages(ex, m, p[2], p[3], q);
            } else if (p.length == 1 && p[0].equals("map") && m.equals("POST")) {
                offlineMap(ex);
            } else if (p.length >= 1 && p[p.length - 1].equals("forecast")) {
                forecast(ex, q);
            } else {
                send(ex, 404, error("no such path"));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String m, String[] p, Map<String, String> q) throws IOException {
        String first = p.length > 0 ? p[0] : "";
        if (first.equals("itineraries") && p.length == 3 && p[1].equals("operator_type") && m.equals("GET")) {
            JsonObject op = operator(p[2]);
            if (op == null) send(ex, 404, error("unknown operator"));
            else send(ex, 200, op);
        } else if (first.equals("itineraries") && p.length == 2 && p[1].equals("passcode_request") && m.equals("POST")) {
            JsonObject form = body(ex);
            requireText(form, "name");
            requireText(form, "email");
            array(data, "passcodeRequests").add(form);
            send(ex, 200, new JsonObject());
        } else if (first.equals("itineraries") && p.length >= 2) {
            itinerary(ex, m, p, q);
        } else if (first.equals("icons") && p.length == 1 && m.equals("GET")) {
            icons(ex);
        } else if (first.equals("icons") && p.length == 2 && m.equals("GET")) {
            iconPack(ex);
        } else if (first.equals("flight_alerts") && p.length == 2 && m.equals("GET")) {
            JsonObject trip = trip(ex, p[1]);
            if (trip == null) return;
            JsonObject out = new JsonObject();
            out.add("flightAlerts", array(trip.getAsJsonObject("itinerary"), "flightAlerts"));
            send(ex, 200, out);
        } else if (first.equals("androidpn") && m.equals("POST")) {
            JsonObject device = body(ex);
            requireText(device, "token");
            if (trip(ex, text(device, "referenceNumber")) == null) return;
            array(data, "devices").add(device);
            send(ex, 200, new JsonObject());
        } else if (first.equals("devices") && m.equals("DELETE")) {
            String token = p.length > 1 ? p[1] : "";
            String ref = q.get("referenceNumber");
            JsonArray devices = array(data, "devices");
            boolean removed = false;
            for (int i = devices.size() - 1; i >= 0; i--) {
                JsonObject d = devices.get(i).getAsJsonObject();
                if (token.equals(text(d, "token")) && (ref == null || ref.equals(text(d, "referenceNumber")))) {
                    devices.remove(i);
                    removed = true;
                }
            }
            send(ex, removed ? 200 : 404, removed ? new JsonObject() : error("no such registration"));
        } else {
            send(ex, 404, error("no such path"));
        }
    }

    private void itinerary(HttpExchange ex, String m, String[] p, Map<String, String> q) throws IOException {
        String ref = p[1];
        if (p.length == 2 && m.equals("GET")) {
            JsonObject trip = trip(ex, ref);
            if (trip != null) send(ex, 200, trip.get("itinerary"));
            return;
        }
        JsonObject trip = trip(ex, ref);
        if (trip == null) return;
        JsonObject itinerary = trip.getAsJsonObject("itinerary");
        String action = p[2];
        if (action.equals("size") && m.equals("GET")) {
            JsonObject out = new JsonObject();
            out.addProperty("size", trip.get("size").getAsLong());
            send(ex, 200, out);
        } else if (action.equals("download_confirmation") && m.equals("POST")) {
            JsonObject form = body(ex);
            requireText(form, "name");
            requireText(form, "email");
            trip.add("personalDetails", form);
            send(ex, 200, new JsonObject());
        } else if (action.equals("new_details") && m.equals("POST")) {
            JsonObject change = body(ex);
            JsonObject old = change.getAsJsonObject("oldDetails");
            String code = ref.substring(ref.indexOf('-') + 1);
            if (old == null || !code.equals(text(old, "referenceCode"))) {
                send(ex, 409, error("old details do not match this booking"));
                return;
            }
            trip.add("personalDetails", change.getAsJsonObject("newDetails"));
            send(ex, 200, new JsonObject());
        } else if (action.equals("clients") && m.equals("PUT")) {
            JsonObject client = body(ex).getAsJsonObject("client");
            for (JsonElement e : array(itinerary, "clients")) {
                JsonObject c = e.getAsJsonObject();
                if (text(c, "name").equalsIgnoreCase(text(client, "name"))) {
                    c.addProperty("friendlyName", text(client, "friendlyName"));
                    send(ex, 200, new JsonObject());
                    return;
                }
            }
            send(ex, 404, error("no such traveller"));
        } else if (action.equals("journal")) {
            journal(ex, m, trip, p, q);
        } else if (action.equals("do_not_disturb_time") && m.equals("POST")) {
            JsonObject dnd = body(ex);
            if (!dnd.has("time") || dnd.get("time").getAsLong() <= 0) {
                send(ex, 400, error("time must be positive"));
                return;
            }
            trip.add("doNotDisturb", dnd);
            send(ex, 200, new JsonObject());
        } else if (action.equals("do_not_disturb_cancellation") && m.equals("POST")) {
            body(ex);
            boolean active = trip.has("doNotDisturb");
            trip.remove("doNotDisturb");
            send(ex, active ? 200 : 404, active ? new JsonObject() : error("no do-not-disturb to cancel"));
        } else {
            send(ex, 404, error("no such path"));
        }
    }

    private void journal(HttpExchange ex, String m, JsonObject trip, String[] p, Map<String, String> q)
            throws IOException {
        JsonArray notes = array(trip, "journal");
        if (p.length == 3 && m.equals("GET")) {
            JsonObject out = new JsonObject();
            out.add("notes", notes);
            send(ex, 200, out);
        } else if (p.length == 3 && m.equals("POST")) {
            JsonObject req = body(ex);
            String fullname = req.has("user") ? text(req.getAsJsonObject("user"), "fullname") : "";
            JsonArray valid = new JsonArray();
            JsonArray invalid = new JsonArray();
            for (JsonElement e : array(req, "notes")) {
                JsonObject n = e.getAsJsonObject();
                if (!isUuid(text(n, "uuid")) || !n.has("day") || (text(n, "content").isEmpty() && !n.has("file"))) {
                    invalid.add(n);
                    continue;
                }
                JsonObject stored = null;
                for (JsonElement old : notes) {
                    if (text(old.getAsJsonObject(), "uuid").equals(text(n, "uuid"))) stored = old.getAsJsonObject();
                }
                if (stored == null) {
                    stored = new JsonObject();
                    stored.addProperty("id", ++counter);
                    stored.addProperty("uuid", text(n, "uuid"));
                    stored.addProperty("fullname", fullname);
                    notes.add(stored);
                }
                for (String key : new String[] {"day", "content", "imageLastUpdated", "lastUpdated", "addedAt"}) {
                    if (n.has(key)) stored.add(key, n.get(key));
                }
                long id = stored.get("id").getAsLong();
                stored.addProperty("webpageUrl", "{base}files/journal/" + id);
                byte[] photo = photo(n.get("file"));
                if (photo != null) {
                    uploads.put("journal/" + id + "/photo.png", photo);
                    stored.addProperty("fileUrl", "{base}files/journal/" + id + "/photo.png");
                }
                JsonObject ok = new JsonObject();
                for (String key : new String[] {"id", "uuid", "fileUrl", "webpageUrl", "imageLastUpdated", "lastUpdated"}) {
                    if (stored.has(key)) ok.add(key, stored.get(key));
                }
                valid.add(ok);
            }
            JsonObject out = new JsonObject();
            out.add("invalid_notes", invalid);
            out.add("valid_notes", valid);
            send(ex, 200, out);
        } else if (p.length == 4 && m.equals("DELETE")) {
            for (int i = 0; i < notes.size(); i++) {
                JsonObject n = notes.get(i).getAsJsonObject();
                if (text(n, "uuid").equals(p[3])) {
                    String by = q.get("fullname");
                    if (by != null && !by.equalsIgnoreCase(text(n, "fullname"))) {
                        send(ex, 403, error("only its author deletes a note"));
                        return;
                    }
                    notes.remove(i);
                    send(ex, 200, new JsonObject());
                    return;
                }
            }
            send(ex, 404, error("no such note"));
        } else {
            send(ex, 404, error("no such path"));
        }
    }

    private void messages(HttpExchange ex, String m, String operator, String code, Map<String, String> q)
            throws IOException {
        JsonObject trip = trip(ex, operator + "-" + code);
        if (trip == null) return;
        JsonArray thread = array(trip, "messages");
        if (m.equals("POST")) {
            JsonObject req = body(ex);
            String content = req.has("message") ? text(req.getAsJsonObject("message"), "content") : "";
            if (content.isBlank() || content.length() > 3000) {
                send(ex, 400, error("a message has 1 to 3000 characters"));
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject msg = new JsonObject();
            msg.addProperty("entry_id", "msg-" + (++counter));
            msg.addProperty("received_at", OffsetDateTime.now(ZoneOffset.UTC).toString());
            msg.addProperty("type", "user-message");
            msg.addProperty("message", content);
            msg.addProperty("received", now);
            thread.add(msg);
            JsonArray ids = new JsonArray();
            for (JsonElement n : array(req, "notifications")) {
                JsonObject note = n.getAsJsonObject().deepCopy();
                note.addProperty("entry_id", "ntf-" + (++counter));
                array(trip, "seenNotifications").add(note);
                ids.add(note.get("entry_id"));
            }
            JsonObject out = new JsonObject();
            out.addProperty("received", now);
            out.add("message_entry_id", msg.get("entry_id"));
            out.add("notification_entry_ids", ids);
            send(ex, 200, out);
        } else if (m.equals("GET")) {
            long since = q.containsKey("since") ? Long.parseLong(q.get("since")) : Long.MIN_VALUE;
            JsonArray out = new JsonArray();
            for (JsonElement e : thread) {
                JsonObject msg = e.getAsJsonObject();
                if (msg.get("received").getAsLong() > since) out.add(msg);
            }
            JsonObject body = new JsonObject();
            body.add("messages", out);
            send(ex, 200, body);
        } else {
            send(ex, 404, error("no such path"));
        }
    }

    private void icons(HttpExchange ex) throws IOException {
        long changed = data.getAsJsonObject("icons").get("lastModified").getAsLong();
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                if (changed * 1000 <= f.parse(since).getTime()) {
                    send(ex, 304, null);
                    return;
                }
            } catch (ParseException e) {
                send(ex, 400, error("bad If-Modified-Since"));
                return;
            }
        }
        send(ex, 200, new JsonObject());
    }

    private void iconPack(HttpExchange ex) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (JsonElement name : array(data.getAsJsonObject("icons"), "files")) {
                out.putNextEntry(new ZipEntry(name.getAsString()));
                try (InputStream in = resource("files/icons/" + name.getAsString())) {
                    in.transferTo(out);
                }
                out.closeEntry();
            }
        }
        sendBytes(ex, 200, "application/zip", zip.toByteArray());
    }

    private void offlineMap(HttpExchange ex) throws IOException {
        JsonObject req = body(ex);
        if (array(req, "regions").isEmpty()) {
            send(ex, 400, error("no regions"));
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", "{base}files/offline/offline_map.db");
        send(ex, 200, out);
    }

    /** An OpenWeatherMap-style 5-day / 3-hour forecast for the trip location nearest to lat/lon. */
    private void forecast(HttpExchange ex, Map<String, String> q) throws IOException {
        // This stub reads only lat and lon and ignores parameters such as appid and units;
        // OpenWeatherMap rejects a call without a valid appid key with 401 and converts
        // temperatures according to units.
        double lat = Double.parseDouble(q.get("lat"));
        double lon = Double.parseDouble(q.get("lon"));
        JsonObject best = null;
        // A point more than 1 degree, measured as a straight line in latitude and longitude, from
        // every trip location that has an averageTemperature gets the 404 below; OpenWeatherMap
        // answers any coordinates with the nearest place it knows.
        double bestDistance = 1.0; // degrees: farther than that is not one of our places
        for (JsonElement t : array(data, "trips")) {
            for (JsonElement l : array(t.getAsJsonObject().getAsJsonObject("itinerary"), "locations")) {
                JsonObject loc = l.getAsJsonObject();
                double d = Math.hypot(loc.get("latitude").getAsDouble() - lat, loc.get("longitude").getAsDouble() - lon);
                if (loc.has("averageTemperature") && d < bestDistance) {
                    best = loc;
                    bestDistance = d;
                }
            }
        }
        if (best == null) {
            JsonObject out = new JsonObject();
            out.addProperty("cod", "404");
            out.addProperty("message", "city not found");
            send(ex, 404, out);
            return;
        }
        double average = best.get("averageTemperature").getAsDouble();
        long start = System.currentTimeMillis() / 1000 / 10800 * 10800;
        String[] sky = {"01", "02", "03", "10"};
        JsonArray list = new JsonArray();
        for (int i = 0; i < 40; i++) {
            long dt = start + i * 10800L;
            int hour = (int) (dt % 86400 / 3600);
            JsonObject main = new JsonObject();
            // The temperatures are made up, not modelled weather: a sine around the location's
            // average that peaks at 15:00 UTC and dips at 03:00 UTC. For an average of 20, hour 15
            // gives sin(6π/12) = 1 and so 25.0, and hour 3 gives 15.0.
            main.addProperty("temp", Math.round((average + 5 * Math.sin((hour - 9) * Math.PI / 12)) * 10) / 10.0);
            JsonObject weather = new JsonObject();
            // The sky code also comes from a formula rather than from weather data: it changes
            // once per UTC day and is shifted by the location's id, so neighbouring places get
            // different skies on the same day.
            String code = sky[(int) ((dt / 86400 + best.get("id").getAsLong()) % sky.length)];
            weather.addProperty("icon", code + (hour >= 6 && hour < 18 ? "d" : "n"));
            JsonArray weathers = new JsonArray();
            weathers.add(weather);
            // Each entry here carries only dt, main.temp and a single weather icon; OpenWeatherMap
            // entries also carry fields such as dt_txt, humidity, wind, and a weather id and
            // description.
            JsonObject item = new JsonObject();
            item.addProperty("dt", dt);
            item.add("main", main);
            item.add("weather", weathers);
            list.add(item);
        }
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", best.get("latitude").getAsDouble());
        coord.addProperty("lon", best.get("longitude").getAsDouble());
        // The city object here holds only name and coord; OpenWeatherMap's also includes id,
        // country, population, timezone, sunrise and sunset.
        JsonObject city = new JsonObject();
        city.addProperty("name", text(best, "cityName"));
        city.add("coord", coord);
        JsonObject out = new JsonObject();
        out.addProperty("cod", "200");
        out.addProperty("cnt", list.size());
        out.add("city", city);
        out.add("list", list);
        send(ex, 200, out);
    }

    private void files(HttpExchange ex, String path) throws IOException {
        byte[] bytes = uploads.get(path);
        if (bytes == null && !path.contains("..")) {
            try (InputStream in = TripServer.class.getClassLoader().getResourceAsStream("files/" + path)) {
                if (in != null) bytes = in.readAllBytes();
            }
        }
        if (bytes == null) {
            send(ex, 404, error("no such file"));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".html") ? "text/html" : "application/octet-stream";
        sendBytes(ex, 200, type, bytes);
    }

    // ---- data ------------------------------------------------------------------------------------------------------

    private JsonObject operator(String code) {
        for (JsonElement e : array(data, "operators")) {
            if (text(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) {
                JsonObject op = e.getAsJsonObject().deepCopy();
                op.remove("code");
                return op;
            }
        }
        return null;
    }

    /** The trip whose "operatorCode-referenceCode" or "operatorCode-passcode" is ref; answers 404/406/410 itself. */
    private JsonObject trip(HttpExchange ex, String ref) throws IOException {
        for (JsonElement e : array(data, "trips")) {
            JsonObject trip = e.getAsJsonObject();
            JsonObject it = trip.getAsJsonObject("itinerary");
            String op = text(it, "operatorCode");
            if (ref.equalsIgnoreCase(op + "-" + text(it, "referenceCode"))
                    || (!text(it, "passcode").isEmpty() && ref.equalsIgnoreCase(op + "-" + text(it, "passcode")))) {
                int status = trip.has("status") ? trip.get("status").getAsInt() : 200;
                if (status == 200) return trip;
                send(ex, status, error(status == 406 ? "not ready" : "withdrawn"));
                return null;
            }
        }
        send(ex, 404, error("unknown reference"));
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void requireText(JsonObject o, String key) {
        if (text(o, key).isBlank()) throw new IllegalArgumentException(key + " is required");
    }

    private static boolean isUuid(String s) {
        try {
            UUID.fromString(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A note's photo: Base64 text or an array of byte values. */
    private static byte[] photo(JsonElement file) {
        if (file == null || file.isJsonNull()) return null;
        if (file.isJsonPrimitive()) return Base64.getDecoder().decode(file.getAsString());
        JsonArray a = file.getAsJsonArray();
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) b[i] = a.get(i).getAsByte();
        return b;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        String base = "http://localhost:" + port() + "/";
        sendBytes(ex, status, "application/json; charset=UTF-8",
                gson.toJson(body).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
