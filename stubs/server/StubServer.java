/*
 * Stand-in for the app's HTTP server (server_host, http://localhost:18080/). It serves, in memory and
 * on the loopback only, the paths the app calls, with Basic auth and real state: users and reset
 * codes, photos and their files, contacts and blocking, notifications, the rating flag and push
 * tokens. Tests call start(port) and reset(); alone: java server.StubServer [port].
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class StubServer implements HttpHandler {
    public static final int PORT = 18080;
    // The running server's hook, kept where every class loader of this JVM finds it (Robolectric
    // loads this class once per sandbox): null resets the state, a number gives its reset code.
    private static final String KEY = StubServer.class.getName();
    private static final ObjectMapper M = new ObjectMapper();
    private static final Random RANDOM = new Random();

    static class U {
        String id, un, pw, number, token, code;
        long photo;
        byte[] picture;
        int rating; // 0 never shared, 1 ask, 2 asked later, 3 never ask again
        final Map<U, Boolean> contacts = new LinkedHashMap<>(); // friend -> blocked by this user
        final Map<String, String[]> book = new LinkedHashMap<>(); // address book: digits -> fn, ln
        final Set<String> tokens = new LinkedHashSet<>();
        final List<N> notes = new ArrayList<>();
    }

    static class P {
        String id, asset;
        U owner;
        long ts;
        int updated;
        boolean deleted;
        byte[] file;
        final List<U> users = new ArrayList<>();
        final Set<U> likes = new LinkedHashSet<>(), seen = new LinkedHashSet<>(), hidden = new HashSet<>();
        final List<Object[]> comments = new ArrayList<>(); // {U, text}
    }

    static class N {
        String id, action, message, title;
        long time;
        boolean read;
        U from;
        final List<P> photos = new ArrayList<>();
    }

    /** An answer of 4xx with the headers WinkBasicResponseHandler reads. */
    static class Err extends RuntimeException {
        final int status, code;
        final String userMessage;

        Err(int status, int code, String userMessage, String devMessage) {
            super(devMessage);
            this.status = status;
            this.code = code;
            this.userMessage = userMessage;
        }
    }

    private final Map<String, U> users = new LinkedHashMap<>();
    private final Map<String, P> photos = new LinkedHashMap<>();
    private final Map<String, byte[]> pending = new HashMap<>(); // owner id + asset -> file sent before its placeholder
    private int seq;
    private long clock;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** Starts the server on localhost:port; does nothing when this JVM already runs one. */
    public static synchronized void start(int port) throws IOException {
        if (System.getProperties().get(KEY) != null) return;
        StubServer stub = new StubServer();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", stub);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.getProperties().put(KEY, (Function<String, String>) stub::apply);
        log("listening on http://localhost:" + port + "/");
    }

    /** Forgets every user, photo and notification of the server this JVM runs. */
    public static void reset() {
        hook(null);
    }

    /** The reset code last made for a number (the SMS the server would send), or null. */
    public static String code(String number) {
        return hook(number);
    }

    @SuppressWarnings("unchecked")
    private static String hook(String number) {
        return ((Function<String, String>) System.getProperties().get(KEY)).apply(number);
    }

    private synchronized String apply(String number) {
        if (number != null) {
            U u = byNumber(number);
            return u == null ? null : u.code;
        }
        users.clear();
        photos.clear();
        pending.clear();
        return null;
    }

    private static void log(String line) {
        System.out.println("[StubServer] " + line);
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req q = new Req(x);
            Object answer;
            synchronized (this) {
                answer = route(q);
            }
            status = answer == null ? 204 : 200;
            out = answer instanceof byte[] ? (byte[]) answer : answer == null ? null : M.writeValueAsBytes(answer);
            if (answer instanceof byte[]) type = "image/jpeg";
        } catch (Err e) {
            status = e.status;
            out = e.userMessage.getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
            x.getResponseHeaders().add("error_code", String.valueOf(e.code));
            x.getResponseHeaders().add("user_message", e.userMessage);
            x.getResponseHeaders().add("dev_message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
        if (out != null) x.getResponseHeaders().add("Content-Type", type);
        x.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }

    /** One request: method, path segments, query and body. */
    static class Req {
        final HttpExchange x;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final List<String> args = new ArrayList<>();

        Req(HttpExchange x) throws IOException {
            this.x = x;
            path = x.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            body = x.getRequestBody().readAllBytes();
        }

        /** Whether this is method on pattern, where * takes one segment into args. */
        boolean is(String method, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(x.getRequestMethod()) || p.length != path.length) return false;
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) args.add(path[i]);
                else if (!p[i].equals(path[i])) return false;
            }
            return true;
        }

        String arg() {
            return args.get(0);
        }

        long num(String name, long otherwise) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
        }

        JsonNode json() throws IOException {
            JsonNode n = body.length == 0 ? null : M.readTree(new String(body, StandardCharsets.UTF_8));
            return n == null ? M.createObjectNode() : n;
        }

        /** The JPEG of an {"file": base64} body. */
        byte[] image() throws IOException {
            String file = str(json(), "file");
            if (file == null) throw new Err(400, 7, "The picture could not be read", "no file in the body");
            return Base64.getMimeDecoder().decode(file);
        }
    }

    private Object route(Req q) throws IOException {
        if (q.is("POST", "users")) return signUp(q.json());
        if (q.is("POST", "users/retrieve") || q.is("POST", "users/call")) {
            U u = byNumber(str(q.json(), "number"));
            if (u == null) throw new Err(404, 3, "This number is not registered", "unknown number");
            boolean call = q.path[1].equals("call");
            if (!call || u.code == null) u.code = String.format("%04d", RANDOM.nextInt(10000));
            log((call ? "call to " : "SMS to ") + u.number + ": your Wink code is " + u.code);
            return null;
        }
        if (q.is("POST", "users/validate")) {
            JsonNode b = q.json();
            U u = byNumber(str(b, "number"));
            if (u == null || u.code == null || !u.code.equals(str(b, "code")))
                throw new Err(400, 4, "Wrong code, please try again", "code does not match");
            u.code = null;
            u.token = UUID.randomUUID().toString();
            ObjectNode o = M.createObjectNode();
            o.put("number", str(b, "number"));
            o.put("token", u.token);
            return o;
        }
        U me = auth(q);
        if (q.is("GET", "me")) return user(me, me);
        if (q.is("PUT", "me/pw")) {
            String pw = str(q.json(), "pw");
            if (pw == null || pw.isEmpty()) throw new Err(400, 7, "Please choose a password", "no pw");
            me.pw = pw;
            me.token = null;
            return user(me, me);
        }
        if (q.is("GET", "me/photos")) {
            ArrayNode a = M.createArrayNode();
            long until = q.num("until", Long.MAX_VALUE), limit = q.num("limit", 25);
            for (P p : stream(me)) if (p.ts < until && a.size() < limit) a.add(photo(p, me));
            return a;
        }
        if (q.is("POST", "me/photos/updates")) return updates(me, q.json(), q.num("sh", 0));
        if (q.is("POST", "me/photos")) return share(me, q.json());
        if (q.is("POST", "me/photos/file")) {
            String asset = q.x.getRequestHeaders().getFirst("asset");
            P p = null;
            for (P c : photos.values())
                if (c.owner == me && !c.deleted && c.file == null && Objects.equals(c.asset, asset)) p = c;
            if (p == null) pending.put(me.id + " " + asset, q.image());
            else setFile(p, q.image());
            return null;
        }
        if (q.is("GET", "me/photos/requested")) {
            ArrayNode a = M.createArrayNode();
            for (P p : photos.values()) if (p.owner == me && !p.deleted && p.file == null) a.add(photo(p, me));
            return a;
        }
        if (q.is("POST", "me/photos/*/file")) {
            P p = visible(me, q.arg());
            if (p.owner != me) throw new Err(403, 8, "This is not your photo", "not the owner");
            setFile(p, q.image());
            return null;
        }
        if (q.is("POST", "me/photos/*/like")) {
            P p = visible(me, q.arg());
            if (p.likes.add(me)) {
                p.updated++;
                if (p.owner != me) note(p.owner, "like", me, "liked your photo", p);
            }
            return null;
        }
        if (q.is("DELETE", "me/photos/*/like")) {
            P p = visible(me, q.arg());
            if (p.likes.remove(me)) p.updated++;
            return null;
        }
        if (q.is("POST", "me/photos/*/comments")) {
            P p = visible(me, q.arg());
            String text = str(q.json(), "text");
            p.comments.add(new Object[] {me, text});
            p.updated++;
            Set<U> told = new LinkedHashSet<>(p.users);
            told.add(p.owner);
            for (U u : told) if (u != me) note(u, "comment", me, "commented: " + text, p);
            return comment(me, text, me);
        }
        if (q.is("DELETE", "me/photos/*")) {
            P p = visible(me, q.arg());
            if (p.owner != me) throw new Err(403, 8, "Only the owner can delete a photo", "not the owner");
            p.deleted = true;
            p.updated++;
            return null;
        }
        if (q.is("POST", "me/photos/*/hide")) {
            visible(me, q.arg()).hidden.add(me);
            return null;
        }
        if (q.is("GET", "photos/*")) {
            P p = visible(me, q.arg());
            if (p.file == null) throw new Err(404, 6, "This photo is not there yet", "file not uploaded");
            if ("true".equals(q.query.get("seen")) && p.owner != me && p.seen.add(me)) p.updated++;
            return p.file;
        }
        if (q.is("GET", "users/*/photo")) {
            U u = users.get(q.arg());
            if (u == null || u.picture == null) throw new Err(404, 6, "No picture", "no profile picture");
            return u.picture;
        }
        if (q.is("POST", "me/photo")) {
            me.picture = q.image();
            me.photo = now();
            return null;
        }
        if (q.is("POST", "me/contacts")) return syncContacts(me, q.json());
        if (q.is("POST", "me/contacts/*/block") || q.is("POST", "me/contacts/*/unblock")) {
            U u = users.get(q.arg());
            if (u == null) throw new Err(404, 5, "No such user", "unknown user id");
            me.contacts.put(u, q.path[3].equals("block"));
            return contacts(me);
        }
        if (q.is("POST", "me/contacts/*")) {
            U u = null;
            for (U c : users.values()) if (c.un.equals(q.arg()) && c != me) u = c;
            if (u == null) throw new Err(404, 5, "There is no user called " + q.arg(), "unknown user name");
            me.contacts.putIfAbsent(u, false);
            return contacts(me);
        }
        if (q.is("GET", "me/notifications")) {
            ArrayNode a = M.createArrayNode();
            long since = q.num("since", 0), limit = q.num("limit", 50);
            for (int i = me.notes.size() - 1; i >= 0 && a.size() < limit; i--)
                if (me.notes.get(i).time >= since) a.add(note(me.notes.get(i), me));
            return a;
        }
        if (q.is("POST", "me/notifications/android/read")) {
            for (N n : me.notes) n.read = true;
            return null;
        }
        if (q.is("GET", "me/notifications/*/photos")) {
            N n = note(me, q.arg());
            if ("true".equals(q.query.get("read"))) n.read = true;
            return note(n, me).get("photos");
        }
        if (q.is("POST", "me/notifications/*/read")) {
            note(me, q.arg()).read = true;
            return null;
        }
        if (q.is("GET", "me/active")) {
            ObjectNode o = M.createObjectNode();
            o.put("active", me.rating == 1);
            return o;
        }
        if (q.is("DELETE", "me/active")) {
            me.rating = 3;
            return null;
        }
        if (q.is("POST", "me/active/later")) {
            if (me.rating != 3) me.rating = 2;
            return null;
        }
        if (q.is("POST", "devices/gcm_token")) {
            me.tokens.add(str(q.json(), "token"));
            return null;
        }
        if (q.is("DELETE", "devices/gcm_token")) {
            me.tokens.clear();
            return null;
        }
        throw new Err(404, 6, "Not found", "no such path: " + q.x.getRequestMethod() + " " + q.x.getRequestURI());
    }

    private Object signUp(JsonNode b) {
        String un = str(b, "un"), pw = str(b, "pw"), number = str(b, "number");
        if (un == null || un.isEmpty() || pw == null || pw.isEmpty())
            throw new Err(400, 7, "Please choose a user name and a password", "un and pw are required");
        for (U u : users.values())
            if (u.un.equalsIgnoreCase(un)) throw new Err(409, 2, "The user name " + un + " is taken", "un taken");
        U u = new U();
        u.id = id();
        u.un = un;
        u.pw = pw;
        u.number = number;
        users.put(u.id, u);
        for (U o : users.values())
            if (o != u && bookName(u, o) != null) {
                o.contacts.putIfAbsent(u, false);
                note(o, "friend_join", u, "joined Wink", null);
            }
        return user(u, u);
    }

    private U auth(Req q) {
        String h = q.x.getRequestHeaders().getFirst("Authorization");
        try {
            String s = new String(Base64.getDecoder().decode(h.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
            String a = s.substring(0, s.indexOf(':')), b = s.substring(s.indexOf(':') + 1);
            for (U u : users.values())
                if (a.equals(u.un) && b.equals(u.pw) || b.equals(u.token) && digits(a).equals(digits(u.number))) return u;
        } catch (RuntimeException e) {
            // no or bad header: refused below
        }
        throw new Err(401, 1, "Wrong user name or password", "Basic auth failed");
    }

    private Object share(U me, JsonNode b) {
        P p = new P();
        p.id = id();
        p.owner = me;
        p.ts = now();
        p.asset = str(b, "asset");
        p.file = pending.remove(me.id + " " + p.asset);
        for (JsonNode f : b.path("feat")) {
            U u = users.get(str(f, "id"));
            // A user who blocked the sender does not get the photo.
            if (u != null && u != me && !p.users.contains(u) && !Boolean.TRUE.equals(u.contacts.get(me))) p.users.add(u);
        }
        String caption = str(b, "comment");
        if (caption != null && !caption.isEmpty()) p.comments.add(new Object[] {me, caption});
        photos.put(p.id, p);
        if (me.rating != 3) me.rating = 1;
        for (U u : p.users) note(u, "photo", me, "sent you a photo", p);
        ArrayNode a = M.createArrayNode();
        a.add(photo(p, me));
        return a;
    }

    private Object updates(U me, JsonNode tokens, long sh) {
        ArrayNode a = M.createArrayNode();
        Set<String> known = new HashSet<>();
        for (JsonNode t : tokens) {
            String id = str(t, "id");
            known.add(id);
            P p = photos.get(id);
            if (p == null || !sees(me, p)) {
                ObjectNode gone = M.createObjectNode();
                gone.put("id", id);
                a.add(item("delete", p == null ? gone : photo(p, me)));
            } else if (p.updated > t.path("updated").getIntValue()) a.add(item("update", photo(p, me)));
        }
        for (P p : stream(me)) if (p.ts > sh && !known.contains(p.id)) a.add(item("insert", photo(p, me)));
        return a;
    }

    /** The user's whole list: every contact on the server (from the address book, added by name,
     * blocked or not), then an invitee for each posted number that no user has. */
    private Object syncContacts(U me, JsonNode list) {
        ArrayNode invitees = M.createArrayNode();
        Set<String> invited = new HashSet<>();
        for (JsonNode c : list) {
            String number = str(c, "number"), d = digits(number);
            if (d.isEmpty()) continue;
            me.book.put(d, new String[] {str(c, "fn"), str(c, "ln")});
            U found = null;
            for (U u : users.values()) if (u != me && same(d, digits(u.number))) found = u;
            if (found != null) {
                me.contacts.putIfAbsent(found, false);
            } else if (invited.add(d)) {
                ObjectNode o = M.createObjectNode();
                o.put("id", "c" + d);
                o.put("fn", str(c, "fn"));
                o.put("ln", str(c, "ln"));
                o.put("number", number);
                o.put("state", "inv");
                invitees.add(o);
            }
        }
        ArrayNode a = users(me.contacts.keySet(), me);
        a.addAll(invitees);
        return a;
    }

    private ObjectNode contacts(U me) {
        ObjectNode o = M.createObjectNode();
        o.put("contacts", users(me.contacts.keySet(), me));
        return o;
    }

    private void setFile(P p, byte[] file) {
        p.file = file;
        p.updated++;
    }

    /** Photos the user owns or was sent, not deleted or hidden, newest first. */
    private List<P> stream(U me) {
        List<P> list = new ArrayList<>();
        for (P p : photos.values()) if (sees(me, p)) list.add(0, p);
        return list;
    }

    private boolean sees(U me, P p) {
        return !p.deleted && !p.hidden.contains(me) && (p.owner == me || p.users.contains(me));
    }

    private P visible(U me, String id) {
        P p = photos.get(id);
        if (p == null || !sees(me, p)) throw new Err(404, 6, "This photo is no longer there", "no photo " + id);
        return p;
    }

    private N note(U me, String id) {
        for (N n : me.notes) if (n.id.equals(id)) return n;
        throw new Err(404, 6, "Not found", "no notification " + id);
    }

    private void note(U to, String action, U from, String what, P p) {
        N n = new N();
        n.id = id();
        n.action = action;
        n.from = from;
        n.time = now();
        String name = bookName(from, to);
        n.message = (name == null || name.isEmpty() ? from.un : name) + " " + what;
        n.title = "Wink";
        if (p != null) n.photos.add(p);
        to.notes.add(n);
    }

    private ObjectNode note(N n, U v) {
        ObjectNode o = M.createObjectNode();
        o.put("id", n.id);
        o.put("action", n.action);
        o.put("message", n.message);
        o.put("title", n.title);
        o.put("time", n.time);
        o.put("read", n.read);
        o.putArray("users").add(user(n.from, v));
        ArrayNode a = o.putArray("photos");
        for (P p : n.photos) if (sees(v, p)) a.add(photo(p, v));
        return o;
    }

    private ObjectNode photo(P p, U v) {
        ObjectNode o = M.createObjectNode();
        o.put("id", p.id);
        o.put("asset", p.asset);
        o.put("ts", p.ts);
        o.put("published", p.file != null);
        o.put("shared", !p.users.isEmpty());
        o.put("owner", user(p.owner, v));
        o.put("users", users(p.users, v));
        o.put("likes", users(p.likes, v));
        o.put("seen", users(p.seen, v));
        ArrayNode c = o.putArray("comments");
        for (Object[] k : p.comments) c.add(comment((U) k[0], (String) k[1], v));
        o.put("updated", p.updated);
        o.put("hidden", false);
        return o;
    }

    private ObjectNode comment(U u, String text, U v) {
        ObjectNode o = M.createObjectNode();
        o.put("user", user(u, v));
        o.put("text", text);
        return o;
    }

    private static ObjectNode item(String action, ObjectNode photo) {
        ObjectNode o = M.createObjectNode();
        o.put("action", action);
        o.put("photo", photo);
        return o;
    }

    private ArrayNode users(Collection<U> list, U v) {
        ArrayNode a = M.createArrayNode();
        for (U u : list) a.add(user(u, v));
        return a;
    }

    /** A user as the viewer sees it: with the names of the viewer's address book, the viewer's
     * block flag and, as score, how many photos the viewer sent them. */
    private ObjectNode user(U u, U v) {
        ObjectNode o = M.createObjectNode();
        o.put("id", u.id);
        String[] names = bookEntry(u, v);
        if (names != null) {
            o.put("fn", names[0]);
            o.put("ln", names[1]);
        }
        o.put("un", u.un);
        o.put("number", u.number);
        o.put("state", "con");
        int score = 0;
        for (P p : photos.values()) if (p.owner == v && !p.deleted && p.users.contains(u)) score++;
        o.put("score", u == v ? 0 : score);
        o.put("photo", u.photo);
        o.put("blocked", Boolean.TRUE.equals(v.contacts.get(u)));
        return o;
    }

    private String[] bookEntry(U u, U v) {
        for (Map.Entry<String, String[]> e : v.book.entrySet()) if (same(e.getKey(), digits(u.number))) return e.getValue();
        return null;
    }

    private String bookName(U u, U v) {
        String[] n = bookEntry(u, v);
        return n == null ? null : (Objects.toString(n[0], "") + " " + Objects.toString(n[1], "")).trim();
    }

    private U byNumber(String number) {
        for (U u : users.values()) if (!digits(number).isEmpty() && digits(number).equals(digits(u.number))) return u;
        return null;
    }

    /** The digits of a number without leading zeros, so "07700 900123" and "+44 7700 900123" meet. */
    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    private static boolean same(String a, String b) {
        return Math.min(a.length(), b.length()) >= 6 && (a.endsWith(b) || b.endsWith(a));
    }

    private static String str(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private String id() {
        return String.valueOf(++seq);
    }

    /** Milliseconds, rising with every call so that photos and notifications keep their order. */
    private long now() {
        return clock = Math.max(System.currentTimeMillis(), clock + 1);
    }
}
