// Stand-in for the app's REST backend (<host>/api/v2/): circles and mates (my mates, my circles, choosing main circles,
// circle requests, inner circles, the circles I'm in).
package apiserver;

import static apiserver.ApiServer.page;
import static apiserver.ApiServer.person;
import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import apiserver.ApiServer.Request;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/** The circle endpoints; they need a session. */
final class Circles {

    private final Store store;

    Circles(ApiServer server) {
        store = server.store;
        server.session.put("getBelnoNex", this::getBelnoNex);
        server.session.put("getMyCircle", this::getMyCircle);
        server.session.put("circleList", this::circleList);
        server.session.put("manageCircle", this::manageCircle);
        server.session.put("getCircleForAddMates", this::getCircleForAddMates);
        server.session.put("getMates", this::getMates);
        server.session.put("manageInnerCircle", this::manageInnerCircle);
        server.session.put("manageCircleMates", this::manageCircleMates);
        server.session.put("circleImIn", this::circleImIn);
        server.session.put("removeFromCircle", this::removeFromCircle);
    }

    private static String name(Store.User user) {
        return (user.profile.getOrDefault("first_name", "") + " " + user.profile.getOrDefault("last_name", "")).trim();
    }

    /** One of the viewer's chosen main circles, or a "422". */
    private Store.Circle ownCircle(Request request) {
        Store.Circle circle = store.circle(request.field("circle_id"));
        if (circle == null || !request.user.circles.contains(circle.id())) throw reject("You have no circle " + request.field("circle_id") + ".");
        return circle;
    }

    /** The owner's inner circles in that main circle. */
    private List<Store.InnerCircle> innerCircles(Store.User owner, String circleId) {
        return store.innerCircles.stream().filter(inner -> inner.owner == owner && inner.circleId.equals(circleId)).toList();
    }

    /** The owner's accepted mates in that main circle. */
    private List<Store.User> circleMates(Store.User owner, String circleId) {
        return store.circleMates.stream().filter(row -> row.owner == owner && row.circleId.equals(circleId) && row.status.equals("2"))
                .map(row -> row.mate).toList();
    }

