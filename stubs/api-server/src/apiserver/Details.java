// Stand-in for the app's REST backend (<host>/api/v2/): a mingle's details (comments, announcements, participants), the
// mingles I'm in, the notification log, and the circle and participation requests waiting for the viewer's answer.
package apiserver;

import static apiserver.ApiServer.page;
import static apiserver.ApiServer.person;
import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import apiserver.ApiServer.Request;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The details, notification and request endpoints; they need a session. A user_id field names the session's user, so it is not read. */
final class Details {
    private final ApiServer server;
    private final Store store;

    Details(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.session.put("getMingleDetails", this::getMingleDetails);
        server.session.put("getComment", request -> posts(request, visible(request, request.field("mingle_id")).comments, "comments"));
        server.session.put("getAnnouncements", request -> posts(request, visible(request, request.field("mingle_id")).announcements, "announcements"));
        server.session.put("getParticipate", this::getParticipate);
        server.session.put("manageComment", request -> managePost(request, false));
        server.session.put("manageAnnouncements", request -> managePost(request, true));
        server.session.put("participatInMingle", this::participatInMingle);
        server.session.put("notification", this::notification);
        server.session.put("getCircleRequest", this::getCircleRequest);
        server.session.put("manageCircleRequest", this::manageCircleRequest);
        server.session.put("getMingleParticipateRequests", this::getMingleParticipateRequests);
        server.session.put("manageMingleParticipateRequests", this::manageMingleParticipateRequests);
    }

    private static String name(Store.User user) {
        return (user.profile.getOrDefault("first_name", "") + " " + user.profile.getOrDefault("last_name", "")).trim();
    }

    /** The mingle with that id if the viewer may see it, or a "422". */
    private Store.Mingle visible(Request request, String id) {
        Store.Mingle mingle = store.mingle(id);
        if (mingle == null || !store.canSee(request.user, mingle)) throw reject("There is no such mingle.");
        return mingle;
    }

    /** MingleModelAdd: the mingle of the path's id. */
    private Map<String, Object> getMingleDetails(Request request) {
        return reply("Mingle found.", server.mingle(visible(request, request.path.size() > 1 ? request.path.get(1) : ""), request.user));
    }

