// Stand-in for the app's REST backend, chat area: whether a user may write to another (chatPermission), and the push-send
// endpoint the app posts a chat push to in the user's session (fcm/send; the server holds the push provider's key).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Chat {
    private final ApiServer server;

    Chat(ApiServer server) {
        this.server = server;
        server.session.put("chatPermission", this::chatPermission);
        server.session.put("fcm", this::send);
    }

    /** LoadAppModel: result.is_access "1" when the viewer and the user are mates, else "0". */
    private Map<String, Object> chatPermission(ApiServer.Request request) {
        Store.User user = server.store.userById(request.need("user_id", "the user"));
        if (user == null) throw ApiServer.reject("There is no user " + request.field("user_id") + ".");
        boolean mates = server.store.areMates(request.user, user);
        return ApiServer.reply(mates ? "You may chat." : "Only mates may chat.", Map.of("is_access", mates ? "1" : "0"));
    }

    /** fcm/send: a JSON message with "to" and "data", sent by a signed-in user; the push goes out with the server's key, here kept in Store.pushes. */
    private Map<String, Object> send(ApiServer.Request request) {
        if (!request.path.equals(List.of("fcm", "send"))) throw new ApiServer.Rejected("404", "Not found.");
        JsonObject message;
        try {
            message = new Gson().fromJson(request.text, JsonObject.class);
        } catch (JsonParseException e) {
            message = null;
        }
        if (message == null || !message.has("to") || message.get("to").getAsString().isEmpty()) {
            throw new ApiServer.Rejected("400", "Missing \"to\" field.");
        }
        Map<String, String> data = new LinkedHashMap<>();
        if (message.has("data")) message.getAsJsonObject("data").entrySet().forEach(entry -> data.put(entry.getKey(), entry.getValue().getAsString()));
        server.store.pushes.add(new Store.Push(message.get("to").getAsString(), data));
        Map<String, Object> reply = new LinkedHashMap<>();
        // Success is reported for any non-empty "to", whether or not it is a real device token;
        // FCM's legacy send reports an invalid or unregistered token as a failure, with an error
        // in its results entry.
        reply.put("success", 1);
        reply.put("failure", 0);
        reply.put("results", List.of(Map.of("message_id", "0:" + server.store.nextId())));
        return reply;
    }
}
