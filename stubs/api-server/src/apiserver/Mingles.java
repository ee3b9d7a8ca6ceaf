// Stand-in for the app's REST backend (<host>/api/v2/): creating and editing mingles (manageMingle, multipart with the banner).
package apiserver;

import static apiserver.ApiServer.reject;
import static apiserver.ApiServer.reply;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;

final class Mingles {
    private final ApiServer server;
    private final Store store;

    Mingles(ApiServer server) {
        this.server = server;
        this.store = server.store;
        server.session.put("manageMingle", this::manageMingle);
    }

    /** The field as "yyyy-MM-dd HH:mm:ss", or a "422". */
    private static LocalDateTime date(ApiServer.Request request, String name, String what) {
        try {
            return LocalDateTime.parse(request.need(name, what), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (DateTimeParseException e) {
            throw reject("The " + what + " is not a date and time.");
        }
    }

    /**
     * MingleModelAdd. action "add": a new mingle of the viewer's; "edit" (mingle_id): one of the viewer's own. The banner is
     * the file part "banner" (banner_type image or video), else the text of the "banner" field for a text banner; an edit
     * without a new file keeps the banner. Participants hear of a new place (Store.LOCATION_CHANGE).
     */
    private Map<String, Object> manageMingle(ApiServer.Request request) {
        Store.User viewer = request.user;
        String action = request.field("action");
        Store.Mingle mingle = null;
        if (action.equals("edit")) {
            mingle = store.mingle(request.need("mingle_id", "the mingle"));
            if (mingle == null || mingle.user != viewer) throw reject("You have no mingle " + request.field("mingle_id") + ".");
            if (!mingle.deletedAt.isEmpty()) throw reject("This mingle was canceled.");
        } else if (!action.equals("add")) {
            throw reject("Unknown action " + action + ".");
        }
        String title = request.need("title", "a title"), description = request.need("description", "a description");
        if (title.length() > 140 || description.length() > 600) throw reject("The title may have 140 characters and the description 600.");
        LocalDateTime start = date(request, "start_date", "start"), end = date(request, "end_date", "end");
        if (!end.isAfter(start)) throw reject("The mingle must end after it starts.");
        String latitude = request.need("latitude", "the place"), longitude = request.need("longitude", "the place");
        String address = request.need("address", "the address");
        if (!latitude.matches("-?\\d+(\\.\\d+)?") || !longitude.matches("-?\\d+(\\.\\d+)?")
                || Math.abs(Double.parseDouble(latitude)) > 90 || Math.abs(Double.parseDouble(longitude)) > 180) throw reject("The place is not valid.");
        String privacy = request.field("privacy_status");
        if (!List.of("0", "1", "2").contains(privacy)) throw reject("Please choose who can see the mingle.");
        String circleId = request.field("circle_id"), innerId = privacy.equals("1") ? "" : request.field("inner_circle_id");
        boolean sameCircle = mingle != null && mingle.circleId.equals(circleId);
        if (!sameCircle && !viewer.circles.contains(circleId) && (privacy.equals("2") || !circleId.isEmpty())) {
            throw reject("Please choose one of your circles.");
        }
        if (!innerId.isEmpty() && store.innerCircles.stream().noneMatch(inner -> inner.id.equals(innerId) && inner.owner == viewer && inner.circleId.equals(circleId))) {
            throw reject("There is no inner circle " + innerId + " in your circle.");
        }
        String type = request.field("banner_type");
        ApiServer.Upload upload = request.files.get("banner");
        if (!List.of("image", "video", "text").contains(type)) throw reject("The banner is an image, a video or a text.");
        if (upload != null && type.equals("text") || upload == null && !type.equals("text") && (mingle == null || !type.equals(mingle.bannerType))) {
            throw reject("Please add the " + type + " of the banner.");
        }
        boolean moved = mingle != null && (!mingle.latitude.equals(latitude) || !mingle.longitude.equals(longitude) || !mingle.address.equals(address));
        if (mingle == null) mingle = store.addMingle(viewer);
        mingle.title = title;
        mingle.description = description;
        mingle.startDate = request.field("start_date");
        mingle.endDate = request.field("end_date");
        mingle.latitude = latitude;
        mingle.longitude = longitude;
        mingle.address = address;
        mingle.privacy = privacy;
        mingle.circleId = circleId;
        mingle.innerCircleId = innerId;
        mingle.bannerType = type;
        if (upload != null) mingle.banner = store.putFile(upload.filename(), upload.type() == null ? "application/octet-stream" : upload.type(), upload.bytes());
        else if (type.equals("text")) mingle.banner = request.field("banner");
        if (moved) {
            String name = (viewer.profile.getOrDefault("first_name", "") + " " + viewer.profile.getOrDefault("last_name", "")).trim();
            for (Store.Participation participation : mingle.participations) {
                if (!participation.status.equals("1")) continue;
                store.notify(participation.user, viewer, Store.LOCATION_CHANGE, name + " moved the mingle " + title + " to " + address + ".",
                        mingle.id, false, mingle, "");
            }
        }
        return reply(action.equals("add") ? "Your mingle was created." : "Your mingle was updated.", server.mingle(mingle, viewer));
    }
}
