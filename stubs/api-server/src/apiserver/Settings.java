// Stand-in for the app's REST backend (<host>/api/v2/): the settings area (password, privacy, notifications, feedback,
// feature requests, account verification, deleting the account).
package apiserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Settings endpoints; all need a session. */
final class Settings {

    private static final List<String> PRIVACY = List.of("email", "contact", "profession", "bio", "interest", "mingle", "location", "profile_visibility");
    private static final List<String> DOCUMENTS = List.of("national_id", "driving_liecence", "passport");
    private static final List<String> STEP_ONE_FIELDS = List.of("reason", "document_type", "facebook_account", "twitter_account",
            "linkedin_account", "instagram_account", "website");
    /** What checkAccountVerificationStep says for each state of step one (while not done), then of step two; %s the rejection. */
    private static final Map<String, String> STEP_ONE = Map.of(
            "0", "Please send your identity document.",
            "1", "Your identity document is in review. We will let you know soon.",
            "3", "Your identity document was rejected: %s",
            "4", "Your appeal is in review. We will let you know soon.",
            "5", "Your appeal was granted. Please send your identity document again."), STEP_TWO = Map.of(
            "0", "Your identity document was accepted. Please send a photo of yourself holding your code.",
            "1", "Your photo is in review. We will let you know soon.",
            "2", "Your account is verified.",
            "3", "Your photo was rejected: %s",
            "4", "Your appeal is in review. We will let you know soon.",
            "5", "Your appeal was granted. Please send your photo with the code again.");

    private final Store store;
    private final SecureRandom random = new SecureRandom();
    /** The code last sent to each user for deleting the account; deleteAccount needs it. */
    private final Map<Store.User, String> otps = new HashMap<>();

    Settings(ApiServer server) {
        store = server.store;
        server.session.put("changePassword", this::changePassword);
        server.session.put("setPassword", this::setPassword);
        server.session.put("managePrivacy", this::managePrivacy);
        server.session.put("manageNotification", this::manageNotification);
        server.session.put("addFeedback", this::addFeedback);
        server.session.put("featureRequest", this::featureRequest);
        server.session.put("checkAccountVerificationStep", this::checkAccountVerificationStep);
        server.session.put("sendAccountVerificationStepOne", this::sendAccountVerificationStepOne);
        server.session.put("sendAccountVerificationStepTwo", this::sendAccountVerificationStepTwo);
        server.session.put("appealForAccountVerification", this::appealForAccountVerification);
        server.session.put("sendOTP", this::sendOtp);
        server.session.put("deleteAccount", this::deleteAccount);
    }

    private static void checkPassword(String password) {
        if (password.length() < 8) throw ApiServer.reject("The password must have at least 8 characters.");
    }

    private Map<String, Object> changePassword(ApiServer.Request request) {
        String old = request.need("old_password", "your old password"), password = request.need("new_password", "a new password");
        if (!request.user.password.equals(old)) throw ApiServer.reject("The old password is not correct.");
        checkPassword(password);
        if (password.equals(old)) throw ApiServer.reject("The new password must differ from the old one.");
        request.user.password = password;
        return ApiServer.reply("Your password was changed.", null);
    }

    private Map<String, Object> setPassword(ApiServer.Request request) {
        String password = request.need("new_password", "a password");
        if (!request.user.password.isEmpty()) throw ApiServer.reject("Your account has a password already. Please change it instead.");
        if (!password.equals(request.field("confirm_password"))) throw ApiServer.reject("The passwords do not match.");
        checkPassword(password);
        request.user.password = password;
        return ApiServer.reply("Your password was set.", null);
    }

    private Map<String, Object> managePrivacy(ApiServer.Request request) {
        String type = request.field("type"), status = request.field("status");
        if (!PRIVACY.contains(type)) throw ApiServer.reject("There is no privacy setting called " + type + ".");
        if (!List.of("0", "1", "2").contains(status)) throw ApiServer.reject("Please choose only me, public or mates.");
        request.user.privacy.put(type, status);
        return ApiServer.reply("Your privacy settings were saved.", null);
    }

    private Map<String, Object> manageNotification(ApiServer.Request request) {
        String type = request.field("type"), status = request.field("status");
        if (!request.user.notification.containsKey(type)) throw ApiServer.reject("There is no notification setting called " + type + ".");
        if (!status.equals("0") && !status.equals("1")) throw ApiServer.reject("The notification status must be 1 or 0.");
        request.user.notification.put(type, status);
        return ApiServer.reply("Your notification settings were saved.", null);
    }

