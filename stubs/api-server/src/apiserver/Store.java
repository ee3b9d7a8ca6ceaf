// Stand-in for the app's REST backend (<host>/api/v2/): the state it keeps, in memory (accounts, sessions, interests, circles and
// mates, mingles with their comments, announcements and participants, requests, notifications, files, mails, CMS pages).
package apiserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/** Everything the server knows. Lock it (synchronized (store)) when reading it beside a running server. */
public final class Store {

    public static final class User {
        public final String id, email;
        public String password, registerType, socialId = "";
        /** first_name, last_name, gender, mobile_number, profession, bio, profile_picture, address, city, state, country, zipcode, latitude, longitude. */
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** E-mail verified (by the link in the mail; here {@link Store#verify}); verifiedAt is when. */
        public boolean verified, termsAccepted;
        public String verifiedAt = "";
        public String isInterest = "N", isCircle = "N";
        /** "1" online, "0" offline, as the app last said. */
        public String online = "0";
        public String pushToken = "";
        /** The fields of the last app_details call. */
        public final Map<String, String> device = new HashMap<>();
        /** Ids of the chosen interests. */
        public final List<String> interests = new ArrayList<>();
        /** Privacy: "0" only me, "1" public, "2" mates; notifications: "1" on, "0" off. */
        public final Map<String, String> privacy = new LinkedHashMap<>(), notification = new LinkedHashMap<>();
        /** Ids of the main circles (from {@link Store#circles}) the user chose. */
        public final List<String> circles = new ArrayList<>();
        /** "1" when the account verification is done. */
        public String accountVerified = "0";
        /** How many of the user's notifications there were when the user last opened the notification log; loadApp's badge counts the rest. */
        public int notificationsSeen;

        User(String id, String email) {
            this.id = id;
            this.email = email;
            for (String key : List.of("email", "contact", "profession", "bio", "interest", "mingle", "location", "profile_visibility")) privacy.put(key, "1");
            for (String key : List.of("chat", "circle", "innercircle", "comment", "announcement", "participaction")) notification.put(key, "1");
        }
    }

    public record Interest(String id, String name, String description, String image) {}

    public record StoredFile(String type, byte[] bytes) {}

    public record Mail(String to, String subject, String text) {}

    /** A reason to report a mingle, and a report made with one. */
    public record FeedbackType(String id, String keyword) {}

    public record Report(User by, Mingle mingle, String typeId, String comment, String createdAt) {}

    /** A main circle everyone may choose (Family, Friends, ...). */
    public record Circle(String id, String name, String description, String image) {}

    /** The owner put the mate into one of the owner's main circles: status "1" asked (a circle request), "2" accepted. */
    public static final class CircleMate {
        public final String id;
        public final User owner, mate;
        public final String circleId;
        public String status = "1";
        public final String createdAt = now();

        CircleMate(String id, User owner, String circleId, User mate) {
            this.id = id;
            this.owner = owner;
            this.circleId = circleId;
            this.mate = mate;
        }
    }

    /** A named group of the owner's accepted mates inside one main circle. */
    public static final class InnerCircle {
        public final String id, circleId;
        public final User owner;
        public String name;
        public final List<User> mates = new ArrayList<>();

        InnerCircle(String id, User owner, String circleId, String name) {
            this.id = id;
            this.owner = owner;
            this.circleId = circleId;
            this.name = name;
        }
    }

    public static final class Mingle {
        public final String id;
        public final User user;
        /** privacy "0" only me, "1" public, "2" mates (of circleId, and of innerCircleId when set); banner type image, video or text. */
        public String circleId = "", innerCircleId = "", title = "", description = "", address = "", latitude = "", longitude = "",
                startDate = "", endDate = "", privacy = "1", banner = "", bannerType = "text", deletedAt = "";
        public final String createdAt = now();
        public final List<Post> comments = new ArrayList<>(), announcements = new ArrayList<>();
        public final List<Participation> participations = new ArrayList<>();

        Mingle(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    /** A comment or an announcement on a mingle. */
    public static final class Post {
        public final String id;
        public final User user;
        public String text;
        public final String createdAt = now();

        Post(String id, User user, String text) {
            this.id = id;
            this.user = user;
            this.text = text;
        }
    }

    /** A user joining a mingle: status "0" asked (a participation request), "1" in, "2" rejected. */
    public static final class Participation {
        public final String id;
        public final Mingle mingle;
        public final User user;
        public String status;
        public final String createdAt = now();

        Participation(String id, Mingle mingle, User user, String status) {
            this.id = id;
            this.mingle = mingle;
            this.user = user;
            this.status = status;
        }
    }

    /** What the notification log shows; type is one of the titles the app knows ({@link #CIRCLE_REQUEST}, ...). */
    public record Notification(String id, User to, User sender, String type, String message, String actionId, String isRequest,
                               Mingle mingle, String comment, String createdAt) {}

    /** A push the app sent through the push-send service: the receiver's token and the data payload. */
    public record Push(String to, Map<String, String> data) {}
    /**
     * A user's account verification: step one the identity document, step two a photo holding the code. Each step is "0" not
     * sent, "1" in review, "2" done, "3" rejected (for the reason), "4" appeal in review, "5" appeal granted (send it again).
     */
    public static final class Verification {
        public final String id, code;
        public String stepOne = "0", stepTwo = "0", rejection = "";
        /** What was sent: the step one fields and the URLs of the photos by their part names. */
        public final Map<String, String> sent = new LinkedHashMap<>();
        public final List<String> appeals = new ArrayList<>();

        Verification(String id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    public record Feedback(User user, String text, String createdAt) {}

    public record FeatureRequest(User user, String title, String summary, String request, String createdAt) {}

    public static final String CIRCLE_REQUEST = "Circle Request For Add Mate", CIRCLE_RESPONSE = "Response For Circle Request",
            INNER_CIRCLE = "Link For InnerCircle", PARTICIPATION = "Mingle Participation", ANNOUNCEMENT = "Mingle Announcement",
            COMMENT = "Comment On Mingle", LOCATION_CHANGE = "Location Change Of Mingle";
    /**
     * The owner's answer to a participation request, and a join that needed no answer: the app has no titles of its own for
     * them and shows them as plain rows ("Mingle Participation" rows get accept and reject buttons).
     */
    public static final String PARTICIPATION_RESPONSE = "Response For Mingle Participation", JOINED = "Joined Mingle";

    /** http://<host>:<port>, the root that file URLs start with. */
    public final String root;
    /** Accounts by lower-case e-mail. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Bearer token -> account; one new token per sign-in. */
    public final Map<String, User> tokens = new HashMap<>();
    public final List<Interest> interests = new ArrayList<>();
    /** Served at <root>/files/<name>. */
    public final Map<String, StoredFile> files = new HashMap<>();
    /** Mails the server has sent, oldest first. */
    public final List<Mail> mails = new ArrayList<>();
    public final Map<String, String> cms = new LinkedHashMap<>();
    public final List<Circle> circles = new ArrayList<>();
    public final List<CircleMate> circleMates = new ArrayList<>();
    public final List<InnerCircle> innerCircles = new ArrayList<>();
    /** Newest last. */
    public final List<Mingle> mingles = new ArrayList<>();
    /** Newest last; each user reads their own. */
    public final List<Notification> notifications = new ArrayList<>();
    /** Pushes sent through the push-send service, oldest first. */
    public final List<Push> pushes = new ArrayList<>();
    public final Map<User, Verification> verifications = new LinkedHashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    public final List<FeatureRequest> featureRequests = new ArrayList<>();
    public final List<FeedbackType> feedbackTypes = new ArrayList<>();
    /** Reports of mingles, oldest first. */
    public final List<Report> reports = new ArrayList<>();
    /** App versions for loadApp: below minAppVersion an update is forced, below latestAppVersion one is offered. */
    public int latestAppVersion = 20, minAppVersion = 20;
    private final SecureRandom random = new SecureRandom();
    private int lastId, lastFile, lastRecord;

    Store(String root) {
        this.root = root;
        String[][] seed = {
                {"Music", "Concerts, bands and jam sessions", "e53935"},
                {"Sports", "Games to play or to watch together", "43a047"},
                {"Travel", "Trips, weekends away and day outs", "1e88e5"},
                {"Food", "Dinners, cooking and new places to eat", "fb8c00"},
                {"Art", "Galleries, drawing and crafts", "8e24aa"},
                {"Technology", "Gadgets, coding and meetups", "546e7a"},
                {"Books", "Reading clubs and book swaps", "6d4c41"},
                {"Movies", "Cinema nights and series marathons", "00897b"}};
        for (String[] interest : seed) {
            String id = String.valueOf(interests.size() + 1);
            interests.add(new Interest(id, interest[0], interest[1], putFile("interest-" + id + ".png", "image/png", png(Integer.parseInt(interest[2], 16)))));
        }
        String[][] circleSeed = {
                {"Family", "Parents, children, brothers and sisters", "ef6c00"},
                {"Friends", "The mates you see most", "2e7d32"},
                {"Colleagues", "People you work with", "1565c0"},
                {"Neighbours", "People who live close by", "6a1b9a"},
                {"Classmates", "People you study with", "c62828"},
                {"Teammates", "People you play with", "00838f"}};
        for (String[] circle : circleSeed) {
            String id = String.valueOf(circles.size() + 1);
            circles.add(new Circle(id, circle[0], circle[1], putFile("circle-" + id + ".png", "image/png", png(Integer.parseInt(circle[2], 16)))));
        }
        for (String keyword : List.of("Spam", "Abusive", "Violence", "Adult content", "False information", "Other")) {
            feedbackTypes.add(new FeedbackType(String.valueOf(feedbackTypes.size() + 1), keyword));
        }
        cms.put("terms_of_use", "<h2>Terms of use</h2><p>Be kind to your mates. Post only what you may share. Accounts that harm others are closed.</p>");
        cms.put("privacy_policy", "<h2>Privacy policy</h2><p>We keep your profile, circles and mingles to run the service, and show them only as your privacy settings allow.</p>");
        cms.put("about_us", "<h2>About us</h2><p>TaltaRel brings circles of mates together around the things they love to do.</p>");
    }

    private static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    public User user(String email) {
        return users.get(email.toLowerCase(Locale.ROOT));
    }

    /** What the link in the verification mail does. */
    public void verify(String email) {
        User user = user(email);
        user.verified = true;
        user.verifiedAt = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    public User add(String email, String password, String registerType) {
        User user = new User(String.valueOf(++lastId), email);
        user.password = password;
        user.registerType = registerType;
        users.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    public String signIn(User user) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, user);
        return token;
    }

    /** Keeps the bytes and returns the URL that serves them. */
    public String putFile(String name, String type, byte[] bytes) {
        String unique = (++lastFile) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(unique, new StoredFile(type, bytes));
        return root + "/files/" + unique;
    }

    void mail(String to, String subject, String text) {
        mails.add(new Mail(to, subject, text));
    }

    /** "yyyy-MM-dd HH:mm:ss", as the app reads and writes dates. */
    public static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** A new id for a record (circle mate, mingle, comment, ...), unique across kinds. */
    String nextId() {
        return String.valueOf(++lastRecord);
    }

    public User userById(String id) {
        return users.values().stream().filter(user -> user.id.equals(id)).findFirst().orElse(null);
    }

    public Circle circle(String id) {
        return circles.stream().filter(circle -> circle.id().equals(id)).findFirst().orElse(null);
    }

    public Mingle mingle(String id) {
        return mingles.stream().filter(mingle -> mingle.id.equals(id)).findFirst().orElse(null);
    }

    /** A new mingle by the user, newest last; the caller fills in its fields. */
    public Mingle addMingle(User user) {
        Mingle mingle = new Mingle(nextId(), user);
        mingles.add(mingle);
        return mingle;
    }

    /** A new comment or announcement by the user, added to that list of a mingle (newest last). */
    public Post addPost(List<Post> posts, User user, String text) {
        Post post = new Post(nextId(), user, text);
        posts.add(post);
        return post;
    }

    /** The user joins the mingle with that status ("0" asked, "1" in, "2" rejected). */
    public Participation participate(Mingle mingle, User user, String status) {
        Participation participation = new Participation(nextId(), mingle, user, status);
        mingle.participations.add(participation);
        return participation;
    }

    /** The owner's record for the mate in that main circle, or null. */
    public CircleMate circleMate(User owner, String circleId, User mate) {
        return circleMates.stream().filter(row -> row.owner == owner && row.mate == mate && row.circleId.equals(circleId)).findFirst().orElse(null);
    }

    /** The owner puts the mate into one of the owner's main circles: a new record, status "1" (a circle request). */
    public CircleMate addCircleMate(User owner, String circleId, User mate) {
        CircleMate row = new CircleMate(nextId(), owner, circleId, mate);
        circleMates.add(row);
        return row;
    }

    /** A new inner circle of the owner's in that main circle, with no mates yet. */
    public InnerCircle addInnerCircle(User owner, String circleId, String name) {
        InnerCircle inner = new InnerCircle(nextId(), owner, circleId, name);
        innerCircles.add(inner);
        return inner;
    }

    /** Mates are users joined by an accepted circle record, either way round. */
    public boolean areMates(User one, User other) {
        return circleMates.stream().anyMatch(row -> row.status.equals("2")
                && (row.owner == one && row.mate == other || row.owner == other && row.mate == one));
    }

    /** The viewer's mates, in the order they became mates. */
    public List<User> mates(User viewer) {
        List<User> mates = new ArrayList<>();
        for (CircleMate row : circleMates) {
            User other = row.owner == viewer ? row.mate : row.mate == viewer ? row.owner : null;
            if (other != null && row.status.equals("2") && !mates.contains(other)) mates.add(other);
        }
        return mates;
    }

    /** Whether the viewer may see the mingle: the owner always; others by its privacy, circle and inner circle. */
    public boolean canSee(User viewer, Mingle mingle) {
        if (mingle.user == viewer) return true;
        switch (mingle.privacy) {
            case "1":
                return true;
            case "2":
                CircleMate row = circleMate(mingle.user, mingle.circleId, viewer);
                if (row == null || !row.status.equals("2")) return false;
                return mingle.innerCircleId.isEmpty() || innerCircles.stream()
                        .anyMatch(inner -> inner.id.equals(mingle.innerCircleId) && inner.mates.contains(viewer));
            default:
                return false;
        }
    }

    /** The viewer's participation in the mingle, or null. */
    public Participation participation(Mingle mingle, User viewer) {
        return mingle.participations.stream().filter(row -> row.user == viewer).findFirst().orElse(null);
    }

    /** Adds a notification for "to" unless the sender is "to". */
    public void notify(User to, User sender, String type, String message, String actionId, boolean isRequest, Mingle mingle, String comment) {
        if (to == sender) return;
        notifications.add(new Notification(nextId(), to, sender, type, message, actionId, isRequest ? "1" : "0", mingle, comment, now()));
    }

    /** The user's verification, begun with a new unique six-digit code when there is none. */
    public Verification verification(User user) {
        Verification verification = verifications.get(user);
        if (verification != null) return verification;
        List<String> codes = verifications.values().stream().map(other -> other.code).toList();
        String code;
        do code = String.format("%06d", random.nextInt(1_000_000));
        while (codes.contains(code));
        verifications.put(user, verification = new Verification(nextId(), code));
        return verification;
    }

    /**
     * What the reviewers decide on the user's step in review ("1") or its appeal ("4"): a rejection reason rejects it, null
     * accepts it (an accepted appeal lets the user send the step again). A done step two verifies the account.
     */
    public void reviewVerification(User user, String rejection) {
        Verification verification = verifications.get(user);
        boolean two = verification.stepOne.equals("2");
        String step = two ? verification.stepTwo : verification.stepOne;
        if (!step.equals("1") && !step.equals("4")) throw new IllegalStateException("Nothing of " + user.email + " is in review.");
        String next = rejection != null ? "3" : step.equals("4") ? "5" : "2";
        verification.rejection = rejection == null ? "" : rejection;
        if (two) verification.stepTwo = next;
        else verification.stepOne = next;
        if (two && next.equals("2")) user.accountVerified = "1";
    }

    /** Forgets the account: its sessions, circles and mates, mingles and posts, notifications, verification and feedback. */
    public void forget(User user) {
        users.values().remove(user);
        tokens.values().removeIf(other -> other == user);
        circleMates.removeIf(row -> row.owner == user || row.mate == user);
        innerCircles.removeIf(inner -> inner.owner == user);
        innerCircles.forEach(inner -> inner.mates.remove(user));
        mingles.removeIf(mingle -> mingle.user == user);
        for (Mingle mingle : mingles) {
            mingle.comments.removeIf(post -> post.user == user);
            mingle.announcements.removeIf(post -> post.user == user);
            mingle.participations.removeIf(row -> row.user == user);
        }
        notifications.removeIf(row -> row.to() == user || row.sender() == user || row.mingle() != null && !mingles.contains(row.mingle()));
        verifications.remove(user);
        feedback.removeIf(row -> row.user() == user);
        featureRequests.removeIf(row -> row.user() == user);
    }
}
