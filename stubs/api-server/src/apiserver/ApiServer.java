// Stand-in for the app's REST backend (<host>/api/v2/): a small HTTP server on the loopback address that keeps its state in memory.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers under /api/v2/ with HTTP 200 and the envelope {status, message, result} the app's models read:
 * "200" done, "401" unknown bearer token, "422" rejected. A call that needs a session but carries no token
 * at all gets HTTP 401. Files are served under /files/.
 */
public final class ApiServer {

    interface Endpoint {
        Map<String, Object> answer(Request request);
    }

    /** Thrown by an endpoint to answer with that status and message. */
    static final class Rejected extends RuntimeException {
        final String status;

        Rejected(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    record Upload(String filename, String type, byte[] bytes) {}

    /** One call: its form or multipart fields (a repeated "x[]" field is a list), files, path and headers. */
    static final class Request {
        final List<String> path;
        final Headers headers;
        final Map<String, List<String>> fields = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        /** The body as text (a JSON body is read from here). */
        final String text;
        Store.User user;

        Request(HttpExchange exchange, List<String> path) throws IOException {
            this.path = path;
            this.headers = exchange.getRequestHeaders();
            form(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            text = new String(body, StandardCharsets.UTF_8);
            String type = String.valueOf(headers.getFirst("Content-Type"));
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && boundary.find()) multipart(body, boundary.group(1));
            else if (type.startsWith("application/x-www-form-urlencoded")) form(text);
        }

        private void form(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                add(URLDecoder.decode(name, StandardCharsets.UTF_8), equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }

        private void add(String name, String value) {
            fields.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        }

        private void multipart(byte[] body, String boundary) {
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(data, delimiter, 0);
            while (at >= 0 && at + delimiter.length + 2 <= data.length && data[at + delimiter.length] != '-') {
                int start = at + delimiter.length + 2;
                int next = indexOf(data, delimiter, start);
                int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0) return;
                String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
                String name = find(head, ";\\s*name=\"([^\"]*)\""), filename = find(head, "filename=\"([^\"]*)\"");
                if (filename == null) add(name, new String(content, StandardCharsets.UTF_8));
                else files.put(name, new Upload(filename, find(head, "(?im)^content-type:\\s*(\\S+)"), content));
                at = next;
            }
        }

        private static String find(String text, String regex) {
            Matcher matcher = Pattern.compile(regex).matcher(text);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
                return i;
            }
            return -1;
        }

        /** The field's first value, trimmed; "" when absent. */
        String field(String name) {
            List<String> values = fields.get(name);
            return values == null ? "" : values.get(0).trim();
        }

        List<String> list(String name) {
            return fields.getOrDefault(name, List.of());
        }

        /** The field, or a "422" asking for it. */
        String need(String name, String what) {
            String value = field(name);
            if (value.isEmpty()) throw reject("Please enter " + what + ".");
            return value;
        }
    }

    private static ApiServer running;

    /** Rows in one page of a paged list. */
    static final int PAGE_SIZE = 10;

    public final Store store;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Endpoints by path: open ones, and those that need a session (area classes add theirs). */
    final Map<String, Endpoint> open = new HashMap<>(), session = new HashMap<>();

    /** Starts the server once (port: system property "taltarel.api.port", else a free one) and points the app at it. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer(Integer.getInteger("taltarel.api.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Each Robolectric sandbox has its own server: point the app at this one.
        System.setProperty("taltarel.api.url", running.baseUrl());
        return running;
    }

    /** Runs the server alone: port from args[0], default 8080. */
    public static void main(String[] args) {
        System.setProperty("taltarel.api.port", args.length > 0 ? args[0] : "8080");
        System.out.println("Stand-in backend at " + start().baseUrl());
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort());
        open.put("register", this::register);
        open.put("login", this::login);
        open.put("socialLogin", this::socialLogin);
        open.put("verifyEmail", this::verifyEmail);
        open.put("forgotPassword", this::forgotPassword);
        open.put("checkTermsAndCondition", this::checkTermsAndCondition);
        open.put("getCms", this::getCms);
        session.put("app_details", this::appDetails);
        session.put("updateOnlineStatus", this::updateOnlineStatus);
        session.put("interestList", this::interestList);
        session.put("manageInterest", this::manageInterest);
        new Chat(this);
        new Circles(this);
        new Settings(this);
        new Board(this);
        new Search(this);
        new Mingles(this);
        new Vision(this);
        new Details(this);
        new Profiles(this);
        http.createContext("/api/v2/", this::api);
        http.createContext("/files/", this::file);
        http.start();
    }

