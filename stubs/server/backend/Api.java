// Stands in for the app's backend: the /umiclient REST endpoints, kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

class Api {
    /**
     * Every image, video and apk URL is built on this fixed host. The stub receives and stores no
     * files, so nothing it serves lies behind these URLs.
     */
    static final String IMG = "http://images.example/";
    static final long DAY = 24 * 3600;

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        Fail(int status, String code, String description) {
            super(description);
            this.status = status;
            this.code = code;
        }
    }

    static class U {
        long id;
        String username, password, dialingCode, nickname = "", avatar, backImgs, birthday, signature, country = "", city = "";
        int gender = 2, age;
        boolean infoCompleted;
    }

    static class T {
        long id, userId, creationTime = now(), expiresAt;
        boolean video, anonymous, burn, deleted;
        String content, cover, description, markUserIds;
        int clickNum;
        JsonObject address;

        boolean alive() {
            return !deleted && now() < expiresAt;
        }
    }

    static class C {
        int id;
        long topicId, userId, creationTime = now();
        String content;
        boolean burnable;
    }

    static class M {
        long id, to, from, linkId, creationTime = now();
        int type;
        String content, cover;
        boolean read;
    }

    static class P {
        long id, userId, creationTime = now();
        String content;
    }

    private final int versionCode;
    private final Random random = new Random();
    private final Map<Long, U> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, T> topics = new LinkedHashMap<>();
    private final List<C> comments = new ArrayList<>();
    private final List<M> messages = new ArrayList<>();
    private final List<P> photos = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private final Map<Long, Long> shuffles = new HashMap<>();
    /** Relations held as "a:b": a follows b, a blocks b, a hides b's topics, a likes topic b. */
    private final Set<String> follows = new HashSet<>(), blocks = new HashSet<>(), hidden = new HashSet<>(), likes = new HashSet<>();
    private final JsonObject countries = new JsonObject();
    private long ids;

    Api(int versionCode) throws java.io.IOException {
        this.versionCode = versionCode;
        Map<String, JsonArray> byLetter = new TreeMap<>();
        for (String line : new String(Files.readAllBytes(Paths.get("stubs/server/countries.txt")), StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split(",");
            if (f.length < 5 || line.startsWith("#")) continue;
            JsonObject c = new JsonObject();
            c.addProperty("numCode", f[1]);
            c.addProperty("chineseName", f[2]);
            c.addProperty("englishName", f[3]);
            c.addProperty("dialingCode", f[4]);
            byLetter.computeIfAbsent(f[0], k -> new JsonArray()).add(c);
        }
        byLetter.forEach(countries::add);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    synchronized boolean reported(String userId, String reason) {
        for (String[] r : reports) if (userId.equals(r[1]) && reason.equals(r[2])) return true;
        return false;
    }

    static JsonObject fail(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }

    private static Fail fail(String description) {
        return new Fail(200, "bad_request", description);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (data != null) o.add("data", data);
        return o;
    }

    /** One page (0-based "page", "size"; all when absent) of the list, with the list's total. */
    private static <X> JsonObject page(List<X> all, Map<String, String> p, Function<X, JsonElement> f) {
        int size = num(p, "size", Integer.MAX_VALUE);
        long from = (long) num(p, "page", 0) * size;
        JsonArray a = new JsonArray();
        for (long i = from; i < all.size() && a.size() < size; i++) a.add(f.apply(all.get((int) i)));
        JsonObject o = ok(a);
        o.addProperty("total", all.size());
        return o;
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            return Integer.parseInt(p.get(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long id(Map<String, String> p, String k) {
        try {
            return Long.parseLong(p.get(k).trim());
        } catch (Exception e) {
            throw fail("参数错误：" + k);
        }
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw fail("参数错误：" + k);
        return v.trim();
    }

    private static boolean has(String s, String q) {
        return s != null && s.contains(q);
    }

    private static String rel(Object a, Object b) {
        return a + ":" + b;
    }

    private boolean blocked(long a, long b) {
        return blocks.contains(rel(a, b)) || blocks.contains(rel(b, a));
    }

    private <X> List<X> where(Iterable<X> all, Predicate<X> f) {
        List<X> l = new ArrayList<>();
        for (X x : all) if (f.test(x)) l.add(x);
        return l;
    }

    private U byName(String username) {
        for (U u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    private U user(String id) {
        U u = null;
        try {
            u = users.get(Long.parseLong(id.trim()));
        } catch (Exception ignored) {
        }
        if (u == null) throw fail("用户不存在");
        return u;
    }

    private T topic(Map<String, String> p) {
        T t = topics.get(id(p, "topicId"));
        if (t == null || !t.alive()) throw new Fail(200, "topic_burned", "该帖子已焚烧");
        return t;
    }

    private String sms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        // The code is only written to standard output; nothing here texts it to the phone, as a
        // real SMS endpoint would.
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    private void checkCode(String phone, String code) {
        if (phone == null || code == null || !code.trim().equals(codes.get(phone.trim()))) throw fail("验证码错误");
    }

    private JsonObject signIn(U u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        JsonObject t = new JsonObject(), d = new JsonObject();
        t.addProperty("access_token", token);
        t.addProperty("token_type", "bearer");
        d.add("token", t);
        d.add("user", json(u, u));
        return ok(d);
    }

    private U newUser(String username, String password) {
        U u = new U();
        u.id = ++ids;
        u.username = username;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private void notice(long to, U from, int type, long linkId, String content, String cover) {
        if (to == from.id) return;
        M m = new M();
        m.id = ++ids;
        m.to = to;
        m.from = from.id;
        m.type = type;
        m.linkId = linkId;
        m.content = content;
        m.cover = cover;
        messages.add(m);
    }

    /** My messages of a type, newest first, leaving out those of users I block. */
    private List<M> inbox(U me, int type) {
        List<M> l = where(messages, m -> m.to == me.id && m.type == type && !blocks.contains(rel(me.id, m.from)));
        Collections.reverse(l);
        return l;
    }

    /** Live topics the viewer may see (no blocked or hidden authors), newest first. */
    private List<T> visible(U me, Predicate<T> f) {
        List<T> l = where(topics.values(), t -> t.alive() && !blocked(me.id, t.userId) && !hidden.contains(rel(me.id, t.userId)) && f.test(t));
        Collections.reverse(l);
        return l;
    }

    private static String cover(T t) {
        return t.video ? t.cover : t.content.split(",")[0];
    }

    synchronized JsonObject call(String method, String path, Map<String, String> p, String token) {
        switch (path) {
            case "sms/sendSmsValidationCode":
                if (byName(need(p, "phoneNumber")) != null) throw fail("该手机号已注册");
                sms(p.get("phoneNumber").trim());
                return ok(null);
            case "sms/forgotPwd":
                if (byName(need(p, "phoneNumber")) == null) throw fail("该手机号未注册");
                sms(p.get("phoneNumber").trim());
                return ok(null);
            case "sms/validatePhone":
            case "sms/validateForgotPwd":
                checkCode(p.get("phoneNumber"), p.get("validationCode"));
                return ok(null);
            case "users/register": {
                String phone = need(p, "username");
                checkCode(phone, p.get("validationCode"));
                if (byName(phone) != null) throw fail("该手机号已注册");
                U u = newUser(phone, need(p, "password"));
                u.dialingCode = p.get("dialingCode");
                codes.remove(phone);
                return signIn(u);
            }
            case "users/resetPwd": {
                U u = byName(need(p, "phoneNumber"));
                checkCode(p.get("phoneNumber"), p.get("validationCode"));
                if (u == null) throw fail("该手机号未注册");
                u.password = need(p, "newPwd");
                codes.remove(u.username);
                return ok(null);
            }
            case "oauth/token": {
                U u = byName(String.valueOf(p.get("username")).trim());
                if (u == null || !u.password.equals(p.get("password")))
                    throw new Fail(200, "invalid_grant", "手机号或密码错误");
                return signIn(u);
            }
            case "users/loginByQQ": {
                U u = byName("wx_" + need(p, "openId"));
                if (u == null) {
                    u = newUser("wx_" + p.get("openId"), UUID.randomUUID().toString());
                    u.nickname = p.getOrDefault("nickname", "");
                    u.avatar = p.get("avatar");
                    u.gender = num(p, "gender", 2);
                }
                return signIn(u);
            }
            case "codes/countriesDict":
                return ok(countries);
            case "checkVersion": {
                // This always reports the version code the stub was constructed with, and builds
                // the name and download URL from it. No release is looked up.
                JsonObject v = new JsonObject();
                v.addProperty("versionCode", versionCode);
                v.addProperty("versionName", versionCode + ".0");
                v.addProperty("downloadUrl", IMG + "umi-" + versionCode + ".apk");
                return ok(v);
            }
        }
        Long meId = token == null ? null : tokens.get(token);
        if (meId == null) throw new Fail(401, "invalid_token", "登录已失效，请重新登录");
        U me = users.get(meId);
        String q = p.getOrDefault("qKey", "").trim();
        switch (method + " " + path) {
            case "POST users/updatePwd":
                if (!me.password.equals(p.get("oldPwd"))) throw fail("原密码错误");
                me.password = need(p, "newPwd");
                return ok(null);
            case "GET logoutget":
                tokens.remove(token);
                return ok(null);
            case "GET users/detail":
                return ok(json(user(need(p, "userId")), me));
            case "POST users/detail": {
                String nick = p.get("nickname");
                for (U u : users.values())
                    if (u != me && nick != null && nick.equals(u.nickname)) throw fail("该昵称已存在");
                me.nickname = p.getOrDefault("nickname", me.nickname);
                me.country = p.getOrDefault("country", me.country);
                me.city = p.getOrDefault("city", me.city);
                me.signature = p.getOrDefault("signature", me.signature);
                me.avatar = p.getOrDefault("avatar", me.avatar);
                me.birthday = p.getOrDefault("birthday", me.birthday);
                me.gender = num(p, "gender", me.gender);
                me.age = num(p, "age", me.age);
                me.infoCompleted = true;
                return ok(json(me, me));
            }
            case "POST users/updateBackImgs":
                me.backImgs = need(p, "path");
                return ok(json(me, me));
            case "POST users/tipOff":
                reports.add(new String[]{"" + me.id, p.get("targetUserId"), p.get("reason")});
                System.out.println("report by " + me.id + " on " + p.get("targetUserId") + ": " + p.get("reason"));
                return ok(null);
            case "GET users/search":
                return users(where(users.values(), u -> u != me && !blocked(me.id, u.id) && (has(u.nickname, q) || has(u.username, q))), p, me);
            case "GET users/following":
            case "GET users/followers": {
                U of = p.containsKey("userId") ? user(p.get("userId")) : me;
                boolean following = path.endsWith("following");
                return users(where(users.values(), u -> follows.contains(following ? rel(of.id, u.id) : rel(u.id, of.id))), p, me);
            }
            case "GET users/searchFollowingUsers":
                return users(where(users.values(), u -> follows.contains(rel(me.id, u.id)) && has(u.nickname, q)), p, me);
            case "POST users/follow": {
                U u = user(need(p, "followUserId"));
                if (u == me || blocked(me.id, u.id)) throw fail("无法关注该用户");
                if (follows.add(rel(me.id, u.id))) notice(u.id, me, 1, me.id, "关注了你", null);
                return ok(null);
            }
            case "POST users/unfollow":
                follows.remove(rel(me.id, user(need(p, "followUserId")).id));
                return ok(null);
            case "GET users/blocks":
                return users(where(users.values(), u -> blocks.contains(rel(me.id, u.id))), p, me);
            case "POST users/blocks": {
                U u = user(need(p, "followUserId"));
                if (u == me) throw fail("不能拉黑自己");
                blocks.add(rel(me.id, u.id));
                follows.remove(rel(me.id, u.id));
                follows.remove(rel(u.id, me.id));
                return ok(null);
            }
            case "POST users/unblock":
                blocks.remove(rel(me.id, user(need(p, "blockUserId")).id));
                return ok(null);
            case "POST users/unSeeItsTopics":
                hidden.add(rel(me.id, user(need(p, "blockUserId")).id));
                return ok(null);
            case "POST users/seeItsTopics":
                hidden.remove(rel(me.id, user(need(p, "blockUserId")).id));
                return ok(null);
            case "GET users/see":
                return users(where(users.values(), u -> hidden.contains(rel(me.id, u.id))), p, me);
            case "GET chats/userInfo": {
                String key = need(p, "userId");
                U u = byName(key) != null ? byName(key) : user(key);
                JsonObject o = json(u, me);
                o.add("avatar", o.get("avatarUrl"));
                return ok(o);
            }
            case "GET topics/list":
                return topics(visible(me, t -> true), p, me);
            case "GET topics/burnTopics":
                return topics(visible(me, t -> t.burn), p, me);
            case "GET topics/search":
                return topics(visible(me, t -> has(t.description, q)), p, me);
            case "GET topics/userTopics": {
                U of = p.containsKey("userId") ? user(p.get("userId")) : me;
                List<T> l = where(topics.values(), t -> t.alive() && t.userId == of.id && (of == me || !t.anonymous) && !blocked(me.id, of.id));
                Collections.reverse(l);
                return topics(l, p, me);
            }
            case "GET discovery/rand": {
                if (num(p, "page", 0) == 0 || !shuffles.containsKey(me.id)) shuffles.put(me.id, random.nextLong());
                List<T> l = visible(me, t -> true);
                Collections.shuffle(l, new Random(shuffles.get(me.id)));
                return topics(l, p, me);
            }
            case "POST topics/create": {
                T t = new T();
                t.id = ++ids;
                t.userId = me.id;
                t.video = "2".equals(p.get("topicType"));
                t.content = need(p, t.video ? "content" : "photos");
                t.cover = p.get("cover");
                t.description = p.getOrDefault("description", "");
                t.anonymous = "true".equals(p.get("anonymous"));
                long alive = num(p, "aliveTime", 0);
                t.burn = alive > 0;
                t.expiresAt = now() + (t.burn ? alive : DAY) * 1000;
                t.markUserIds = p.get("markUserIds");
                if (p.get("address") != null && JsonParser.parseString(p.get("address")).isJsonObject())
                    t.address = JsonParser.parseString(p.get("address")).getAsJsonObject();
                topics.put(t.id, t);
                for (String id : String.valueOf(t.markUserIds).split(","))
                    if (users.containsKey(parse(id))) notice(parse(id), me, 6, t.id, "标记了你", cover(t));
                return ok(json(t, me));
            }
            case "GET topics":
                return ok(json(topic(p), me));
            case "GET topics/isDelete": {
                T t = topics.get(id(p, "topicId"));
                return ok(new JsonPrimitive(t == null || !t.alive()));
            }
            case "POST topics/clickNum":
                topic(p).clickNum++;
                return ok(null);
            case "POST topics/delete": {
                T t = topics.get(id(p, "topicId"));
                if (t == null || !t.deleted) t = topic(p); // deleting it again (FindActivity after its detail) is fine
                if (t.userId != me.id) throw fail("只能删除自己的帖子");
                t.deleted = true;
                return ok(null);
            }
            case "POST topics/like": {
                T t = topic(p);
                if (likes.add(rel(me.id, t.id))) notice(t.userId, me, 4, t.id, "赞了你", cover(t));
                return ok(null);
            }
            case "POST topics/unlike":
                likes.remove(rel(me.id, topic(p).id));
                return ok(null);
            case "GET playInfo": {
                JsonObject info = new JsonObject(), d = new JsonObject();
                info.addProperty("playURL", IMG + need(p, "videoId"));
                info.addProperty("format", "mp4");
                JsonArray a = new JsonArray();
                a.add(info);
                d.add("playInfoList", a);
                return ok(d);
            }
            case "GET topics/comments": {
                long topicId = topic(p).id;
                List<C> l = where(comments, c -> c.topicId == topicId);
                Collections.reverse(l);
                return page(l, p, c -> json(c, me));
            }
            case "POST topics/comments": {
                T t = topic(p);
                String raw = need(p, "comment"), text = raw;
                try {
                    JsonElement e = JsonParser.parseString(raw);
                    if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                        if (f.getValue().isJsonPrimitive()) text = f.getValue().getAsString();
                        if (f.getKey().equals("content")) break;
                    }
                } catch (RuntimeException ignored) {
                }
                C c = new C();
                c.id = (int) ++ids;
                c.topicId = t.id;
                c.userId = me.id;
                c.content = text;
                c.burnable = "true".equals(p.get("burnable"));
                comments.add(c);
                notice(t.userId, me, 2, t.id, text, cover(t));
                return ok(json(c, me));
            }
            case "POST topics/comments/delete": {
                long id = id(p, "commentId");
                C c = comments.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> fail("评论不存在"));
                T t = topics.get(c.topicId);
                if (c.userId != me.id && (t == null || t.userId != me.id)) throw fail("只能删除自己的评论");
                comments.remove(c);
                return ok(null);
            }
            case "GET messages": {
                JsonObject d = new JsonObject();
                int unread = 0;
                for (int type : new int[]{1, 2, 4, 6}) {
                    List<M> l = inbox(me, type);
                    JsonObject byCount = new JsonObject();
                    unread += where(l, x -> !x.read).size();
                    byCount.add("" + where(l, x -> !x.read).size(), page(l, p, x -> json(x, me)).get("data"));
                    d.add("" + type, byCount);
                }
                if (unread > 0) { // the badge's summary row, only while notices are unread
                    JsonObject row = new JsonObject(), total = new JsonObject();
                    row.addProperty("unreadNum", unread);
                    row.addProperty("receiveAtMsg", true);
                    JsonArray a = new JsonArray();
                    a.add(row);
                    total.add("" + unread, a);
                    d.add("100", total);
                }
                return ok(d);
            }
            case "GET messages/byType":
                return page(inbox(me, num(p, "type", 0)), p, x -> json(x, me));
            case "GET messages/commList":
                return page(inbox(me, 2), p, x -> json(x, me));
            case "POST messages/markRead":
            case "POST messages/markReadByType":
            case "POST messages/markReadForLink":
            case "POST messages/delete":
            case "POST messages/deleteForType": {
                Predicate<M> f = path.endsWith("markRead") || path.endsWith("delete") ? x -> x.id == id(p, "messageId")
                        : path.endsWith("ForLink") ? x -> x.type == id(p, "messageType") && x.linkId == id(p, "topicId")
                        : x -> x.type == id(p, "messageType");
                List<M> l = where(messages, x -> x.to == me.id && f.test(x));
                if (path.contains("delete")) messages.removeAll(l);
                else l.forEach(x -> x.read = true);
                return ok(null);
            }
            case "GET userPhoto/getUserPhotos": {
                long of = p.containsKey("userId") ? user(p.get("userId")).id : me.id;
                return page(where(photos, x -> x.userId == of), p, Api::json);
            }
            case "POST userPhoto/createUserPhoto": {
                JsonObject keys = new JsonObject();
                for (String photoPath : need(p, "path").split(",")) {
                    String name = photoPath.substring(photoPath.lastIndexOf('/') + 1);
                    P x = new P();
                    x.id = ++ids;
                    x.userId = me.id;
                    x.content = me.id + "-" + UUID.randomUUID().toString().replace("-", "")
                            + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                    photos.add(x);
                    keys.addProperty(x.content, photoPath);
                }
                return ok(keys);
            }
            case "POST userPhoto/deleteUserPhoto": {
                long id = id(p, "photoId");
                photos.removeIf(x -> x.id == id && x.userId == me.id);
                return ok(null);
            }
        }
        throw new Fail(404, "not_found", "接口不存在：" + method + " " + path);
    }

    private static long parse(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private JsonObject users(List<U> l, Map<String, String> p, U me) {
        return page(l, p, u -> json(u, me));
    }

    private JsonObject topics(List<T> l, Map<String, String> p, U me) {
        return page(l, p, t -> json(t, me));
    }

    /** A user as the viewer sees it: counts, avatar and cover URLs, and the viewer's following / block / see flags. */
    private JsonObject json(U u, U v) {
        JsonObject o = new JsonObject(), g = new JsonObject(), a = new JsonObject();
        o.addProperty("id", "" + u.id);
        o.addProperty("username", u.username);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        if (u.avatar != null) o.addProperty("avatarUrl", u.avatar.startsWith("http") ? u.avatar : IMG + u.id + "-" + u.avatar);
        o.addProperty("backImgs", u.backImgs);
        if (u.backImgs != null) o.addProperty("backImgsUrl", IMG + u.id + "-" + u.backImgs);
        g.addProperty("flag", u.gender);
        g.addProperty("name", u.gender == 0 ? "男" : u.gender == 1 ? "女" : "未知");
        o.add("gender", g);
        o.addProperty("age", u.age);
        o.addProperty("birthday", u.birthday);
        o.addProperty("signature", u.signature);
        a.addProperty("country", u.country);
        a.addProperty("city", u.city);
        o.add("address", a);
        o.addProperty("location", u.country + "-" + u.city);
        o.addProperty("followersNum", where(follows, r -> r.endsWith(":" + u.id)).size());
        o.addProperty("followingNum", where(follows, r -> r.startsWith(u.id + ":")).size());
        o.addProperty("topicLikeNum", where(likes, r -> {
            T t = topics.get(parse(r.substring(r.indexOf(':') + 1)));
            return t != null && t.userId == u.id;
        }).size());
        o.addProperty("following", follows.contains(rel(v.id, u.id)));
        o.addProperty("block", blocks.contains(rel(v.id, u.id)));
        o.addProperty("see", hidden.contains(rel(v.id, u.id)));
        o.addProperty("infoCompleted", u.infoCompleted);
        return o;
    }

    private JsonObject json(T t, U v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        JsonObject type = new JsonObject();
        type.addProperty("code", t.video ? 2 : 1);
        o.add("topicType", type);
        o.addProperty("clickNum", t.clickNum);
        o.addProperty("content", t.content);
        if (t.video) {
            if (t.cover != null) o.addProperty("cover", IMG + t.cover);
            o.addProperty("playUrls", IMG + t.content);
        }
        o.addProperty("creationTime", t.creationTime);
        o.addProperty("description", t.description);
        o.addProperty("burnTopic", t.burn);
        o.addProperty("aliveTime", "" + Math.max(1, (t.expiresAt - now()) / 1000));
        o.addProperty("anonymous", t.anonymous);
        o.addProperty("markUserIds", t.markUserIds);
        o.addProperty("commentsNum", where(comments, c -> c.topicId == t.id && !c.burnable).size());
        o.addProperty("burnableCommentsNum", where(comments, c -> c.topicId == t.id && c.burnable).size());
        o.addProperty("likeNum", where(likes, r -> r.endsWith(":" + t.id)).size());
        o.addProperty("liked", likes.contains(rel(v.id, t.id)));
        if (t.address != null) {
            o.add("address", t.address);
            for (String k : new String[]{"lat", "lng"}) if (t.address.has(k)) o.add(k, t.address.get(k));
        }
        JsonObject u = json(users.get(t.userId), v);
        if (t.anonymous && t.userId != v.id) { // the author stays unknown to others
            for (String k : new String[]{"username", "avatar", "avatarUrl", "backImgs", "backImgsUrl", "signature", "birthday"}) u.remove(k);
            u.addProperty("id", "0");
            u.addProperty("nickname", "匿名");
            u.addProperty("following", false);
        }
        o.add("user", u);
        return o;
    }

    private JsonObject json(C c, U v) {
        U u = users.get(c.userId);
        JsonObject o = new JsonObject(), user = json(u, v);
        o.addProperty("id", c.id);
        o.addProperty("topicId", c.topicId);
        o.addProperty("userId", c.userId);
        o.addProperty("username", u.username);
        o.addProperty("nickname", u.nickname);
        if (user.has("avatarUrl")) o.add("avatarUrl", user.get("avatarUrl"));
        o.addProperty("content", c.content);
        o.addProperty("burnable", c.burnable);
        o.addProperty("creationTime", c.creationTime);
        o.addProperty("type", 0);
        o.add("user", user);
        return o;
    }

    private JsonObject json(M m, U v) {
        JsonObject o = new JsonObject(), type = new JsonObject(), extra = new JsonObject();
        o.addProperty("id", m.id);
        type.addProperty("code", m.type);
        type.addProperty("name", m.type == 1 ? "follow" : m.type == 2 ? "comment" : m.type == 4 ? "like" : "mark");
        o.add("messageType", type);
        o.add("fromUser", json(users.get(m.from), v));
        o.addProperty("linkId", m.linkId);
        o.addProperty("content", m.content);
        if (m.cover != null) extra.addProperty("cover", m.cover);
        o.add("extra", extra);
        o.addProperty("read", m.read);
        long s = (now() - m.creationTime) / 1000;
        o.addProperty("interval", s < 60 ? "刚刚" : s < 3600 ? s / 60 + "分钟前" : s < 86400 ? s / 3600 + "小时前" : s / 86400 + "天前");
        o.addProperty("creationTime", m.creationTime);
        return o;
    }

    private static JsonObject json(P x) {
        JsonObject o = new JsonObject();
        o.addProperty("id", x.id);
        o.addProperty("userId", "" + x.userId);
        o.addProperty("content", x.content);
        o.addProperty("creationTime", x.creationTime);
        return o;
    }
}