    private Map<String, Object> addFeedback(ApiServer.Request request) {
        store.feedback.add(new Store.Feedback(request.user, request.need("text", "your feedback"), Store.now()));
        return ApiServer.reply("Thank you for your feedback.", null);
    }

    private Map<String, Object> featureRequest(ApiServer.Request request) {
        store.featureRequests.add(new Store.FeatureRequest(request.user, request.need("title", "a title"),
                request.need("short_summary", "a short summary"), request.need("improvement_request", "your request"), Store.now()));
        return ApiServer.reply("Thank you, your feature request was sent.", null);
    }

    private Map<String, Object> checkAccountVerificationStep(ApiServer.Request request) {
        Store.Verification verification = store.verifications.get(request.user);
        String one = verification == null ? "0" : verification.stepOne, two = verification == null ? "0" : verification.stepTwo;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", verification == null ? "" : verification.id);
        result.put("verified_step_one", one);
        result.put("verified_step_two", two);
        result.put("verification_code", one.equals("2") ? verification.code : "");
        String message = one.equals("2") ? STEP_TWO.get(two) : STEP_ONE.get(one);
        return ApiServer.reply(String.format(message, verification == null ? "" : verification.rejection), result);
    }

    /** The uploaded photo's URL; a "422" when the part is missing or no image. */
    private String photo(ApiServer.Request request, String part, String what) {
        ApiServer.Upload upload = request.files.get(part);
        if (upload == null || !upload.type().startsWith("image/")) throw ApiServer.reject("Please send " + what + ".");
        return store.putFile(upload.filename(), upload.type(), upload.bytes());
    }

    private Map<String, Object> sendAccountVerificationStepOne(ApiServer.Request request) {
        Store.Verification verification = store.verifications.get(request.user);
        if (verification != null && !verification.stepOne.equals("5")) throw ApiServer.reject("Your identity document was sent already.");
        if (!DOCUMENTS.contains(request.field("document_type"))) throw ApiServer.reject("Please choose a national id, a driving licence or a passport.");
        request.need("reason", "the reason");
        String front = photo(request, "photo_front_view", "a photo of the front side"), back = photo(request, "photo_back_view", "a photo of the back side");
        verification = store.verification(request.user);
        for (String field : STEP_ONE_FIELDS) verification.sent.put(field, request.field(field));
        verification.sent.put("photo_front_view", front);
        verification.sent.put("photo_back_view", back);
        verification.stepOne = "1";
        return ApiServer.reply("Your identity document was sent. We will review it soon.", null);
    }

    private Map<String, Object> sendAccountVerificationStepTwo(ApiServer.Request request) {
        Store.Verification verification = store.verifications.get(request.user);
        if (verification == null || !verification.stepOne.equals("2")) throw ApiServer.reject("Please send your identity document first.");
        if (!verification.stepTwo.equals("0") && !verification.stepTwo.equals("5")) throw ApiServer.reject("Your photo was sent already.");
        verification.sent.put("photo_with_unique_code", photo(request, "photo_with_unique_code", "a photo of yourself holding your code"));
        verification.stepTwo = "1";
        return ApiServer.reply("Your photo was sent. We will review it soon.", null);
    }

    private Map<String, Object> appealForAccountVerification(ApiServer.Request request) {
        Store.Verification verification = store.verifications.get(request.user);
        if (verification == null || !verification.id.equals(request.field("verification_id"))) {
            throw ApiServer.reject("There is no verification " + request.field("verification_id") + " of yours.");
        }
        String step = request.field("step"), message = request.need("message", "a message");
        if (!(step.equals("1") ? verification.stepOne : step.equals("2") ? verification.stepTwo : "").equals("3")) {
            throw ApiServer.reject("Step " + step + " of your verification was not rejected.");
        }
        verification.appeals.add(message);
        if (step.equals("1")) verification.stepOne = "4";
        else verification.stepTwo = "4";
        return ApiServer.reply("Your appeal was sent. We will review it soon.", null);
    }

    private Map<String, Object> sendOtp(ApiServer.Request request) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        store.mail(request.user.email, "Your code", "Hello " + request.user.profile.get("first_name") + ", your code to delete your account is " + otp + ".");
        Map<String, Object> reply = ApiServer.reply("A code was sent to " + request.user.email + ".", null);
        reply.put("otp", otp);
        otps.put(request.user, otp);
        return reply;
    }

    private Map<String, Object> deleteAccount(ApiServer.Request request) {
        if (!request.need("otp", "the code").equals(otps.get(request.user))) throw ApiServer.reject("The code is not correct.");
        store.forget(request.user);
        return ApiServer.reply("Your account was deleted.", null);
    }
}