    /** CommentsModel: the comments or announcements, newest first (the screen puts a new one on top). */
    private Map<String, Object> posts(Request request, List<Store.Post> posts, String what) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Post post : page(request, reversed(posts))) rows.add(ApiServer.post(post));
        return reply(rows.isEmpty() ? "No more " + what + "." : "The " + what + " were found.", rows);
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    /** CommentsModel: the people in the mingle (status "1"), in the order they joined (the screen adds a new one at the end); id is the user's. */
    private Map<String, Object> getParticipate(Request request) {
        List<Store.User> users = visible(request, request.field("mingle_id")).participations.stream().filter(row -> row.status.equals("1"))
                .map(row -> row.user).toList();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.User user : page(request, users)) rows.add(person(user));
        return reply(rows.isEmpty() ? "No more participants." : "The participants were found.", rows);
    }

    /**
     * add (the reply's result is the new post; a comment tells the owner, an announcement, only the owner's, tells the
     * participants), edit (the author) and delete (the author, or the mingle's owner for a comment).
     */
    private Map<String, Object> managePost(Request request, boolean announcement) {
        String kind = announcement ? "announcement" : "comment";
        Store.User viewer = request.user;
        if (request.field("action").equals("add")) {
            Store.Mingle mingle = visible(request, request.field("mingle_id"));
            String text = request.need("text", "the " + kind);
            if (!mingle.deletedAt.isEmpty()) throw reject("This mingle was canceled.");
            if (announcement && mingle.user != viewer) throw reject("Only the author of the mingle can make announcements.");
            Store.Post post = store.addPost(announcement ? mingle.announcements : mingle.comments, viewer, text);
            if (!announcement) {
                store.notify(mingle.user, viewer, Store.COMMENT, name(viewer) + " commented on your mingle " + mingle.title + ".", mingle.id, false, mingle, text);
            } else {
                for (Store.Participation row : mingle.participations) {
                    if (row.status.equals("1")) {
                        store.notify(row.user, viewer, Store.ANNOUNCEMENT, name(viewer) + " announced on the mingle " + mingle.title + ": " + text,
                                mingle.id, false, mingle, text);
                    }
                }
            }
            return reply("Your " + kind + " was posted.", ApiServer.post(post));
        }
        String id = request.need(kind + "_id", "the " + kind);
        for (Store.Mingle mingle : store.mingles) {
            List<Store.Post> posts = announcement ? mingle.announcements : mingle.comments;
            Store.Post post = posts.stream().filter(row -> row.id.equals(id)).findFirst().orElse(null);
            if (post == null || !store.canSee(viewer, mingle)) continue;
            switch (request.field("action")) {
                case "edit" -> {
                    if (post.user != viewer) throw reject("Only the author can edit this " + kind + ".");
                    post.text = request.need("text", "the " + kind);
                    return reply("Your " + kind + " was saved.", null);
                }
                case "delete" -> {
                    if (post.user != viewer && (announcement || mingle.user != viewer)) throw reject("You cannot delete this " + kind + ".");
                    posts.remove(post);
                    return reply("The " + kind + " was deleted.", null);
                }
                default -> throw reject("Unknown action " + request.field("action") + ".");
            }
        }
        throw reject("There is no such " + kind + ".");
    }

    /** MingleModel: the mingles the viewer is in (status "1"), newest first, with the total. */
    private Map<String, Object> participatInMingle(Request request) {
        List<Store.Mingle> mingles = new ArrayList<>();
        for (Store.Mingle mingle : store.mingles) {
            Store.Participation row = store.participation(mingle, request.user);
            if (row != null && row.status.equals("1") && store.canSee(request.user, mingle)) mingles.add(0, mingle);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Mingle mingle : page(request, mingles)) rows.add(server.mingle(mingle, request.user));
        Map<String, Object> reply = reply(rows.isEmpty() ? "No more mingles." : "Mingles found.", rows);
        reply.put("total", mingles.size());
        return reply;
    }

    /** NotificationModel: the viewer's notifications, newest first; opening the log marks them all seen (loadApp's badge). */
    private Map<String, Object> notification(Request request) {
        List<Store.Notification> mine = store.notifications.stream().filter(row -> row.to() == request.user).toList();
        request.user.notificationsSeen = mine.size();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Notification row : page(request, reversed(mine))) {
            Map<String, Object> sender = new LinkedHashMap<>(person(row.sender()));
            sender.put("email", row.sender().email);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("id", row.id());
            result.put("type", row.type());
            result.put("action_id", row.actionId());
            result.put("is_request", row.isRequest());
            result.put("message", row.message());
            result.put("comment", row.comment());
            result.put("created_at", row.createdAt());
            result.put("time_ago", timeAgo(row.createdAt()));
            result.put("sender_id", row.sender().id);
            result.put("sender", sender);
            if (row.mingle() != null) result.put("mingle", server.mingle(row.mingle(), request.user));
            rows.add(result);
        }
        return reply(rows.isEmpty() ? "No more notifications." : "Notifications found.", Map.of("notification", rows));
    }

    /** "<b>5</b> minutes ago" and the like. */
    static String timeAgo(String createdAt) {
        long seconds = Duration.between(LocalDateTime.parse(createdAt.replace(' ', 'T')), LocalDateTime.now()).getSeconds();
        long[] sizes = {60, 60, 24, 7};
        String[] units = {"minute", "hour", "day", "week"};
        if (seconds < 60) return "just now";
        long amount = seconds / 60;
        int unit = 0;
        while (unit < 3 && amount >= sizes[unit + 1]) amount /= sizes[++unit];
        return "<b>" + amount + "</b> " + units[unit] + (amount == 1 ? "" : "s") + " ago";
    }

    /** RequestModel.Result: a request's id, text and asker. */
    private static Map<String, Object> request(String id, String text, Store.User asker, String createdAt) {
        Map<String, Object> row = new LinkedHashMap<>(person(asker));
        row.put("id", id);
        row.put("text", text);
        row.put("created_at", createdAt);
        row.put("user", person(asker));
        return row;
    }

    /** RequestModel: the circle requests to the viewer (status "1"), newest first. */
    private Map<String, Object> getCircleRequest(Request request) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Store.CircleMate> asked = reversed(store.circleMates.stream().filter(row -> row.mate == request.user && row.status.equals("1")).toList());
        for (Store.CircleMate row : page(request, asked)) {
            rows.add(request(row.id, name(row.owner) + " wants to add you to the circle " + store.circle(row.circleId).name() + ".", row.owner, row.createdAt));
        }
        return reply(rows.isEmpty() ? "No more circle requests." : "Circle requests found.", rows);
    }

    /** accept: the viewer is in the owner's circle (status "2") and the owner is told; reject: the request is removed. */
    private Map<String, Object> manageCircleRequest(Request request) {
        Store.CircleMate row = store.circleMates.stream()
                .filter(record -> record.id.equals(request.field("request_id")) && record.mate == request.user && record.status.equals("1"))
                .findFirst().orElseThrow(() -> reject("There is no such circle request."));
        String circle = store.circle(row.circleId).name();
        switch (request.field("action")) {
            case "accept" -> {
                row.status = "2";
                store.notify(row.owner, request.user, Store.CIRCLE_RESPONSE, name(request.user) + " accepted your request to add them to the circle " + circle + ".",
                        row.id, false, null, "");
                return reply("You are now in the circle " + circle + " of " + name(row.owner) + ".", null);
            }
            case "reject" -> {
                store.circleMates.remove(row);
                return reply("The circle request was rejected.", null);
            }
            default -> throw reject("Unknown action " + request.field("action") + ".");
        }
    }

    /** RequestModel: the requests to join the viewer's mingles (status "0"), newest first. */
    private Map<String, Object> getMingleParticipateRequests(Request request) {
        List<Store.Participation> asked = new ArrayList<>();
        for (Store.Mingle mingle : store.mingles) {
            if (mingle.user == request.user) mingle.participations.stream().filter(row -> row.status.equals("0")).forEach(asked::add);
        }
        asked.sort((one, other) -> Integer.compare(Integer.parseInt(other.id), Integer.parseInt(one.id)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Participation row : page(request, asked)) {
            rows.add(request(row.id, name(row.user) + " asks to join your mingle " + row.mingle.title + ".", row.user, row.createdAt));
        }
        return reply(rows.isEmpty() ? "No more participation requests." : "Participation requests found.", rows);
    }

    /** accept: the asker is in (status "1"); reject: status "2". The asker is told either way. */
    private Map<String, Object> manageMingleParticipateRequests(Request request) {
        Store.Participation row = store.mingles.stream().filter(mingle -> mingle.user == request.user)
                .flatMap(mingle -> mingle.participations.stream())
                .filter(participation -> participation.id.equals(request.field("request_id")) && participation.status.equals("0"))
                .findFirst().orElseThrow(() -> reject("There is no such participation request."));
        String action = request.field("action");
        if (!action.equals("accept") && !action.equals("reject")) throw reject("Unknown action " + action + ".");
        row.status = action.equals("accept") ? "1" : "2";
        String answer = action.equals("accept") ? " accepted" : " declined";
        store.notify(row.user, request.user, Store.PARTICIPATION_RESPONSE, name(request.user) + answer + " your request to join the mingle " + row.mingle.title + ".",
                row.mingle.id, false, row.mingle, "");
        return reply(action.equals("accept") ? name(row.user) + " is in." : "The participation request was rejected.", null);
    }
}
