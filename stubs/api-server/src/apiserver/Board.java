// Stand-in for the app's REST backend (<host>/api/v2/): the mingle board's endpoints (the feed, badges, location, sign-out,
// deleting, reporting and joining mingles).
package apiserver;

import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Board {
    private final ApiServer server;
    private final Store store;

    Board(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.session.put("getMingle", this::getMingle);
        server.session.put("loadApp", this::loadApp);
        server.session.put("updateLocation", this::updateLocation);
        server.session.put("logout", this::logout);
        server.session.put("deleteMingle", this::deleteMingle);
        server.session.put("getMingleFeedbackType", this::getMingleFeedbackType);
        server.session.put("submitMingleFeedback", this::submitMingleFeedback);
        server.session.put("manageMingleParticipate", this::manageMingleParticipate);
    }

    /** The mingle the viewer may see, or a "422". */
    private Store.Mingle visible(ApiServer.Request request) {
        Store.Mingle mingle = store.mingle(request.need("mingle_id", "the mingle"));
        if (mingle == null || !store.canSee(request.user, mingle)) throw reject("There is no such mingle.");
        return mingle;
    }

    /** type "all": every mingle the viewer may see; "own": those of user_id. Newest first, canceled ones too (the row says so). */
    private Map<String, Object> getMingle(ApiServer.Request request) {
        String type = request.field("type");
        if (!type.equals("all") && !type.equals("own")) throw reject("Unknown type " + type + ".");
        Store.User owner = type.equals("own") ? store.userById(request.need("user_id", "the user")) : null;
        List<Store.Mingle> mingles = new ArrayList<>();
        for (Store.Mingle mingle : store.mingles) {
            if ((owner == null || mingle.user == owner) && store.canSee(request.user, mingle)) mingles.add(0, mingle);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Store.Mingle mingle : ApiServer.page(request, mingles)) result.add(server.mingle(mingle, request.user));
        return reply(result.isEmpty() ? "No more mingles." : "Mingles found.", result);
    }

    /**
     * Badges: notification = the viewer's notifications since the log was last opened; circleImIn = circle requests waiting
     * for the viewer's answer; circle = the viewer's own circle requests still waiting; mates = the viewer's mates.
     * An app older than minAppVersion (header app-version) must update; older than latestAppVersion may.
     */
    private Map<String, Object> loadApp(ApiServer.Request request) {
        Store.User viewer = request.user;
        long notifications = store.notifications.stream().filter(row -> row.to() == viewer).count() - viewer.notificationsSeen;
        long asked = store.circleMates.stream().filter(row -> row.mate == viewer && row.status.equals("1")).count();
        long asking = store.circleMates.stream().filter(row -> row.owner == viewer && row.status.equals("1")).count();
        String header = String.valueOf(request.headers.getFirst("app-version"));
        int version = header.matches("\\d+") ? Integer.parseInt(header) : 0;
        boolean forced = version < store.minAppVersion, available = version < store.latestAppVersion;
        return reply("App data found.", Map.of(
                "notification_badge", String.valueOf(Math.max(0, notifications)),
                "circleImIn_badge", String.valueOf(asked),
                "circle_badge", String.valueOf(asking),
                "circleRequest_badge", String.valueOf(asked),
                "mates_badge", String.valueOf(store.mates(viewer).size()),
                "is_access", "1",
                "isForceUpdate", Map.of("forceupdate", forced ? "Y" : "N", "updateavailable", available ? "Y" : "N",
                        "newversion", String.valueOf(store.latestAppVersion),
                        "msg", forced ? "This version is no longer supported. Please update the app to go on." : available ? "A new version is available." : "")));
    }

    private Map<String, Object> updateLocation(ApiServer.Request request) {
        String latitude = request.need("latitude", "the latitude"), longitude = request.need("longitude", "the longitude");
        if (!latitude.matches("-?\\d+(\\.\\d+)?") || !longitude.matches("-?\\d+(\\.\\d+)?")) throw reject("The location is not valid.");
        request.user.profile.put("latitude", latitude);
        request.user.profile.put("longitude", longitude);
        return reply("Your location was saved.", null);
    }

    /** Ends the session of this token; the device gets no more pushes. */
    private Map<String, Object> logout(ApiServer.Request request) {
        store.tokens.remove(String.valueOf(request.headers.getFirst("Authorization")).substring("Bearer ".length()).trim());
        request.user.pushToken = "";
        return reply("You are signed out.", null);
    }

    /** Cancels the viewer's own mingle: it stays, with deleted_at set. */
    private Map<String, Object> deleteMingle(ApiServer.Request request) {
        Store.Mingle mingle = visible(request);
        if (mingle.user != request.user) throw reject("Only the author can delete a mingle.");
        if (!mingle.deletedAt.isEmpty()) throw reject("This mingle was already canceled.");
        mingle.deletedAt = Store.now();
        return reply("The mingle was deleted.", null);
    }

    private Map<String, Object> getMingleFeedbackType(ApiServer.Request request) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Store.FeedbackType type : store.feedbackTypes) result.add(Map.of("id", type.id(), "keyword", type.keyword(), "status", "1"));
        return reply("Feedback types found.", result);
    }

    private Map<String, Object> submitMingleFeedback(ApiServer.Request request) {
        Store.Mingle mingle = visible(request);
        String typeId = request.need("type_id", "a reason");
        if (store.feedbackTypes.stream().noneMatch(type -> type.id().equals(typeId))) throw reject("There is no reason " + typeId + ".");
        if (mingle.user == request.user) throw reject("You cannot report your own mingle.");
        store.reports.add(new Store.Report(request.user, mingle, typeId, request.field("comment"), Store.now()));
        return reply("Thank you, your report was sent.", null);
    }

    /**
     * add: "1" in when the viewer sees the mingle through the owner's circles or is the owner's mate (the reply's result is
     * the new participant), else "0" asked, a participation request to the owner (no result). delete: leaves or withdraws.
     */
    private Map<String, Object> manageMingleParticipate(ApiServer.Request request) {
        Store.Mingle mingle = visible(request);
        Store.User viewer = request.user;
        Store.Participation participation = store.participation(mingle, viewer);
        String name = viewer.profile.getOrDefault("first_name", "") + " " + viewer.profile.getOrDefault("last_name", "");
        switch (request.field("action")) {
            case "add" -> {
                if (mingle.user == viewer) throw reject("You are the author of this mingle.");
                if (!mingle.deletedAt.isEmpty()) throw reject("This mingle was canceled.");
                if (participation != null) throw reject("You have already asked to join this mingle.");
                boolean in = mingle.privacy.equals("2") || store.areMates(mingle.user, viewer);
                participation = store.participate(mingle, viewer, in ? "1" : "0");
                if (!in) {
                    store.notify(mingle.user, viewer, Store.PARTICIPATION, name + " asks to join your mingle " + mingle.title + ".",
                            participation.id, true, mingle, "");
                    return reply("Your request to join was sent.", null);
                }
                store.notify(mingle.user, viewer, Store.JOINED, name + " joined your mingle " + mingle.title + ".", mingle.id, false, mingle, "");
                Map<String, Object> result = new LinkedHashMap<>(ApiServer.person(viewer));
                result.put("id", participation.id);
                result.put("text", "");
                result.put("created_at", participation.createdAt);
                result.put("user", ApiServer.person(viewer));
                return reply("You are in.", result);
            }
            case "delete" -> {
                if (participation == null) throw reject("You have not joined this mingle.");
                mingle.participations.remove(participation);
                return reply("You are no longer in this mingle.", null);
            }
            default -> throw reject("Unknown action " + request.field("action") + ".");
        }
    }
}
