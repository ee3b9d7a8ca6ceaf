// Stand-in for the app's REST backend (<host>/api/v2/): the search of mingles and mates (filterMingle).
package apiserver;

import static apiserver.ApiServer.page;
import static apiserver.ApiServer.person;
import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import apiserver.ApiServer.Request;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Search {
    private final ApiServer server;
    private final Store store;

    Search(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.session.put("filterMingle", this::filterMingle);
    }

    /**
     * FilterMingleModel: type "mingles" finds the mingles the viewer may see, not canceled, newest first; "mates" the other
     * users. Every filter given must hold: keyword (in a mingle's title, description or address; in a user's name), interest[]
     * (a checked interest the user, or the mingle's owner, has chosen; none or "0" = all), start_date/end_date (yyyy-MM-dd:
     * the mingle's days overlap them), latitude/longitude (with distance in km: the mingle's place, or the user's last location,
     * lies that close). Paged; the other list comes back empty.
     */
    private Map<String, Object> filterMingle(Request request) {
        String type = request.field("type"), keyword = request.field("keyword").toLowerCase(Locale.ROOT);
        if (!type.equals("mingles") && !type.equals("mates")) throw reject("Unknown type " + type + ".");
        List<String> interests = request.list("interest[]");
        boolean anyInterest = interests.isEmpty() || interests.contains("0");
        String from = request.field("start_date"), to = request.field("end_date");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) throw reject("The end date cannot be before the start date.");
        double[] place = null;
        double distance = 0;
        if (!request.field("latitude").isEmpty() || !request.field("longitude").isEmpty()) {
            place = coordinates(request.field("latitude"), request.field("longitude"));
            if (place == null) throw reject("The location is not valid.");
            if (!request.field("distance").matches("\\d+(\\.\\d+)?")) throw reject("Please choose a distance.");
            distance = Double.parseDouble(request.field("distance"));
        }
        List<Map<String, Object>> mingles = new ArrayList<>(), mates = new ArrayList<>();
        if (type.equals("mingles")) {
            List<Store.Mingle> found = new ArrayList<>();
            for (Store.Mingle mingle : store.mingles) {
                if (!store.canSee(request.user, mingle) || !mingle.deletedAt.isEmpty()) continue;
                if (!(mingle.title + "\n" + mingle.description + "\n" + mingle.address).toLowerCase(Locale.ROOT).contains(keyword)) continue;
                if (!anyInterest && mingle.user.interests.stream().noneMatch(interests::contains)) continue;
                if (!from.isEmpty() && day(mingle.endDate).compareTo(from) < 0 || !to.isEmpty() && day(mingle.startDate).compareTo(to) > 0) continue;
                if (place != null && !near(place, coordinates(mingle.latitude, mingle.longitude), distance)) continue;
                found.add(0, mingle);
            }
            for (Store.Mingle mingle : page(request, found)) mingles.add(server.mingle(mingle, request.user));
        } else {
            List<Store.User> found = new ArrayList<>();
            for (Store.User user : store.users.values()) {
                String name = user.profile.getOrDefault("first_name", "") + " " + user.profile.getOrDefault("last_name", "");
                if (user == request.user || !name.toLowerCase(Locale.ROOT).contains(keyword)) continue;
                if (!anyInterest && user.interests.stream().noneMatch(interests::contains)) continue;
                if (place != null && !near(place, coordinates(user.profile.get("latitude"), user.profile.get("longitude")), distance)) continue;
                found.add(user);
            }
            for (Store.User user : page(request, found)) mates.add(person(user));
        }
        return reply(mingles.isEmpty() && mates.isEmpty() ? "Nothing found." : "Results found.",
                Map.of("mingles", Map.of("items", mingles), "mates", Map.of("items", mates)));
    }

    /** "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm:ss" date. */
    private static String day(String date) {
        return date.length() < 10 ? date : date.substring(0, 10);
    }

    /** {latitude, longitude} in degrees, or null when either is missing or not a number. */
    private static double[] coordinates(String latitude, String longitude) {
        try {
            return new double[] {Double.parseDouble(latitude), Double.parseDouble(longitude)};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    /** Whether the point lies within km of the place (haversine on a sphere of radius 6371 km); no point is never near. */
    private static boolean near(double[] place, double[] point, double km) {
        if (point == null) return false;
        double dLat = Math.toRadians(point[0] - place[0]), dLon = Math.toRadians(point[1] - place[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(place[0])) * Math.cos(Math.toRadians(point[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a))) <= km;
    }
}
