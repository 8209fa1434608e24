// Stand-in for the product's backend server, which can't be had here: its GraphQL endpoint
// (POST /graphql, Apollo 2 body {operationName, variables, query}). Answers the operations the app
// sends from the signed-in user's data, with __typename in every object; devices live in memory.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class GraphQl {

    /** A registered mobile device; variables are the last registration's, merged. */
    private record Device(String id, String userId, PublicKey key, JsonObject variables) {}

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final List<String> REQUIRED =
            List.of("uniqueDeviceIdentifier", "userAgent", "rsaPublicKey", "aesEncryptionMode", "operatingSystem");

    private final List<Device> devices = new ArrayList<>(); // in registration order, latest last
    private int nextDeviceId = 1;

    /** deviceId: the X-Mobile-Device-Id header if sent, else the user's latest device is used. */
    JsonObject execute(JsonObject user, JsonObject request, String deviceId) {
        // Only the operation name picks the answer, and the query text is read just to find that
        // name when operationName is absent, so each answer has a fixed set of fields in this
        // stub, unlike a GraphQL server, which by the GraphQL specification returns exactly the
        // fields the query selects.
        String operation = BackendServer.string(request, "operationName");
        if (operation == null) {
            Matcher m = Pattern.compile("(query|mutation)\\s+(\\w+)").matcher(String.valueOf(BackendServer.string(request, "query")));
            if (m.find()) operation = m.group(2);
        }
        JsonElement vars = request.get("variables");
        JsonObject variables = vars != null && vars.isJsonObject() ? vars.getAsJsonObject() : new JsonObject();
        try {
            switch (String.valueOf(operation)) {
                case "RegisterMobileDevice": return data("viewerRegisterMobileDevice", register(user, variables));
                case "GetUser": return data("viewer", typed("User", "id", user.get("id")));
                case "GetAccessPoints": return accessPoints(user);
                case "GetAccessPointsTapkeyCredentials": return data("viewer", tapkeyCredentials(user, deviceId));
                case "GetAlarms": return data("viewer", alarms(user));
                default: return errors("unknown operation " + operation);
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return errors(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /** A variable of the device's registrations, or null. */
    String variable(String deviceId, String name) {
        for (Device d : devices) if (d.id().equals(deviceId)) return BackendServer.string(d.variables(), name);
        return null;
    }

    /** Stores the device with its public key; registering the same device again keeps its id. */
    private JsonObject register(JsonObject user, JsonObject variables) throws GeneralSecurityException {
        for (String name : REQUIRED) {
            if (BackendServer.string(variables, name) == null) throw new IllegalArgumentException("variable $" + name + " missing");
        }
        String userId = user.get("id").getAsString();
        String unique = variables.get("uniqueDeviceIdentifier").getAsString();
        JsonObject merged = new JsonObject();
        String id = null;
        for (Device d : new ArrayList<>(devices)) {
            if (d.userId().equals(userId) && d.variables().get("uniqueDeviceIdentifier").getAsString().equals(unique)) {
                id = d.id();
                merged = d.variables();
                devices.remove(d);
            }
        }
        for (Map.Entry<String, JsonElement> e : variables.entrySet()) merged.add(e.getKey(), e.getValue());
        Device device = new Device(id != null ? id : "dev-" + nextDeviceId++, userId, publicKey(variables.get("rsaPublicKey").getAsString()), merged);
        devices.add(device);
        return typed("ViewerRegisterMobileDevicePayload", "mobileDevice", typed("MobileDevice", "id", new JsonPrimitive(device.id())));
    }

    private JsonObject accessPoints(JsonObject user) {
        JsonArray nodes = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("accessPoints")) {
            JsonObject ap = e.getAsJsonObject();
            String lockId = BackendServer.string(ap, "tapkeyPhysicalLockIdBase64");
            JsonObject node = typed("AccessPoint", "id", ap.get("id"));
            node.add("displayName", ap.get("displayName"));
            node.add("iconType", ap.get("iconType"));
            node.add("nearByExploration", lockId != null
                    ? typed("Tapkey", "physicalLockIdBase64", ap.get("tapkeyPhysicalLockIdBase64"))
                    : typed("NoNearByExploration", null, null));
            node.add("timezone", ap.get("timezone") == null || ap.get("timezone").isJsonNull()
                    ? JsonNull.INSTANCE : typed("Timezone", "formatted", ap.get("timezone")));
            node.add("permissionsIds", ap.get("permissionsIds"));
            nodes.add(node);
        }
        JsonArray permissions = new JsonArray();
        for (JsonElement e : user.getAsJsonArray("unitPermissions")) {
            JsonObject permission = typed("UnitPermission", null, null);
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) permission.add(field.getKey(), field.getValue());
            permissions.add(permission);
        }
        JsonObject result = data("viewer", typed("User", "accessPoints", typed("AccessPointConnection", "nodes", nodes)));
        result.getAsJsonObject("data").add("unitPermissions", typed("UnitPermissionConnection", "nodes", permissions));
        return result;
    }

    /** The user's alarms from users.json: id, title and startsAt (an ISO-8601 instant). */
    private JsonObject alarms(JsonObject user) {
        JsonArray alarms = new JsonArray();
        JsonArray given = user.has("alarms") ? user.getAsJsonArray("alarms") : new JsonArray();
        for (JsonElement e : given) {
            JsonObject alarm = typed("Alarm", null, null);
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) alarm.add(field.getKey(), field.getValue());
            alarms.add(alarm);
        }
        return typed("User", "alarms", alarms);
    }

    /**
     * The user's Tapkey token for one device: a fresh AES-256 key and IV, each RSA/ECB/PKCS1-encrypted
     * with the device's public key, and the token AES/CBC/PKCS5-encrypted with them; all Base64.
     */
    private JsonObject tapkeyCredentials(JsonObject user, String deviceId) throws GeneralSecurityException {
        Device device = null;
        for (Device d : devices) {
            if (d.userId().equals(user.get("id").getAsString()) && (deviceId == null || d.id().equals(deviceId))) device = d;
        }
        if (device == null) throw new IllegalArgumentException("no mobile device registered" + (deviceId == null ? "" : " with id " + deviceId));
        String token = BackendServer.string(user, "tapkeyAccessToken");
        JsonElement credentials = JsonNull.INSTANCE;
        if (token != null) {
            byte[] key = new byte[32];
            byte[] iv = new byte[16];
            RANDOM.nextBytes(key);
            RANDOM.nextBytes(iv);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, device.key());
            String cipherKey = Base64.getEncoder().encodeToString(rsa.doFinal(key));
            String cipherIv = Base64.getEncoder().encodeToString(rsa.doFinal(iv));
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            JsonObject c = typed("TapkeyCredentials", "encryptedAccessToken",
                    new JsonPrimitive(Base64.getEncoder().encodeToString(aes.doFinal(token.getBytes(StandardCharsets.UTF_8)))));
            c.addProperty("encryptedCipherIv", cipherIv);
            c.addProperty("encryptedCipherKey", cipherKey);
            credentials = c;
        }
        JsonObject config = typed("AccessPointDomainConfig", "tapkey", typed("TapkeyConfig", "credentials", credentials));
        return typed("User", "accessPointDomain", typed("AccessPointDomain", "config", config));
    }

    /** Parses "-----BEGIN PUBLIC KEY-----\n<Base64 X.509>-----END PUBLIC KEY-----". */
    private static PublicKey publicKey(String pem) throws GeneralSecurityException {
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    /** {"__typename": typename, field: value} (field may be null for just the typename). */
    private static JsonObject typed(String typename, String field, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        if (field != null) o.add(field, value == null ? JsonNull.INSTANCE : value);
        return o;
    }

    private static JsonObject data(String field, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(field, value);
        JsonObject result = new JsonObject();
        result.add("data", data);
        return result;
    }

    private static JsonObject errors(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("errors", BackendServer.jsonArray(error));
        return result;
    }
}
