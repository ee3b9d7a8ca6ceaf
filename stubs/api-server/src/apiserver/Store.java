// Stand-in for the app's REST backend (<host>/api/v2/): the state it keeps, in memory (accounts, sessions, interests, files, mails, CMS pages).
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

        User(String id, String email) {
            this.id = id;
            this.email = email;
            for (String key : List.of("email", "contact", "profession", "bio", "interest", "mingle", "location")) privacy.put(key, "1");
            for (String key : List.of("chat", "circle", "innercircle", "comment", "announcement", "participaction")) notification.put(key, "1");
        }
    }

    public record Interest(String id, String name, String description, String image) {}

    public record StoredFile(String type, byte[] bytes) {}

    public record Mail(String to, String subject, String text) {}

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
    private final SecureRandom random = new SecureRandom();
    private int lastId, lastFile;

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

    User add(String email, String password, String registerType) {
        User user = new User(String.valueOf(++lastId), email);
        user.password = password;
        user.registerType = registerType;
        users.put(email.toLowerCase(Locale.ROOT), user);
        return user;
    }

    String signIn(User user) {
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
}