    /** http://<host>:<port>/api/v2/ */
    public String baseUrl() {
        return store.root + "/api/v2/";
    }

    private void api(HttpExchange exchange) throws IOException {
        try (exchange) {
            List<String> path = List.of(exchange.getRequestURI().getPath().substring("/api/v2/".length()).split("/"));
            Request request = new Request(exchange, path);
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
            int code = 200;
            Map<String, Object> reply;
            synchronized (store) {
                Endpoint endpoint = open.get(path.get(0));
                boolean needsSession = endpoint == null && (endpoint = session.get(path.get(0))) != null;
                try {
                    if (endpoint == null) {
                        code = 404;
                        throw new Rejected("404", "There is no endpoint called " + path.get(0) + ".");
                    }
                    if (needsSession && token.isEmpty()) {
                        code = 401;
                        throw new Rejected("401", "Please sign in first.");
                    }
                    if (needsSession && (request.user = store.tokens.get(token)) == null) throw new Rejected("401", "Your session has ended. Please sign in again.");
                    reply = endpoint.answer(request);
                } catch (Rejected rejected) {
                    reply = reply(rejected.getMessage(), null);
                    reply.put("status", rejected.status);
                }
            }
            send(exchange, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        try (exchange) {
            Store.StoredFile file;
            synchronized (store) {
                file = store.files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            }
            if (file == null) send(exchange, 404, "text/plain", "No such file.".getBytes(StandardCharsets.UTF_8));
            else send(exchange, 200, file.type(), file.bytes());
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** The envelope: status "200", the message and, when given, the result. */
    static Map<String, Object> reply(String message, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "200");
        reply.put("message", message);
        if (result != null) reply.put("result", result);
        return reply;
    }

    static Rejected reject(String message) {
        return new Rejected("422", message);
    }

    /** SignInModel.result */
    Map<String, Object> profile(Store.User user) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", user.id);
        result.put("email", user.email);
        result.putAll(user.profile);
        result.put("email_verified_at", user.verified ? user.verifiedAt : "");
        result.put("register_type", user.registerType);
        result.put("is_interest", user.isInterest);
        result.put("is_circle", user.isCircle);
        result.put("is_password_set", user.password.isEmpty() ? "N" : "Y");
        result.put("verified", user.accountVerified);
        result.put("interest", interests(user, true));
        result.put("privacy", user.privacy);
        result.put("notification", user.notification);
        return result;
    }

    /** The "user" object of a mingle, comment or request: id, names, picture and the verified badge. */
    static Map<String, Object> person(Store.User user) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("id", user.id);
        person.put("first_name", user.profile.getOrDefault("first_name", ""));
        person.put("last_name", user.profile.getOrDefault("last_name", ""));
        person.put("profile_picture", user.profile.getOrDefault("profile_picture", ""));
        person.put("verified", user.accountVerified);
        return person;
    }

    /** MingleModel.Result as the viewer sees it: is_participate "0" asked, "1" in, "2" rejected, "3" not joined. */
    Map<String, Object> mingle(Store.Mingle mingle, Store.User viewer) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", mingle.id);
        result.put("user_id", mingle.user.id);
        result.put("circle_id", mingle.circleId);
        result.put("inner_circle_id", mingle.innerCircleId);
        result.put("title", mingle.title);
        result.put("description", mingle.description);
        result.put("address", mingle.address);
        result.put("latitude", mingle.latitude);
        result.put("longitude", mingle.longitude);
        result.put("start_date", mingle.startDate);
        result.put("end_date", mingle.endDate);
        result.put("privacy_status", mingle.privacy);
        result.put("status", "1");
        result.put("banner", mingle.banner);
        result.put("banner_type", mingle.bannerType);
        result.put("created_at", mingle.createdAt);
        result.put("deleted_at", mingle.deletedAt);
        Store.Participation participation = store.participation(mingle, viewer);
        result.put("is_participate", participation == null ? "3" : participation.status);
        result.put("total_announcements", String.valueOf(mingle.announcements.size()));
        result.put("total_comment", String.valueOf(mingle.comments.size()));
        result.put("total_participations", String.valueOf(mingle.participations.stream().filter(row -> row.status.equals("1")).count()));
        Store.Circle circle = store.circle(mingle.circleId);
        if (circle != null) {
            result.put("circle", Map.of("id", circle.id(), "name", circle.name(), "description", circle.description(), "image", circle.image(), "status", "1"));
        }
        result.put("user", person(mingle.user));
        return result;
    }

