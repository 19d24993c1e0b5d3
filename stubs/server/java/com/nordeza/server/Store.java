/*
 * Store: the in-memory data and the endpoint logic of StubServer, the stand-in for the app's
 * unavailable backend (see shared/API.md). Seeded from seed.json; every table is a list of Gson
 * JsonObjects whose keys are the JSON names the app's beans read. Counts (answers, comments,
 * collects, points) are computed from the tables, so lists, details and counts always agree.
 * Not thread-safe on its own: StubServer calls it under a lock.
 */
package com.nordeza.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    /** An error answer: code 10000 = not logged in, anything else is shown as a toast. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** Endpoints whose payload type is String/Any: their error text goes in `result`. */
    static final Set<String> ANY = Set.of("/api/sendMsg", "/api/login", "/api/logout", "/api/checkPhone",
            "/api/editPhone", "/api/editInfo", "/api/joinSupplier", "/api/editSupplier", "/api/joinAgent",
            "/api/editAgent", "/api/joinExpert", "/api/editExpert", "/api/addCollect", "/api/deleteCollect",
            "/api/addComment", "/api/releaseQuestion", "/api/delQuestion", "/api/questionZan",
            "/api/delQuestionZan", "/api/addAnswer", "/api/adoptionAnswer", "/api/answerZan",
            "/api/delAnswerZan", "/api/commentZan", "/api/delCommentZan", "/api/delCommnet",
            "/api/productMsg", "/api/appMsg", "/api/bandLicense", "/api/share/callback");

    /** Content type enum of collect/history: 1 product, 2 question, 3 course, 4 news, 5 bid. */
    static final String[] TYPES = {"", "products", "questions", "knowledge", "news", "bx"};
    static final String[] CLASSES = {"", "productClass", "questionClass", "knowledgeClass", "newsClass", "bxClass"};
    static final String[] ROLE_NAMES = {"", "供应商", "代理商", "应急专家"};
    static final String[][] APPLY_KEYS = {{},
            {"company_name", "tax_code", "real_name", "contact_number", "service_area_id", "service_area", "province",
                    "city", "area", "address", "license_photo", "id_front", "id_back", "business_photo"},
            {"company_name", "tax_code", "real_name", "contact_number", "service_area_id", "service_area",
                    "license_photo", "id_front", "id_back", "business_photo"},
            {"sex", "real_name", "unit", "word_year", "birthday", "contact_number", "id_front", "id_back", "firefighter_photo"}};
    static final String[] APPLY_REQUIRED = {"", "company_name,tax_code,real_name,contact_number",
            "company_name,tax_code,real_name,contact_number", "real_name,sex,birthday,unit"};
    static final Set<String> NUM_KEYS = Set.of("province", "city", "area", "sex", "word_year", "birthday");
    static final String ANON = "匿名用户";

    private final String base;
    private final JsonObject cfg;
    private final Map<String, List<JsonObject>> t = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    /** Likes and read notices as "kind id:userId", e.g. "q3:7"; "n" = notice read. */
    private final Set<String> marks = new HashSet<>();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** One decoded call: the app's flat JSON params and the token's user (null = guest). */
    final class Req {
        final JsonObject p;
        final JsonObject user;
        Req(JsonObject p) {
            this.p = p;
            Integer id = tokens.get(s("token"));
            user = id == null ? null : find("users", id);
        }
        String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }
        int i(String k, int def) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; }
        }
        JsonObject me() {
            if (user == null) throw new Fail(10000, "登录已过期，请重新登录");
            return user;
        }
        int uid() { return user == null ? 0 : I(user, "id"); }
    }

    Store(JsonObject seed, String base) {
        this.base = base;
        this.cfg = seed.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            e.getValue().getAsJsonArray().forEach(x -> rows.add(x.getAsJsonObject()));
            t.put(e.getKey(), rows);
        }
        String img = base + "/files/placeholder.png";
        fill("users", "header", img, "real_name", "", "role_id", "", "band_company", "", "band_tax_code", "",
                "parent_id", 0, "is_logout", 0, "new_answer", 0, "new_adoption", 0, "new_comment", 0, "source", 1, "sex", 0);
        for (int type : new int[]{1, 3, 4, 5})
            fill(TYPES[type], "img", img, "introduction", "", "view_count", 0, "is_h5", 0, "url", "", "video", "",
                    "fj", "", "is_hot", 0, "source", "", "lable", "");
        for (int type : new int[]{1, 3, 4, 5})
            for (JsonObject o : T(TYPES[type])) {
                if (!o.has("share_img")) o.addProperty("share_img", S(o, "img"));
                if (!o.has("content")) o.addProperty("content", "<p>" + S(o, "introduction") + "</p>");
            }
        fill("productClass", "img", img, "english", "", "add_time", 1714521600);
        fill("questions", "img", "", "video", "", "user_jf", 0, "app_jf", 0, "is_anonymity", 0, "is_adoption", 0,
                "zan_count", 0, "is_recommend", 0, "view_count", 0);
        fill("answers", "img", "", "video", "", "is_anonymity", 0, "is_adoption", 0, "zan_count", 0);
        fill("comments", "img", "", "video", "", "is_anonymity", 0, "zan_count", 0, "pid", 0, "root", 0);
        routes();
    }

    JsonElement call(String path, JsonObject p) {
        Function<Req, Object> f = routes.get(path);
        if (f == null) throw new Fail(404, "接口不存在：" + path);
        Object r = f.apply(new Req(p));
        return r instanceof JsonElement ? (JsonElement) r : StubServer.GSON.toJsonTree(r);
    }

    private void on(String path, Function<Req, Object> f) { routes.put(path, f); }

    // ---- small helpers over JsonObject rows ----

    static int I(JsonObject o, String k) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; } catch (RuntimeException e) { return 0; }
    }
    static long L(JsonObject o, String k) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0; } catch (RuntimeException e) { return 0; }
    }
    static String S(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
    static long now() { return System.currentTimeMillis() / 1000; }
    static List<String> split(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    List<JsonObject> T(String table) { return t.computeIfAbsent(table, k -> new ArrayList<>()); }

    JsonObject find(String table, int id) {
        for (JsonObject o : T(table)) if (I(o, "id") == id) return o;
        return null;
    }
    JsonObject must(String table, int id) {
        JsonObject o = find(table, id);
        if (o == null) throw new Fail(1, "内容不存在或已删除");
        return o;
    }
    int nextId(String table) { return T(table).stream().mapToInt(o -> I(o, "id")).max().orElse(0) + 1; }
    JsonObject insert(String table, JsonObject o) {
        JsonObject row = obj("id", nextId(table));
        o.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        T(table).add(row);
        return row;
    }
    List<JsonObject> where(String table, Predicate<JsonObject> p) {
        return T(table).stream().filter(p).collect(Collectors.toList());
    }
    int count(String table, Predicate<JsonObject> p) { return (int) T(table).stream().filter(p).count(); }

    private void fill(String table, Object... kv) {
        for (JsonObject o : T(table))
            for (int i = 0; i < kv.length; i += 2)
                if (!o.has((String) kv[i])) o.add((String) kv[i], obj("v", kv[i + 1]).get("v"));
    }

    /** Newest first by the time key, then by id. */
    static Comparator<JsonObject> newest(String timeKey) {
        return Comparator.comparingLong((JsonObject o) -> L(o, timeKey)).thenComparingInt(o -> I(o, "id")).reversed();
    }

    /** page is 1-based, pageCount the page size (default 1 and 15). */
    static <X> List<X> page(List<X> all, Req r) {
        int size = r.i("pageCount", 15), page = Math.max(1, r.i("page", 1));
        if (size <= 0) size = 15;
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    List<JsonObject> list(String table, Predicate<JsonObject> p, Comparator<JsonObject> order, Req r,
                          Function<JsonObject, JsonObject> row) {
        List<JsonObject> rows = where(table, p);
        rows.sort(order);
        return page(rows, r).stream().map(row).collect(Collectors.toList());
    }

    // ---- users, points ----

    JsonObject userByPhone(String phone) {
        for (JsonObject u : T("users")) if (S(u, "phone").equals(phone) && I(u, "is_logout") == 0) return u;
        return null;
    }
    int balance(int uid) { return T("jf").stream().filter(j -> I(j, "user_id") == uid).mapToInt(j -> I(j, "code")).sum(); }
    void addJf(int uid, int code, String why) {
        if (code != 0) insert("jf", obj("user_id", uid, "code", code, "class_name", why, "add_time", now()));
    }

    /** Sets nickname/header of the author (masked when anonymous) on an output row. */
    void author(JsonObject x, int userId, int anonymous) {
        JsonObject u = find("users", userId);
        x.addProperty("nickname", anonymous == 1 ? ANON : u == null ? "" : S(u, "nickname"));
        x.addProperty("header", anonymous == 1 || u == null ? base + "/files/placeholder.png" : S(u, "header"));
    }
    String nickname(int userId) { JsonObject u = find("users", userId); return u == null ? "" : S(u, "nickname"); }

    JsonObject register(String phone, String inviteCode, int source) {
        JsonObject parent = null;
        for (JsonObject u : T("users")) if (!inviteCode.isEmpty() && S(u, "invite_code").equals(inviteCode)) parent = u;
        int id = nextId("users");
        JsonObject u = insert("users", obj("phone", phone, "nickname", "用户" + phone.substring(7),
                "header", base + "/files/placeholder.png", "real_name", "", "invite_code", String.format("NDZ%04d", id),
                "parent_id", parent == null ? 0 : I(parent, "id"), "add_time", now(), "source", source, "sex", 0,
                "role_id", "", "band_company", "", "band_tax_code", "", "is_logout", 0,
                "new_answer", 0, "new_adoption", 0, "new_comment", 0));
        addJf(id, I(cfg, "register_jf"), "注册奖励");
        if (parent != null) addJf(I(parent, "id"), I(cfg, "invite_jf"), "邀请奖励");
        return u;
    }

    boolean checkCode(String phone, int type, String code) {
        String key = phone + "#" + type;
        if (code.isEmpty() || !code.equals(codes.get(key))) return false;
        codes.remove(key);
        return true;
    }

    /** For tests: the last code sent to (phone, type); a masked phone (138****5678) matches too. */
    String lastCode(String phone, int type) {
        String c = sent.get(phone + "#" + type);
        if (c != null || !phone.contains("*") || phone.length() != 11) return c;
        for (Map.Entry<String, String> e : sent.entrySet())
            if (e.getKey().endsWith("#" + type) && e.getKey().startsWith(phone.substring(0, 3))
                    && e.getKey().startsWith(phone.substring(7), 7)) c = e.getValue();
        return c;
    }

    static void setRole(JsonObject u, int role, boolean on) {
        Set<String> roles = new HashSet<>(split(S(u, "role_id")));
        if (on) roles.add("" + role); else roles.remove("" + role);
        u.addProperty("role_id", roles.stream().sorted().collect(Collectors.joining(",")));
    }

    // ---- content rows (the type enum 1..5) ----

    boolean marked(String kind, int id, Req r) { return r.user != null && marks.contains(kind + id + ":" + r.uid()); }
    boolean collected(int uid, int type, int pid) {
        return count("collects", c -> I(c, "user_id") == uid && I(c, "type") == type && I(c, "pid") == pid) > 0;
    }
    static int pictures(String img) { return split(img).size(); }

    String className(String table, int id) { JsonObject c = find(table, id); return c == null ? "" : S(c, "class_name"); }

    JsonObject row(int type, JsonObject o, Req r) {
        JsonObject x = o.deepCopy();
        int id = I(o, "id");
        x.addProperty("is_collect", r.user != null && collected(r.uid(), type, id) ? 1 : 0);
        if (type == 1) {
            x.addProperty("class_name", split(S(o, "cids")).stream()
                    .map(c -> className("productClass", Integer.parseInt(c))).collect(Collectors.joining(",")));
            return x;
        }
        x.addProperty("class_name", className(CLASSES[type], I(o, "class_id")));
        if (type == 2) {
            author(x, I(o, "user_id"), I(o, "is_anonymity"));
            x.addProperty("answer_count", count("answers", a -> I(a, "q_id") == id));
            x.addProperty("comment_count", count("comments", c -> I(c, "q_id") == id));
            x.addProperty("collect_count", count("collects", c -> I(c, "type") == 2 && I(c, "pid") == id));
            x.addProperty("picture_num", pictures(S(o, "img")));
            x.addProperty("is_zan", marked("q", id, r) ? 1 : 0);
        }
        return x;
    }

    JsonObject answerRow(JsonObject a, Req r) {
        JsonObject x = a.deepCopy();
        int id = I(a, "id");
        JsonObject q = find("questions", I(a, "q_id"));
        author(x, I(a, "user_id"), I(a, "is_anonymity"));
        x.addProperty("title", q == null ? "" : S(q, "title"));
        x.addProperty("user_jf", q == null ? 0 : I(q, "user_jf"));
        x.addProperty("app_jf", q == null ? 0 : I(q, "app_jf"));
        x.addProperty("q_user_id", q == null ? 0 : I(q, "user_id"));
        x.addProperty("comment_count", count("comments", c -> I(c, "a_id") == id));
        x.addProperty("picture_num", pictures(S(a, "img")));
        x.addProperty("is_zan", marked("a", id, r) ? 1 : 0);
        return x;
    }

    JsonObject commentRow(JsonObject c, Req r) {
        JsonObject x = c.deepCopy();
        int id = I(c, "id");
        JsonObject a = find("answers", I(c, "a_id")), q = find("questions", I(c, "q_id"));
        author(x, I(c, "user_id"), I(c, "is_anonymity"));
        int replies = I(c, "pid") == 0 ? count("comments", k -> I(k, "root") == id) : count("comments", k -> I(k, "pid") == id);
        x.addProperty("count", replies);
        x.addProperty("comment_count", replies);
        x.addProperty("p_name", nickname(I(c, "p_user_id")));
        x.addProperty("a_user_id", a == null ? 0 : I(a, "user_id"));
        x.addProperty("q_user_id", q == null ? 0 : I(q, "user_id"));
        x.addProperty("title", q == null ? "" : S(q, "title"));
        x.addProperty("is_zan", marked("c", id, r) ? 1 : 0);
        return x;
    }

    /** Opening a detail: counts a view and records history (one row per item, newest first). */
    JsonObject detail(int type, int id, Req r) {
        JsonObject o = must(TYPES[type], id);
        o.addProperty("view_count", I(o, "view_count") + 1);
        if (r.user != null) {
            T("views").removeIf(v -> I(v, "user_id") == r.uid() && I(v, "type") == type && I(v, "pid") == id);
            insert("views", obj("user_id", r.uid(), "type", type, "pid", id, "add_time", now()));
        }
        return row(type, o, r);
    }

    /** collectList / viewList: the target's row plus pid (target id) and the record id. */
    List<JsonObject> history(String table, String idKey, Req r) {
        int uid = I(r.me(), "id"), type = r.i("type", 1);
        List<JsonObject> recs = where(table, v -> I(v, "user_id") == uid && I(v, "type") == type && type >= 1 && type <= 5
                && find(TYPES[type], I(v, "pid")) != null);
        recs.sort(Comparator.comparingInt((JsonObject v) -> I(v, "id")).reversed());
        return page(recs, r).stream().map(v -> {
            JsonObject x = row(type, find(TYPES[type], I(v, "pid")), r);
            x.addProperty("pid", I(v, "pid"));
            x.addProperty(idKey, I(v, "id"));
            return x;
        }).collect(Collectors.toList());
    }

    List<JsonObject> typeCounts(String table, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (int type = 1; type <= 5; type++) {
            int tp = type;
            out.add(obj("type", type, "num", count(table, v -> I(v, "user_id") == uid && I(v, "type") == tp
                    && find(TYPES[tp], I(v, "pid")) != null)));
        }
        return out;
    }

    boolean productMatch(JsonObject o, Req r) {
        if (!S(o, "name").contains(r.s("name"))) return false;
        if (r.s("is_hot").equals("1") && I(o, "is_hot") != 1) return false;
        JsonElement c = r.p.get("class_id");
        List<String> entries = new ArrayList<>();
        if (c != null && c.isJsonArray()) c.getAsJsonArray().forEach(e -> entries.add(e.isJsonNull() ? "" : e.getAsString()));
        else if (c != null && !c.isJsonNull() && !c.getAsString().trim().isEmpty()) entries.add(c.getAsString());
        if (entries.isEmpty()) return true;
        List<String> cids = split(S(o, "cids"));
        for (String entry : entries) {
            List<String> parts = split(entry);
            if (parts.isEmpty() || parts.equals(List.of("0"))) return true;
            String last = parts.get(parts.size() - 1);
            if (cids.contains(last)) return true;
            if (parts.size() == 1) for (String cid : cids) {
                JsonObject cls = find("productClass", Integer.parseInt(cid));
                if (cls != null && S(cls, "pid").equals(last)) return true;
            }
        }
        return false;
    }

    List<JsonObject> contentList(int type, Req r, boolean hotOnly) {
        int cls = r.i("class_id", 0);
        String title = r.s("title");
        return list(TYPES[type], o -> (!hotOnly || I(o, "is_hot") == 1) && (cls <= 0 || I(o, "class_id") == cls)
                && S(o, "title").contains(title), newest("add_time"), r, o -> row(type, o, r));
    }

    // ---- join applications (role 1 supplier, 2 agent, 3 expert) ----

    JsonObject application(int uid, int role) {
        for (JsonObject a : T("applies")) if (I(a, "user_id") == uid && I(a, "role_id") == role) return a;
        return null;
    }

    Object apply(Req r, int role, boolean edit) {
        int uid = I(r.me(), "id");
        JsonObject a = application(uid, role);
        if (!edit && a != null && I(a, "approval_status") != 2) throw new Fail(1, "您已提交过申请，请勿重复提交");
        if (edit && a == null) throw new Fail(1, "未找到申请记录");
        for (String k : APPLY_REQUIRED[role].split(","))
            if (r.s(k).isEmpty()) throw new Fail(1, "请填写完整的申请信息");
        if (a == null) a = insert("applies", obj("user_id", uid, "role_id", role));
        for (String k : APPLY_KEYS[role]) {
            String v = r.s(k);
            if (NUM_KEYS.contains(k)) a.addProperty(k, v.matches("-?\\d+") ? Long.parseLong(v) : 0);
            else a.addProperty(k, k.equals("service_area_id") ? v.replaceAll(",+$", "") : v);
        }
        a.addProperty("approval_status", 0);
        a.addProperty("status", 1);
        a.addProperty("add_time", now());
        a.addProperty("reason", "");
        a.add("sure_time", JsonNull.INSTANCE);
        a.add("approval_time", JsonNull.INSTANCE);
        setRole(r.user, role, false);
        return 1;
    }

    Object applyDetail(Req r, int role) {
        JsonObject a = application(I(r.me(), "id"), role);
        if (a == null) throw new Fail(1, "暂无" + ROLE_NAMES[role] + "申请记录");
        JsonObject x = a.deepCopy();
        if (role == 1) {
            x.addProperty("p_province", areaName(I(a, "province")));
            x.addProperty("c_city", areaName(I(a, "city")));
            x.addProperty("a_area", areaName(I(a, "area")));
        }
        return x;
    }

    String areaName(int id) { JsonObject o = find("areas", id); return o == null ? "" : S(o, "name"); }

    void approve(int userId, int role) {
        JsonObject a = application(userId, role), u = find("users", userId);
        if (a == null || u == null) throw new IllegalArgumentException("no application of user " + userId + " role " + role);
        a.addProperty("approval_status", 1);
        a.addProperty("status", 1);
        a.addProperty("sure_time", now());
        a.addProperty("approval_time", now());
        a.addProperty("reason", "");
        if (role == 1) {
            a.addProperty("user_name", S(u, "phone"));
            a.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        }
        setRole(u, role, true);
    }

    void reject(int userId, int role, String reason) {
        JsonObject a = application(userId, role);
        if (a == null) throw new IllegalArgumentException("no application of user " + userId + " role " + role);
        a.addProperty("approval_status", 2);
        a.addProperty("approval_time", now());
        a.addProperty("reason", reason == null ? "" : reason);
        setRole(find("users", userId), role, false);
    }

    // ---- the endpoints (paths as in the app's HttpConfig) ----

    private void routes() {
        // bootstrap / account
        on("/api/sendMsg", r -> {
            int type = r.i("type", 1);
            String phone = type == 2 ? S(r.me(), "phone") : r.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
            if (type == 3 && userByPhone(phone) != null) throw new Fail(1, "该手机号已被使用");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone + "#" + type, code);
            sent.put(phone + "#" + type, code);
            // Here the code is only printed to standard output, where a real SMS endpoint would
            // text it to the phone; lastCode can also read it back from sent.
            System.out.println("[sms] to " + phone + " type " + type + " code " + code);
            return 1;
        });
        on("/api/login", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
            if (!checkCode(phone, 1, r.s("code"))) throw new Fail(1, "验证码错误");
            JsonObject u = userByPhone(phone);
            if (u == null) u = register(phone, r.s("invite_code"), r.i("source", 1));
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, I(u, "id"));
            return token;
        });
        on("/api/userInfo", r -> {
            JsonObject x = r.me().deepCopy();
            int uid = r.uid();
            x.addProperty("code", balance(uid));
            x.addProperty("collect_num", typeCounts("collects", uid).stream().mapToInt(c -> I(c, "num")).sum());
            x.addProperty("view_num", typeCounts("views", uid).stream().mapToInt(c -> I(c, "num")).sum());
            return x;
        });
        on("/api/checkPhone", r -> {
            if (!checkCode(S(r.me(), "phone"), 2, r.s("code"))) throw new Fail(1, "验证码错误");
            return 1;
        });
        on("/api/editPhone", r -> {
            JsonObject me = r.me();
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
            JsonObject other = userByPhone(phone);
            if (other != null && other != me) throw new Fail(1, "该手机号已被使用");
            if (!checkCode(phone, 3, r.s("code"))) throw new Fail(1, "验证码错误");
            me.addProperty("phone", phone);
            return 1;
        });
        on("/api/editInfo", r -> {
            JsonObject me = r.me();
            if (!r.p.has("nickname") && !r.p.has("header")) throw new Fail(1, "没有要修改的内容");
            if (r.p.has("nickname")) {
                String n = r.s("nickname");
                if (n.isEmpty()) throw new Fail(1, "请输入昵称");
                if (n.codePointCount(0, n.length()) > 8) throw new Fail(1, "昵称最多8个字符");
                me.addProperty("nickname", n);
            }
            if (r.p.has("header")) me.addProperty("header", r.s("header"));
            return 1;
        });
        on("/api/logout", r -> {
            JsonObject me = r.me();
            me.addProperty("is_logout", 1);
            tokens.values().removeIf(id -> id == I(me, "id"));
            return 1;
        });
        on("/api/getPhone", r -> obj("phone", S(cfg, "phone")));
        on("/api/appAboutUs", r -> cfg.get("about"));
        on("/api/appRenew", r -> cfg.get("renew"));
        on("/api/share/callback", r -> 1);

        // home, banners, notices
        on("/api/getBanner", r -> where("banners", b -> I(b, "class_id") == r.i("class_id", 0)));
        on("/api/placardList", r -> list("notices", n -> true, newest("add_time"), r, n -> {
            JsonObject x = n.deepCopy();
            x.addProperty("is_read", marked("n", I(n, "id"), r) ? 1 : 0);
            return x;
        }));
        on("/api/placardDetail", r -> must("notices", r.i("id", 0)));
        on("/api/placardRead", r -> {
            int uid = I(r.me(), "id");
            List<String> ids = split(r.s("ids"));
            ids.forEach(id -> marks.add("n" + id + ":" + uid));
            return ids;
        });
        on("/api/indexNewsList", r -> contentList(4, r, true));
        on("/api/indexKnowledgeList", r -> contentList(3, r, true));
        on("/api/indexBxList", r -> contentList(5, r, true));
        on("/api/indexproductList", r -> list("products", o -> I(o, "is_hot") == 1, newest("add_time"), r, o -> row(1, o, r)));

        // news / course / bid
        on("/api/newsClass", r -> T("newsClass"));
        on("/api/knowledgeClass", r -> T("knowledgeClass"));
        on("/api/bxClass", r -> T("bxClass"));
        on("/api/questionClass", r -> T("questionClass"));
        on("/api/newsList", r -> contentList(4, r, false));
        on("/api/knowledgeList", r -> contentList(3, r, false));
        on("/api/bxList", r -> contentList(5, r, false));
        on("/api/newsDetail", r -> detail(4, r.i("id", 0), r));
        on("/api/knowledgeDetail", r -> detail(3, r.i("id", 0), r));
        on("/api/bxDetail", r -> detail(5, r.i("id", 0), r));

        // products
        on("/api/productClass", r -> where("productClass", c -> I(c, "pid") == r.i("pid", 0)));
        on("/api/productList", r -> list("products", o -> productMatch(o, r), newest("add_time"), r, o -> row(1, o, r)));
        on("/api/productDetail", r -> detail(1, r.i("id", 0), r));
        on("/api/productMsg", r -> {
            int uid = I(r.me(), "id");
            must("products", r.i("product_id", 0));
            if (r.s("real_name").isEmpty() || r.s("phone").isEmpty()) throw new Fail(1, "请填写姓名和联系电话");
            if (r.s("content").length() > 100) throw new Fail(1, "留言内容不能超过100字");
            insert("inquiries", obj("user_id", uid, "product_id", r.i("product_id", 0), "product_name", r.s("product_name"),
                    "real_name", r.s("real_name"), "phone", r.s("phone"), "content", r.s("content"), "add_time", now()));
            return 1;
        });
        on("/api/searchCount", r -> {
            String k = r.s("keyword");
            return obj("productCount", count("products", o -> S(o, "name").contains(k)),
                    "questionCount", count("questions", o -> S(o, "title").contains(k)),
                    "newsCount", count("news", o -> S(o, "title").contains(k)),
                    "knowCount", count("knowledge", o -> S(o, "title").contains(k)));
        });

        // questions
        on("/api/questionList", r -> {
            boolean mine = r.s("is_user").equals("1"), rec = r.s("is_recommend").equals("1");
            int uid = mine ? I(r.me(), "id") : 0, cls = r.i("class_id", 0);
            if (mine && r.i("page", 1) <= 1) r.user.addProperty("new_answer", 0);
            String title = r.s("title");
            return list("questions", q -> (!mine || I(q, "user_id") == uid) && (!rec || I(q, "is_recommend") == 1)
                    && (cls <= 0 || I(q, "class_id") == cls) && S(q, "title").contains(title),
                    newest("release_time"), r, q -> row(2, q, r));
        });
        on("/api/questionDetail", r -> detail(2, r.i("id", 0), r));
        on("/api/questionCount", r -> count("questions", q -> I(q, "user_id") == I(r.me(), "id")));
        on("/api/releaseQuestion", r -> {
            int uid = I(r.me(), "id"), jf = r.i("user_jf", 0);
            String title = r.s("title"), content = r.s("content");
            if (find("questionClass", r.i("class_id", 0)) == null) throw new Fail(1, "请选择分类！");
            if (title.isEmpty() || title.length() > 100) throw new Fail(1, "标题不能为空且不能超过100字");
            if (content.isEmpty() || content.length() > 2000) throw new Fail(1, "内容不能为空且不能超过2000字");
            if (jf < 0) throw new Fail(1, "悬赏积分不能小于0！");
            if (jf > balance(uid)) throw new Fail(1, "积分不足！");
            insert("questions", obj("class_id", r.i("class_id", 0), "user_id", uid, "title", title, "content", content,
                    "img", String.join(",", split(r.s("img"))), "video", r.s("video"), "user_jf", jf,
                    "app_jf", I(cfg, "app_jf"), "is_anonymity", r.i("is_anonymity", 0), "is_adoption", 0,
                    "is_recommend", 0, "zan_count", 0, "view_count", 0, "release_time", now()));
            addJf(uid, -jf, "悬赏提问");
            return 1;
        });
        on("/api/delQuestion", r -> {
            int uid = I(r.me(), "id");
            JsonObject q = must("questions", r.i("id", 0));
            int id = I(q, "id");
            if (I(q, "user_id") != uid) throw new Fail(1, "只能删除自己的提问");
            if (I(q, "is_adoption") == 1) throw new Fail(1, "已采纳的提问不能删除");
            T("questions").remove(q);
            T("answers").removeIf(a -> I(a, "q_id") == id);
            T("comments").removeIf(c -> I(c, "q_id") == id);
            for (String table : new String[]{"collects", "views"})
                T(table).removeIf(c -> I(c, "type") == 2 && I(c, "pid") == id);
            addJf(uid, I(q, "user_jf"), "删除提问退回积分");
            return 1;
        });
        on("/api/questionZan", zan("q", "questions", "q_id", true));
        on("/api/delQuestionZan", zan("q", "questions", "q_id", false));

        // answers
        on("/api/answerList", r -> {
            boolean mine = r.s("is_user").equals("1");
            int uid = mine ? I(r.me(), "id") : 0, qid = r.i("q_id", 0);
            if (mine && r.i("page", 1) <= 1) r.user.addProperty("new_adoption", 0);
            Comparator<JsonObject> order = mine ? newest("add_time")
                    : Comparator.comparingInt((JsonObject a) -> I(a, "is_adoption")).reversed().thenComparing(newest("add_time"));
            return list("answers", a -> mine ? I(a, "user_id") == uid : I(a, "q_id") == qid, order, r, a -> answerRow(a, r));
        });
        on("/api/answerDetail", r -> answerRow(must("answers", r.i("id", r.i("a_id", 0))), r));
        on("/api/answerCount", r -> count("answers", a -> I(a, "user_id") == I(r.me(), "id")));
        on("/api/addAnswer", r -> {
            int uid = I(r.me(), "id");
            JsonObject q = must("questions", r.i("q_id", 0));
            String content = r.s("content");
            if (content.isEmpty() || content.length() > 2000) throw new Fail(1, "内容不能为空且不能超过2000字");
            insert("answers", obj("q_id", I(q, "id"), "user_id", uid, "content", content,
                    "img", String.join(",", split(r.s("img"))), "video", r.s("video"),
                    "is_anonymity", r.i("is_anonymity", 0), "is_adoption", 0, "zan_count", 0, "add_time", now()));
            if (I(q, "user_id") != uid) find("users", I(q, "user_id")).addProperty("new_answer", 1);
            return 1;
        });
        on("/api/adoptionAnswer", r -> {
            int uid = I(r.me(), "id");
            JsonObject a = must("answers", r.i("a_id", 0));
            JsonObject q = must("questions", r.s("q_id").isEmpty() ? I(a, "q_id") : r.i("q_id", 0));
            if (I(a, "q_id") != I(q, "id")) throw new Fail(1, "该回答不属于这个问题");
            if (I(q, "user_id") != uid) throw new Fail(1, "只有提问者可以采纳");
            if (I(q, "is_adoption") == 1) throw new Fail(1, "该问题已采纳过回答");
            if (I(a, "user_id") == uid) throw new Fail(1, "不能采纳自己的回答");
            q.addProperty("is_adoption", 1);
            a.addProperty("is_adoption", 1);
            int winner = I(a, "user_id");
            addJf(winner, I(q, "user_jf") + I(q, "app_jf"), "回答被采纳");
            find("users", winner).addProperty("new_adoption", 1);
            return 1;
        });
        on("/api/answerZan", zan("a", "answers", "a_id", true));
        on("/api/delAnswerZan", zan("a", "answers", "a_id", false));

        // comments
        on("/api/answerCommentList", r -> {
            int aid = r.i("a_id", 0);
            Comparator<JsonObject> order = r.s("sort").equals("1") ? newest("add_time")
                    : Comparator.comparingInt((JsonObject c) -> I(c, "zan_count")).reversed().thenComparing(newest("add_time"));
            return list("comments", c -> I(c, "a_id") == aid && I(c, "pid") == 0, order, r, c -> {
                JsonObject x = commentRow(c, r);
                JsonArray child = new JsonArray();
                where("comments", k -> I(k, "root") == I(c, "id")).stream()
                        .sorted(newest("add_time").reversed()).limit(2).forEach(k -> child.add(commentRow(k, r)));
                x.add("child", child);
                return x;
            });
        });
        on("/api/childComment", r -> {
            int root = r.i("id", 0);
            Comparator<JsonObject> order = r.s("sort").equals("1") ? newest("add_time") : newest("add_time").reversed();
            return list("comments", c -> I(c, "root") == root, order, r, c -> commentRow(c, r));
        });
        on("/api/commentList", r -> {
            int uid = I(r.me(), "id");
            if (r.i("page", 1) <= 1) r.user.addProperty("new_comment", 0);
            return list("comments", c -> I(c, "user_id") == uid || I(c, "p_user_id") == uid, newest("add_time"), r,
                    c -> commentRow(c, r));
        });
        on("/api/commentDetail", r -> commentRow(must("comments", r.i("id", 0)), r));
        on("/api/commentCount", r -> count("comments", c -> I(c, "user_id") == I(r.me(), "id")));
        on("/api/addComment", r -> {
            int uid = I(r.me(), "id"), pid = r.i("pid", 0);
            JsonObject a = must("answers", r.i("a_id", 0));
            String content = r.s("content");
            if (content.isEmpty() || content.length() > 2000) throw new Fail(1, "回复内容不能为空且不能超过2000字");
            JsonObject parent = pid > 0 ? must("comments", pid) : null;
            int to = parent == null ? I(a, "user_id") : I(parent, "user_id");
            int anon = r.p.has("is_anonymity") ? r.i("is_anonymity", 0) : r.i("is_niming", 0);
            insert("comments", obj("q_id", I(a, "q_id"), "a_id", I(a, "id"), "pid", pid,
                    "root", parent == null ? 0 : I(parent, "root") > 0 ? I(parent, "root") : pid,
                    "user_id", uid, "p_user_id", to, "content", content, "img", String.join(",", split(r.s("img"))),
                    "video", r.s("video"), "is_anonymity", anon, "zan_count", 0, "add_time", now()));
            if (to != uid) find("users", to).addProperty("new_comment", 1);
            return 1;
        });
        on("/api/delCommnet", r -> {
            int uid = I(r.me(), "id");
            JsonObject c = must("comments", r.i("id", 0));
            if (I(c, "user_id") != uid) throw new Fail(1, "只能删除自己的评论");
            Set<Integer> gone = new HashSet<>(List.of(I(c, "id")));
            for (int n = 0; n != gone.size(); ) {
                n = gone.size();
                T("comments").forEach(k -> { if (gone.contains(I(k, "pid")) || gone.contains(I(k, "root"))) gone.add(I(k, "id")); });
            }
            T("comments").removeIf(k -> gone.contains(I(k, "id")));
            return 1;
        });
        on("/api/commentZan", zan("c", "comments", "c_id", true));
        on("/api/delCommentZan", zan("c", "comments", "c_id", false));

        // collections and history
        on("/api/addCollect", r -> {
            int uid = I(r.me(), "id"), type = r.i("type", 0), pid = r.i("pid", 0);
            if (type < 1 || type > 5) throw new Fail(1, "收藏类型错误");
            must(TYPES[type], pid);
            if (!collected(uid, type, pid)) insert("collects", obj("user_id", uid, "type", type, "pid", pid, "add_time", now()));
            return 1;
        });
        on("/api/deleteCollect", r -> {
            int uid = I(r.me(), "id"), type = r.i("type", 0), pid = r.i("id", 0);
            T("collects").removeIf(c -> I(c, "user_id") == uid && I(c, "type") == type && I(c, "pid") == pid);
            return 1;
        });
        on("/api/collectList", r -> history("collects", "c_id", r));
        on("/api/collectCount", r -> typeCounts("collects", I(r.me(), "id")));
        on("/api/viewList", r -> history("views", "v_id", r));
        on("/api/viewCount", r -> typeCounts("views", I(r.me(), "id")));

        // points, invites, messages
        on("/api/jf", r -> {
            List<JsonObject> rows = jfRows(r);
            return obj("incomen", rows.stream().mapToInt(j -> Math.max(0, I(j, "code"))).sum(),
                    "disburse", rows.stream().mapToInt(j -> Math.min(0, I(j, "code"))).sum());
        });
        on("/api/jfList", r -> {
            List<JsonObject> rows = jfRows(r);
            rows.sort(newest("add_time"));
            return page(rows, r);
        });
        on("/api/getInvitePeople", r -> {
            int uid = I(r.me(), "id"), bonus = I(cfg, "invite_jf");
            JsonArray users = new JsonArray();
            where("users", u -> I(u, "parent_id") == uid).forEach(u -> users.add(obj("nickname", S(u, "nickname"),
                    "phone", S(u, "phone"), "header", S(u, "header"), "add_time", L(u, "add_time"), "code", bonus)));
            int earned = T("jf").stream().filter(j -> I(j, "user_id") == uid && S(j, "class_name").equals("邀请奖励"))
                    .mapToInt(j -> I(j, "code")).sum();
            return obj("people_count", users.size(), "all_count", String.valueOf(earned), "yq_code", String.valueOf(bonus),
                    "user", users);
        });
        on("/api/appMsg", r -> {
            int uid = I(r.me(), "id");
            String content = r.s("content");
            if (content.isEmpty() || content.length() > 200) throw new Fail(1, "内容不能为空且不能超过200字");
            insert("messages", obj("user_id", uid, "content", content, "real_name", r.s("real_name"), "phone", r.s("phone"),
                    "img", String.join(",", split(r.s("img"))), "add_time", now()));
            return 1;
        });
        on("/api/appMsgList", r -> {
            int uid = I(r.me(), "id");
            return list("messages", m -> I(m, "user_id") == uid, newest("add_time"), r, m -> m);
        });

        // join / apply
        on("/api/joinStatus", r -> {
            int uid = I(r.me(), "id");
            List<JsonObject> out = where("applies", a -> I(a, "user_id") == uid);
            out.sort(Comparator.comparingInt(a -> I(a, "role_id")));
            return out;
        });
        on("/api/joinSupplier", r -> apply(r, 1, false));
        on("/api/editSupplier", r -> apply(r, 1, true));
        on("/api/joinAgent", r -> apply(r, 2, false));
        on("/api/editAgent", r -> apply(r, 2, true));
        on("/api/joinExpert", r -> apply(r, 3, false));
        on("/api/editExpert", r -> apply(r, 3, true));
        on("/api/supplierDetail", r -> applyDetail(r, 1));
        on("/api/agentDetail", r -> applyDetail(r, 2));
        on("/api/expertDetail", r -> applyDetail(r, 3));
        on("/api/getArea", r -> where("areas", a -> I(a, "pid") == r.i("id", 0)));
        on("/api/bandLicense", r -> {
            JsonObject me = r.me();
            String code = r.s("tax_code");
            for (JsonObject c : T("companies"))
                if (S(c, "tax_code").equalsIgnoreCase(code) && !code.isEmpty()) {
                    me.addProperty("band_company", S(c, "company_name"));
                    me.addProperty("band_tax_code", S(c, "tax_code"));
                    return 1;
                }
            throw new Fail(1, "未找到该企业，请核对统一社会信用代码");
        });
    }

    /** questionZan/answerZan/commentZan and their del* twins: idempotent like / unlike. */
    private Function<Req, Object> zan(String kind, String table, String key, boolean on) {
        return r -> {
            int uid = I(r.me(), "id");
            JsonObject o = must(table, r.i(key, 0));
            String mark = kind + I(o, "id") + ":" + uid;
            if (on ? marks.add(mark) : marks.remove(mark))
                o.addProperty("zan_count", Math.max(0, I(o, "zan_count") + (on ? 1 : -1)));
            return 1;
        };
    }

    /** The token user's points ledger, filtered by type (1 income, 2 expense) and time (yyyy-MM). */
    private List<JsonObject> jfRows(Req r) {
        int uid = I(r.me(), "id");
        String type = r.s("type"), month = r.s("time");
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM").withZone(ZoneId.systemDefault());
        return where("jf", j -> I(j, "user_id") == uid
                && (!type.equals("1") || I(j, "code") > 0) && (!type.equals("2") || I(j, "code") < 0)
                && (month.isEmpty() || fmt.format(Instant.ofEpochSecond(L(j, "add_time"))).equals(month)));
    }
}
