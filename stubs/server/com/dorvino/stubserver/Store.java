// Stand-in of the app's backend (a replacement for tests and local runs, not the real service).
package com.dorvino.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory store of the stand-in of the app's backend (a replacement for tests and local runs,
 * not the real service). It holds the client accounts and everything the app posts, plus what a
 * dietitian would enter on the real server (diet plans, vitamins, messages, sessions, recipes,
 * tips, holidays), read once from seed.json.
 * <p>
 * Every read and write goes through the store's lock; the getters hand out copies, so tests can
 * read what the app posted while the server keeps running.
 */
public final class Store {

    /** Kinds of records kept per account, in the order they were posted. */
    public static final String SYNC = "sync";
    public static final String WEIGHT = "weight";
    public static final String REQUEST = "request";
    public static final String ATTENDANCE = "attendance";
    public static final String CALL_BOOKING = "call_booking";
    public static final String BLOOD_REPORT = "blood_report";
    public static final String PEDOMETER = "pedometer";
    public static final String PUSH_TOKEN = "push_token";
    public static final String LOGIN = "login";
    public static final String PAYMENT_ATTEMPT = "payment_attempt";
    public static final String PASSWORD_RESET = "password_reset";
    public static final String VIDEO_REQUEST = "video_request";
    public static final String FB_STATUS = "fb_status";
    public static final String TIP_LIKE = "tip_like";
    public static final String VIDEO_COMPLETE = "video_complete";
    /** Payments started by the app (tran_track_id, plan, amounts, mode); none is ever paid through a request. */
    public static final String TRANSACTION = "transaction";

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    /** "today", "today+3", "today-10", optionally followed by a time such as " 18:30" or " 18:30:00". */
    private static final Pattern DATE_EXPR = Pattern.compile("today(?:([+-])(\\d+))?(?: (\\d{2}):(\\d{2})(?::(\\d{2}))?)?");

    private final SecureRandom random = new SecureRandom();

    // Dietitian's data from the seed, shared by all clients.
    final JsonObject app;
    final JsonArray packages;
    final JsonArray paymentModes;
    final JsonArray coupons;
    final JsonObject constantData;
    final JsonArray activities;
    final JsonArray tips;
    final JsonArray voiceTips;
    final JsonArray recipes;
    final JsonArray sessions;
    final JsonArray bankHolidays;
    final JsonArray videos;
    final JsonArray foods;
    /** The PDF guide behind the seed's pdf urls, generated from its title and text. */
    final byte[] guidePdf;

    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, Account> accountsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> fitbitUsers = new LinkedHashMap<>();
    private int lastClinicId;
    private int lastMsgId;
    private int lastRecordId;

    private Store(JsonObject seed) {
        resolveDates(seed);
        app = object(seed, "app");
        packages = array(seed, "packages");
        paymentModes = array(seed, "payment_modes");
        coupons = array(seed, "coupons");
        constantData = object(seed, "constant_data");
        activities = array(seed, "activities");
        tips = array(seed, "tips");
        voiceTips = array(seed, "voice_tips");
        recipes = array(seed, "recipes");
        sessions = array(seed, "sessions");
        bankHolidays = array(seed, "bank_holidays");
        videos = array(seed, "videos");
        foods = array(seed, "foods");
        guidePdf = pdf(object(app, "pdf"));
        for (JsonElement e : array(seed, "clients")) {
            addSeedClient(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "fitbit_users")) {
            JsonObject user = e.getAsJsonObject();
            putFitbitUser(string(user, "user_id"), string(user, "token"));
            for (JsonElement day : array(user, "steps")) {
                putFitbitSteps(string(user, "user_id"), string(day.getAsJsonObject(), "date"),
                        day.getAsJsonObject().get("value").getAsLong());
            }
        }
    }

