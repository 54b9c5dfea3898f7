// Stand-in of the app's backend (a replacement for tests and local runs, not the real service).
package com.dorvino.stubserver;

import com.dorvino.stubserver.Store.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the app's backend, for tests and local runs: it replaces every host the app calls
 * (the app rewrites scheme and host of its URLs to this server and keeps path and query). It serves
 * on a loopback port and computes every answer from its in-memory {@link Store}, seeded from
 * stubs/server/seed.json.
 * <p>
 * Routing goes by the last two path segments ("user/login", "offline/sync_offline_data"), which
 * are the same on every host the app uses for a call. Subscription and payment stay in force:
 * payments can be started (a transaction, and a gateway page that takes no money), but a plan
 * counts as paid, and a transaction is paid, only after a test calls {@link #markPaid(String)}.
 */
public final class BackendServer {

    /** Field of an eating-in recipe that carries its id, used as the paging cursor global_id. */
    static final String RECIPE_ID = "nei_id";

    private static final Pattern FITBIT_STEPS =
            Pattern.compile("/1/user/([^/]+)/activities/steps/date/([^/]+)/([^/]+)\\.json");

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();

    private interface Route {
        Reply handle(Req req);
    }

    private BackendServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::exchange);

        routes.put("user/login", this::login);
        routes.put("user/forgot_psw", this::forgotPassword);
        routes.put("user/change_password", this::changePassword);
        routes.put("apps/registration", this::registration);
        routes.put("user/update_token", this::updateToken);
        routes.put("user/get_background_status", this::backgroundStatus);
        routes.put("offline/get_all_offline_data", this::offlineData);
        routes.put("offline/sync_offline_data", this::syncOfflineData);
        routes.put("user/get_user_info_detail", this::userInfoDetail);
        routes.put("user/get_client_profile_details", this::clientProfileDetails);
        routes.put("user/update_client_profile", this::updateClientProfile);
        routes.put("profile/getProfileStepsData", this::profileSteps);
        routes.put("profile/saveProfileDetails", this::saveProfileDetails);
        routes.put("user/get_user_vitamins", this::vitamins);
        routes.put("user/get_user_weight_check_done", this::weights);
        routes.put("user/save_user_weights_android", this::saveWeight);
        routes.put("user/get_user_messages", this::messages);
        routes.put("user/video_request", this::videoRequest);
        routes.put("user/get_upcoming_online_session", this::upcomingSession);
        routes.put("user/get_all_online_session", this::allSessions);
        routes.put("user/send_request", this::sendRequest);
        routes.put("user/save_session_question_attendance", this::sessionAttendance);
        routes.put("user/bank_holidays", this::bankHolidays);
        routes.put("user/call_now", this::callNow);
        routes.put("user/update_fb_status", this::updateFbStatus);
        routes.put("user/getTipsOfTheDay", this::tipsOfTheDay);
        routes.put("user/syncTipOfTheDay", this::likeTextTip);
        routes.put("user/getTextTipsLikeCount", this::textTipLikeCounts);
        routes.put("user/getVoiceTipsOfTheDay", this::voiceTipsOfTheDay);
        routes.put("user/syncVoiceTips", this::likeVoiceTip);
        routes.put("user/getVoiceTipsLikeCount", this::voiceTipLikeCounts);
        routes.put("user/video_complete", this::videoComplete);
        routes.put("/food-item-name", this::foodItem);
        routes.put("user/getEatingInRecipes", this::eatingInRecipes);
        routes.put("user/get_startup_kit", this::startupKit);
        routes.put("activity/blood_reports", this::bloodReports);
        routes.put("activity/sync_pedometer_steps_data", this::syncPedometerSteps);
        routes.put("subscription/subscription_packages", this::subscriptionPackages);
        routes.put("subscription/check_coupon_code", this::checkCouponCode);
        routes.put("subscription/proceed_to_make_payment", this::proceedToMakePayment);
        routes.put("subscription/confirm_payment", this::confirmPayment);
        routes.put("subscription/transaction_status", this::transactionStatus);
        routes.put("subscription/success_payment", this::gatewayResultPage);
        routes.put("subscription/transaction_error", this::gatewayResultPage);
        routes.put("registration/success_payment", this::gatewayResultPage);
        routes.put("registration/transaction_error", this::gatewayResultPage);
    }

    // ---------------------------------------------------------------------------------------
    // Public API

    /** Starts on a free loopback port with the seed from stubs/server/seed.json. */
    public static BackendServer start() {
        return start(0);
    }

    /** Starts on the given loopback port (0 for a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(Store.load(findSeed()), port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT", to be given to the app as the system property nourish.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Read access to what the server holds and what the app posted. */
    public Store store() {
        return store;
    }

    /**
     * Marks the client's plan (its package, or the default package) as paid from today for the
     * package's duration. Only tests call this: no request can.
     */
    public void markPaid(String email) {
        synchronized (store) {
            Account a = account(email);
            JsonObject pack = findPackage(a.packageId);
            int days = pack != null && pack.has("duration_days") ? pack.get("duration_days").getAsInt() : 30;
            markPaid(email, today().plusDays(days - 1L));
        }
    }

    /**
     * Marks the client's plan as paid up to and including endDate (a past date gives an expired
     * plan), and the client's open transactions as paid.
     */
    public void markPaid(String email, LocalDate endDate) {
        synchronized (store) {
            Account a = account(email);
            a.paid = true;
            a.planEnd = endDate;
            for (JsonObject t : a.records(Store.TRANSACTION)) {
                t.addProperty("paid", true);
            }
            if (a.startDate == null) {
                a.startDate = today();
            }
        }
    }

    /**
     * The dietitian moves a session to new times, for example to have it run now. Only tests call
     * this: no request can.
     */
    public void moveSession(String sessionId, LocalDateTime start, LocalDateTime end) {
        synchronized (store) {
            JsonObject session = findSession(sessionId);
            session.addProperty("start_time", start.format(Store.DATE_TIME));
            session.addProperty("end_time", end.format(Store.DATE_TIME));
        }
    }

    /** Publishes a new version of the app, which the status call reports as a_ver. Only tests call this. */
    public void publishAppVersion(String aVer) {
        synchronized (store) {
            store.app.addProperty("a_ver", aVer);
        }
    }

    /**
     * The dietitian sends the client a genie plan, which the status call carries as eod_data:
     * sleep time "HH:mm:ss", plan date yyyy-MM-dd, duration in days. Only tests call this.
     */
    public void pushGeniePlan(String email, String planId, String sleepTime, String planDate, int duration) {
        synchronized (store) {
            JsonObject plan = new JsonObject();
            plan.addProperty("eod_pk_id", planId);
            plan.addProperty("sleep_time", sleepTime);
            plan.addProperty("plan_date", planDate);
            plan.addProperty("duration", String.valueOf(duration));
            account(email).geniePlan = plan;
        }
    }

    /** Puts the service under maintenance, or takes it out: the status call reports it. Only tests call this. */
    public void setMaintenance(boolean on) {
        synchronized (store) {
            store.app.addProperty("is_maintenance", on ? "1" : "0");
        }
    }

    private Account account(String email) {
        Account a = store.account(email);
        if (a == null) {
            throw new IllegalArgumentException("no account " + email);
        }
        return a;
    }

    /** Runs the server on the port given as first argument (default: a free one) until killed. */
    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }

    private static Path findSeed() {
        String property = System.getProperty("nourish.seed");
        if (property != null) {
            return Paths.get(property);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get(System.getProperty("user.dir")).toAbsolutePath());
        try {
            starts.add(Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | NullPointerException | SecurityException ignored) {
            // the working directory is searched anyway
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path seed = dir.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(seed)) {
                    return seed;
                }
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dnourish.seed)");
    }

    // ---------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Req {
        final String method;
        final String path;
        final Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(String method, String path, Headers headers) {
            this.method = method;
            this.path = path;
            this.headers = headers;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** clinic_id, SID and device_id often arrive encoded twice: decoded until stable. */
        String id(String name) {
            String v = param(name);
            for (int i = 0; i < 5 && v.indexOf('%') >= 0; i++) {
                String d = decode(v);
                if (d.equals(v)) {
                    break;
                }
                v = d;
            }
            return v.trim();
        }

        /** The raw JSON of the "data" field, or null when it is missing or not an object. */
        JsonObject data() {
            try {
                JsonElement e = JsonParser.parseString(param("data"));
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (JsonSyntaxException e) {
                return null;
            }
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        /** Location header of a redirect, or null. */
        String location;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestHeaders());
            parseParams(ex.getRequestURI().getRawQuery(), req.params);
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(readAll(in), StandardCharsets.UTF_8);
                if (!body.isEmpty()) {
                    parseParams(body, req.params);
                }
            }
            synchronized (store) {
                reply = dispatch(req);
            }
        } catch (RuntimeException e) {
            reply = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req req) {
        String path = decode(req.path);
        Matcher fitbit = FITBIT_STEPS.matcher(path);
        if (fitbit.matches()) {
            return fitbitSteps(req, fitbit.group(1), fitbit.group(2), fitbit.group(3));
        }
        if (path.startsWith("/static/")) {
            return path.endsWith(".pdf") ? new Reply(200, "application/pdf", store.guidePdf) : image(path);
        }
        String[] parts = path.replaceAll("/+$", "").split("/");
        String key = parts.length >= 2 ? parts[parts.length - 2] + "/" + parts[parts.length - 1] : path;
        Route route = routes.get(key);
        if (route == null) {
            return json(404, fail("Unknown path " + path));
        }
        return route.handle(req);
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(name, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Reply json(JsonObject body) {
        return json(200, body);
    }

    private static Reply json(int code, JsonObject body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Both status flags true. */
    private static JsonObject ok(String message) {
        return envelope(true, true, message);
    }

    /** The request was understood but the server declines it: status true, response_status false. */
    private static JsonObject refused(String message) {
        return envelope(true, false, message);
    }

    /** The request itself failed (bad session, bad input): status false. */
    private static JsonObject fail(String message) {
        return envelope(false, false, message);
    }

    private static JsonObject envelope(boolean status, boolean responseStatus, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("response_status", responseStatus);
        o.addProperty("message", message);
        o.addProperty("response_message", message);
        o.addProperty("error", responseStatus ? "" : message);
        return o;
    }

    private static JsonObject withResponse(JsonObject envelope, JsonElement response) {
        envelope.add("response", response);
        return envelope;
    }

    // ---------------------------------------------------------------------------------------
    // Sessions and plan

    /** The client whose clinic_id and SID the request carries, or null. */
    private Account session(Req req) {
        Account a = store.accountById(req.id("clinic_id"));
        return a != null && a.sids.contains(req.id("SID")) ? a : null;
    }

    private static Reply invalidSession() {
        return json(fail("Your session is not valid. Please log in again."));
    }

    private static LocalDate today() {
        return LocalDate.now();
    }

    private static boolean planActive(Account a) {
        return a.paid && a.planEnd != null && !a.planEnd.isBefore(today());
    }

    private static String planMessage(Account a) {
        if (a.planEnd == null) {
            return "Your subscription is not active. Please complete the payment for your plan to start your programme.";
        }
        return "Your subscription expired on " + a.planEnd.format(Store.DATE) + ". Please renew your plan to continue.";
    }

    private static Reply planInactive(Account a) {
        return json(refused(planMessage(a)));
    }

    // ---------------------------------------------------------------------------------------
    // Account

    private Reply login(Req req) {
        Account a = store.account(req.param("email"));
        if (a == null || !a.password.equals(req.param("password"))) {
            return json(fail("Invalid email or password."));
        }
        String sid = store.newSid(a);
        JsonObject login = new JsonObject();
        login.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        login.addProperty("SID", sid);
        for (String key : new String[]{"device_id", "os", "device_name", "version"}) {
            login.addProperty(key, req.id(key));
        }
        a.records(Store.LOGIN).add(login);

        JsonObject r = new JsonObject();
        r.addProperty("clinic_id", a.clinicId);
        r.addProperty("first_name", Store.string(a.details, "first_name"));
        r.addProperty("last_name", Store.string(a.details, "last_name"));
        r.addProperty("email", Store.string(a.details, "email"));
        r.addProperty("register_date", a.registerDate.format(Store.DATE));
        r.addProperty("profile_status", profileComplete(a) ? "1" : "0");
        r.addProperty("blood_report_submitted", a.records(Store.BLOOD_REPORT).isEmpty() ? "0" : "1");
        r.addProperty("days", a.startDate == null || a.startDate.isAfter(today())
                ? 0 : (int) ChronoUnit.DAYS.between(a.startDate, today()));
        JsonObject upcoming = upcomingSession();
        r.addProperty("open_house_start", upcoming == null ? "" : Store.string(upcoming, "start_time"));
        r.addProperty("open_house_end", upcoming == null ? "" : Store.string(upcoming, "end_time"));
        r.add("stars", a.stars.deepCopy());
        r.addProperty("weight_due_date", nextWeightCheck(a).format(Store.DATE));
        r.addProperty("weight_lost", weightLost(a));
        r.addProperty("SID", sid);
        r.addProperty("next_weight_check", dayDate(nextWeightCheck(a)));
        JsonObject plan = currentPlan(a);
        r.addProperty("diet_change_on", plan == null ? "" : dayDate(dietChange(plan)));
        r.addProperty("subscription_end_date", a.planEnd == null ? "" : a.planEnd.format(Store.DATE));
        Double weight = currentWeightKg(a);
        Double height = heightCm(a);
        r.addProperty("weight", weight == null ? "" : number(weight));
        r.addProperty("height", height == null ? "" : number(height));
        r.addProperty("gender", Store.string(a.details, "gender"));
        r.addProperty("dob", dob(a));
        r.addProperty("start_date", a.startDate == null ? "" : a.startDate.format(Store.DATE));
        r.addProperty("diet_count", plan == null ? 0 : dietCount(a, plan));

        JsonObject reply = planActive(a) ? ok("Login successful.") : refused(planMessage(a));
        return json(withResponse(reply, r));
    }

    private Reply forgotPassword(Req req) {
        String email = req.param("email_id").trim();
        Account a = store.account(email);
        if (a == null) {
            return json(fail("This email is not registered with us."));
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("email", email);
        reset.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        a.records(Store.PASSWORD_RESET).add(reset);
        return json(ok("A link to reset your password has been sent to " + Store.string(a.details, "email") + "."));
    }

    private Reply changePassword(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!a.password.equals(req.param("old_password"))) {
            return json(fail("Your old password is incorrect."));
        }
        String password = req.param("password");
        if (password.trim().isEmpty()) {
            return json(fail("Please enter a new password."));
        }
        a.password = password;
        return json(ok("Your password has been changed."));
    }

    private Reply registration(Req req) {
        String email = req.param("email").trim();
        String password = req.param("password");
        if (req.param("first_name").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || password.isEmpty()) {
            return json(refused("Please enter your name, a valid email and a password."));
        }
        if (store.account(email) != null) {
            return json(refused("This email is already registered. Please log in."));
        }
        JsonObject details = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "gender", "email", "mobile", "address_line1",
                "address_line2", "landmark", "dial_code"}) {
            details.addProperty(key, req.param(key).trim());
        }
        details.addProperty("country", req.param("other_country").trim());
        details.addProperty("state", req.param("other_state").trim());
        details.addProperty("city", req.param("other_city").trim());
        details.addProperty("pincode", "");
        details.addProperty("dob", "");
        details.addProperty("device_id", req.id("device_id"));
        Account a = store.register(details, password);
        JsonObject reply = ok("Registration successful. Please choose a plan to start your programme.");
        reply.addProperty("clinic_id", a.clinicId);
        reply.addProperty("SID", store.newSid(a));
        return json(reply);
    }

    private Reply updateToken(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        String token = req.param("token").trim();
        if (token.isEmpty()) {
            return json(fail("Token is missing."));
        }
        JsonObject record = new JsonObject();
        record.addProperty("token", token);
        record.addProperty("device_id", req.id("device_id"));
        a.records(Store.PUSH_TOKEN).add(record);
        return json(ok("Token updated."));
    }

    // ---------------------------------------------------------------------------------------
    // Status, diet plan, diary sync

    private Reply backgroundStatus(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject plan = currentPlan(a);
        JsonObject pdf = Store.object(store.app, "pdf");
        boolean shared = a.fbStatus.equals("1");
        JsonObject r = new JsonObject();
        r.addProperty("is_diet_new", plan != null && planStart(plan).equals(today()) ? "1" : "0");
        r.addProperty("is_expired", planActive(a) ? "0" : "1");
        r.addProperty("diet_id", plan == null ? "" : Store.string(plan, "diet_id"));
        r.addProperty("is_maintenance", Store.string(store.app, "is_maintenance").equals("1") ? "1" : "0");
        r.addProperty("pdf_url", shared ? Store.string(pdf, "url") : "");
        r.addProperty("pdf_passwd_url", shared ? baseUrl() + Store.string(pdf, "password_url") : "");
        r.addProperty("pdf_passwd", shared ? Store.string(pdf, "password") : "");
        r.addProperty("is_fb_share", a.fbStatus);
        r.addProperty("fb_share_date", a.startDate == null ? ""
                : a.startDate.plusDays(pdf.has("share_after_days") ? pdf.get("share_after_days").getAsInt() : 7)
                .format(Store.DATE));
        r.add("star_assigned", a.stars.deepCopy());
        r.addProperty("a_ver", Store.string(store.app, "a_ver"));
        r.addProperty("eating_in_latest_id", latestRecipeId());
        if (a.geniePlan != null) {
            r.add("eod_data", a.geniePlan.deepCopy());
        }
        return json(withResponse(ok("Status fetched."), r));
    }

    private Reply offlineData(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonObject plan = currentPlan(a);
        if (plan == null) {
            return json(refused("Your dietitian is preparing your diet plan."));
        }
        JsonObject detail = Store.object(plan, "detail").deepCopy();
        detail.addProperty("diet_id", Store.string(plan, "diet_id"));
        detail.addProperty("clinic_id", a.clinicId);
        detail.addProperty("created_date", planStart(plan).format(Store.DATE));
        detail.addProperty("modified", planStart(plan).format(Store.DATE));
        detail.addProperty("view_date", today().format(Store.DATE));
        detail.addProperty("weight_check", nextWeightCheck(a).format(Store.DATE));
        detail.addProperty("diet_change", dietChange(plan).format(Store.DATE));
        JsonObject last = lastWeight(a);
        detail.addProperty("last_weight_chk_date", last == null ? "" : Store.string(last, "date"));
        detail.addProperty("last_weight", last == null ? "" : Store.string(last, "weight"));
        String dob = dob(a);
        detail.addProperty("dob", dob);
        detail.addProperty("age", age(dob));
        JsonObject stepOne = Store.object(a.profile, "step_one");
        detail.addProperty("diet", Store.string(stepOne, "diet"));
        detail.addProperty("enrollment_purpose", Store.string(stepOne, "enrollment_purpose"));

        JsonArray activities = new JsonArray();
        for (JsonElement e : store.activities) {
            JsonObject activity = e.getAsJsonObject().deepCopy();
            activity.addProperty("clinic_id", a.clinicId);
            activities.add(activity);
        }
        JsonObject r = new JsonObject();
        r.add("diet_list", Store.array(plan, "diet_list").deepCopy());
        r.add("activity_list", activities);
        r.add("diet_detail", detail);
        r.add("constant_data", store.constantData.deepCopy());
        r.add("food_combination", Store.array(plan, "food_combination").deepCopy());
        r.addProperty("water_intake", plan.has("water_intake") ? plan.get("water_intake").getAsInt() : 0);
        r.addProperty("diet_count", dietCount(a, plan));
        r.addProperty("subscription_end_date", a.planEnd.format(Store.DATE));
        return json(withResponse(ok("Offline data fetched."), r));
    }

    /** Stores one day's diary exactly as posted. Works for expired plans too: the app syncs before it logs out. */
    private Reply syncOfflineData(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        if (data == null) {
            return json(fail("The data could not be read."));
        }
        if (data.has("clinic_id") && !Store.string(data, "clinic_id").equals(a.clinicId)) {
            return json(fail("The data belongs to another client."));
        }
        JsonObject record = new JsonObject();
        record.addProperty("date", Store.string(data, "date"));
        record.addProperty("received", LocalDateTime.now().format(Store.DATE_TIME));
        record.addProperty("device_id", req.id("device_id"));
        record.add("data", data);
        a.records(Store.SYNC).add(record);
        return json(ok("Data synced for " + Store.string(data, "date") + "."));
    }

    // ---------------------------------------------------------------------------------------
    // Profile

    private Reply userInfoDetail(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        Double height = heightCm(a);
        Double weight = currentWeightKg(a);
        String dob = dob(a);
        String gender = Store.string(a.details, "gender");
        if (height == null || weight == null || dob.isEmpty() || gender.isEmpty()) {
            return json(fail("Please complete your profile."));
        }
        JsonObject details = new JsonObject();
        details.add("height", measure(number(height), "cm"));
        details.add("weight", measure(number(weight), "kg"));
        details.addProperty("dob", dob);
        details.addProperty("gender", gender);
        JsonObject r = new JsonObject();
        r.add("client_details", details);
        return json(withResponse(ok("User details fetched."), r));
    }

    private static JsonObject measure(String value, String unit) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("unit", unit);
        return o;
    }

    private Reply clientProfileDetails(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject d = a.details;
        JsonObject c = new JsonObject();
        c.addProperty("name", (Store.string(d, "first_name") + " " + Store.string(d, "last_name")).trim());
        c.addProperty("email", Store.string(d, "email"));
        c.addProperty("mobile", Store.string(d, "mobile"));
        c.addProperty("dial_code", Store.string(d, "dial_code"));
        c.addProperty("gender", Store.string(d, "gender"));
        c.addProperty("dob", dob(a));
        c.addProperty("address_1", Store.string(d, "address_line1"));
        c.addProperty("address_2", Store.string(d, "address_line2"));
        c.addProperty("pincode", Store.string(d, "pincode"));
        c.addProperty("country", Store.string(d, "country"));
        c.addProperty("state", Store.string(d, "state"));
        c.addProperty("city", Store.string(d, "city"));
        JsonObject r = new JsonObject();
        r.add("client_details", c);
        return json(withResponse(ok("Profile details fetched."), r));
    }

    private Reply updateClientProfile(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        if (data == null || Store.string(data, "name").trim().isEmpty()) {
            return json(refused("Please enter your name."));
        }
        String name = Store.string(data, "name").trim();
        int space = name.indexOf(' ');
        a.details.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        a.details.addProperty("last_name", space < 0 ? "" : name.substring(space + 1).trim());
        String[][] keys = {{"gender", "gender"}, {"mobile", "mobile"}, {"dob", "dob"}, {"address_1", "address_line1"},
                {"address_2", "address_line2"}, {"country", "country"}, {"state", "state"}, {"city", "city"},
                {"dial_code", "dial_code"}, {"pincode", "pincode"}};
        for (String[] k : keys) {
            if (data.has(k[0])) {
                a.details.addProperty(k[1], Store.string(data, k[0]));
            }
        }
        return json(ok("Your profile has been updated."));
    }

    private Reply profileSteps(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        return json(withResponse(ok("Profile details fetched."), userProfile(a)));
    }

    /**
     * Saves one step of the questionnaire, posted with "step": "one" ... "four", and answers with
     * the whole profile in the shape the app reads back (which names some fields differently).
     */
    private Reply saveProfileDetails(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        String step = data == null ? "" : Store.string(data, "step");
        if (!step.matches("one|two|three|four")) {
            return json(refused("Unknown profile step."));
        }
        JsonObject saved = data.deepCopy();
        saved.remove("step");
        if (step.equals("one")) {
            rename(saved, "date_of_birth", "dob");
            rename(saved, "purpose_of_enrollment", "enrollment_purpose");
            rename(saved, "no_of_childrens", "children_count");
            if (!Store.string(saved, "dob").isEmpty()) {
                a.details.addProperty("dob", Store.string(saved, "dob"));
            }
        } else if (step.equals("two")) {
            rename(saved, "current_vitamin_medication", "vitamins_or_medication");
        }
        a.profile.add("step_" + step, saved);
        return json(withResponse(ok("Profile step " + step + " saved."), userProfile(a)));
    }

    private static void rename(JsonObject o, String from, String to) {
        if (o.has(from)) {
            o.add(to, o.remove(from));
        }
    }

    private static JsonObject userProfile(Account a) {
        JsonObject steps = new JsonObject();
        for (String step : new String[]{"step_one", "step_two", "step_three", "step_four"}) {
            steps.add(step, Store.object(a.profile, step).deepCopy());
        }
        JsonObject r = new JsonObject();
        r.addProperty("clinic_id", a.clinicId);
        r.add("user_profile", steps);
        return r;
    }

    private static boolean profileComplete(Account a) {
        for (String step : new String[]{"step_one", "step_two", "step_three", "step_four"}) {
            if (Store.object(a.profile, step).size() == 0) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Vitamins, weights, messages, videos

    private Reply vitamins(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a.vitamins) {
            JsonObject v = e.getAsJsonObject();
            if (!Store.string(v, "created_date").isEmpty() && !parseDate(Store.string(v, "created_date")).isAfter(today())) {
                list.add(v.deepCopy());
            }
        }
        list.sort(Comparator.comparing((JsonObject v) -> Store.string(v, "created_date")).reversed());
        JsonObject r = new JsonObject();
        r.add("user_vitamins", toArray(list));
        return json(withResponse(ok("Vitamins fetched."), r));
    }

    private Reply weights(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        Double height = heightCm(a);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : sortedWeights(a)) {
            JsonObject copy = w.deepCopy();
            copy.addProperty("bmi", bmi(Store.string(w, "weight"), height));
            list.add(copy);
        }
        JsonObject r = new JsonObject();
        r.add("user_weight_check_done", toArray(list));
        return json(withResponse(ok("Weight checks fetched."), r));
    }

    private Reply saveWeight(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        Double weight = parseNumber(req.param("weight"));
        if (weight == null || weight <= 0) {
            return json(refused("Please enter a valid weight."));
        }
        Double waist = parseNumber(req.param("waist"));
        Double hip = parseNumber(req.param("hip"));
        JsonObject w = new JsonObject();
        w.addProperty("weight_id", String.valueOf(store.nextRecordId()));
        w.addProperty("clinic_id", a.clinicId);
        w.addProperty("weight", number(toKg(weight, req.param("weight_unit"))));
        w.addProperty("hip", hip == null ? "" : number(toCm(hip, req.param("hip_unit"))));
        w.addProperty("waist", waist == null ? "" : number(toCm(waist, req.param("waist_unit"))));
        w.addProperty("comment", req.param("comment"));
        w.addProperty("date", today().format(Store.DATE));
        w.addProperty("read", "0");
        a.records(Store.WEIGHT).add(w);
        return json(ok("Your weight has been saved."));
    }

    private Reply messages(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        long after = parseLong(req.param("msg_id"));
        String now = LocalDateTime.now().format(Store.DATE_TIME);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : a.messages) {
            if (parseLong(Store.string(m, "msg_id")) > after && Store.string(m, "date").compareTo(now) <= 0) {
                JsonObject copy = m.deepCopy();
                for (String key : new String[]{"from_id", "admin_id"}) {
                    if (!copy.has(key)) {
                        copy.addProperty(key, "1");
                    }
                }
                for (String key : new String[]{"is_read", "user_soft_delete", "admin_soft_delete"}) {
                    if (!copy.has(key)) {
                        copy.addProperty(key, "0");
                    }
                }
                list.add(copy);
            }
        }
        // newest first: the app keeps the first message's id as the cursor of its next request
        list.sort(Comparator.comparingLong((JsonObject m) -> parseLong(Store.string(m, "msg_id"))).reversed());
        JsonObject r = new JsonObject();
        r.add("user_messages", toArray(list));
        return json(withResponse(ok(list.isEmpty() ? "No new messages." : "Messages fetched."), r));
    }

    private Reply videoRequest(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonObject data = req.data();
        if (data == null) {
            return json(fail("The request could not be read."));
        }
        String type = Store.string(data, "request_type");
        String key = Store.string(data, "request_key");
        a.records(Store.VIDEO_REQUEST).add(data);
        for (JsonElement e : store.videos) {
            JsonObject video = e.getAsJsonObject();
            if (Store.string(video, "type").equals(type) && Store.string(video, "key").equals(key)) {
                JsonObject r = new JsonObject();
                r.addProperty("video_url", Store.string(video, "video_url"));
                return json(withResponse(ok("Enjoy your video."), r));
            }
        }
        return json(refused("This video is not available."));
    }

    private Reply videoComplete(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        if (data == null) {
            return json(fail("The request could not be read."));
        }
        JsonObject record = data.deepCopy();
        record.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        a.records(Store.VIDEO_COMPLETE).add(record);
        return json(ok("Video marked as watched."));
    }

    /** The health calculator's food lookup: nutrition values of the food named food_name, or {} if unknown. */
    private Reply foodItem(Req req) {
        String name = req.param("food_name").trim();
        for (JsonElement e : store.foods) {
            if (Store.string(e.getAsJsonObject(), "foodName").equalsIgnoreCase(name)) {
                return json(e.getAsJsonObject().deepCopy());
            }
        }
        return json(new JsonObject());
    }

    // ---------------------------------------------------------------------------------------
    // Open house sessions, requests, call-now

    private Reply upcomingSession(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonObject session = upcomingSession();
        if (session == null) {
            return json(refused("There is no upcoming session."));
        }
        return json(withResponse(ok("Upcoming session fetched."), session.deepCopy()));
    }

    private Reply allSessions(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonObject r = new JsonObject();
        r.add("open_house_sessions", toArray(upcomingSessions()));
        return json(withResponse(ok("Sessions fetched."), r));
    }

    private Reply sendRequest(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        String kind = req.param("request");
        JsonObject record = new JsonObject();
        record.addProperty("request", kind);
        record.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        String message;
        switch (kind) {
            case "video1":
            case "video2":
                message = "Your request for " + (kind.equals("video1") ? "video 1" : "video 2")
                        + " has been sent to your dietitian.";
                break;
            case "feedback":
                if (req.param("msg").trim().isEmpty()) {
                    return json(fail("Please write your feedback."));
                }
                record.addProperty("msg", req.param("msg"));
                message = "Thank you for your feedback.";
                break;
            case "open_house":
                JsonObject session = findSession(req.param("session_id"));
                if (session == null || !upcomingSessions().contains(session)) {
                    return json(fail("This session is not open for booking."));
                }
                for (JsonObject r : a.records(Store.REQUEST)) {
                    if (Store.string(r, "request").equals("open_house")
                            && Store.string(r, "session_id").equals(req.param("session_id"))) {
                        return json(ok("You have already booked a place in " + Store.string(session, "session_name") + "."));
                    }
                }
                record.addProperty("session_id", req.param("session_id"));
                record.addProperty("session_name", req.param("session_name"));
                message = "Your place in " + Store.string(session, "session_name") + " is booked.";
                break;
            default:
                return json(fail("Unknown request."));
        }
        a.records(Store.REQUEST).add(record);
        return json(ok(message));
    }

    private Reply sessionAttendance(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        if (findSession(req.param("session_id")) == null) {
            return json(fail("Unknown session."));
        }
        JsonObject record = new JsonObject();
        record.addProperty("session_id", req.param("session_id"));
        record.addProperty("question", req.param("question"));
        record.addProperty("attendence", req.param("attendence"));
        record.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        a.records(Store.ATTENDANCE).add(record);
        return json(ok("Thank you, your answer has been saved."));
    }

    private Reply bankHolidays(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonArray holidays = new JsonArray();
        for (JsonElement e : store.bankHolidays) {
            JsonObject h = e.getAsJsonObject();
            if (!parseDate(Store.string(h, "date")).isBefore(today())) {
                holidays.add(h.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("bank_holidays", holidays);
        return json(withResponse(ok("Bank holidays fetched."), r));
    }

    /**
     * Books a call-back: a day after today and at most 30 days ahead, not a Sunday or bank
     * holiday, on a free 15-minute slot from 10:00 to 16:00 (13:00 on the 1st and 3rd Saturday).
     */
    private Reply callNow(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        LocalDate date;
        LocalTime time;
        try {
            date = LocalDate.parse(req.param("date").trim(), Store.DATE);
            // the app sends the slot as it shows it, "10:00 AM - 10:15 AM": the call starts at its start
            time = LocalTime.parse(req.param("time").split(" - ")[0].trim(), DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
        } catch (DateTimeParseException e) {
            return json(fail("Please choose a date and a time."));
        }
        if (!date.isAfter(today()) || date.isAfter(today().plusDays(30))) {
            return json(fail("Please choose a date within the next 30 days."));
        }
        boolean holiday = date.getDayOfWeek() == DayOfWeek.SUNDAY;
        for (JsonElement e : store.bankHolidays) {
            holiday |= Store.string(e.getAsJsonObject(), "date").equals(date.format(Store.DATE));
        }
        if (holiday) {
            return json(fail("The clinic is closed on " + date.format(Store.DATE) + "."));
        }
        int weekOfMonth = (date.getDayOfMonth() - 1) / 7 + 1;
        LocalTime end = date.getDayOfWeek() == DayOfWeek.SATURDAY && (weekOfMonth == 1 || weekOfMonth == 3)
                ? LocalTime.of(13, 0) : LocalTime.of(16, 0);
        if (time.isBefore(LocalTime.of(10, 0)) || !time.isBefore(end) || time.getMinute() % 15 != 0) {
            return json(fail("Please choose a time between 10:00 and " + end + "."));
        }
        String slot = time.toString();
        for (JsonObject b : store.allCallBookings()) {
            if (Store.string(b, "date").equals(date.format(Store.DATE)) && Store.string(b, "time").equals(slot)) {
                return json(fail("This slot is already booked. Please choose another time."));
            }
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("booking_id", String.valueOf(store.nextRecordId()));
        booking.addProperty("clinic_id", a.clinicId);
        booking.addProperty("date", date.format(Store.DATE));
        booking.addProperty("time", slot);
        booking.addProperty("message", req.param("message"));
        a.records(Store.CALL_BOOKING).add(booking);
        return json(ok("Your call is booked for " + date.format(Store.DATE) + " at " + slot + "."));
    }

    private Reply updateFbStatus(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        String status = req.param("fb_status");
        if (!status.equals("0") && !status.equals("1")) {
            return json(fail("Unknown status."));
        }
        a.fbStatus = status;
        JsonObject record = new JsonObject();
        record.addProperty("fb_status", status);
        record.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        a.records(Store.FB_STATUS).add(record);
        return json(ok("Status updated."));
    }

    // ---------------------------------------------------------------------------------------
    // Tips, recipes, blood reports, steps

    private Reply tipsOfTheDay(Req req) {
        return tips(req, store.tips, "text");
    }

    private Reply voiceTipsOfTheDay(Req req) {
        return tips(req, store.voiceTips, "voice");
    }

    /** Tips newer than global_id whose day has come, oldest first, with their current like counts. */
    private Reply tips(Req req, JsonArray source, String type) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        long after = parseLong(req.param("global_id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject tip : publishedTips(source)) {
            if (parseLong(Store.string(tip, "id")) > after) {
                JsonObject copy = tip.deepCopy();
                copy.addProperty("like_count", likeCount(tip, type));
                // "type" tells the app whether this client likes the tip already
                copy.addProperty("type", liked(a, tip, type) ? "1" : "0");
                list.add(copy);
            }
        }
        if (list.isEmpty()) {
            return json(refused("No new tips."));
        }
        list.sort(Comparator.comparingLong(t -> parseLong(Store.string(t, "id"))));
        JsonObject r = new JsonObject();
        r.add("tips_array", toArray(list));
        return json(withResponse(ok("Tips fetched."), r));
    }

    private Reply likeTextTip(Req req) {
        return likeTip(req, store.tips, "text");
    }

    private Reply likeVoiceTip(Req req) {
        return likeTip(req, store.voiceTips, "voice");
    }

    /** The client likes the tip global_id; a second like of the same tip counts once. */
    private Reply likeTip(Req req, JsonArray source, String type) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        String id = req.param("global_id");
        boolean known = false;
        for (JsonObject tip : publishedTips(source)) {
            known |= Store.string(tip, "id").equals(id);
        }
        if (!known) {
            return json(fail("Unknown tip."));
        }
        for (JsonObject like : a.records(Store.TIP_LIKE)) {
            if (Store.string(like, "type").equals(type) && Store.string(like, "id").equals(id)) {
                return json(ok("You already like this tip."));
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("type", type);
        like.addProperty("id", id);
        a.records(Store.TIP_LIKE).add(like);
        return json(ok("Thank you for your like."));
    }

    private Reply textTipLikeCounts(Req req) {
        return likeCounts(req, store.tips, "text");
    }

    private Reply voiceTipLikeCounts(Req req) {
        return likeCounts(req, store.voiceTips, "voice");
    }

    private Reply likeCounts(Req req, JsonArray source, String type) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonArray counts = new JsonArray();
        for (JsonObject tip : publishedTips(source)) {
            JsonObject count = new JsonObject();
            count.addProperty("id", Store.string(tip, "id"));
            count.addProperty("like_count", likeCount(tip, type));
            counts.add(count);
        }
        JsonObject r = new JsonObject();
        r.add("tips_array", counts);
        return json(withResponse(ok("Like counts fetched."), r));
    }

    private List<JsonObject> publishedTips(JsonArray source) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : source) {
            if (!parseDate(Store.string(e.getAsJsonObject(), "date")).isAfter(today())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean liked(Account a, JsonObject tip, String type) {
        for (JsonObject like : a.records(Store.TIP_LIKE)) {
            if (Store.string(like, "type").equals(type) && Store.string(like, "id").equals(Store.string(tip, "id"))) {
                return true;
            }
        }
        return false;
    }

    /** The seeded count plus one for every client who liked the tip. */
    private int likeCount(JsonObject tip, String type) {
        int count = tip.has("like_count") ? tip.get("like_count").getAsInt() : 0;
        for (Account other : store.accounts()) {
            for (JsonObject like : other.records(Store.TIP_LIKE)) {
                if (Store.string(like, "type").equals(type) && Store.string(like, "id").equals(Store.string(tip, "id"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Published recipes, newest first, one page after the cursor global_id (0: from the newest). */
    private Reply eatingInRecipes(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        long before = parseLong(req.param("global_id"));
        int pageSize = store.app.has("recipes_page_size") ? store.app.get("recipes_page_size").getAsInt() : 10;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject recipe : publishedRecipes()) {
            if (before == 0 || parseLong(Store.string(recipe, RECIPE_ID)) < before) {
                list.add(recipe);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject r) -> parseLong(Store.string(r, RECIPE_ID))).reversed());
        if (list.isEmpty()) {
            return json(refused("No record found"));
        }
        JsonArray page = new JsonArray();
        for (JsonObject recipe : list.subList(0, Math.min(pageSize, list.size()))) {
            JsonObject copy = recipe.deepCopy();
            copy.remove("date");
            page.add(copy);
        }
        JsonObject r = new JsonObject();
        r.add("eating_in_array", page);
        return json(withResponse(ok("Recipes fetched."), r));
    }

    /** The startup kit: the menus of the seed's "startup_kit" ({name, images}), for an active plan. */
    private Reply startupKit(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        if (!planActive(a)) {
            return planInactive(a);
        }
        JsonObject r = new JsonObject();
        r.add("startup_kit", Store.object(store.app, "startup_kit").deepCopy());
        return json(withResponse(ok("Startup kit fetched."), r));
    }

    private List<JsonObject> publishedRecipes() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.recipes) {
            JsonObject recipe = e.getAsJsonObject();
            if (Store.string(recipe, "date").isEmpty() || !parseDate(Store.string(recipe, "date")).isAfter(today())) {
                list.add(recipe);
            }
        }
        return list;
    }

    private int latestRecipeId() {
        long max = 0;
        for (JsonObject recipe : publishedRecipes()) {
            max = Math.max(max, parseLong(Store.string(recipe, RECIPE_ID)));
        }
        return (int) max;
    }

    /** One image per request, base64; not gated by the plan (unpaid clients are sent here). */
    private Reply bloodReports(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(req.param("image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return json(fail("The image could not be read."));
        }
        JsonObject record = new JsonObject();
        record.addProperty("date", LocalDateTime.now().format(Store.DATE_TIME));
        record.addProperty("size", image.length);
        record.addProperty("image", req.param("image"));
        a.records(Store.BLOOD_REPORT).add(record);
        return json(ok("Blood report uploaded."));
    }

    /** Keeps the latest count per date and application. */
    private Reply syncPedometerSteps(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        if (data == null || !data.has("steps_data") || !data.get("steps_data").isJsonArray()) {
            return json(fail("The data could not be read."));
        }
        List<JsonObject> held = a.records(Store.PEDOMETER);
        for (JsonElement e : data.getAsJsonArray("steps_data")) {
            JsonObject steps = e.getAsJsonObject().deepCopy();
            steps.addProperty("sync_time", Store.string(data, "sync_time"));
            held.removeIf(h -> Store.string(h, "date").equals(Store.string(steps, "date"))
                    && Store.string(h, "application_name").equals(Store.string(steps, "application_name")));
            held.add(steps);
        }
        return json(ok("Steps synced."));
    }

    /** Fitbit's daily step series for a date range, from the steps the stand-in holds. */
    private Reply fitbitSteps(Req req, String userId, String from, String to) {
        JsonObject user = store.fitbitUser(userId);
        String auth = req.headers.getFirst("Authorization");
        // A missing Authorization header, or any value other than "Bearer " plus the token stored
        // for this user, gets 401 with errorType invalid_token. The stored token never expires
        // here, so the expired_token error that Fitbit sends for an expired token never appears.
        if (user == null || auth == null || !auth.equals("Bearer " + Store.string(user, "token"))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorType", "invalid_token");
            error.addProperty("message", "Access token invalid: " + (auth == null ? "none" : "rejected"));
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject body = new JsonObject();
            body.add("errors", errors);
            body.addProperty("success", false);
            return json(401, body);
        }
        LocalDate start;
        LocalDate end;
        try {
            // Only "today" or a date that Store.DATE parses is accepted for either end. The Fitbit
            // Web API also takes a period such as "7d" or "1m" as the last path segment. This
            // server answers that with 400 and a body of only {"success": false}, not a step
            // series.
            start = from.equals("today") ? today() : LocalDate.parse(from, Store.DATE);
            end = to.equals("today") ? today() : LocalDate.parse(to, Store.DATE);
        } catch (DateTimeParseException e) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            return json(400, body);
        }
        JsonObject steps = Store.object(user, "steps");
        JsonArray series = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            JsonObject day = new JsonObject();
            day.addProperty("dateTime", d.format(Store.DATE));
            day.addProperty("value", steps.has(d.format(Store.DATE)) ? Store.string(steps, d.format(Store.DATE)) : "0");
            series.add(day);
        }
        JsonObject body = new JsonObject();
        body.add("activities-steps", series);
        return json(body);
    }

    /** Badge and recipe pictures: a small generated PNG for any path under /static/. */
    private static Reply image(String path) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF5B400 ^ (path.hashCode() & 0x3F3F3F)));
        g.fillOval(2, 2, 28, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---------------------------------------------------------------------------------------
    // Subscription and payment: plans are listed and payments started, but nothing is ever paid
    // through these calls

    private Reply subscriptionPackages(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        String subscription = a.planEnd == null ? "New" : "Renew";
        JsonArray plans = new JsonArray();
        for (JsonElement e : store.packages) {
            JsonObject p = e.getAsJsonObject();
            Double price = parseNumber(Store.string(p, "price_rupee"));
            Double tax = parseNumber(Store.string(p, "service_tax"));
            JsonObject plan = new JsonObject();
            plan.addProperty("package_id", Store.string(p, "package_id"));
            plan.addProperty("plan_name", Store.string(p, "plan_name"));
            plan.addProperty("price_rupee", Store.string(p, "price_rupee"));
            plan.addProperty("service_tax", Store.string(p, "service_tax"));
            plan.addProperty("total_price", price == null ? "" : money(price + price * (tax == null ? 0 : tax) / 100));
            plan.addProperty("default", Store.string(p, "package_id").equals(a.packageId) ? "1" : "0");
            plan.addProperty("subscription_status", subscription);
            plan.addProperty("description", Store.string(p, "description"));
            plans.add(plan);
        }
        JsonArray modes = new JsonArray();
        for (JsonElement e : store.paymentModes) {
            JsonObject mode = new JsonObject();
            mode.addProperty("payment_method", e.getAsString());
            modes.add(mode);
        }
        JsonObject r = new JsonObject();
        r.add("payment_plans", plans);
        r.add("payment_modes", modes);
        return json(withResponse(ok("Plans fetched."), r));
    }

    private Reply checkCouponCode(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        recordPayment(a, "check_coupon_code", data);
        JsonObject coupon = findCoupon(data == null ? "" : Store.string(data, "coupon_code"), "coupon_code");
        if (coupon == null) {
            return json(refused("This coupon code is not valid."));
        }
        JsonObject reply = ok("Coupon applied: " + Store.string(coupon, "discount") + "% off.");
        reply.addProperty("coupon_id", Store.string(coupon, "coupon_id"));
        reply.addProperty("discount", Store.string(coupon, "discount"));
        return json(reply);
    }

    /** A coupon whose field (coupon_code, any case, or coupon_id) matches and that is still valid today. */
    private JsonObject findCoupon(String value, String field) {
        for (JsonElement e : store.coupons) {
            JsonObject c = e.getAsJsonObject();
            if (!value.trim().isEmpty() && Store.string(c, field).equalsIgnoreCase(value.trim())
                    && !parseDate(Store.string(c, "valid_till")).isBefore(today())) {
                return c;
            }
        }
        return null;
    }

    /**
     * POST: the app's payment request, which opens a transaction (not paid) with the amounts.
     * GET: the gateway page the app opens in a WebView. It takes no money: it redirects to the
     * portal's result page, "success_payment" only when the transaction is paid (which only a
     * test's {@link #markPaid} does), else "transaction_error"; under "registration/" for a first plan,
     * else under "subscription/".
     */
    private Reply proceedToMakePayment(Req req) {
        Account a = session(req);
        if (req.method.equals("GET")) {
            JsonObject data = req.data();
            JsonObject t = a == null || data == null ? null : findTransaction(a, Store.string(data, "tran_track_id"));
            if (t == null) {
                return html("Payment unavailable", "This payment was not found. No payment was made.");
            }
            recordPayment(a, "gateway_page", data);
            Reply reply = new Reply(302, "text/html; charset=utf-8", new byte[0]);
            reply.location = "/clinic_app/apps/"
                    + (Store.string(t, "subscription_status").equals("New") ? "registration" : "subscription")
                    + (paid(t) ? "/success_payment" : "/transaction_error")
                    + "?tran_track_id=" + Store.string(t, "tran_track_id");
            return reply;
        }
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        recordPayment(a, "proceed_to_make_payment", data);
        JsonObject pack = data == null ? null : findPackage(Store.string(data, "package_id"));
        if (pack == null) {
            return json(refused("Please choose a plan."));
        }
        String mode = Store.string(data, "mode_of_payment");
        if (!store.paymentModes.contains(new com.google.gson.JsonPrimitive(mode))) {
            return json(refused("Please choose a mode of payment."));
        }
        JsonObject coupon = findCoupon(Store.string(data, "coupon_id"), "coupon_id");
        double price = parseNumber(Store.string(pack, "price_rupee"));
        Double tax = parseNumber(Store.string(pack, "service_tax"));
        double subTotal = price + price * (tax == null ? 0 : tax) / 100;
        String discount = coupon == null ? "0" : Store.string(coupon, "discount");
        JsonObject t = new JsonObject();
        t.addProperty("tran_track_id", "TRK" + a.clinicId + "-" + store.nextRecordId());
        t.addProperty("plan_name", Store.string(pack, "plan_name"));
        t.addProperty("package_id", Store.string(pack, "package_id"));
        t.addProperty("price_rupee", Store.string(pack, "price_rupee"));
        t.addProperty("service_tax", Store.string(pack, "service_tax"));
        t.addProperty("total_price", money(subTotal));
        t.addProperty("subscription_status", a.planEnd == null ? "New" : "Renew");
        t.addProperty("corporate_discount", discount);
        t.addProperty("mode_of_payment", mode);
        t.addProperty("price_after_discount", money(subTotal - subTotal * parseNumber(discount) / 100));
        t.addProperty("coupon_id", coupon == null ? "" : Store.string(coupon, "coupon_id"));
        t.addProperty("cheque_number", Store.string(data, "cheque_number"));
        t.addProperty("cheque_date", Store.string(data, "cheque_date"));
        a.records(Store.TRANSACTION).add(t);
        JsonObject reply = ok("Please complete the payment.");
        for (Map.Entry<String, JsonElement> e : t.entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return json(reply);
    }

    /**
     * Confirms a transaction: a card payment is sent on to the card page of the gateway (which
     * takes no money either); cash and cheque wait for the clinic to receive the money.
     */
    private Reply confirmPayment(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        recordPayment(a, "confirm_payment", data);
        JsonObject t = data == null ? null : findTransaction(a, Store.string(data, "tran_track_id"));
        if (t == null) {
            return json(refused("The payment could not be confirmed."));
        }
        String mode = Store.string(t, "mode_of_payment");
        if (mode.equals("Credit Card") || mode.equals("Debit Card")) {
            JsonObject page = new JsonObject();
            page.addProperty("tran_track_id", Store.string(t, "tran_track_id"));
            JsonObject reply = ok("Please pay by card on the next page.");
            reply.addProperty("credit_debit_payment_url", Store.string(store.app, "card_payment_page")
                    + "?data=" + encode(page.toString()) + "&clinic_id=" + encode(a.clinicId) + "&SID=" + encode(req.id("SID")));
            return json(reply);
        }
        t.addProperty("confirmed", LocalDateTime.now().format(Store.DATE_TIME));
        return json(ok("Your " + mode.toLowerCase(Locale.ROOT) + " payment is noted. Your plan starts when the clinic receives it."));
    }

    private static boolean paid(JsonObject transaction) {
        return transaction.has("paid") && transaction.get("paid").getAsBoolean();
    }

    private static JsonObject findTransaction(Account a, String tranTrackId) {
        for (JsonObject t : a.records(Store.TRANSACTION)) {
            if (Store.string(t, "tran_track_id").equals(tranTrackId)) {
                return t;
            }
        }
        return null;
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply transactionStatus(Req req) {
        Account a = session(req);
        if (a == null) {
            return invalidSession();
        }
        JsonObject data = req.data();
        recordPayment(a, "transaction_status", data);
        JsonObject t = data == null ? null : findTransaction(a, Store.string(data, "tran_track_id"));
        // paid only when a test has marked the transaction paid: no request pays
        JsonObject reply = t != null && paid(t) ? ok("Payment received. Welcome to your programme.")
                : refused("Transaction failed: no payment was received.");
        reply.addProperty("tran_track_id", data == null ? "" : Store.string(data, "tran_track_id"));
        reply.addProperty("subscription_status", t != null ? Store.string(t, "subscription_status")
                : a.planEnd == null ? "New" : "Renew");
        reply.addProperty("video1_english", videoUrl("video1"));
        reply.addProperty("video1_hindi", videoUrl("video1_hindi"));
        reply.addProperty("video1_type", "video1");
        reply.addProperty("video1_key", videoKey("video1"));
        return json(reply);
    }

    private String videoUrl(String type) {
        return Store.string(video(type), "video_url");
    }

    private String videoKey(String type) {
        return Store.string(video(type), "key");
    }

    private JsonObject video(String type) {
        for (JsonElement e : store.videos) {
            if (Store.string(e.getAsJsonObject(), "type").equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The portal's result page, as the store holds that transaction. */
    private Reply gatewayResultPage(Req req) {
        for (Account a : store.accounts()) {
            JsonObject t = findTransaction(a, req.param("tran_track_id"));
            if (t != null && paid(t)) {
                return html("Payment received", "Your payment was received.");
            }
        }
        return html("Transaction failed", "No payment was received.");
    }

    private void recordPayment(Account a, String call, JsonObject data) {
        JsonObject record = new JsonObject();
        record.addProperty("call", call);
        record.addProperty("time", LocalDateTime.now().format(Store.DATE_TIME));
        record.add("data", data == null ? new JsonObject() : data);
        a.records(Store.PAYMENT_ATTEMPT).add(record);
    }

    private JsonObject findPackage(String packageId) {
        for (JsonElement e : store.packages) {
            if (Store.string(e.getAsJsonObject(), "package_id").equals(packageId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Computations over the store

    /** The client's plan in force today: the one with the latest start not after today. */
    private static JsonObject currentPlan(Account a) {
        JsonObject current = null;
        for (JsonElement e : a.dietPlans) {
            JsonObject plan = e.getAsJsonObject();
            if (!planStart(plan).isAfter(today()) && (current == null || planStart(plan).isAfter(planStart(current)))) {
                current = plan;
            }
        }
        return current;
    }

    private static LocalDate planStart(JsonObject plan) {
        return parseDate(Store.string(plan, "start"));
    }

    /** Plans before the current one: each counts as a completed diet. */
    private static int dietCount(Account a, JsonObject plan) {
        int count = 0;
        for (JsonElement e : a.dietPlans) {
            if (planStart(e.getAsJsonObject()).isBefore(planStart(plan))) {
                count++;
            }
        }
        return count;
    }

    private static LocalDate dietChange(JsonObject plan) {
        return planStart(plan).plusDays(plan.has("duration_days") ? plan.get("duration_days").getAsInt() : 30);
    }

    private static List<JsonObject> sortedWeights(Account a) {
        List<JsonObject> list = new ArrayList<>(a.records(Store.WEIGHT));
        list.sort(Comparator.comparing((JsonObject w) -> Store.string(w, "date")));
        return list;
    }

    private static JsonObject lastWeight(Account a) {
        List<JsonObject> list = sortedWeights(a);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** A week (app "weight_check_days") after the last weight check, or after the start of the plan. */
    private LocalDate nextWeightCheck(Account a) {
        JsonObject last = lastWeight(a);
        JsonObject plan = currentPlan(a);
        LocalDate from = last != null ? parseDate(Store.string(last, "date"))
                : plan != null ? planStart(plan) : a.startDate != null ? a.startDate : today();
        return from.plusDays(store.app.has("weight_check_days") ? store.app.get("weight_check_days").getAsInt() : 7);
    }

    private static Double currentWeightKg(Account a) {
        JsonObject last = lastWeight(a);
        return last != null ? parseNumber(Store.string(last, "weight")) : profileWeightKg(a);
    }

    /** Weight at the start: the profile's, else the first weight check. */
    private static float weightLost(Account a) {
        Double start = profileWeightKg(a);
        List<JsonObject> weights = sortedWeights(a);
        if (start == null && !weights.isEmpty()) {
            start = parseNumber(Store.string(weights.get(0), "weight"));
        }
        Double now = currentWeightKg(a);
        return start == null || now == null ? 0f : (float) Math.round((start - now) * 10) / 10f;
    }

    private static Double profileWeightKg(Account a) {
        JsonObject weight = Store.object(Store.object(a.profile, "step_one"), "weight");
        Double value = parseNumber(Store.string(weight, "value"));
        return value == null ? null : toKg(value, Store.string(weight, "unit"));
    }

    private static Double heightCm(Account a) {
        JsonObject height = Store.object(Store.object(a.profile, "step_one"), "height");
        Double value = parseNumber(Store.string(height, "value"));
        if (value == null) {
            return null;
        }
        String unit = Store.string(height, "unit").toLowerCase(Locale.ROOT);
        if (unit.startsWith("f")) {
            Double inches = parseNumber(Store.string(height, "inches"));
            return value * 30.48 + (inches == null ? 0 : inches * 2.54);
        }
        return toCm(value, unit);
    }

    /** A date as the app shows and parses it back: " 15th Dec 2026". */
    private static String dayDate(LocalDate date) {
        int d = date.getDayOfMonth();
        String suffix = d >= 11 && d <= 13 ? "th" : d % 10 == 1 ? "st" : d % 10 == 2 ? "nd" : d % 10 == 3 ? "rd" : "th";
        return " " + d + suffix + date.format(DateTimeFormatter.ofPattern(" MMM yyyy", Locale.US));
    }

    private static String dob(Account a) {
        String dob = Store.string(a.details, "dob");
        return dob.isEmpty() ? Store.string(Store.object(a.profile, "step_one"), "dob") : dob;
    }

    private static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob, Store.DATE), today()).getYears();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private static String bmi(String weightKg, Double heightCm) {
        Double weight = parseNumber(weightKg);
        if (weight == null || heightCm == null || heightCm <= 0) {
            return "";
        }
        double metres = heightCm / 100;
        return new BigDecimal(weight / (metres * metres)).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    private static double toKg(double value, String unit) {
        return unit.toLowerCase(Locale.ROOT).startsWith("lb") ? value * 0.45359237 : value;
    }

    private static double toCm(double value, String unit) {
        return unit.toLowerCase(Locale.ROOT).startsWith("inch") ? value * 2.54 : value;
    }

    private JsonObject findSession(String sessionId) {
        for (JsonElement e : store.sessions) {
            if (Store.string(e.getAsJsonObject(), "session_id").equals(sessionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Sessions not yet over, earliest first. */
    private List<JsonObject> upcomingSessions() {
        String now = LocalDateTime.now().format(Store.DATE_TIME);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.sessions) {
            if (Store.string(e.getAsJsonObject(), "end_time").compareTo(now) > 0) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing((JsonObject s) -> Store.string(s, "start_time")));
        return list;
    }

    private JsonObject upcomingSession() {
        List<JsonObject> list = upcomingSessions();
        return list.isEmpty() ? null : list.get(0);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    private static LocalDate parseDate(String s) {
        return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, Store.DATE);
    }

    private static Double parseNumber(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Up to one decimal, without trailing zeros: 72.0 gives "72", 72.25 gives "72.3". */
    private static String number(double value) {
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String money(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
