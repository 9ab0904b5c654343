// Stand-in for the app's back end (see the class comment and stubs/server/README.md).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's back end, which can't be had here: the main PocketPill API (ServiceFactory,
 * X-Auth-Token), the Node API (ServiceFactory without a token), the WordPress
 * feed (ServiceFactory with the token), the content-version list and database/update zips, the drug-classification
 * download, the pharmacy and clinic upload hosts, the public-IP look-up and the device registration.
 * It binds 127.0.0.1 on a free port, keeps what it is sent in memory and seeds itself from the text
 * files in stubs/server/data. Routes are listed in {@link #routes()}.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String TOKEN_HEADER = "X-Auth-Token";

    private final HttpServer http;
    private final DrugData drugs;
    private final List<Route> routes = new ArrayList<>();
    private long nextId = 1000;

    // the store
    private final Map<String, JsonObject> users = new LinkedHashMap<>();        // userId -> UserInfo
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();     // profileId -> ProfileSummary
    private final Map<String, String> tokens = new HashMap<>();                 // token -> userId
    private final List<JsonObject> patients = new ArrayList<>();                // PatientDetails
    private final List<JsonObject> doctors = new ArrayList<>();                 // UserDetails
    private final Map<Long, Set<Long>> consultants = new HashMap<>();           // patientId -> doctor userIDs
    private final List<JsonObject> appointments = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();                 // MedicalFileRecord
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();       // orderId -> PrescriptionOrder
    private final Map<String, String> orderOwners = new HashMap<>();            // orderId -> userId
    private final Set<String> placedOrders = new LinkedHashSet<>();
    private final List<JsonObject> addresses = new ArrayList<>();               // UserAddress
    private final Map<String, JsonArray> bookmarks = new HashMap<>();           // userId -> DrugInfo list
    private final Map<String, List<JsonObject>> reminders = new HashMap<>();    // userId -> DrugReminder
    private final Map<String, Map<String, JsonObject>> medications = new HashMap<>();
    private final List<JsonObject> suggestions = new ArrayList<>();
    private final List<JsonObject> ratings = new ArrayList<>();
    private final List<JsonObject> drugHistory = new ArrayList<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();      // deviceID / userId -> DeviceInfo
    private final Map<String, JsonObject> nodeUsers = new LinkedHashMap<>();    // phoneNumber -> Node user
    private final Map<String, String> nodePasswords = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();                // file name -> bytes
    private final Map<String, Integer> newsCounts = new HashMap<>();            // news _id -> opens
    private final JsonObject clinic;

    private StubServer(int port) throws Exception {
        drugs = new DrugData(findDataDir());
        clinic = parse(drugs.read("clinic.json")).getAsJsonObject();
        for (JsonElement d : clinic.getAsJsonArray("doctors")) {
            doctors.add(d.getAsJsonObject());
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 and a free port. */
    public static StubServer start() {
        try {
            return new StubServer(0);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** The base URL, with the trailing slash that the app's paths are joined to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server running at " + s.baseUrl());
    }

    private static File findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data");
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // sign-in (main API, no token yet)
        route("GET", "api/1.0/pocketPill/user/checkByMob/([^/]+)", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("success", userByMob(r.p(1)) != null);
            return o;
        });
        route("POST", "api/1.0/pocketPill/authenticate", false, this::authenticate);
        // user type and profile
        route("POST", "api/1.0/pocketPill/user/userType", true, this::userType);
        route("GET", "api/1.0/pocketpill/user/userProfile/loggedInUser", true,
                r -> ok(profiles.get(baseProfile(r.user))));
        route("PUT", "api/1.0/pocketpill/user/userProfile/([^/]+)", true, this::updateProfile);
        route("GET", "api/carecircle/medicalcouncils", false, r -> ok(named(r, "medicalCouncils")));
        route("GET", "api/carecircle/specialties", false, r -> ok(named(r, "specialities")));
        // clinic: patients, doctors, appointments, records
        route("GET", "api/1.0/pocketPill/patients/search/mobile/([^/]+)", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject p : patients) {
                if (sameMobile(str(p, "mobileNo"), r.p(1))) {
                    list.add(p);
                }
            }
            return ok(list);
        });
        route("GET", "api/1.0/pocketPill/patient/consultant/(\\d+)", true, r -> {
            if (patient(r.l(1)) == null) {
                return fail(404, "No such patient");
            }
            JsonArray list = new JsonArray();
            for (JsonObject d : doctors) {
                if (consultants.getOrDefault(r.l(1), new LinkedHashSet<>()).contains(d.get("userID").getAsLong())) {
                    list.add(d);
                }
            }
            return ok(list);
        });
        route("POST", "api/1.0/pocketPill/inviteDoctor", true, this::inviteDoctors);
        route("GET", "api/1.0/pocketPill/appointments/(\\d+)/timeslots/(\\d+)", true, this::timeSlots);
        route("POST", "api/1.0/pocketPill/appointments", true, r -> saveAppointment(r, r.json().getAsJsonObject(), null));
        route("PUT", "api/1.0/pocketPill/appointments/(\\d+)", true, r -> {
            JsonObject old = byId(appointments, "id", r.p(1));
            return old == null ? fail(404, "No such appointment") : saveAppointment(r, r.json().getAsJsonObject(), old);
        });
        route("GET", "api/1.0/pocketPill/patient/(\\d+)/appointments", true, this::appointmentList);
        route("GET", "api/1.0/pocketPill/patients/(\\d+)/documents/appointment/(\\d+)", true, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject rec : records) {
                if (rec.get("patientId").getAsLong() == r.l(1) && rec.get("appointmentId").getAsLong() == r.l(2)) {
                    list.add(rec);
                }
            }
            return ok(list);
        });
        route("POST", "api/1.0/app/patients/(\\d+)/documanetList/(\\d+)/records", true, this::uploadRecords);
        // e-pharmacy
        route("POST", "api/1.0/ePharmacy/order/([^/]+)", true, this::uploadPrescription);
        route("PUT", "api/1.0/ePharmacy/order", true, this::placeOrder);
        route("GET", "api/1.0/ePharmacy/order", true, r -> {
            JsonArray list = new JsonArray();
            for (String id : placedOrders) {
                if (r.userId().equals(orderOwners.get(id))) {
                    list.add(orders.get(id));
                }
            }
            return ok(list);
        });
        route("PUT", "api/1.0/ePharmacy/order/cancel/([^/]+)", true, r -> {
            JsonObject order = orders.get(r.p(1));
            if (order == null || !placedOrders.contains(r.p(1)) || !r.userId().equals(orderOwners.get(r.p(1)))) {
                return fail(404, "No such order");
            }
            if (!order.get("isActive").getAsBoolean() || order.get("isCompleted").getAsBoolean()) {
                return fail(409, "The order can no longer be cancelled");
            }
            order.addProperty("isActive", false);
            order.addProperty("cancelReason", r.query.get("reason"));
            addStatus(order, 2, "Cancelled");
            return status("Order cancelled");
        });
        route("POST", "api/prescriptionCalculate", false, this::savings);
        route("GET", "api/city", false, r -> {
            JsonArray list = new JsonArray();
            List<String[]> rows = DrugData.Csv.parse(drugs.read("cities.csv"));
            for (String[] row : rows.subList(1, rows.size())) {
                JsonObject c = new JsonObject();
                c.addProperty("cityname", row[0]);
                list.add(c);
            }
            return ok(list);
        });
        route("GET", "api/userAddress/([^/]+)", false, r -> {
            JsonArray list = new JsonArray();
            for (JsonObject a : addresses) {
                if (r.p(1).equals(str(a, "userId"))) {
                    list.add(a);
                }
            }
            return ok(list);
        });
        route("POST", "api/userAddress", false, r -> {
            JsonObject a = r.json().getAsJsonObject();
            if (str(a, "userId") == null || !a.has("address") || a.get("address").isJsonNull()) {
                return fail(400, "userId and address are required");
            }
            addresses.add(a);
            return ok(a);
        });
        // drug dictionary
        route("GET", "api/1.0/pocketPill/bookmarks", true, r -> ok(bookmarks.getOrDefault(r.userId(), new JsonArray())));
        route("POST", "api/1.0/pocketPill/bookmarks", true, r -> {
            JsonArray mine = bookmarks.computeIfAbsent(r.userId(), k -> new JsonArray());
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                boolean known = false;
                for (JsonElement m : mine) {
                    known |= String.valueOf(str(m.getAsJsonObject(), "drugName")).equals(str(b, "drugName"))
                            && String.valueOf(str(m.getAsJsonObject(), "mType")).equals(str(b, "mType"));
                }
                if (!known) {
                    mine.add(b);
                }
            }
            return status(mine.size() + " bookmarks");
        });
        route("POST", "api/drugHistory", false, r -> {
            for (JsonElement e : r.json().getAsJsonArray()) {
                drugHistory.add(e.getAsJsonObject());
            }
            return status(drugHistory.size() + " records");
        });
        route("POST", "api/deviceDetails", false, r -> {
            JsonObject d = r.json().getAsJsonObject();
            devices.put(String.valueOf(str(d, "deviceID")), d);
            return status("device saved");
        });
        route("GET", "api/newsByProfession/([^/]+)", false, this::news);
        route("GET", "api/1.0/pocketpill/company/bybrandServerKey/([^/]+)", true, r -> {
            JsonObject b = drugs.brandsByKey.get(r.p(1));
            if (b == null) {
                return fail(404, "No such brand");
            }
            return ok(new JsonPrimitive(baseUrl() + "files/company/"
                    + URLEncoder.encode(str(b, "company"), "UTF-8").replace("+", "%20") + ".html"));
        });
        route("POST", "api/1.0/pocketPill/drugRating/([^/]+)/brands", true, r -> {
            if (!drugs.brandsByKey.containsKey(r.p(1))) {
                return fail(404, "No such brand");
            }
            JsonObject review = r.json().getAsJsonObject();
            review.addProperty("brandServerKey", r.p(1));
            review.addProperty("ratedBy", r.userId());
            ratings.add(review);
            return ok(review);
        });
        route("POST", "api/1.0/pocketPill/drugSuggestion", true, r -> {
            JsonArray saved = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                s.addProperty("id", ++nextId);
                if (str(s, "suggestedBy") == null) {
                    s.addProperty("suggestedBy", r.userId());
                }
                suggestions.add(s);
                saved.add(s);
            }
            return ok(saved);
        });
        // refill reminders and medications
        route("POST", "api/1.0/pocketpill/refillReminder", true, r -> {
            JsonObject rem = r.json().getAsJsonObject();
            JsonObject brand = drugs.brandsByKey.get(str(rem, "drugServerKey"));
            if (brand == null) {
                return fail(404, "No such brand");
            }
            rem.addProperty("id", String.valueOf(++nextId));
            if (str(rem, "drugName") == null) {
                rem.addProperty("drugName", str(brand, "name"));
            }
            reminders.computeIfAbsent(r.userId(), k -> new ArrayList<>()).add(rem);
            return ok(rem);
        });
        route("GET", "api/1.0/pocketpill/refillReminder", true,
                r -> ok(GSON.toJsonTree(reminders.getOrDefault(r.userId(), new ArrayList<>()))));
        route("PUT", "api/1.0/pocketpill/refillReminder", true, r -> {
            JsonObject sent = r.json().getAsJsonObject();
            JsonObject rem = byId(reminders.getOrDefault(r.userId(), new ArrayList<>()), "id", str(sent, "id"));
            if (rem == null) {
                return fail(404, "No such reminder");
            }
            for (String k : new String[]{"isActive", "isRecurring", "remindAfter", "quantity"}) {
                if (sent.has(k)) {
                    rem.add(k, sent.get(k));
                }
            }
            return ok(rem);
        });
        route("POST", "api/1.0/pocketPill/medication", true, r -> {
            JsonObject med = r.json().getAsJsonObject();
            med.addProperty("id", String.valueOf(++nextId));
            medications.computeIfAbsent(r.userId(), k -> new LinkedHashMap<>()).put(str(med, "id"), med);
            return ok(med);
        });
        route("PUT", "api/1.0/pocketPill/medication", true, r -> {
            Map<String, JsonObject> mine = medications.computeIfAbsent(r.userId(), k -> new LinkedHashMap<>());
            JsonArray result = new JsonArray();
            for (JsonElement e : r.json().getAsJsonArray()) {
                JsonObject med = e.getAsJsonObject();
                String id = str(med, "id");
                boolean known = id != null && mine.containsKey(id);
                if (known) {
                    mine.put(id, med);
                }
                JsonObject u = new JsonObject();
                u.addProperty("medicationId", id);
                u.addProperty("updated", known);
                u.add("medicationDTO", known ? med : JsonNull.INSTANCE);
                result.add(u);
            }
            return ok(result);
        });
        route("GET", "api/1.0/pocketPill/getNotifications", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : parse(drugs.read("notifications.json")).getAsJsonArray()) {
                String to = str(e.getAsJsonObject(), "sentTo");
                if ("all".equals(to) || r.userId().equals(to)) {
                    list.add(e.getAsJsonObject());
                }
            }
            list.sort((a, b) -> str(b, "sentOn").compareTo(str(a, "sentOn")));
            return ok(GSON.toJsonTree(list));
        });
        // Every call gets the whole posts.json array in this stub, whatever its query string says.
        // WordPress pages this list instead: 10 posts unless per_page asks for another count, with
        // the page chosen by the page parameter, and the X-WP-Total and X-WP-TotalPages headers
        // giving the totals.
        route("GET", "wordpress/index.php/wp-json/wp/v2/posts", false,
                r -> parse(drugs.read("posts.json")));
        route("GET", "wordpress/index.php/wp-json/wp/v2/posts/(\\d+)", false, r -> {
            JsonObject post = byId(jsonList(parse(drugs.read("posts.json")).getAsJsonArray()), "id", r.p(1));
            // An unknown post id gives a 404 here with the stub's usual success/message body.
            // WordPress answers the same status with an error object holding code, message and
            // data.status fields.
            return post == null ? fail(404, "Invalid post ID") : post;
        });
        route("POST", "api/newsAnalyticsCount", false, r -> {
            JsonObject c = r.json().getAsJsonObject();
            if (byId(jsonList(parse(drugs.read("news.json")).getAsJsonArray()), "_id", str(c, "newsId")) == null) {
                return fail(404, "No such news item");
            }
            int total = newsCounts.getOrDefault(str(c, "newsId"), 0) + c.get("count").getAsInt();
            newsCounts.put(str(c, "newsId"), total);
            c.addProperty("count", total);
            return ok(c);
        });
        // Node API sign-up (AuthService)
        route("POST", "api/userRegistrationStatus", false, r -> {
            boolean known = nodeUsers.containsKey(str(r.json().getAsJsonObject(), "phoneNumber"));
            JsonObject o = ok(new JsonPrimitive(known));
            o.addProperty("message", known ? "registered" : "not registered");
            return o;
        });
        route("POST", "api/register", false, r -> {
            JsonObject b = r.json().getAsJsonObject();
            String phone = str(b, "phoneNumber");
            if (phone == null || nodeUsers.containsKey(phone)) {
                return fail(409, phone == null ? "phoneNumber is required" : "already registered");
            }
            JsonObject u = new JsonObject();
            u.addProperty("_id", "node" + (++nextId));
            u.addProperty("phoneNumber", phone);
            u.addProperty("pocketpillUserId", str(b, "pocketpillUserId"));
            nodeUsers.put(phone, u);
            nodePasswords.put(phone, String.valueOf(str(b, "password")));
            return nodeAuth(u);
        });
        route("POST", "api/authenticate", false, r -> {
            JsonObject b = r.json().getAsJsonObject();
            JsonObject u = nodeUsers.get(str(b, "phoneNumber"));
            if (u == null || !nodePasswords.get(str(b, "phoneNumber")).equals(String.valueOf(str(b, "password")))) {
                return fail(401, "wrong phone number or password");
            }
            return nodeAuth(u);
        });
        // Volley calls: public-IP look-up, device registration, content versions
        route("GET", "", false, r -> {
            JsonObject o = new JsonObject();
            o.addProperty("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
            return o;
        });
        route("POST", "api/drugapp/2.0/user/userDevice", false, r -> {
            JsonObject d = r.json().getAsJsonObject();
            devices.put("user:" + str(d, "userId"), d);
            return status("device registered");
        });
        route("GET", "api/1.0/pocketPill/contentVersion", false, r -> drugs.contentVersions(baseUrl()));
        route("GET", "api/1.0/pocketPill/drugClassification", false, r -> drugs.groups());
        // files
        route("GET", "files/content/(\\d+)\\.zip", false, r -> {
            byte[] zip = drugs.contentZip(r.p(1));
            return zip == null ? fail(404, "No such content version") : new Raw(200, "application/zip", zip);
        });
        route("GET", "files/uploads/([^/]+)", false, r -> {
            byte[] file = uploads.get(r.p(1));
            return file == null ? fail(404, "No such file") : new Raw(200, "image/jpeg", file);
        });
        route("GET", "files/company/(.+)\\.html", false, r -> {
            StringBuilder html = new StringBuilder("<html><body><h1>").append(r.p(1)).append("</h1><ul>");
            for (JsonObject b : drugs.brandsByKey.values()) {
                if (r.p(1).equals(str(b, "company"))) {
                    html.append("<li>").append(str(b, "name")).append(' ').append(str(b, "strength"))
                            .append(" - Rs ").append(str(b, "mrp")).append("</li>");
                }
            }
            return new Raw(200, "text/html", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    // ------------------------------------------------------------------ handlers

    private Object authenticate(Req r) {
        JsonObject p = r.json().getAsJsonObject();
        String mob = str(p, "mob");
        String email = str(p, "email");
        JsonObject user = mob != null && !mob.isEmpty() ? userByMob(mob) : null;
        if (user == null && email != null && !email.isEmpty()) {
            for (JsonObject u : users.values()) {
                if (email.equalsIgnoreCase(str(u, "email"))) {
                    user = u;
                }
            }
        }
        if (user == null) {
            if ((mob == null || mob.isEmpty()) && (email == null || email.isEmpty())) {
                return fail(400, "mob or email is required");
            }
            String id = String.valueOf(++nextId);
            user = new JsonObject();
            user.addProperty("userId", id);
            user.addProperty("isActive", true);
            user.addProperty("userFrom", "app");
            JsonObject settings = new JsonObject();
            settings.addProperty("baseProfile", "p" + id);
            JsonArray profileIds = new JsonArray();
            profileIds.add("p" + id);
            settings.add("profilesList", profileIds);
            settings.addProperty("userType", "");
            settings.addProperty("isMobVerified", mob != null && !mob.isEmpty());
            user.add("userSettings", settings);
            users.put(id, user);
            JsonObject profile = new JsonObject();
            profile.addProperty("profileId", "p" + id);
            profile.addProperty("userId", id);
            profile.addProperty("isDoctor", false);
            profile.addProperty("userType", "");
            profile.addProperty("baseProfile", true);
            profile.addProperty("isActive", true);
            profile.add("basicProfile", new JsonObject());
            JsonObject edu = new JsonObject();
            edu.add("specializations", new JsonArray());
            edu.add("medicalRegistration", new JsonArray());
            profile.add("educationalProfile", edu);
            profiles.put("p" + id, profile);
        }
        for (String k : new String[]{"mob", "email", "gender", "dob", "avatarURL"}) {
            if (str(p, k) != null && !str(p, k).isEmpty()) {
                user.addProperty(k, str(p, k));
            }
        }
        if (str(p, "name") != null && !str(p, "name").isEmpty()) {
            user.addProperty("fullName", str(p, "name"));
            user.addProperty("firstName", str(p, "name").split(" ")[0]);
        }
        JsonObject basic = profiles.get(baseProfile(user)).getAsJsonObject("basicProfile");
        basic.addProperty("firstName", str(user, "firstName"));
        basic.addProperty("mobNumber", str(user, "mob"));
        basic.addProperty("emailId", str(user, "email"));
        basic.addProperty("isVerified", false);
        if (str(user, "mob") != null && patientByMobile(str(user, "mob")) == null) {
            JsonObject patient = new JsonObject();
            patient.addProperty("id", ++nextId);
            patient.addProperty("name", str(user, "fullName") != null ? str(user, "fullName") : str(user, "mob"));
            patient.addProperty("mobileNo", str(user, "mob"));
            patient.addProperty("userId", Long.parseLong(str(user, "userId")));
            patient.addProperty("isActive", true);
            patient.addProperty("relationship", "self");
            patients.add(patient);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userId"));
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("userDTO", user);
        return ok(data);
    }

    private Object userType(Req r) {
        JsonObject b = r.json().getAsJsonObject();
        String type = str(b, "userType");
        if (type == null || type.isEmpty()) {
            return fail(400, "userType is required");
        }
        r.user.getAsJsonObject("userSettings").addProperty("userType", type);
        JsonObject profile = profiles.get(baseProfile(r.user));
        profile.addProperty("userType", type);
        profile.addProperty("isDoctor", "Doctor".equalsIgnoreCase(type));
        JsonObject edu = profile.getAsJsonObject("educationalProfile");
        if (b.has("speciality") && b.get("speciality").isJsonArray()) {
            edu.add("specializations", b.get("speciality"));
        }
        if (b.has("medicalRegistrations") && b.get("medicalRegistrations").isJsonArray()) {
            edu.add("medicalRegistration", b.get("medicalRegistrations"));
        }
        for (String k : new String[]{"educationalDetails", "pharmacyDetails"}) {
            if (b.has(k) && !b.get(k).isJsonNull()) {
                profile.add(k, b.get(k));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("data", type);
        return o;
    }

    private Object updateProfile(Req r) {
        JsonObject profile = profiles.get(r.p(1));
        if (profile == null || !r.userId().equals(str(profile, "userId"))) {
            return fail(404, "No such profile");
        }
        JsonObject b = r.json().getAsJsonObject();
        if (b.has("isDoctor")) {
            profile.add("isDoctor", b.get("isDoctor"));
        }
        if (str(b, "userType") != null) {
            profile.addProperty("userType", str(b, "userType"));
        }
        if (b.has("educationalProfile") && b.get("educationalProfile").isJsonObject()) {
            JsonObject edu = profile.getAsJsonObject("educationalProfile");
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("educationalProfile").entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    edu.add(e.getKey(), e.getValue());
                }
            }
        }
        if (b.has("basicProfile") && b.get("basicProfile").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("basicProfile").entrySet()) {
                if (!e.getValue().isJsonNull() && !"isVerified".equals(e.getKey())) {
                    profile.getAsJsonObject("basicProfile").add(e.getKey(), e.getValue());
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "Profile updated");
        return o;
    }

    private JsonArray named(Req r, String seedList) {
        JsonArray all = clinic.getAsJsonArray(seedList);
        int page = r.qi("pageNum", 0);
        int size = r.qi("numOfRec", all.size());
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(i + 1));
            o.addProperty("name", all.get(i).getAsString());
            o.addProperty("isActive", true);
            list.add(o);
        }
        return list;
    }

    private Object inviteDoctors(Req r) {
        JsonArray contacts = r.json().getAsJsonArray();
        for (JsonElement e : contacts) {
            JsonObject c = e.getAsJsonObject();
            long patientId = c.get("patientId").getAsLong();
            if (patient(patientId) == null || str(c, "mobileNumber") == null) {
                return fail(404, "No such patient or no mobile number");
            }
            JsonObject doctor = null;
            for (JsonObject d : doctors) {
                if (sameMobile(str(d, "mobileNo"), str(c, "mobileNumber"))) {
                    doctor = d;
                }
            }
            if (doctor == null) {
                doctor = new JsonObject();
                doctor.addProperty("userID", ++nextId);
                doctor.addProperty("fullName", str(c, "doctorName"));
                doctor.addProperty("mobileNo", str(c, "mobileNumber"));
                doctor.add("branchLoginDTOs", new JsonArray());
                doctors.add(doctor);
            }
            consultants.computeIfAbsent(patientId, k -> new LinkedHashSet<>()).add(doctor.get("userID").getAsLong());
        }
        return ok(contacts);
    }

    private Object timeSlots(Req r) {
        JsonObject branch = branch(r.l(1));
        if (branch == null) {
            return fail(404, "No such branch");
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(r.l(2)).atZone(zone).toLocalDate();
        LocalTime t = LocalTime.parse(str(branch, "opens"));
        LocalTime end = LocalTime.parse(str(branch, "closes"));
        JsonArray slots = new JsonArray();
        for (; t.isBefore(end); t = t.plusMinutes(branch.get("slotMinutes").getAsInt())) {
            long ms = day.atTime(t).atZone(zone).toInstant().toEpochMilli();
            JsonObject s = new JsonObject();
            s.addProperty("appointmentTime", ms);
            s.addProperty("status", booked(r.l(1), ms, -1) ? "Booked"
                    : ms < System.currentTimeMillis() ? "Closed" : "Open");
            slots.add(s);
        }
        return ok(slots);
    }

    private Object saveAppointment(Req r, JsonObject a, JsonObject old) {
        long branchId = a.has("branchLoginId") ? a.get("branchLoginId").getAsLong() : 0;
        JsonObject branch = branch(branchId);
        JsonObject patient = patient(a.has("patientId") ? a.get("patientId").getAsLong() : 0);
        if (branch == null || patient == null) {
            return fail(404, "No such branch or patient");
        }
        long when = a.has("dateTime") && a.get("dateTime").getAsLong() > 0 ? a.get("dateTime").getAsLong()
                : str(a, "time") != null ? OffsetDateTime.parse(str(a, "time")).toInstant().toEpochMilli() : 0;
        long id = old != null ? old.get("id").getAsLong() : ++nextId;
        if (when <= 0) {
            return fail(400, "time is required");
        }
        if (!"Cancelled".equalsIgnoreCase(str(a, "appointmentStatus")) && booked(branchId, when, id)) {
            return fail(409, "This time slot is already booked");
        }
        JsonObject doctor = doctorOfBranch(branchId);
        a.addProperty("id", id);
        a.addProperty("dateTime", when);
        if (str(a, "appointmentStatus") == null) {
            a.addProperty("appointmentStatus", "Created");
        }
        a.add("consultantUser", doctor);
        a.add("patient", patient);
        JsonArray branches = new JsonArray();
        branches.add(branch);
        a.add("branchLoginDTOs", branches);
        if (old != null) {
            appointments.remove(old);
        }
        appointments.add(a);
        consultants.computeIfAbsent(patient.get("id").getAsLong(), k -> new LinkedHashSet<>())
                .add(doctor.get("userID").getAsLong());
        JsonObject o = ok(a);
        o.addProperty("message", old == null ? "Appointment booked" : "Appointment updated");
        return o;
    }

    private Object appointmentList(Req r) {
        JsonArray pending = new JsonArray();
        JsonArray completed = new JsonArray();
        for (JsonObject a : appointments) {
            String status = str(a, "appointmentStatus");
            if (a.get("patientId").getAsLong() != r.l(1) || "Cancelled".equalsIgnoreCase(status)) {
                continue;
            }
            if ("Completed".equalsIgnoreCase(status) || a.get("dateTime").getAsLong() < System.currentTimeMillis()) {
                completed.add(a);
            } else {
                pending.add(a);
            }
        }
        JsonObject data = new JsonObject();
        data.add("pending", pending);
        data.add("completed", completed);
        return ok(data);
    }

    private Object uploadRecords(Req r) throws IOException {
        JsonObject appointment = byId(appointments, "id", r.p(2));
        if (appointment == null || appointment.get("patientId").getAsLong() != r.l(1)) {
            return fail(404, "No such appointment for this patient");
        }
        Map<String, Part> parts = Part.parse(r);
        JsonObject meta = parts.containsKey("patientDocument")
                ? parse(parts.get("patientDocument").text()).getAsJsonObject() : new JsonObject();
        JsonArray saved = new JsonArray();
        for (Part p : parts.values()) {
            if (p.fileName == null) {
                continue;
            }
            String url = storeUpload(p);
            JsonObject rec = new JsonObject();
            long id = ++nextId;
            rec.addProperty("id", id);
            rec.addProperty("fileID", id);
            rec.addProperty("patientId", r.l(1));
            rec.addProperty("appointmentId", r.l(2));
            rec.addProperty("fileName", p.fileName);
            rec.addProperty("fileUrl", url);
            rec.addProperty("thumbnailFileUrl", url);
            rec.addProperty("recordDate", str(meta, "recordDate") != null ? str(meta, "recordDate")
                    : OffsetDateTime.now().toString());
            rec.addProperty("tagName", str(meta, "tagName") != null ? str(meta, "tagName") : "");
            rec.addProperty("description", "");
            records.add(rec);
            saved.add(rec);
        }
        return saved.size() == 0 ? fail(400, "No image files") : ok(saved);
    }

    private Object uploadPrescription(Req r) throws IOException {
        JsonArray images = new JsonArray();
        for (Part p : Part.parse(r).values()) {
            if (p.fileName != null) {
                String url = storeUpload(p);
                JsonObject img = new JsonObject();
                img.addProperty("fullScaleUrl", url);
                img.addProperty("mediumScaleUrl", url);
                images.add(img);
            }
        }
        if (images.size() == 0) {
            return fail(400, "No prescription images");
        }
        JsonObject order = new JsonObject();
        String id = "ORD" + (++nextId);
        order.addProperty("orderId", id);
        order.addProperty("sellerId", r.p(1));
        order.addProperty("patientUserId", r.userId());
        order.add("prescriptionsList", images);
        order.addProperty("isBilled", false);
        order.addProperty("isCompleted", false);
        order.addProperty("isActive", true);
        order.addProperty("createdOn", OffsetDateTime.now().toString());
        order.add("orderStatus", new JsonArray());
        addStatus(order, 0, "Prescription uploaded");
        orders.put(id, order);
        orderOwners.put(id, r.userId());
        return ok(order);
    }

    private Object placeOrder(Req r) {
        JsonObject sent = r.json().getAsJsonObject();
        JsonObject order = orders.get(str(sent, "orderId"));
        if (order == null || !r.userId().equals(orderOwners.get(str(sent, "orderId")))) {
            return fail(404, "No such order");
        }
        if (!sent.has("deliveryDetails") || !sent.get("deliveryDetails").isJsonObject()) {
            return fail(400, "deliveryDetails are required");
        }
        for (String k : new String[]{"deliveryDetails", "comments", "patientUserId"}) {
            if (sent.has(k) && !sent.get(k).isJsonNull()) {
                order.add(k, sent.get(k));
            }
        }
        addStatus(order, 1, "Placed");
        placedOrders.add(str(order, "orderId"));
        return ok(order);
    }

    private Object news(Req r) throws IOException {
        List<JsonObject> match = new ArrayList<>();
        for (JsonElement e : parse(drugs.read("news.json")).getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            JsonArray professions = n.getAsJsonArray("professions");
            if (professions.contains(new JsonPrimitive("all"))
                    || professions.contains(new JsonPrimitive(r.p(1).toLowerCase()))) {
                n.remove("professions");
                match.add(n);
            }
        }
        int limit = r.qi("limit", match.size());
        int from = r.qi("page", 0) * limit;
        return ok(GSON.toJsonTree(match.subList(Math.min(from, match.size()), Math.min(from + limit, match.size()))));
    }

    /** For each requested brand, the cheapest active brand of the same generic (it may be the brand itself). */
    private Object savings(Req r) {
        JsonObject request = r.json().getAsJsonObject();
        JsonArray result = new JsonArray();
        JsonArray requested = request.has("requestedBrands") && request.get("requestedBrands").isJsonArray()
                ? request.getAsJsonArray("requestedBrands") : new JsonArray();
        for (JsonElement e : requested) {
            JsonObject asked = drugs.brandsByKey.get(str(e.getAsJsonObject(), "brandServerKey"));
            if (asked == null) {
                continue;
            }
            JsonObject cheapest = null;
            for (JsonObject b : drugs.brandsByKey.values()) {
                if (b.get("genericId").getAsLong() == asked.get("genericId").getAsLong() && b.get("isActive").getAsBoolean()
                        && (cheapest == null || price(b) < price(cheapest))) {
                    cheapest = b;
                }
            }
            JsonObject brand = new JsonObject();
            brand.addProperty("_id", str(cheapest, "id"));
            brand.addProperty("Generic_id", cheapest.get("genericId").getAsLong());
            brand.addProperty("ServerKey", Long.parseLong(str(cheapest, "serverKey")));
            brand.addProperty("Name", str(cheapest, "name"));
            brand.addProperty("Generic_Name", drugs.genericNames.get(cheapest.get("genericId").getAsLong()));
            brand.addProperty("IsActive", true);
            brand.addProperty("IsCombination", cheapest.get("isCombination").getAsBoolean());
            brand.addProperty("Form", str(cheapest, "form"));
            brand.addProperty("Strength", str(cheapest, "strength"));
            brand.addProperty("Company", str(cheapest, "company"));
            brand.addProperty("IsVerified", cheapest.get("isVerified").getAsBoolean());
            brand.addProperty("Priority", Integer.parseInt(str(cheapest, "priority")));
            brand.addProperty("Mrp", price(cheapest));
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", String.valueOf(++nextId));
            entry.add("brand", brand);
            entry.addProperty("count", 1);
            entry.addProperty("__v", 0);
            result.add(entry);
        }
        return ok(result);
    }

    private static float price(JsonObject brand) {
        return Float.parseFloat(str(brand, "mrp"));
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject nodeAuth(JsonObject nodeUser) {
        JsonObject data = new JsonObject();
        data.addProperty("token", UUID.randomUUID().toString());
        data.add("user", nodeUser);
        return ok(data);
    }

    /** Appends a status to the order's history; only the newest one is active. */
    private static void addStatus(JsonObject order, int id, String text) {
        JsonArray list = order.getAsJsonArray("orderStatus");
        for (JsonElement e : list) {
            e.getAsJsonObject().addProperty("isActive", false);
        }
        JsonObject s = new JsonObject();
        s.addProperty("isActive", true);
        s.addProperty("status", text);
        s.addProperty("statusId", id);
        list.add(s);
    }

    private String storeUpload(Part p) {
        String name = (++nextId) + "-" + p.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, p.data);
        return baseUrl() + "files/uploads/" + name;
    }

    private boolean booked(long branchId, long when, long exceptId) {
        for (JsonObject a : appointments) {
            if (a.get("branchLoginId").getAsLong() == branchId && a.get("dateTime").getAsLong() == when
                    && a.get("id").getAsLong() != exceptId && !"Cancelled".equalsIgnoreCase(str(a, "appointmentStatus"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject branch(long id) {
        JsonObject d = doctorOfBranch(id);
        return d == null ? null : byId(jsonList(d.getAsJsonArray("branchLoginDTOs")), "id", String.valueOf(id));
    }

    private JsonObject doctorOfBranch(long id) {
        for (JsonObject d : doctors) {
            if (byId(jsonList(d.getAsJsonArray("branchLoginDTOs")), "id", String.valueOf(id)) != null) {
                return d;
            }
        }
        return null;
    }

    private JsonObject patient(long id) {
        return byId(patients, "id", String.valueOf(id));
    }

    private JsonObject patientByMobile(String mob) {
        for (JsonObject p : patients) {
            if (sameMobile(str(p, "mobileNo"), mob)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject userByMob(String mob) {
        for (JsonObject u : users.values()) {
            if (sameMobile(str(u, "mob"), mob)) {
                return u;
            }
        }
        return null;
    }

    private static String baseProfile(JsonObject user) {
        return str(user.getAsJsonObject("userSettings"), "baseProfile");
    }

    /** Two phone numbers are the same when their last ten digits are (country codes and spaces aside). */
    private static boolean sameMobile(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String x = a.replaceAll("\\D", "");
        String y = b.replaceAll("\\D", "");
        x = x.substring(Math.max(0, x.length() - 10));
        y = y.substring(Math.max(0, y.length() - 10));
        return !x.isEmpty() && x.equals(y);
    }

    private static List<JsonObject> jsonList(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject byId(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (id != null && o.has(key) && !o.get(key).isJsonNull() && id.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }

    static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private static JsonObject status(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", message);
        return o;
    }

    private static Raw fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return new Raw(code, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean token;
        final Handler handler;

        Route(String method, String path, boolean token, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.token = token;
            this.handler = handler;
        }
    }

    private void route(String method, String path, boolean token, Handler handler) {
        routes.add(new Route(method, path, token, handler));
    }

    /** A response that is not JSON, or not 200. */
    private static class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: the path groups, the query, the body and the signed-in user. */
    static class Req {
        final HttpExchange ex;
        final Matcher m;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        JsonObject user;

        Req(HttpExchange ex, Matcher m, byte[] body) throws IOException {
            this.ex = ex;
            this.m = m;
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    String[] p = kv.split("=", 2);
                    query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
        }

        String p(int i) {
            return m.group(i);
        }

        long l(int i) {
            return Long.parseLong(m.group(i));
        }

        int qi(String name, int def) {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : def;
        }

        JsonElement json() {
            return parse(new String(body, StandardCharsets.UTF_8));
        }

        String userId() {
            return str(user, "userId");
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            out = fail(404, "No route for " + ex.getRequestMethod() + " /" + path);
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!m.matches()) {
                    continue;
                }
                if (!route.method.equals(ex.getRequestMethod())) {
                    out = fail(405, "Method not allowed");
                    continue;
                }
                Req r = new Req(ex, m, body);
                String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
                r.user = token == null ? null : users.get(tokens.get(token));
                if (route.token && r.user == null) {
                    out = fail(401, "invalid token");
                } else {
                    out = route.handler.handle(r);
                }
                break;
            }
        } catch (Exception e) {
            out = fail(400, "Bad request: " + e);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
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

    /** One part of a multipart/form-data body. */
    static class Part {
        String fileName;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(Req r) throws IOException {
            String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!type.startsWith("multipart/") || !b.find()) {
                throw new IOException("not a multipart body");
            }
            // ISO-8859-1 maps each byte to one char, so string indexes are byte offsets
            String all = new String(r.body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + b.group(1);
            Map<String, Part> parts = new LinkedHashMap<>();
            int start = all.indexOf(delimiter);
            while (start >= 0) {
                int headersStart = start + delimiter.length() + 2;
                int next = all.indexOf("\r\n" + delimiter, headersStart);
                if (all.startsWith("--", start + delimiter.length()) || next < 0) {
                    break;
                }
                int headersEnd = all.indexOf("\r\n\r\n", headersStart);
                String headers = all.substring(headersStart, headersEnd);
                Matcher name = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Part p = new Part();
                p.fileName = file.find() ? file.group(1) : null;
                p.data = all.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.find() ? name.group(1) : "part" + parts.size(), p);
                start = next + 2;
            }
            return parts;
        }
    }
}
