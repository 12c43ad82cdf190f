package galsatia.pgs.com.galsatia;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/** What the replacement trip server holds: the trips by booking code and the devices registered for pushes. */
public final class ServerRecords {
    private ServerRecords() {}

    /** The trip data the server holds for this booking code (inside server.change). */
    public static JsonObject trip(JsonObject data, String referenceCode) {
        for (JsonElement t : data.getAsJsonArray("trips")) {
            JsonObject it = t.getAsJsonObject().getAsJsonObject("itinerary");
            if (referenceCode.equals(it.get("referenceCode").getAsString())) return t.getAsJsonObject();
        }
        throw new AssertionError("no trip " + referenceCode);
    }

    /** The push registrations the server of the running test class holds for this reference ("OPERATOR-CODE"). */
    public static List<JsonObject> registrations(String reference) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject data = ServerTest.server.snapshot();
        if (!data.has("devices")) return out;
        for (JsonElement d : data.getAsJsonArray("devices")) {
            if (reference.equals(d.getAsJsonObject().get("referenceNumber").getAsString())) out.add(d.getAsJsonObject());
        }
        return out;
    }

    /**
     * The device ids (uuid) the server holds for this reference. Signing in and opening the home screen may each
     * register the trip (each with a new id); the app keeps one of them, so a message push is sent to each.
     */
    public static List<String> deviceIds(String reference) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : registrations(reference)) {
            String id = d.get("uuid").getAsString();
            if (!out.contains(id)) out.add(id);
        }
        return out;
    }
}
