// Stand-in for the product's backend server, which can't be had here: its bookings, schedules,
// bookable units, spaces and IoT devices. Answers the booking, unit, space and IoT GraphQL operations and does the
// booking work of the REST calls, on the users' data of users.json kept in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Spaces {

    private final JsonObject data;
    private int nextBookingId = 100;

    Spaces(JsonObject data) { this.data = data; }

    /** The answer to one of these operations, or null for another operation. */
    JsonObject execute(JsonObject user, JsonObject request) {
        JsonElement vars = request.get("variables");
        JsonObject v = vars != null && vars.isJsonObject() ? vars.getAsJsonObject() : new JsonObject();
        try {
            // The answer is chosen by operationName alone and the query's selection set is
            // ignored, so fields come back whether or not they were asked for in this stub, unlike
            // a GraphQL server, which by the GraphQL specification returns only the selected
            // fields.
            switch (String.valueOf(BackendServer.string(request, "operationName"))) {
                case "GetBookings": {
                    List<JsonObject> mine = overlapping(user.getAsJsonArray("bookings"), s(v, "endsAfter"), s(v, "startsBefore"));
                    JsonArray nodes = new JsonArray();
                    for (JsonObject b : mine) nodes.add(bookingNode(user, b));
                    return data("viewer", typed("User", "bookings", page("BookingConnection", nodes, v)));
                }
                case "CreateBooking": {
                    JsonObject booking = book(user, s(v, "unitId"), s(v, "startsAt"), s(v, "endsAt"), s(v, "uniqueRequestId"));
                    return data("createBooking", typed("CreateBookingPayload", "booking", bookingNode(user, booking)));
                }
                case "RemoveBooking": {
                    JsonObject booking = ownBooking(user, s(v, "id"));
                    user.getAsJsonArray("bookings").remove(booking);
                    return data("removeBooking", typed("Booking", "id", booking.get("id")));
                }
                case "GetSchedules": {
                    JsonObject unit = unit(user, s(v, "unitId"));
                    JsonArray nodes = periods(unit, s(v, "endsAfter"), s(v, "startsBefore"));
                    return data("unit", typed("Unit", "schedules", page("ScheduleConnection", nodes, v)));
                }
                case "GetBookableParameters": {
                    JsonElement params = unit(user, s(v, "unitId")).get("bookable");
                    return data("unit", typed("Unit", "bookableParameters", params == null ? null : typed("BookableParameters", params.getAsJsonObject())));
                }
                case "GetBookableUnits": {
                    JsonArray nodes = new JsonArray();
                    for (JsonObject child : children(user, unit(user, s(v, "parentUnitId")))) {
                        JsonObject node = typed("Unit", "id", child.get("id"));
                        node.add("name", child.get("name"));
                        node.add("schedules", typed("ScheduleConnection", "nodes", periods(child, s(v, "endsAfter"), null)));
                        nodes.add(node);
                    }
                    return data("unit", typed("Unit", "bookableChildren", page("UnitConnection", nodes, v)));
                }
                case "GetSpaces": {
                    JsonArray spaces = new JsonArray();
                    for (JsonElement s : user.getAsJsonArray("spaces")) {
                        JsonObject space = typed("Space", "id", s.getAsJsonObject().get("id"));
                        space.add("name", s.getAsJsonObject().get("name"));
                        spaces.add(space);
                    }
                    return data("viewer", typed("User", "spaces", spaces));
                }
                case "GetIotDevices": return data("viewer", typed("User", "spaces", iotSpaces(user)));
                case "SetIotDeviceState": {
                    JsonObject states = device(user, s(v, "iotDeviceId")).getAsJsonObject("states");
                    if (!states.has(s(v, "property"))) throw new IllegalArgumentException("device has no property " + s(v, "property"));
                    states.addProperty(s(v, "property"), s(v, "value"));
                    return data("setIotDeviceState", typed("SetIotDeviceStatePayload", "iotDevice", typed("IotDevice", "id", v.get("iotDeviceId"))));
                }
                default: return null;
            }
        } catch (IllegalArgumentException e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            JsonObject result = new JsonObject();
            result.add("errors", BackendServer.jsonArray(error));
            return result;
        }
    }

    /**
     * Books a bookable unit of the user, or the first free bookable unit under it; refused where it
     * overlaps another booking of the unit. Without endsAt it lasts until ended. A uniqueRequestId
     * seen before gives the booking made then.
     */
    JsonObject book(JsonObject user, String unitId, String startsAt, String endsAt, String uniqueRequestId) {
        for (JsonElement b : user.getAsJsonArray("bookings")) {
            if (uniqueRequestId != null && uniqueRequestId.equals(BackendServer.string(b.getAsJsonObject(), "unique_request_id"))) return b.getAsJsonObject();
        }
        if (startsAt == null) throw new IllegalArgumentException("starts_at missing");
        if (endsAt != null && !time(endsAt, null).isAfter(time(startsAt, null))) throw new IllegalArgumentException("booking ends before it starts");
        JsonObject unit = unit(user, unitId);
        List<JsonObject> candidates = unit.has("bookable") ? List.of(unit) : children(user, unit);
        for (JsonObject candidate : candidates) {
            if (periods(candidate, startsAt, endsAt).size() > 0) continue;
            JsonObject booking = new JsonObject();
            booking.addProperty("id", "bk-" + nextBookingId++);
            booking.add("unit_id", candidate.get("id"));
            booking.addProperty("starts_at", startsAt);
            booking.addProperty("ends_at", endsAt);
            if (uniqueRequestId != null) booking.addProperty("unique_request_id", uniqueRequestId);
            user.getAsJsonArray("bookings").add(booking);
            return booking;
        }
        throw new IllegalArgumentException(candidates.isEmpty() ? "unit " + unitId + " can't be booked" : "overlaps another booking of " + unitId);
    }

    /** The user's bookings that have not ended: "my bookings" of the REST API. */
    JsonArray running(JsonObject user) {
        return BackendServer.jsonArray(overlapping(user.getAsJsonArray("bookings"), Instant.now().toString(), null).toArray(new JsonObject[0]));
    }

    /** Ends the user's booking now. */
    void endNow(JsonObject user, String id) {
        ownBooking(user, id).addProperty("ends_at", Instant.now().toString());
    }

    JsonObject ownBooking(JsonObject user, String id) {
        for (JsonElement b : user.getAsJsonArray("bookings")) {
            if (b.getAsJsonObject().get("id").getAsString().equals(id)) return b.getAsJsonObject();
        }
        throw new IllegalArgumentException("no booking " + id);
    }

    private JsonObject unit(JsonObject user, String id) {
        for (JsonElement u : user.getAsJsonArray("units")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(id)) return u.getAsJsonObject();
        }
        throw new IllegalArgumentException("no unit " + id);
    }

    private static List<JsonObject> children(JsonObject user, JsonObject parent) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement u : user.getAsJsonArray("units")) {
            JsonObject unit = u.getAsJsonObject();
            if (parent.get("id").getAsString().equals(BackendServer.string(unit, "parent_id")) && unit.has("bookable")) children.add(unit);
        }
        return children;
    }

    /** Every user's bookings of the unit overlapping endsAfter..startsBefore (null: open), as periods. */
    private JsonArray periods(JsonObject unit, String endsAfter, String startsBefore) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement u : data.getAsJsonArray("users")) {
            for (JsonObject b : overlapping(u.getAsJsonObject().getAsJsonArray("bookings"), endsAfter, startsBefore)) {
                if (!b.get("unit_id").equals(unit.get("id"))) continue;
                JsonObject node = typed("TimePeriod", "startsAt", b.get("starts_at"));
                node.add("endsAt", b.get("ends_at"));
                node.add("userId", u.getAsJsonObject().get("id"));
                found.add(node);
            }
        }
        found.sort(Comparator.comparing(p -> time(BackendServer.string(p, "startsAt"), null)));
        JsonArray nodes = new JsonArray();
        found.forEach(nodes::add);
        return nodes;
    }

    private static List<JsonObject> overlapping(JsonArray bookings, String endsAfter, String startsBefore) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : bookings) {
            JsonObject b = e.getAsJsonObject();
            if (time(BackendServer.string(b, "ends_at"), Instant.MAX).isAfter(time(endsAfter, Instant.MIN))
                    && time(BackendServer.string(b, "starts_at"), null).isBefore(time(startsBefore, Instant.MAX))) found.add(b);
        }
        found.sort(Comparator.comparing(b -> time(BackendServer.string(b, "starts_at"), null)));
        return found;
    }

    private static JsonArray iotSpaces(JsonObject user) {
        JsonArray spaces = new JsonArray();
        for (JsonElement s : user.getAsJsonArray("spaces")) {
            JsonArray devices = new JsonArray();
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("iotDevices")) {
                JsonObject device = typed("IotDevice", d.getAsJsonObject().deepCopy());
                JsonArray states = new JsonArray();
                for (Map.Entry<String, JsonElement> state : device.remove("states").getAsJsonObject().entrySet()) {
                    JsonObject node = typed("IotDeviceState", "property", new JsonPrimitive(state.getKey()));
                    node.add("value", state.getValue());
                    states.add(node);
                }
                device.add("states", states);
                devices.add(device);
            }
            JsonObject space = typed("Space", "id", s.getAsJsonObject().get("id"));
            space.add("iotDevices", devices);
            spaces.add(space);
        }
        return spaces;
    }

    private static JsonObject device(JsonObject user, String id) {
        for (JsonElement s : user.getAsJsonArray("spaces")) {
            for (JsonElement d : s.getAsJsonObject().getAsJsonArray("iotDevices")) {
                if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no IoT device " + id);
    }

    private JsonObject bookingNode(JsonObject user, JsonObject b) {
        JsonObject node = typed("Booking", "id", b.get("id"));
        node.add("unitId", b.get("unit_id"));
        node.add("unit", typed("Unit", "name", unit(user, b.get("unit_id").getAsString()).get("name")));
        node.add("startsAt", b.get("starts_at"));
        node.add("endsAt", b.get("ends_at"));
        return node;
    }

    /** The nodes from the cursor "after" (an index), "first" of them, with the next cursor. */
    private static JsonObject page(String typename, JsonArray nodes, JsonObject v) {
        int from = v.has("after") ? Integer.parseInt(s(v, "after")) : 0;
        int to = v.has("first") ? Math.min(nodes.size(), from + v.get("first").getAsInt()) : nodes.size();
        JsonArray slice = new JsonArray();
        for (int i = from; i < to; i++) slice.add(nodes.get(i));
        JsonObject info = typed("PageInfo", "hasNextPage", new JsonPrimitive(to < nodes.size()));
        info.addProperty("endCursor", String.valueOf(to));
        JsonObject page = typed(typename, "nodes", slice);
        page.add("pageInfo", info);
        return page;
    }

    private static Instant time(String iso, Instant ifNull) { return iso == null ? ifNull : Instant.parse(iso); }

    private static String s(JsonObject o, String name) { return BackendServer.string(o, name); }

    private static JsonObject typed(String typename, String field, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        o.add(field, value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static JsonObject typed(String typename, JsonObject fields) {
        JsonObject o = fields.deepCopy();
        o.addProperty("__typename", typename);
        return o;
    }

    private static JsonObject data(String field, JsonElement value) {
        JsonObject d = new JsonObject();
        d.add(field, value);
        JsonObject result = new JsonObject();
        result.add("data", d);
        return result;
    }
}
