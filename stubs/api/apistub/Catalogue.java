/* Part of the API stand-in (see ApiServer): the service catalogue, read from services.json. */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

class Catalogue {
    final JsonArray services;
    final Map<String, String> names = new HashMap<>();
    /** A sub-service's service. */
    final Map<String, String> parents = new HashMap<>();

    Catalogue(Path file) throws IOException {
        services = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement service : services) {
            JsonObject s = service.getAsJsonObject();
            names.put(s.get("id").getAsString(), s.get("service_name").getAsString());
            for (JsonElement sub : s.getAsJsonArray("sub_services")) {
                names.put(sub.getAsJsonObject().get("id").getAsString(), sub.getAsJsonObject().get("service_name").getAsString());
                parents.put(sub.getAsJsonObject().get("id").getAsString(), s.get("id").getAsString());
            }
        }
    }

    String parent(String subId) {
        return parents.getOrDefault(subId, "");
    }

    String name(String id) {
        String name = names.get(id);
        if (name == null) throw new ApiServer.Refusal("Unknown service " + id);
        return name;
    }
}
