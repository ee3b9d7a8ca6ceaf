// Stand-in for the app's REST backend (<host>/api/v2/): the profile area (viewing a user's profile, editing one's own).
package apiserver;

import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Profiles {

    /** The profile fields each privacy setting covers. */
    private static final Map<String, List<String>> COVERS = Map.of("email", List.of("email"), "contact", List.of("mobile_number"),
            "profession", List.of("profession"), "bio", List.of("bio"), "interest", List.of("interest"), "mingle", List.of(),
            "location", List.of("address", "city", "state", "country", "zipcode", "latitude", "longitude"));
    private static final List<String> TEXT = List.of("first_name", "last_name", "mobile_number", "gender", "profession", "bio",
            "latitude", "longitude", "address", "country", "state", "city", "zipcode");

    private final ApiServer server;
    private final Store store;

    Profiles(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.session.put("userProfile", this::userProfile);
        server.session.put("editProfile", this::editProfile);
    }

    /**
     * The user's profile with its counts, refused to another viewer that its profile visibility shuts out ("0" only me,
     * "2" mates only). Another viewer gets is_profile "other" and each privacy flag as "1" when the viewer may see those
     * fields (public, or mates to a mate) and "0" with the fields left empty when not.
     */
    private Map<String, Object> userProfile(ApiServer.Request request) {
        Store.User user = store.userById(request.need("user_id", "the user"));
        if (user == null) throw reject("There is no such user.");
        Store.User viewer = request.user;
        String visibility = user.privacy.getOrDefault("profile_visibility", "1");
        if (user != viewer && visibility.equals("0")) throw reject("This profile is private.");
        if (user != viewer && visibility.equals("2") && !store.areMates(user, viewer)) throw reject("Only mates can see this profile.");
        Map<String, Object> result = server.profile(user);
        result.put("is_profile", user == viewer ? "self" : "other");
        result.put("total_circle", String.valueOf(user.circles.size()));
        result.put("total_mates", String.valueOf(store.mates(user).size()));
        result.put("total_mingle", String.valueOf(store.mingles.stream().filter(mingle -> mingle.user == user && store.canSee(viewer, mingle)).count()));
        if (user != viewer) {
            Map<String, String> privacy = new LinkedHashMap<>();
            COVERS.forEach((key, fields) -> {
                String status = user.privacy.getOrDefault(key, "1");
                boolean shown = status.equals("1") || status.equals("2") && store.areMates(user, viewer);
                privacy.put(key, shown ? "1" : "0");
                if (!shown) for (String field : fields) result.put(field, field.equals("interest") ? List.of() : "");
            });
            result.put("privacy", privacy);
        }
        return reply("Profile found.", result);
    }

    /** Saves the text fields into the profile and a new picture when one is sent; answers with the profile. */
    private Map<String, Object> editProfile(ApiServer.Request request) {
        Store.User user = request.user;
        if (!request.field("user_id").equals(user.id)) throw reject("You can only edit your own profile.");
        request.need("first_name", "your first name");
        request.need("last_name", "your last name");
        if (!List.of("Female", "Male", "Other").contains(request.field("gender"))) throw reject("Please choose Female, Male or Other as gender.");
        if (!request.field("mobile_number").matches("(\\+?[0-9 ()-]{6,20})?")) throw reject("Please enter a valid mobile number.");
        for (String coordinate : List.of("latitude", "longitude")) {
            if (!request.field(coordinate).matches("(-?\\d+(\\.\\d+)?)?")) throw reject("The location is not valid.");
        }
        ApiServer.Upload picture = request.files.get("profile_picture");
        if (picture != null && !picture.type().startsWith("image/")) throw reject("The profile picture must be an image.");
        for (String field : TEXT) user.profile.put(field, request.field(field));
        if (picture != null) user.profile.put("profile_picture", store.putFile(picture.filename(), picture.type(), picture.bytes()));
        return reply("Your profile was updated.", server.profile(user));
    }
}
