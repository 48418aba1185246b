// Stand-in for the app's backend: the API (/api/<name>) and resource (/res/<path>) server on
// 127.0.0.1:8086 that manager/impl/HttpManagerImpl talks to. State lives in memory and in
// run/state.json; settings, messages, libraries and static files come from data/.
package studyspace.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class Server {
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long ONLINE_MS = 5 * 60 * 1000L;
    static Path DATA, RUN, UPLOAD;
    static State S;
    static final Properties SETTINGS = new Properties();
    static List<String> MSGS;
    static List<Map<String, Object>> LIBS;

    public static void main(String[] args) throws Exception {
        DATA = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        RUN = Paths.get(args.length > 1 ? args[1] : "stubs/server/run");
        UPLOAD = RUN.resolve("res");
        Files.createDirectories(UPLOAD.resolve("image"));
        Files.createDirectories(UPLOAD.resolve("upload"));
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(DATA.resolve("settings.properties").toFile()), StandardCharsets.UTF_8)) {
            SETTINGS.load(r);
        }
        MSGS = M.readValue(DATA.resolve("messages.json").toFile(), new TypeReference<List<String>>() {});
        LIBS = M.readValue(DATA.resolve("libraries.json").toFile(), new TypeReference<List<Map<String, Object>>>() {});
        File state = RUN.resolve("state.json").toFile();
        S = state.exists() ? M.readValue(state, State.class) : new State();
        makeImages();

        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 8086), 0);
        hs.createContext("/api/", Server::api);
        hs.createContext("/res/", Server::res);
        hs.setExecutor(Executors.newFixedThreadPool(8));
        hs.start();
        WeChat.start(RUN.resolve("wx.p12").toString());
        Push.start(System.getProperty("studyspace.xmpp", "127.0.0.1"));
        System.out.println("server up on 127.0.0.1:8086");
    }

    // Placeholder pictures the app fetches at start-up (and a WeChat or QQ user's: WeChat.java, UserInfo.java in
    // stubs/java), drawn once into run/res/image.
    static void makeImages() throws Exception {
        String[] names = {"first_enter1.png", "first_enter2.png", "first_enter3.png", "app_logo.png",
                "register_page_bg.jpg", "share_img_bg.jpg", "app_qrcode.jpg", "wx_headimg.png",
                "qq_figure.png"};
        for (String n : names) {
            File f = UPLOAD.resolve("image").resolve(n).toFile();
            if (f.exists()) continue;
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x4CAF50));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.fillOval(16, 16, 32, 32);
            g.dispose();
            ImageIO.write(img, n.endsWith(".png") ? "png" : "jpg", f);
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Part {
        String field, filename;
        byte[] data;
    }

    static class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        String s(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new Fail(400, "missing " + k);
            return v;
        }

        Integer i(String k) {
            String v = s(k);
            return v == null ? null : Integer.valueOf(v);
        }

        int i(String k, int def) {
            Integer v = i(k);
            return v == null ? def : v;
        }
    }

    static void api(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Req r = parse(ex);
            Object out;
            synchronized (S) {
                out = handle(name, r);
                if ("POST".equals(ex.getRequestMethod())) M.writeValue(RUN.resolve("state.json").toFile(), S);
            }
            send(ex, 200, M.writeValueAsBytes(out), "application/json; charset=utf-8");
        } catch (Fail f) {
            send(ex, f.code, f.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
    }

    // Static files: data/res first (texts), then run/res (pictures and uploads). "/res//image/a.png" works too.
    static void res(HttpExchange ex) {
        String path = ex.getRequestURI().getPath().substring("/res/".length()).replaceAll("^/+", "");
        if (path.contains("..")) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        Path f = DATA.resolve("res").resolve(path);
        if (!Files.isRegularFile(f)) f = UPLOAD.resolve(path);
        try {
            if (!Files.isRegularFile(f)) throw new Fail(404, "no " + path);
            String type = Files.probeContentType(f);
            if (path.endsWith(".txt") || path.endsWith(".html")) type = (path.endsWith(".txt") ? "text/plain" : "text/html") + "; charset=utf-8";
            send(ex, 200, Files.readAllBytes(f), type == null ? "application/octet-stream" : type);
        } catch (Exception e) {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    static void send(HttpExchange ex, int code, byte[] body, String type) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]);
        } else if (body.length > 0) {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    static void form(Req r, String s) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String field = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                r.p.put(field, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.field = field;
                part.filename = filename;
                part.data = data;
                r.files.add(part);
            }
            pos = next;
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String now() {
        return LocalDateTime.now().format(DT);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String json(Object o) {
        try {
            return M.writeValueAsString(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T> List<T> page(List<T> all, Req r) {
        int size = r.i("size", 20), from = r.i("page", 0) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    // The current user: every per-user call carries me=<uid>; it also counts as being online.
    static User me(Req r) {
        User u = S.users.get(Integer.valueOf(r.need("me")));
        if (u == null) throw new Fail(401, "unknown user");
        u.lastSeen = System.currentTimeMillis();
        return u;
    }

    static User user(Integer uid) {
        User u = uid == null ? null : S.users.get(uid);
        if (u == null) throw new Fail(404, "no user " + uid);
        return u;
    }

    static User byAccount(String type, String account) {
        for (User u : S.users.values()) {
            if ("Phone".equals(type) && account.equals(u.phone)) return u;
            if ("Wechat".equals(type) && account.equals(u.wx)) return u;
            if ("QQ".equals(type) && account.equals(u.qq)) return u;
        }
        return null;
    }

    static Map<String, Object> brief(User u) {
        return m("uid", u.uid, "nick", u.nick, "icon", u.icon);
    }

    static List<Integer> online() {
        long since = System.currentTimeMillis() - ONLINE_MS;
        return S.users.values().stream().filter(u -> u.lastSeen > since).map(u -> u.uid).collect(Collectors.toList());
    }

    // Stores an uploaded file under run/res/upload and gives its resource URI (relative to /res/).
    static String store(Part part, String prefix, String suffix) throws Exception {
        String name = part.filename == null ? "" : part.filename;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".bin";
        String file = prefix + "_" + UUID.randomUUID().toString().substring(0, 8) + "_" + suffix + ext;
        Files.write(UPLOAD.resolve("upload").resolve(file), part.data);
        return "upload/" + file;
    }

    static Part file(Req r) {
        if (r.files.isEmpty()) throw new Fail(400, "missing file");
        return r.files.get(0);
    }

    static Map<String, Object> seatVo(User u) {
        return m("uid", u.uid, "position", u.seat.position, "gender", u.gender, "clothes", clothesNow(u),
                "city", u.seat.city, "cityid", u.seat.cityid);
    }

    static Map<String, Object> recVo(Rec x, boolean runningUpToNow) {
        return m("uid", x.uid, "city", x.city, "goal", x.goal, "targettime", x.targettime, "start", x.start,
                "stop", x.stop == null && runningUpToNow ? now() : x.stop, "restindeed", x.restindeed);
    }

    static long ms(String t) {
        return LocalDateTime.parse(t, DT).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String clothesNow(User u) {
        if (u.clothes != null && u.clothes.startsWith("v") && !vOwned(u).contains(u.clothes)) return null;
        return u.clothes;
    }

    static List<String> vOwned(User u) {
        return u.vClothes.entrySet().stream().filter(e -> e.getValue().compareTo(today()) >= 0)
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    static Map<String, Object> pointsVo(Pt p) {
        return m("uid", p.uid, "delta", p.delta, "points", p.points, "continuous", p.continuous, "reason", p.reason, "t", p.t);
    }

    static Pt addPoints(User u, int delta, String reason, Integer continuous) {
        if (u.points + delta < 0) throw new Fail(409, "not enough points");
        u.points += delta;
        Pt p = new Pt();
        p.uid = u.uid;
        p.delta = delta;
        p.points = u.points;
        p.continuous = continuous;
        p.reason = reason;
        p.t = now();
        S.points.add(p);
        return p;
    }

    static Map<String, Object> zoneVo(Zone z) {
        User u = S.users.get(z.uid);
        return m("id", z.id, "uid", z.uid, "nick", u == null ? null : u.nick, "icon", u == null ? null : u.icon,
                "content", z.content, "imgs", z.imgs.isEmpty() ? null : json(z.imgs), "audio", z.audio, "addr", z.addr,
                "t", z.t, "star", z.star.isEmpty() ? null : json(z.star), "comment", z.comment.isEmpty() ? null : json(z.comment));
    }

    static Zone zone(Req r) {
        Integer id = Integer.valueOf(r.need("id"));
        return S.zones.stream().filter(z -> z.id == id).findFirst().orElseThrow(() -> new Fail(404, "no zone"));
    }

    static Note note(Req r, User me) {
        Integer id = Integer.valueOf(r.need("id"));
        return S.notes.stream().filter(n -> n.id == id && n.uid == me.uid).findFirst().orElseThrow(() -> new Fail(404, "no note"));
    }

    static List<Zone> interacted(User me) {
        return S.zones.stream().filter(z -> z.uid == me.uid && z.lastInteract > 0)
                .sorted(Comparator.comparingLong((Zone z) -> z.lastInteract).reversed()).collect(Collectors.toList());
    }

    static List<Integer> ids(List<Map<String, Object>> list) {
        return list.stream().map(x -> (Integer) x.get("id")).collect(Collectors.toList());
    }

    static <T> List<T> newestFirst(List<T> list) {
        List<T> l = new ArrayList<>(list);
        Collections.reverse(l);
        return l;
    }

    static Integer libId(String city) {
        for (Map<String, Object> lib : LIBS) if (lib.get("capital").equals(city)) return (Integer) lib.get("id");
        return null;
    }

    // A library's room (room id = library id) gets the library's name as its subject the first time it is used.
    static void nameRoom(Integer room) {
        for (Map<String, Object> lib : LIBS) if (lib.get("id").equals(room)) Push.name(room, (String) lib.get("capital"));
    }

    // Publishing by an admin (publish.sh): stored first, then the headline goes out. A title or caption left out
    // is kept as an empty text, as the app's lists show them.
    static Object publish(Req r) {
        String type = r.need("type");
        Map<String, Object> item;
        if ("notice".equals(type)) {
            item = m("id", S.nextId++, "imgUri", r.s("img"), "msg", r.need("msg"), "t", now(),
                    "webUrl", r.s("url"), "webTitle", r.p.getOrDefault("title", ""));
            S.notices.add(item);
            Push.all(online(), "notice_" + item.get("id"));
        } else if ("cheerup".equals(type)) {
            item = m("id", S.nextId++, "img", r.s("img"), "imgmsg", r.p.getOrDefault("imgmsg", ""), "msg", r.need("msg"), "t", now(),
                    "url", r.s("url"), "webtitle", r.p.getOrDefault("title", ""));
            S.cheerups.add(item);
            Push.all(online(), "cheerup_" + item.get("id"));
        } else if ("tongzhi".equals(type)) {
            item = m("id", S.nextId++, "title", r.need("title"), "content", r.need("msg"), "t", now());
            S.tongzhis.add(item);
            Push.all(online(), "tongzhi_" + item.get("title") + "_xYz_" + item.get("content"));
        } else {
            throw new Fail(400, "type is notice, cheerup or tongzhi");
        }
        return item;
    }

    static Object handle(String name, Req r) throws Exception {
        switch (name) {
            // ---- accounts
            case "register": {
                String phone = r.s("phone"), wx = r.s("wx"), qq = r.s("qq");
                if (phone == null && wx == null && qq == null) throw new Fail(400, "phone, wx or qq");
                if (phone != null && (r.s("pwd") == null || byAccount("Phone", phone) != null)
                        || wx != null && byAccount("Wechat", wx) != null || qq != null && byAccount("QQ", qq) != null) {
                    throw new Fail(409, "account exists");
                }
                User u = new User();
                u.uid = S.nextUid++;
                u.phone = phone;
                u.wx = wx;
                u.qq = qq;
                u.pwd = r.s("pwd");
                u.xmppPwd = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                u.nick = r.s("nick") == null ? "user" + u.uid : r.s("nick");
                u.gender = r.s("gender") == null ? "M" : r.s("gender");
                u.birth = r.s("birth");
                u.icon = r.files.isEmpty() ? r.s("icon") : store(file(r), "avatar_" + u.uid, String.valueOf(System.currentTimeMillis() / 1000));
                S.users.put(u.uid, u);
                return m("uid", u.uid, "xmppPwd", u.xmppPwd);
            }
            case "login": {
                User u = r.s("phone") != null ? byAccount("Phone", r.s("phone"))
                        : r.s("wx") != null ? byAccount("Wechat", r.s("wx"))
                        : r.s("qq") != null ? byAccount("QQ", r.s("qq")) : null;
                if (u == null || r.s("phone") != null && (u.pwd == null || !u.pwd.equals(r.s("pwd")))) throw new Fail(403, "wrong account or password");
                u.lastSeen = System.currentTimeMillis();
                return m("uid", u.uid, "xmppPwd", u.xmppPwd);
            }
            case "accountExists":
                return byAccount(r.need("type"), r.need("account")) != null;
            case "uid": {
                User u = byAccount(r.need("type"), r.need("account"));
                return u == null ? null : u.uid;
            }
            case "bind": {
                User me = me(r);
                String type = r.s("phone") != null ? "Phone" : r.s("wx") != null ? "Wechat" : "QQ";
                String acc = r.s("phone") != null ? r.s("phone") : r.s("wx") != null ? r.s("wx") : r.need("qq");
                User other = byAccount(type, acc);
                if (other != null && other != me) return false;
                if ("Phone".equals(type)) me.phone = acc;
                else if ("Wechat".equals(type)) me.wx = acc;
                else me.qq = acc;
                return true;
            }
            case "updatePwd": {
                User u = byAccount("Phone", r.need("phone"));
                if (u == null) throw new Fail(404, "unknown phone");
                u.pwd = r.need("pwd");
                return true;
            }
            case "destroyUser": {
                User me = me(r);
                S.users.remove(me.uid);
                S.rooms.values().forEach(s -> s.remove((Integer) me.uid));
                return true;
            }
            // ---- users and profiles
            case "user": {
                User u = user(r.i("uid"));
                return m("nick", u.nick, "gender", u.gender, "birth", u.birth, "icon", u.icon, "phone", u.phone, "wx", u.wx, "qq", u.qq);
            }
            case "briefUser": {
                User u = S.users.get(r.i("uid"));
                return u == null ? null : brief(u);
            }
            case "briefUsers": {
                List<Map<String, Object>> list = new ArrayList<>();
                if (r.s("uids") != null) for (String s : r.s("uids").split(",")) {
                    User u = S.users.get(Integer.valueOf(s.trim()));
                    if (u != null) list.add(brief(u));
                }
                return list;
            }
            case "briefUserByPhone": {
                User u = byAccount("Phone", r.need("phone"));
                return u == null ? null : brief(u);
            }
            case "briefUsersByNick": {
                String nick = r.need("nick");
                return page(S.users.values().stream().filter(u -> u.nick != null && u.nick.contains(nick))
                        .map(Server::brief).collect(Collectors.toList()), r);
            }
            case "updateUser": {
                User me = me(r);
                if (r.s("nick") != null) me.nick = r.s("nick");
                if (r.s("gender") != null) me.gender = r.s("gender");
                if (r.s("birth") != null) me.birth = r.s("birth");
                return true;
            }
            case "profile": {
                User u = r.s("uid") == null ? me(r) : user(r.i("uid"));
                return u.profile;
            }
            case "updateProfile": {
                User me = me(r);
                for (String k : new String[]{"signature", "hometown", "education", "emotion", "career"}) {
                    if (r.s(k) != null) me.profile.put(k, r.s(k));
                }
                return true;
            }
            case "updateLocation": {
                User me = me(r);
                me.x = Double.valueOf(r.need("x"));
                me.y = Double.valueOf(r.need("y"));
                me.locT = now();
                return true;
            }
            case "location": {
                User u = user(r.i("uid"));
                return u.x == null ? null : m("x", u.x, "y", u.y);
            }
            // ---- files
            case "uploadAvatar": {
                User me = me(r);
                me.icon = store(file(r), "avatar_" + me.uid, String.valueOf(System.currentTimeMillis() / 1000));
                return me.icon;
            }
            case "uploadAudio": {
                User me = me(r);
                String uri = store(file(r), "voice_" + me.uid, String.valueOf(r.i("duration", 0)));
                me.profile.put("voice", uri);
                return uri;
            }
            case "uploadAlbum": {
                User me = me(r);
                List<String> uris = new ArrayList<>();
                for (Part p : r.files) uris.add(store(p, "album_" + me.uid, String.valueOf(System.currentTimeMillis() / 1000)));
                return uris;
            }
            case "delFile": {
                User me = me(r);
                String uri = r.need("uri");
                if (!uri.startsWith("upload/") || !uri.substring(7).contains("_" + me.uid + "_")) throw new Fail(403, "not yours");
                Files.deleteIfExists(UPLOAD.resolve(uri));
                if (uri.equals(me.profile.get("voice"))) me.profile.remove("voice");
                if (uri.equals(me.icon)) me.icon = null;
                return true;
            }
            case "feedback":
            case "complaints": {
                User me = me(r);
                List<String> uris = new ArrayList<>();
                for (Part p : r.files) uris.add(store(p, name + "_" + me.uid, String.valueOf(System.currentTimeMillis() / 1000)));
                S.reports.add(m("type", name, "uid", me.uid, "target", r.s("target"), "content", r.s("content"), "files", uris, "t", now()));
                return true;
            }
            // ---- libraries, seats and records
            case "seat": {
                User me = me(r);
                String city = r.need("city");
                int position = Integer.parseInt(r.need("position"));
                if (me.seat != null) throw new Fail(409, "already seated");
                for (User u : S.users.values()) {
                    if (u.seat != null && u.seat.city.equals(city) && u.seat.position == position) throw new Fail(409, "seat taken");
                }
                Rec rec = new Rec();
                rec.id = S.nextId++;
                rec.uid = me.uid;
                rec.city = city;
                rec.goal = r.s("goal");
                rec.targettime = r.s("targettime");
                rec.remark = r.s("remark");
                rec.start = now();
                S.records.add(rec);
                me.seat = new Seat();
                me.seat.city = city;
                me.seat.cityid = r.s("cityid") == null ? libId(city) : r.i("cityid");
                me.seat.position = position;
                me.seat.recordId = rec.id;
                Push.all(online(), "seatcreate_" + json(m("uid", me.uid, "gender", me.gender, "city", city, "position", position)));
                return true;
            }
            case "leaveSeat": {
                User me = me(r);
                if (me.seat == null) return false;
                for (Rec rec : S.records) if (rec.id == me.seat.recordId) {
                    rec.stop = now();
                    rec.restindeed = r.s("rest") == null ? null : Long.valueOf(r.s("rest"));    // the rest used, in ms
                }
                Seat seat = me.seat;
                me.seat = null;
                Push.all(online(), "seatleave_" + json(m("uid", me.uid, "gender", me.gender, "city", seat.city, "position", seat.position)));
                return true;
            }
            case "mySeat": {
                User me = me(r);
                return me.seat == null ? null : seatVo(me);
            }
            case "libSeats": {
                String city = r.need("city");
                return S.users.values().stream().filter(u -> u.seat != null && u.seat.city.equals(city))
                        .map(Server::seatVo).collect(Collectors.toList());
            }
            case "seatedUids": {
                String city = r.need("city");
                return S.users.values().stream().filter(u -> u.seat != null && u.seat.city.equals(city))
                        .map(u -> u.uid).collect(Collectors.toList());
            }
            case "citySeats": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> lib : LIBS) {
                    long cnt = S.users.values().stream().filter(u -> u.seat != null && u.seat.city.equals(lib.get("capital"))).count();
                    list.add(m("city", lib.get("capital"), "cnt", (int) cnt));
                }
                return list;
            }
            case "cityAddrs":
                return LIBS.stream().map(l -> m("id", l.get("id"), "capital", l.get("capital"), "lat", l.get("lat"), "lon", l.get("lon")))
                        .collect(Collectors.toList());
            case "cityId":
                return libId(r.need("city"));
            case "todayRecords": {
                String day = today();
                return S.records.stream().filter(x -> x.start.startsWith(day)).map(x -> recVo(x, true)).collect(Collectors.toList());
            }
            case "records": {
                int uid = r.s("uid") == null ? me(r).uid : r.i("uid");
                String from = r.need("from"), to = r.need("to");
                return S.records.stream().filter(x -> x.uid == uid && x.start.substring(0, 10).compareTo(from) >= 0
                        && x.start.substring(0, 10).compareTo(to) <= 0).sorted(Comparator.comparing((Rec x) -> x.start).reversed())
                        .map(x -> recVo(x, false)).collect(Collectors.toList());
            }
            // Admin: a finished study record of a user at given times (rest in ms), e.g. study of days before.
            case "admin/record": {
                Rec rec = new Rec();
                rec.id = S.nextId++;
                rec.uid = user(r.i("uid")).uid;
                rec.city = r.need("city");
                rec.goal = r.s("goal");
                rec.targettime = r.s("targettime");
                rec.start = r.need("start");
                rec.stop = r.need("stop");
                rec.restindeed = r.s("rest") == null ? null : Long.valueOf(r.s("rest"));
                S.records.add(rec);
                return true;
            }
            case "totalTime": {
                int uid = r.s("uid") == null ? me(r).uid : r.i("uid");
                long total = 0;
                for (Rec x : S.records) if (x.uid == uid) total += (x.stop == null ? System.currentTimeMillis() : ms(x.stop)) - ms(x.start);
                return total;
            }
            // ---- ranking stars (one star per starrer, starred user and day)
            case "rankStar": {
                User me = me(r);
                User target = user(r.i("uid"));
                List<Integer> starrers = S.stars.computeIfAbsent(today(), d -> new TreeMap<>()).computeIfAbsent(target.uid, k -> new ArrayList<>());
                if (!starrers.contains(me.uid)) starrers.add(me.uid);
                return starrers.size();
            }
            case "rankStars":
                return S.stars.getOrDefault(today(), new TreeMap<>()).entrySet().stream()
                        .map(e -> m("uid", e.getKey(), "stars", json(e.getValue()), "t", today())).collect(Collectors.toList());
            case "rankStarPeople":
                return S.stars.getOrDefault(today(), new TreeMap<>()).getOrDefault(me(r).uid, new ArrayList<>());
            case "rankStarInteract": {
                List<Integer> starrers = S.stars.getOrDefault(today(), new TreeMap<>()).get(me(r).uid);
                return starrers == null ? null : m("uid", me(r).uid, "stars", json(starrers), "t", today());
            }
            // ---- desk clothes and points
            case "clothes": {
                User u = S.users.get(r.i("uid"));
                if (u == null || u.clothes == null && u.vClothes.isEmpty()) return null;
                List<String> owned = vOwned(u);
                return m("clothes", clothesNow(u), "vClothes", owned.isEmpty() ? null : json(owned));
            }
            case "updateClothes": {
                User me = me(r);
                String code = r.need("clothes");
                if (code.startsWith("v") && !vOwned(me).contains(code)) throw new Fail(403, "not exchanged");
                me.clothes = code;
                return true;
            }
            case "exchangeClothes": {
                User me = me(r);
                String code = r.need("clothes");
                int days = Integer.parseInt(SETTINGS.getProperty("desk_clothes_expire", "7"));
                me.vClothes.put(code, LocalDate.now().plusDays(days - 1).toString());
                me.clothes = code;
                return true;
            }
            case "points":
                return me(r).points;
            case "pointsList": {
                User me = me(r);
                return page(newestFirst(S.points).stream().filter(p -> p.uid == me.uid).map(Server::pointsVo).collect(Collectors.toList()), r);
            }
            case "increasePoints":
                return pointsVo(addPoints(me(r), Math.abs(Integer.parseInt(r.need("delta"))), r.s("reason"), null));
            case "usePoints":
                return pointsVo(addPoints(me(r), -Math.abs(Integer.parseInt(r.need("delta"))), r.s("reason"), null));
            case "todaySignin": {
                User me = me(r);
                return S.points.stream().filter(p -> p.uid == me.uid && "SIGN_IN".equals(p.reason) && p.t.startsWith(today()))
                        .findFirst().map(Server::pointsVo).orElse(null);
            }
            case "signin": {
                // continuous counts the days signed in before today without a gap (0 on the first day);
                // the reward grows with it: 5 points, plus 1 a day up to 12.
                User me = me(r);
                for (Pt p : S.points) if (p.uid == me.uid && "SIGN_IN".equals(p.reason) && p.t.startsWith(today())) return pointsVo(p);
                int continuous = LocalDate.now().minusDays(1).toString().equals(me.signDate) ? me.continuous + 1 : 0;
                me.signDate = today();
                me.continuous = continuous;
                return pointsVo(addPoints(me, 5 + Math.min(continuous, 7), "SIGN_IN", continuous));
            }
            // ---- zone
            case "pubZone": {
                User me = me(r);
                Zone z = new Zone();
                z.id = S.nextId++;
                z.uid = me.uid;
                z.content = r.s("content");
                z.addr = r.s("addr");
                z.t = now();
                for (Part p : r.files) {
                    if (p.filename.equals(r.s("audio"))) z.audio = store(p, "zone_" + me.uid, String.valueOf(r.i("duration", 0)));
                    else z.imgs.add(store(p, "zone_" + me.uid, String.valueOf(System.currentTimeMillis() / 1000)));
                }
                S.zones.add(z);
                return z.id;
            }
            case "updateZone": {
                User me = me(r);
                Zone z = zone(r);
                if (r.s("star") != null && !z.star.contains(r.s("star"))) z.star.add(r.s("star"));
                if (r.s("comment") != null) z.comment.add(M.readValue(r.s("comment"), new TypeReference<Map<String, String>>() {}));
                if (me.uid != z.uid) z.lastInteract = System.currentTimeMillis();
                return true;
            }
            case "deleteZone": {
                User me = me(r);
                Zone z = zone(r);
                if (z.uid != me.uid) throw new Fail(403, "not yours");
                S.zones.remove(z);
                return true;
            }
            case "zones": {
                Integer uid = r.i("uid");
                return page(newestFirst(S.zones).stream().filter(z -> uid == null || z.uid == uid)
                        .map(Server::zoneVo).collect(Collectors.toList()), r);
            }
            case "zoneInteracts":
                return page(interacted(me(r)).stream().map(Server::zoneVo).collect(Collectors.toList()), r);
            case "zoneInteractIds":
                return page(interacted(me(r)).stream().map(z -> String.valueOf(z.id)).collect(Collectors.toList()), r);
            // ---- notes
            case "notes": {
                User me = me(r);
                return newestFirst(S.notes).stream().filter(n -> n.uid == me.uid).map(n -> m("id", n.id, "subject", n.subject,
                        "brief", n.content == null || n.content.length() <= 40 ? n.content : n.content.substring(0, 40), "t", n.t))
                        .collect(Collectors.toList());
            }
            case "note": {
                Note n = note(r, me(r));
                return m("id", n.id, "subject", n.subject, "content", n.content, "t", n.t);
            }
            case "saveNote": {
                Note n = new Note();
                n.id = S.nextId++;
                n.uid = me(r).uid;
                n.subject = r.s("subject");
                n.content = r.s("content");
                n.t = now();
                S.notes.add(n);
                return n.id;
            }
            case "updateNote": {
                Note n = note(r, me(r));
                n.subject = r.s("subject");
                n.content = r.s("content");
                n.t = now();
                return true;
            }
            case "deleteNote":
                return S.notes.remove(note(r, me(r)));
            // ---- notices, cheer-ups, announcements
            case "notices":
                return page(newestFirst(S.notices), r);
            case "noticeIds":
                return page(ids(newestFirst(S.notices)), r).stream().map(String::valueOf).collect(Collectors.toList());
            case "cheerups":
                return page(newestFirst(S.cheerups), r);
            case "cheerupIds":
                return page(ids(newestFirst(S.cheerups)), r).stream().map(String::valueOf).collect(Collectors.toList());
            case "latestTongzhi":
                return S.tongzhis.isEmpty() ? null : m("title", S.tongzhis.get(S.tongzhis.size() - 1).get("title"),
                        "content", S.tongzhis.get(S.tongzhis.size() - 1).get("content"));
            case "admin/publish":
                return publish(r);
            // ---- rooms (room id = library id); occupants are the members that are online
            case "roomJoin":
                nameRoom(Integer.valueOf(r.need("room")));
                S.rooms.computeIfAbsent(Integer.valueOf(r.need("room")), k -> new ArrayList<>()).remove((Integer) me(r).uid);
                S.rooms.get(Integer.valueOf(r.need("room"))).add(me(r).uid);
                return true;
            case "roomLeave":
                return S.rooms.getOrDefault(Integer.valueOf(r.need("room")), new ArrayList<>()).remove((Integer) me(r).uid);
            case "roomMembers":
                return S.rooms.getOrDefault(Integer.valueOf(r.need("room")), new ArrayList<>());
            case "roomOccupants": {
                List<Integer> on = online();
                return S.rooms.getOrDefault(Integer.valueOf(r.need("room")), new ArrayList<>()).stream().filter(on::contains).collect(Collectors.toList());
            }
            case "rooms":
                return new ArrayList<>(S.rooms.keySet());
            case "createRoom": {
                List<Integer> members = new ArrayList<>();
                if (r.s("members") != null) for (String s : r.s("members").replaceAll("[\\[\\] ]", "").split(",")) {
                    if (!s.isEmpty()) members.add(Integer.valueOf(s));
                }
                nameRoom(Integer.valueOf(r.need("room")));
                S.rooms.put(Integer.valueOf(r.need("room")), members);
                return true;
            }
            case "destroyRoom":
                return S.rooms.remove(Integer.valueOf(r.need("room"))) != null;
            // ---- misc
            case "broadcast": {
                me(r);
                String body = r.need("body");
                Push.all(online(), body.startsWith("bullet_") ? body : "bullet_" + body);
                return true;
            }
            case "sessions":
                if (r.s("me") != null) me(r);
                return online();
            case "const":
                return SETTINGS.getProperty(r.need("key"));
            case "randomMsg":
                return MSGS.get(new Random().nextInt(MSGS.size()));
            default:
                throw new Fail(404, "no such call: " + name);
        }
    }

    public static class State {
        public int nextUid = 10001;
        public int nextId = 1;
        public Map<Integer, User> users = new TreeMap<>();
        public List<Rec> records = new ArrayList<>();
        public Map<String, Map<Integer, List<Integer>>> stars = new TreeMap<>();
        public List<Pt> points = new ArrayList<>();
        public List<Zone> zones = new ArrayList<>();
        public List<Note> notes = new ArrayList<>();
        public List<Map<String, Object>> notices = new ArrayList<>();
        public List<Map<String, Object>> cheerups = new ArrayList<>();
        public List<Map<String, Object>> tongzhis = new ArrayList<>();
        public List<Map<String, Object>> reports = new ArrayList<>();
        public Map<Integer, List<Integer>> rooms = new TreeMap<>();
    }

    public static class User {
        public int uid;
        public String phone, wx, qq, pwd, xmppPwd, nick, gender, birth, icon, clothes, signDate, locT;
        public int points, continuous;
        public long lastSeen;
        public Double x, y;
        public Seat seat;
        public Map<String, String> profile = new LinkedHashMap<>();
        public Map<String, String> vClothes = new LinkedHashMap<>();
    }

    public static class Seat {
        public String city;
        public Integer cityid;
        public int position, recordId;
    }

    public static class Rec {
        public int id, uid;
        public String city, goal, targettime, remark, start, stop;
        public Long restindeed;
    }

    public static class Pt {
        public int uid, delta, points;
        public Integer continuous;
        public String reason, t;
    }

    public static class Zone {
        public int id, uid;
        public String content, addr, audio, t;
        public long lastInteract;
        public List<String> imgs = new ArrayList<>();
        public List<String> star = new ArrayList<>();
        public List<Map<String, String>> comment = new ArrayList<>();
    }

    public static class Note {
        public int id, uid;
        public String subject, content, t;
    }
}