    /** MatesModel: the viewer's mates, a page at a time, with the push token a chat opened from the row sends to. */
    private Map<String, Object> getBelnoNex(Request request) {
        List<Store.User> mates = store.mates(request.user);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User mate : page(request, mates)) {
            Map<String, Object> row = person(mate);
            row.put("notificationToken", mate.pushToken);
            rows.add(row);
        }
        Map<String, Object> reply = reply("Mates found.", rows);
        reply.put("total", String.valueOf(mates.size()));
        return reply;
    }

    /** MyCircleModel: the viewer's chosen main circles with their accepted mates counted and their inner circles. */
    private Map<String, Object> getMyCircle(Request request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : request.user.circles) {
            Store.Circle circle = store.circle(id);
            List<Map<String, String>> inner = new ArrayList<>();
            for (Store.InnerCircle row : innerCircles(request.user, id)) {
                inner.add(Map.of("id", row.id, "circle_id", id, "name", row.name, "total_mates", String.valueOf(row.mates.size())));
            }
            rows.add(Map.of("id", id, "name", circle.name(), "description", circle.description(), "image", circle.image(),
                    "total_mates", String.valueOf(circleMates(request.user, id).size()), "inner_circle", inner));
        }
        return reply("Circles found.", rows);
    }

    /** SelectCircleModel: every main circle, is_selected "Y" for the viewer's. */
    private Map<String, Object> circleList(Request request) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Store.Circle circle : store.circles) {
            rows.add(Map.of("id", circle.id(), "name", circle.name(), "description", circle.description(), "image", circle.image(),
                    "status", "1", "is_selected", request.user.circles.contains(circle.id()) ? "Y" : "N"));
        }
        return reply("Circles found.", rows);
    }

    private Map<String, Object> manageCircle(Request request) {
        if (!request.field("action").equals("add")) throw reject("Unknown action " + request.field("action") + ".");
        LinkedHashSet<String> ids = new LinkedHashSet<>(request.list("circle_ids[]"));
        ids.remove("");
        if (ids.isEmpty()) throw reject("Please select at least one circle.");
        for (String id : ids) if (store.circle(id) == null) throw reject("There is no circle " + id + ".");
        request.user.circles.clear();
        request.user.circles.addAll(ids);
        request.user.isCircle = "Y";
        return reply("Your circles were saved.", null);
    }

    /** SelectCircleModel: the viewer's circles, is_mate "0" the user is not in it, "1" asked, "2" in. */
    private Map<String, Object> getCircleForAddMates(Request request) {
        Store.User user = store.userById(request.field("user_id"));
        if (user == null || user == request.user) throw reject("There is no such user to add.");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String id : request.user.circles) {
            Store.Circle circle = store.circle(id);
            Store.CircleMate row = store.circleMate(request.user, id, user);
            rows.add(Map.of("id", id, "name", circle.name(), "description", circle.description(), "image", circle.image(),
                    "status", "1", "is_mate", row == null ? "0" : row.status));
        }
        return reply("Circles found.", rows);
    }

    /**
     * MatesModel, a page at a time. main: the other users, newest first, mate_status "0" not in the circle, "1" asked,
     * "2" in. inner: the circle's accepted mates, "2" linked to the inner circle (inner_circle_id, "0" = a new one), else "0".
     */
    private Map<String, Object> getMates(Request request) {
        Store.Circle circle = ownCircle(request);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (request.field("circle_type").equals("inner")) {
            Store.InnerCircle inner = request.field("inner_circle_id").equals("0") ? null : innerCircle(request, request.field("inner_circle_id"));
            for (Store.User mate : page(request, circleMates(request.user, circle.id()))) {
                Map<String, Object> row = person(mate);
                row.put("mate_status", inner != null && inner.mates.contains(mate) ? "2" : "0");
                rows.add(row);
            }
        } else {
            List<Store.User> users = new ArrayList<>(store.users.values());
            users.remove(request.user);
            Collections.reverse(users);
            for (Store.User user : page(request, users)) {
                Store.CircleMate record = store.circleMate(request.user, circle.id(), user);
                Map<String, Object> row = person(user);
                row.put("mate_status", record == null ? "0" : record.status);
                rows.add(row);
            }
        }
        return reply("Mates found.", rows);
    }

    /** The viewer's inner circle with that id, or a "422". */
    private Store.InnerCircle innerCircle(Request request, String id) {
        return store.innerCircles.stream().filter(inner -> inner.owner == request.user && inner.id.equals(id)).findFirst()
                .orElseThrow(() -> reject("You have no inner circle " + id + "."));
    }

    /** add / edit / delete an inner circle; checked_mates[] are linked (and told so), unchecked_mates[] unlinked. */
    private Map<String, Object> manageInnerCircle(Request request) {
        String action = request.field("action");
        if (action.equals("delete")) {
            store.innerCircles.remove(innerCircle(request, request.field("inner_circle_id")));
            return reply("The inner circle was deleted.", null);
        }
        Store.InnerCircle inner;
        String name = request.need("name", "a name for the inner circle");
        if (action.equals("add")) {
            inner = store.addInnerCircle(request.user, ownCircle(request).id(), name);
        } else if (action.equals("edit")) {
            inner = innerCircle(request, request.field("inner_circle_id"));
            inner.name = name;
        } else {
            throw reject("Unknown action " + action + ".");
        }
        List<Store.User> mates = circleMates(request.user, inner.circleId);
        for (String id : request.list("unchecked_mates[]")) inner.mates.remove(store.userById(id));
        for (String id : request.list("checked_mates[]")) {
            Store.User mate = store.userById(id);
            if (mate == null || !mates.contains(mate) || inner.mates.contains(mate)) continue;
            inner.mates.add(mate);
            store.notify(mate, request.user, Store.INNER_CIRCLE, name(request.user) + " linked you to the inner circle " + inner.name + ".",
                    inner.id, false, null, "");
        }
        return reply(action.equals("add") ? "The inner circle was created." : "The inner circle was saved.", null);
    }

    /** add: asks the mate into the viewer's circle (a circle request, status "1"); delete: takes the mate out of it. */
    private Map<String, Object> manageCircleMates(Request request) {
        Store.Circle circle = ownCircle(request);
        Store.User mate = store.userById(request.field("mate_id"));
        if (mate == null || mate == request.user) throw reject("There is no such user to add.");
        Store.CircleMate record = store.circleMate(request.user, circle.id(), mate);
        switch (request.field("action")) {
            case "add":
                if (record != null) throw reject(name(mate) + " is already in your circle " + circle.name() + ".");
                record = store.addCircleMate(request.user, circle.id(), mate);
                store.notify(mate, request.user, Store.CIRCLE_REQUEST, name(request.user) + " wants to add you to the circle " + circle.name() + ".",
                        record.id, true, null, "");
                return reply("A circle request was sent to " + name(mate) + ".", null);
            case "delete":
                if (record == null) throw reject(name(mate) + " is not in your circle " + circle.name() + ".");
                leave(record);
                return reply(name(mate) + " was removed from your circle " + circle.name() + ".", null);
            default:
                throw reject("Unknown action " + request.field("action") + ".");
        }
    }

    /** Removes the record and its mate from the owner's inner circles in that circle. */
    private void leave(Store.CircleMate record) {
        store.circleMates.remove(record);
        for (Store.InnerCircle inner : innerCircles(record.owner, record.circleId)) inner.mates.remove(record.mate);
    }

    /** CircleImInModel: the people who have the viewer in an accepted circle, each with those circles and their inner circles holding the viewer. */
    private Map<String, Object> circleImIn(Request request) {
        Map<Store.User, List<Map<String, Object>>> owners = new LinkedHashMap<>();
        for (Store.CircleMate record : store.circleMates) {
            if (record.mate != request.user || !record.status.equals("2")) continue;
            Store.Circle circle = store.circle(record.circleId);
            List<Map<String, String>> inner = new ArrayList<>();
            for (Store.InnerCircle row : innerCircles(record.owner, record.circleId)) {
                if (row.mates.contains(request.user)) inner.add(Map.of("id", row.id, "circle_id", row.circleId, "user_id", record.owner.id, "name", row.name));
            }
            owners.computeIfAbsent(record.owner, owner -> new ArrayList<>()).add(Map.of("id", record.id, "circle_id", record.circleId,
                    "user_id", record.owner.id, "name", circle.name(), "image", circle.image(), "inner_circle", inner));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User owner : page(request, new ArrayList<>(owners.keySet()))) {
            Map<String, Object> row = person(owner);
            row.put("circle_mates", owners.get(owner));
            rows.add(row);
        }
        return reply("Circles found.", rows);
    }

    /** main: the viewer leaves the circle record with that id; inner: leaves the inner circle with that id. */
    private Map<String, Object> removeFromCircle(Request request) {
        String id = request.field("id");
        if (request.field("type").equals("inner")) {
            Store.InnerCircle inner = store.innerCircles.stream().filter(row -> row.id.equals(id) && row.mates.contains(request.user)).findFirst()
                    .orElseThrow(() -> reject("You are not in that inner circle."));
            inner.mates.remove(request.user);
            return reply("You left the inner circle " + inner.name + ".", null);
        }
        Store.CircleMate record = store.circleMates.stream().filter(row -> row.id.equals(id) && row.mate == request.user).findFirst()
                .orElseThrow(() -> reject("You are not in that circle."));
        leave(record);
        return reply("You left the circle " + store.circle(record.circleId).name() + " of " + name(record.owner) + ".", null);
    }
}
