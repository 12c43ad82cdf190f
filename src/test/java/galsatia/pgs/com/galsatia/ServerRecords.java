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

    /** The itinerary of that trip (inside server.change). */
    public static JsonObject itinerary(JsonObject data, String referenceCode) {
        return trip(data, referenceCode).getAsJsonObject("itinerary");
    }

    /** The friendly name the server holds for a traveller (client name) of that trip, or null. */
    public static String friendlyName(String referenceCode, String client) {
        for (JsonElement c : itinerary(ServerTest.server.snapshot(), referenceCode).getAsJsonArray("clients")) {
            JsonObject o = c.getAsJsonObject();
            if (client.equals(o.get("name").getAsString()) && !o.get("friendlyName").isJsonNull()) return o.get("friendlyName").getAsString();
        }
        return null;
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