    /** Reads the seed file; its relative dates ("today-3") are fixed against the current day. */
    static Store load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    private void addSeedClient(JsonObject c) {
        Account a = new Account();
        a.clinicId = c.get("clinic_id").getAsString();
        a.password = c.get("password").getAsString();
        a.details = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "gender", "email", "mobile", "address_line1",
                "address_line2", "landmark", "country", "state", "city", "dial_code", "pincode", "dob"}) {
            a.details.addProperty(key, string(c, key));
        }
        a.registerDate = LocalDate.parse(c.get("register_date").getAsString(), DATE);
        a.startDate = c.has("start_date") && !c.get("start_date").isJsonNull()
                ? LocalDate.parse(c.get("start_date").getAsString(), DATE) : null;
        JsonObject plan = object(c, "plan");
        a.packageId = string(plan, "package_id");
        a.profile = object(c, "profile");
        a.dietPlans = array(c, "diet_plans");
        a.vitamins = array(c, "vitamins");
        a.stars = array(c, "stars");
        a.geniePlan = c.has("genie_plan") ? c.getAsJsonObject("genie_plan") : null;
        for (JsonElement m : array(c, "messages")) {
            JsonObject msg = m.getAsJsonObject();
            if (!msg.has("msg_id")) {
                msg.addProperty("msg_id", String.valueOf(++lastMsgId));
            }
            lastMsgId = Math.max(lastMsgId, msg.get("msg_id").getAsInt());
            msg.addProperty("to_id", a.clinicId);
            a.messages.add(msg);
        }
        for (JsonElement w : array(c, "weights")) {
            JsonObject weight = w.getAsJsonObject();
            weight.addProperty("weight_id", String.valueOf(++lastRecordId));
            weight.addProperty("clinic_id", a.clinicId);
            a.records(WEIGHT).add(weight);
        }
        put(a);
    }

    private void put(Account a) {
        accountsByEmail.put(a.details.get("email").getAsString().toLowerCase(Locale.ROOT), a);
        accountsById.put(a.clinicId, a);
        try {
            lastClinicId = Math.max(lastClinicId, Integer.parseInt(a.clinicId));
        } catch (NumberFormatException ignored) {
            // a non-numeric seed id does not take part in numbering new accounts
        }
    }

    // ---------------------------------------------------------------------------------------
    // Read access for tests

    /** The account registered under this email (any case), or null. */
    public synchronized Account account(String email) {
        return email == null ? null : accountsByEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized Account accountById(String clinicId) {
        return accountsById.get(clinicId);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accountsByEmail.values());
    }

    /** Every call-now booking of every client, oldest first. */
    public synchronized List<JsonObject> allCallBookings() {
        List<JsonObject> all = new ArrayList<>();
        for (Account a : accountsByEmail.values()) {
            for (JsonObject b : a.records(CALL_BOOKING)) {
                all.add(b.deepCopy());
            }
        }
        return all;
    }

    // ---------------------------------------------------------------------------------------
    // Used by the server

    synchronized Account register(JsonObject details, String password) {
        Account a = new Account();
        a.clinicId = String.valueOf(++lastClinicId);
        a.details = details;
        a.password = password;
        a.registerDate = LocalDate.now();
        a.profile = new JsonObject();
        a.dietPlans = new JsonArray();
        a.vitamins = new JsonArray();
        a.stars = new JsonArray();
        put(a);
        return a;
    }

    synchronized String newSid(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format("%02x", b));
        }
        a.sids.add(sid.toString());
        return sid.toString();
    }

    synchronized int nextRecordId() {
        return ++lastRecordId;
    }

    synchronized JsonObject fitbitUser(String userId) {
        return fitbitUsers.get(userId);
    }

    /**
     * Adds or replaces a user of the Fitbit stand-in with the access token the app must send as
     * "Bearer &lt;token&gt;".
     */
    public synchronized void putFitbitUser(String userId, String accessToken) {
        JsonObject user = fitbitUsers.get(userId);
        if (user == null) {
            user = new JsonObject();
            user.add("steps", new JsonObject());
            fitbitUsers.put(userId, user);
        }
        user.addProperty("user_id", userId);
        user.addProperty("token", accessToken);
    }

    /** Sets the steps the Fitbit stand-in reports for a user on a date (yyyy-MM-dd). */
    public synchronized void putFitbitSteps(String userId, String date, long steps) {
        if (!fitbitUsers.containsKey(userId)) {
            throw new IllegalArgumentException("no Fitbit user " + userId);
        }
        fitbitUsers.get(userId).getAsJsonObject("steps").addProperty(date, String.valueOf(steps));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * One client. The getters return copies and may be called from the tests at any time.
     */
    public final class Account {
        String clinicId;
        String password;
        /** Personal details as registered or last updated: first_name, last_name, gender, email, ... */
        JsonObject details;
        LocalDate registerDate;
        /** First day of the programme; set when the plan is first paid. */
        LocalDate startDate;
        String packageId;
        boolean paid;
        LocalDate planEnd;
        /** Profile questionnaire in the shape the app reads back: step_one ... step_four. */
        JsonObject profile;
        JsonArray dietPlans;
        JsonArray vitamins;
        JsonArray stars;
        JsonObject geniePlan;
        final List<JsonObject> messages = new ArrayList<>();
        final List<String> sids = new ArrayList<>();
        String fbStatus = "0";
        private final Map<String, List<JsonObject>> records = new LinkedHashMap<>();

        List<JsonObject> records(String kind) {
            return records.computeIfAbsent(kind, k -> new ArrayList<>());
        }

        public String getClinicId() {
            synchronized (Store.this) {
                return clinicId;
            }
        }

        public String getEmail() {
            synchronized (Store.this) {
                return details.get("email").getAsString();
            }
        }

        public String getPassword() {
            synchronized (Store.this) {
                return password;
            }
        }

        /** Registration and profile details (first_name, last_name, gender, mobile, address, dob ...). */
        public JsonObject getDetails() {
            synchronized (Store.this) {
                return details.deepCopy();
            }
        }

        public boolean isPaid() {
            synchronized (Store.this) {
                return paid;
            }
        }

        /** Last day of the paid plan, or null while it was never paid. */
        public LocalDate getPlanEndDate() {
            synchronized (Store.this) {
                return planEnd;
            }
        }

        public LocalDate getStartDate() {
            synchronized (Store.this) {
                return startDate;
            }
        }

        /** The profile questionnaire as saved: {"step_one": {...}, "step_two": {...}, ...}. */
        public JsonObject getProfile() {
            synchronized (Store.this) {
                return profile.deepCopy();
            }
        }

        /** The SIDs issued to this client by login and registration. */
        public List<String> getSids() {
            synchronized (Store.this) {
                return new ArrayList<>(sids);
            }
        }

        public String getFbStatus() {
            synchronized (Store.this) {
                return fbStatus;
            }
        }

        /** Records of one kind (SYNC, WEIGHT, REQUEST, ...), oldest first. */
        public List<JsonObject> getRecords(String kind) {
            synchronized (Store.this) {
                List<JsonObject> copy = new ArrayList<>();
                for (JsonObject o : records(kind)) {
                    copy.add(o.deepCopy());
                }
                return copy;
            }
        }

        /** Every diary sync posted, as the app's "data" JSON, oldest first. */
        public List<JsonObject> getSyncs() {
            List<JsonObject> syncs = new ArrayList<>();
            for (JsonObject r : getRecords(SYNC)) {
                syncs.add(r.getAsJsonObject("data"));
            }
            return syncs;
        }

        /** The last diary sync's "data" JSON, or null. */
        public JsonObject getLastSync() {
            List<JsonObject> syncs = getSyncs();
            return syncs.isEmpty() ? null : syncs.get(syncs.size() - 1);
        }

        /** Weight checks (seeded and saved), in kg and cm, oldest first. */
        public List<JsonObject> getWeights() {
            return getRecords(WEIGHT);
        }

        public List<JsonObject> getCallBookings() {
            return getRecords(CALL_BOOKING);
        }

        /** The decoded images of the uploaded blood reports. */
        public List<byte[]> getBloodReportImages() {
            List<byte[]> images = new ArrayList<>();
            for (JsonObject r : getRecords(BLOOD_REPORT)) {
                images.add(java.util.Base64.getMimeDecoder().decode(r.get("image").getAsString()));
            }
            return images;
        }

        public List<JsonObject> getMessages() {
            synchronized (Store.this) {
                List<JsonObject> copy = new ArrayList<>();
                for (JsonObject o : messages) {
                    copy.add(o.deepCopy());
                }
                return copy;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Seed helpers

    /** Replaces every relative date string of the seed by an absolute one. */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    entry.setValue(resolveDate(v.getAsJsonPrimitive()));
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement v = array.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    array.set(i, resolveDate(v.getAsJsonPrimitive()));
                } else {
                    resolveDates(v);
                }
            }
        }
    }

    private static JsonPrimitive resolveDate(JsonPrimitive p) {
        Matcher m = DATE_EXPR.matcher(p.getAsString());
        if (!m.matches()) {
            return p;
        }
        LocalDate day = LocalDate.now();
        if (m.group(1) != null) {
            int days = Integer.parseInt(m.group(2));
            day = m.group(1).equals("+") ? day.plusDays(days) : day.minusDays(days);
        }
        if (m.group(3) == null) {
            return new JsonPrimitive(day.format(DATE));
        }
        LocalDateTime time = day.atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)));
        return new JsonPrimitive(time.format(DATE_TIME));
    }

    /** A one-page PDF (Helvetica) with the title and the lines of text of the dietitian's guide. */
    private static byte[] pdf(JsonObject guide) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 740 Td (" + pdfText(string(guide, "title")) + ") Tj /F1 12 Tf");
        for (JsonElement line : array(guide, "text")) {
            text.append(" 0 -24 Td (").append(pdfText(line.getAsString())).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%EOF\n");
        // one byte a character, so the offsets above are byte offsets
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    static JsonObject object(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