    /** CommentsModel.Result: a comment or an announcement with its author. */
    static Map<String, Object> post(Store.Post post) {
        Map<String, Object> result = new LinkedHashMap<>(person(post.user));
        result.put("id", post.id);
        result.put("text", post.text);
        result.put("created_at", post.createdAt);
        result.put("user", person(post.user));
        return result;
    }

    /** The page of the list that the "page" field asks for (1-based, PAGE_SIZE rows; absent = 1); past the end, empty. */
    static <T> List<T> page(Request request, List<T> list) {
        int page = request.field("page").matches("\\d+") ? Math.max(1, Integer.parseInt(request.field("page"))) : 1;
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    /** InterestModel.result: every interest with is_selected "Y"/"N" for the user, or only the chosen ones. */
    private List<Map<String, String>> interests(Store.User user, boolean chosenOnly) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Store.Interest interest : store.interests) {
            boolean chosen = user.interests.contains(interest.id());
            if (chosenOnly && !chosen) continue;
            result.add(Map.of("id", interest.id(), "name", interest.name(), "description", interest.description(),
                    "image", interest.image(), "status", "1", "is_selected", chosen ? "Y" : "N"));
        }
        return result;
    }

    private Map<String, Object> signedIn(Store.User user, String message) {
        Map<String, Object> reply = reply(message, profile(user));
        reply.put("token", store.signIn(user));
        return reply;
    }

    private Store.User known(Request request) {
        Store.User user = store.user(request.need("email", "your e-mail address"));
        if (user == null) throw reject("No account uses the e-mail address " + request.field("email") + ".");
        return user;
    }

    private void sendVerification(Store.User user) {
        store.mail(user.email, "Verify your e-mail address", "Hello " + user.profile.get("first_name") + ", please open the link to verify " + user.email + ".");
    }

    private Map<String, Object> register(Request request) {
        String firstName = request.need("first_name", "your first name"), lastName = request.need("last_name", "your last name");
        String email = request.need("email", "your e-mail address"), gender = request.need("gender", "your gender");
        String password = request.need("password", "a password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw reject("Please enter a valid e-mail address.");
        if (!List.of("Female", "Male", "Other").contains(gender)) throw reject("Please choose Female, Male or Other as gender.");
        if (password.length() < 8) throw reject("The password must have at least 8 characters.");
        if (!request.field("register_type").equals("normal")) throw reject("Only normal sign-up is possible here.");
        if (!request.field("terms_and_condition_accepted").equals("1")) throw reject("Please accept the terms and conditions.");
        if (store.user(email) != null) throw reject("The e-mail address " + email + " is already registered.");
        Store.User user = store.add(email, password, "normal");
        user.profile.putAll(Map.of("first_name", firstName, "last_name", lastName, "gender", gender));
        user.termsAccepted = true;
        sendVerification(user);
        return reply("Your account was created. A verification link was sent to " + email + ".", null);
    }

    private Map<String, Object> login(Request request) {
        Store.User user = known(request);
        if (user.password.isEmpty() || !user.password.equals(request.field("password"))) throw reject("The password is not correct.");
        if (!user.verified) return reply("Please verify your e-mail address first.", profile(user));
        return signedIn(user, "You are signed in.");
    }

    private Map<String, Object> socialLogin(Request request) {
        String email = request.need("email", "your e-mail address");
        request.need("social_id", "the account id");
        String type = request.field("register_type");
        if (!type.equals("google") && !type.equals("facebook")) throw reject("Please sign in with Google or Facebook.");
        if (!request.field("terms_and_condition_accepted").equals("1")) throw reject("Please accept the terms and conditions.");
        Store.User user = store.user(email);
        if (user == null) {
            user = store.add(email, "", type);
            user.profile.putAll(Map.of("first_name", request.field("first_name"), "last_name", request.field("last_name")));
        }
        user.socialId = request.field("social_id");
        user.termsAccepted = true;
        if (!user.verified) store.verify(email);
        return signedIn(user, "You are signed in.");
    }

    private Map<String, Object> verifyEmail(Request request) {
        Store.User user = known(request);
        if (user.verified) return reply("The e-mail address " + user.email + " is already verified.", null);
        sendVerification(user);
        return reply("A verification link was sent to " + user.email + ".", null);
    }

    private Map<String, Object> forgotPassword(Request request) {
        Store.User user = known(request);
        store.mail(user.email, "Reset your password", "Hello " + user.profile.get("first_name") + ", please open the link to choose a new password.");
        return reply("A link to reset your password was sent to " + user.email + ".", null);
    }

    private Map<String, Object> checkTermsAndCondition(Request request) {
        Store.User user = store.user(request.need("email", "your e-mail address"));
        boolean accepted = user != null && user.termsAccepted;
        Map<String, Object> reply = reply(accepted ? "The terms and conditions are accepted." : "The terms and conditions are not accepted yet.", null);
        reply.put("is_accepted", accepted ? "1" : "0");
        return reply;
    }

    private Map<String, Object> getCms(Request request) {
        String page = store.cms.get(request.need("page_name", "a page name"));
        if (page == null) throw reject("There is no page called " + request.field("page_name") + ".");
        return reply("Page found.", page);
    }

    private Map<String, Object> appDetails(Request request) {
        request.user.device.clear();
        request.fields.forEach((name, values) -> request.user.device.put(name, values.get(0)));
        request.user.pushToken = request.field("token");
        return reply("The device details were saved.", null);
    }

    private Map<String, Object> updateOnlineStatus(Request request) {
        String online = request.field("is_online");
        if (!online.equals("1") && !online.equals("0")) throw reject("is_online must be 1 or 0.");
        request.user.online = online;
        return reply(online.equals("1") ? "You are online." : "You are offline.", null);
    }

    private Map<String, Object> interestList(Request request) {
        return reply("Interests found.", interests(request.user, false));
    }

    private Map<String, Object> manageInterest(Request request) {
        if (!request.field("action").equals("add")) throw reject("Unknown action " + request.field("action") + ".");
        LinkedHashSet<String> ids = new LinkedHashSet<>(request.list("interest_ids[]"));
        if (ids.isEmpty()) throw reject("Please select at least one interest.");
        for (String id : ids) {
            if (store.interests.stream().noneMatch(interest -> interest.id().equals(id))) throw reject("There is no interest " + id + ".");
        }
        request.user.interests.clear();
        request.user.interests.addAll(ids);
        request.user.isInterest = "Y";
        return reply("Your interests were saved.", interests(request.user, false));
    }
}
