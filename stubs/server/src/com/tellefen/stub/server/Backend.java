/*
 * Stand-in for the app's HTTP backend (the /index.php/Api/... service): the state it keeps and every
 * answer it computes. State lives in memory, seeded from one data file (stubs/server/seed.json);
 * StubServer carries the HTTP side.
 */
package com.tellefen.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 后台的状态和接口逻辑。字段由种子文件填充（Gson），测试可直接读取。
 */
public class Backend {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String ALL_RULES = "Worklist/add,Worklist/detail,Worklist/edit,Dispatch/assigned,Worklist/close,Receivable/index,Review/review";
    static final int PAGE_SIZE = 10;
    /** 状态 → 状态文字，顺序即筛选条件里的顺序 */
    static final Map<String, String> STATUS_TEXT = new LinkedHashMap<>();
    static {
        String[] s = {"1", "已建立", "2", "已指派", "3", "已接受", "4", "已服务", "10", "已结算",
                "11", "外勤已收款", "12", "财务已收款", "5", "已审核", "7", "已关闭"};
        for (int i = 0; i < s.length; i += 2) STATUS_TEXT.put(s[i], s[i + 1]);
    }

    public static class Company { public String id, name, address, phone, email, website, intro; }
    public static class User {
        public int id;
        public String telephone, name, password, company_id = "", issys = "0", is_get_Worklist = "0",
                auth_name = "", rules = "";
        public List<String> groups = new ArrayList<>();
    }
    public static class Group { public String id, name, company_id; }
    public static class Repairman { public String id, name, group_id, company_id, status; public double lat, lng; }
    public static class Item { public String id, name; }
    /** 搜索范围：name 显示，key 为工单字段名 */
    public static class Range { public String name, key; }
    public static class Device extends Item { public List<Item> problems = new ArrayList<>(); }
    public static class Remark { public String username, create_time, remark; Integer age; }
    public static class Order {
        public String id, company_id, list_no, status, client_name, client_phone, client_tel = "",
                client_gender = "0", client_address, device, device_id, problem, problem_id, book_time,
                create_time, creator, creator_id, dispatcher = "", dispatcher_id = "", executor = "", executor_id = "";
        public List<Remark> remark = new ArrayList<>();
        Integer age, book;
    }
    public static class PoolOrder {
        public String id, client_name, client_phone, client_address, device_id, problem_id, create_time;
        Integer age, book;
    }
    public static class Remind {
        public String id, company_id, list_id, portrait = "", status = "0", repairman, create_time, action_text;
        Integer age;
    }
    static class Session { int userId; long expired; }

    // ---- 种子数据与设置 ----
    public List<Company> companies = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Repairman> repairmen = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<PoolOrder> pool = new ArrayList<>();
    public List<Remind> reminds = new ArrayList<>();
    public List<List<Range>> ranges = new ArrayList<>();
    /** token有效期（秒） */
    public long tokenTtl = 7200;
    /** 最新版本号及说明 */
    public int latestVersionCode = 2;
    public String latestVersion = "1.1", updateDescription = "";

    final transient Map<String, Session> sessions = new HashMap<>();
    final transient Map<String, String> confirmCodes = new HashMap<>();
    private final transient SecureRandom random = new SecureRandom();
    private final transient Gson gson = new Gson();

    /** 把种子里的相对时间（分钟前 / 小时后）换成时间串，并补齐派生字段 */
    void init() {
        LocalDateTime now = LocalDateTime.now();
        for (User u : users) if (u.password != null && u.password.length() != 32) u.password = md5(u.password);
        String firstCompany = companies.isEmpty() ? "" : companies.get(0).id;
        for (Order o : orders) {
            if (o.company_id == null) o.company_id = firstCompany;
            o.create_time = ago(now, o.age);
            o.book_time = now.plusHours(o.book == null ? 24 : o.book).format(TIME);
            o.age = o.book = null;
            o.device = name(devices, o.device_id);
            o.problem = problemName(o.device_id, o.problem_id);
            o.creator = userName(o.creator_id);
            o.dispatcher = userName(o.dispatcher_id);
            Repairman r = repairman(o.company_id, o.executor_id);
            o.executor = r == null ? "" : r.name;
            o.list_no = listNo(o.create_time, o.id);
            for (Remark m : o.remark) {
                m.create_time = ago(now, m.age);
                m.age = null;
            }
        }
        for (PoolOrder p : pool) {
            p.create_time = ago(now, p.age);
            p.age = null;
        }
        for (Remind r : reminds) {
            if (r.company_id == null) r.company_id = firstCompany;
            r.create_time = ago(now, r.age);
            r.age = null;
        }
    }

    private static String ago(LocalDateTime now, Integer minutes) {
        return now.minusMinutes(minutes == null ? 0 : minutes).format(TIME);
    }

    // ---- 测试可用的读取与设置 ----
    public synchronized Order order(String id) {
        return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
    }
    public synchronized User user(String telephone) {
        return users.stream().filter(u -> telephone.equals(u.telephone)).findFirst().orElse(null);
    }
    public synchronized long unreadReminders(String companyId) {
        return reminds.stream().filter(r -> companyId.equals(r.company_id) && "0".equals(r.status)).count();
    }
    public synchronized String confirmCode(String phone) { return confirmCodes.get(phone); }
    public synchronized void setLatestVersionCode(int code) { latestVersionCode = code; }

    // ---- 接口分发 ----
    /** action 形如 "User/login"；host 为请求的 Host 头 */
    synchronized Object handle(String action, Map<String, String> p, String host) {
        switch (action) {
            case "User/login": return login(p);
            case "User/register": return register(p);
            case "User/getCode": return confirmCode(p);
            case "Company/register": return registerCompany(p);
            case "Version/info": return version(p, host);
            case "User/refreshToken": return refreshToken(p);
            default:
        }
        User u = auth(p);
        if (u == null) {
            Object code = action.startsWith("Pool/") ? (Object) 401 : "401";
            return reply(code, "登录已过期，请重新登录", null);
        }
        switch (action) {
            case "User/spread":
                return ok(map("url", "http://" + host + "/spread?company=" + u.company_id + "&user=" + u.id));
            case "Device/lists": return deviceList(p);
            case "Group/lists":
                return ok(groups.stream().filter(g -> g.company_id.equals(u.company_id))
                        .map(g -> map("group_id", g.id, "group_name", g.name)).collect(Collectors.toList()));
            case "Group/members":
                return ok(repairmen.stream().filter(r -> r.company_id.equals(u.company_id) && r.group_id.equals(p.get("group_id")))
                        .map(this::repairmanJson).collect(Collectors.toList()));
            case "Dispatch/repairmen":
                if (companyOrder(u, p.get("list_id")) == null) return fail("工单不存在");
                return ok(repairmen.stream().filter(r -> r.company_id.equals(u.company_id))
                        .map(this::repairmanJson).collect(Collectors.toList()));
            case "Dispatch/assigned": return dispatch(u, p);
            case "Worklist/lists":
                return ok(page(companyOrders(u, o -> o.status.equals(p.get("status"))), p).stream()
                        .map(this::summary).collect(Collectors.toList()));
            case "Worklist/detail": {
                Order o = companyOrder(u, p.get("list_id"));
                if (o == null) return fail("工单不存在");
                JsonObject j = gson.toJsonTree(o).getAsJsonObject();
                j.addProperty("status_text", STATUS_TEXT.getOrDefault(o.status, ""));
                return ok(j);
            }
            case "Worklist/add": return saveOrder(u, p, false);
            case "Worklist/edit": return saveOrder(u, p, true);
            case "Worklist/status": return updateStatus(u, p);
            case "Worklist/remark": return addRemark(u, p);
            case "Pool/lists":
                return reply(200, "成功", page(newestFirst(pool, q -> q.create_time, q -> q.id), p).stream()
                        .map(q -> map("listid", q.id, "device", name(devices, q.device_id),
                                "problem", problemName(q.device_id, q.problem_id), "addresses", q.client_address,
                                "create_time", q.create_time))
                        .collect(Collectors.toList()));
            case "Pool/grab": return grab(u, p);
            case "Search/condition": return ok(ranges);
            case "Search/filter": return filter(u);
            case "Search/result": return search(u, p);
            case "Message/lists":
                return ok(page(newestFirst(reminds.stream().filter(r -> r.company_id.equals(u.company_id))
                        .collect(Collectors.toList()), r -> r.create_time, r -> r.id), p));
            case "Message/read": {
                Remind r = reminds.stream().filter(x -> x.id.equals(p.get("message_id")) && x.company_id.equals(u.company_id))
                        .findFirst().orElse(null);
                if (r == null) return fail("消息不存在");
                r.status = "1";
                return ok(map("have_msgs", haveMsgs(u)));
            }
            default: return null;
        }
    }

    // ---- 账号 ----
    private Object login(Map<String, String> p) {
        User u = user(str(p.get("username")));
        if (u == null || !u.password.equalsIgnoreCase(str(p.get("password")))) return fail("账号或密码错误");
        if (u.company_id.isEmpty()) {
            return reply("402", "请先注册公司", map("id", u.id, "user_id", "" + u.id, "telephone", u.telephone,
                    "username", u.name, "no_company", "1"));
        }
        String token = newToken(u);
        Company c = company(u.company_id);
        Map<String, Object> r = map("id", u.id, "user_id", "" + u.id, "telephone", u.telephone, "username", u.name,
                "portrait", "", "company_id", u.company_id, "company_name", c == null ? "" : c.name,
                "auth_name", u.auth_name, "rules", u.rules, "issys", u.issys);
        r.put("groups", groups.stream().filter(g -> u.groups.contains(g.id)).map(g -> g.name).toArray());
        r.putAll(map("have_msgs", haveMsgs(u), "is_get_Worklist", u.is_get_Worklist, "token", token,
                "expired", sessions.get(token).expired, "no_company", "0"));
        return ok(r);
    }

    private Object register(Map<String, String> p) {
        String phone = str(p.get("telphone")), pwd = str(p.get("password"));
        if (!phone.matches("\\d{11}")) return fail("手机号格式不正确");
        if (user(phone) != null) return fail("该手机号已注册");
        if (str(p.get("name")).isEmpty()) return fail("姓名不能为空");
        if (pwd.isEmpty() || !pwd.equals(p.get("confirmpassword"))) return fail("两次输入的密码不一致");
        User u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.telephone = phone;
        u.name = p.get("name");
        u.password = pwd;
        users.add(u);
        return ok("" + u.id);
    }

    private Object confirmCode(Map<String, String> p) {
        String phone = str(p.get("telphone"));
        if (!phone.matches("\\d{11}")) return fail("手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        confirmCodes.put(phone, code);
        return reply("200", "2".equals(p.get("type")) ? "语音验证码已发送" : "验证码已发送", map("code", code));
    }

    private Object registerCompany(Map<String, String> p) {
        User u = users.stream().filter(x -> ("" + x.id).equals(p.get("user_id"))).findFirst().orElse(null);
        if (u == null) return fail("用户不存在");
        if (!u.company_id.isEmpty()) return fail("该用户已有公司");
        if (str(p.get("name")).isEmpty()) return fail("公司名称不能为空");
        Company c = new Company();
        c.id = "" + (companies.stream().mapToInt(x -> Integer.parseInt(x.id)).max().orElse(0) + 1);
        c.name = p.get("name");
        c.address = p.get("address");
        c.phone = p.get("phone");
        c.email = p.get("email");
        c.website = p.get("website");
        c.intro = p.get("intro");
        companies.add(c);
        u.company_id = c.id;
        u.issys = "1";
        u.is_get_Worklist = "1";
        u.rules = ALL_RULES;
        u.auth_name = "系统管理员";
        return ok(c.id);
    }

    private Object version(Map<String, String> p, String host) {
        int code;
        try {
            code = Integer.parseInt(str(p.get("versionCode")).trim());
        } catch (NumberFormatException e) {
            code = 0;
        }
        String site = "http://" + host + "/";
        if (code < latestVersionCode) {
            return ok(map("version", latestVersion, "updateDescription", updateDescription,
                    "downloadURL", "http://" + host + StubServer.DOWNLOAD_PATH, "websiteURL", site));
        }
        return reply("304", "已是最新版本", map("websiteURL", site));
    }

    private Object refreshToken(Map<String, String> p) {
        Session s = sessions.get(str(p.get("token")));
        if (s == null || !("" + s.userId).equals(p.get("user_id"))) return reply("401", "token无效，请重新登录", null);
        sessions.remove(p.get("token"));
        User u = users.stream().filter(x -> x.id == s.userId).findFirst().orElse(null);
        String token = newToken(u);
        return ok(map("token", token, "expired", sessions.get(token).expired));
    }

    private String newToken(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.expired = System.currentTimeMillis() / 1000 + tokenTtl;
        String token = new BigInteger(128, random).toString(16);
        sessions.put(token, s);
        return token;
    }

    /** 校验 user_id 与 token，通过则返回用户 */
    private User auth(Map<String, String> p) {
        Session s = sessions.get(str(p.get("token")));
        if (s == null || s.expired <= System.currentTimeMillis() / 1000 || !("" + s.userId).equals(p.get("user_id"))) return null;
        return users.stream().filter(u -> u.id == s.userId && !u.company_id.isEmpty()).findFirst().orElse(null);
    }

    // ---- 工单 ----
    private Object deviceList(Map<String, String> p) {
        String deviceId = str(p.get("device_id"));
        if (deviceId.isEmpty()) return ok(devices.stream().map(d -> map("id", d.id, "name", d.name)).collect(Collectors.toList()));
        Device d = devices.stream().filter(x -> x.id.equals(deviceId)).findFirst().orElse(null);
        return d == null ? fail("设备不存在") : ok(d.problems);
    }

    private Object saveOrder(User u, Map<String, String> p, boolean edit) {
        JsonObject d = data(p);
        if (d == null) return fail("数据格式不正确");
        if (json(d, "name").isEmpty() || json(d, "phone").isEmpty() && json(d, "telephone").isEmpty()
                || json(d, "address").isEmpty()) {
            return fail("客户姓名、地址不能为空，手机和电话不能同时为空");
        }
        Order o;
        if (edit) {
            o = companyOrder(u, json(d, "list_id"));
            if (o == null) return fail("工单不存在");
        } else {
            o = newOrder(u);
        }
        o.client_phone = json(d, "phone");
        o.client_tel = json(d, "telephone");
        o.client_name = json(d, "name");
        o.client_gender = json(d, "gender").isEmpty() ? "0" : json(d, "gender");
        o.client_address = json(d, "address");
        o.device = json(d, "device");
        o.device_id = json(d, "device_id");
        o.problem = json(d, "problem");
        o.problem_id = json(d, "problem_id");
        o.book_time = json(d, "book_time");
        if (!edit) {
            orders.add(o);
            if (!json(d, "remark").isEmpty()) o.remark.add(remark(u, json(d, "remark")));
        }
        remind(u, o, edit ? "修改了工单" : "新建了工单");
        return ok(o.id);
    }

    private Object updateStatus(User u, Map<String, String> p) {
        Order o = companyOrder(u, p.get("list_id"));
        if (o == null) return fail("工单不存在");
        String to = str(p.get("status"));
        String from;
        String right;
        String text;
        switch (to) {
            case "12": from = "11"; right = "Receivable/index"; text = "财务已收款"; break;
            case "5": from = "12"; right = "Review/review"; text = "审核通过"; break;
            case "7": from = null; right = "Worklist/close"; text = "关闭了工单"; break;
            default: return fail("不支持的状态");
        }
        if (!"1".equals(u.issys) && !u.rules.contains(right)) return reply("403", "没有权限", null);
        boolean allowed = from == null ? !"5".equals(o.status) && !"7".equals(o.status) : from.equals(o.status);
        if (!allowed) return fail("工单当前状态不能执行此操作");
        o.status = to;
        remind(u, o, text);
        return ok("");
    }

    private Object addRemark(User u, Map<String, String> p) {
        Order o = companyOrder(u, p.get("list_id"));
        if (o == null) return fail("工单不存在");
        if (str(p.get("remark")).trim().isEmpty()) return fail("备注不能为空");
        o.remark.add(remark(u, p.get("remark")));
        remind(u, o, "添加了备注");
        return ok(o.remark);
    }

    private Object dispatch(User u, Map<String, String> p) {
        if (!"1".equals(u.issys) && !u.rules.contains("Dispatch/assigned")) return reply("403", "没有权限", null);
        Order o = companyOrder(u, p.get("list_id"));
        if (o == null) return fail("工单不存在");
        if (!Arrays.asList("0", "1", "2", "3").contains(o.status)) return fail("工单当前状态不能派单");
        Repairman r = repairman(u.company_id, p.get("executor_id"));
        if (r == null) return fail("维修员不存在");
        o.status = "2";
        o.executor = r.name;
        o.executor_id = r.id;
        o.dispatcher = u.name;
        o.dispatcher_id = "" + u.id;
        remind(u, o, "派单给" + r.name);
        return ok("");
    }

    private Object grab(User u, Map<String, String> p) {
        if (!"1".equals(u.issys) && !"1".equals(u.is_get_Worklist)) return reply(403, "没有抢单权限", null);
        PoolOrder q = pool.stream().filter(x -> x.id.equals(p.get("list_id"))).findFirst().orElse(null);
        if (q == null) return reply(400, "该工单已被抢或不存在", null);
        pool.remove(q);
        Order o = newOrder(u);
        o.client_name = q.client_name;
        o.client_phone = q.client_phone;
        o.client_address = q.client_address;
        o.device_id = q.device_id;
        o.device = name(devices, q.device_id);
        o.problem_id = q.problem_id;
        o.problem = problemName(q.device_id, q.problem_id);
        o.book_time = LocalDateTime.now().plusDays(1).format(TIME);
        orders.add(o);
        remind(u, o, "抢到了工单");
        return reply(200, "抢单成功", map("id", o.id));
    }

    // ---- 搜索 ----
    private Object filter(User u) {
        List<Object> status = new ArrayList<>();
        STATUS_TEXT.forEach((k, v) -> status.add(map("id", Integer.parseInt(k), "name", v)));
        List<Object> staff = users.stream().filter(x -> x.company_id.equals(u.company_id))
                .map(x -> map("id", x.id, "name", x.name)).collect(Collectors.toList());
        List<Object> workers = repairmen.stream().filter(r -> r.company_id.equals(u.company_id))
                .map(r -> map("id", Integer.parseInt(r.id), "name", r.name)).collect(Collectors.toList());
        return ok(map("status", status, "creator_id", staff, "dispatcher_id", staff, "executor_id", workers));
    }

    private Object search(User u, Map<String, String> p) {
        JsonObject f = data(p);
        if (f == null) return fail("搜索条件不能为空");
        String keywords = json(f, "keywords");
        List<String> keys = new ArrayList<>();
        if (f.has("key") && f.get("key").isJsonArray()) f.getAsJsonArray("key").forEach(k -> keys.add(k.getAsString()));
        // 未选范围时在全部范围里找关键字
        if (keys.isEmpty()) ranges.forEach(g -> g.forEach(i -> keys.add(i.key)));
        int[] ids = {num(f, "status"), num(f, "creator_id"), num(f, "dispatcher_id"), num(f, "executor_id")};
        LocalDate today = LocalDate.now();
        String period = json(f, "period");
        Predicate<Order> match = o -> {
            if (!keywords.isEmpty() && keys.stream().noneMatch(k -> field(o, k).contains(keywords))) return false;
            String[] values = {o.status, o.creator_id, o.dispatcher_id, o.executor_id};
            for (int i = 0; i < 4; i++) if (ids[i] != 0 && !("" + ids[i]).equals(values[i])) return false;
            LocalDate day = LocalDateTime.parse(o.create_time, TIME).toLocalDate();
            switch (period) {
                case "today": return day.equals(today);
                case "yesterday": return day.equals(today.minusDays(1));
                case "week": return !day.isBefore(today.with(DayOfWeek.MONDAY)) && !day.isAfter(today);
                case "month": return day.getYear() == today.getYear() && day.getMonth() == today.getMonth();
                case "year": return day.getYear() == today.getYear();
                default: return true;
            }
        };
        return ok(page(companyOrders(u, match), p).stream().map(this::summary).collect(Collectors.toList()));
    }

    /** 搜索范围里的 key 即工单字段名 */
    private static String field(Order o, String key) {
        try {
            Field f = Order.class.getField(key);
            Object v = f.getType() == String.class ? f.get(o) : null;
            return v == null ? "" : (String) v;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    // ---- 辅助 ----
    /** 该用户新建的工单（状态1），尚未加入 orders */
    private Order newOrder(User u) {
        Order o = new Order();
        o.id = nextId(orders.stream().map(x -> x.id));
        o.company_id = u.company_id;
        o.status = "1";
        o.creator = u.name;
        o.creator_id = "" + u.id;
        o.create_time = LocalDateTime.now().format(TIME);
        o.list_no = listNo(o.create_time, o.id);
        return o;
    }

    private Map<String, Object> summary(Order o) {
        return map("id", o.id, "list_no", o.list_no, "client_name", o.client_name, "status", o.status,
                "status_text", STATUS_TEXT.getOrDefault(o.status, ""), "device", o.device,
                "create_time", o.create_time, "client_address", o.client_address);
    }

    private Map<String, Object> repairmanJson(Repairman r) {
        long accepting = 0, accepted = 0, deadline = 0;
        String now = LocalDateTime.now().format(TIME);
        for (Order o : orders) {
            if (!r.id.equals(o.executor_id)) continue;
            if ("2".equals(o.status)) accepting++;
            if ("3".equals(o.status) || "4".equals(o.status)) accepted++;
            // 已派给他、尚未服务完（2/3/4）且预约时间已过
            if (Arrays.asList("2", "3", "4").contains(o.status) && o.book_time != null && o.book_time.compareTo(now) < 0) deadline++;
        }
        return map("user_id", r.id, "user_name", r.name, "portrait", "", "accepting", "" + accepting,
                "accepted", "" + accepted, "deadline", "" + deadline, "repairman_status", r.status, "lat", r.lat, "lng", r.lng);
    }

    private void remind(User u, Order o, String action) {
        Remind r = new Remind();
        r.id = nextId(reminds.stream().map(x -> x.id));
        r.company_id = u.company_id;
        r.list_id = o.id;
        r.repairman = u.name;
        r.create_time = LocalDateTime.now().format(TIME);
        r.action_text = action + "（" + o.list_no + "）";
        reminds.add(r);
    }

    private Remark remark(User u, String text) {
        Remark m = new Remark();
        m.username = u.name;
        m.create_time = LocalDateTime.now().format(TIME);
        m.remark = text;
        return m;
    }

    private String haveMsgs(User u) { return unreadReminders(u.company_id) > 0 ? "1" : "0"; }

    private List<Order> companyOrders(User u, Predicate<Order> match) {
        return newestFirst(orders.stream().filter(o -> o.company_id.equals(u.company_id) && match.test(o))
                .collect(Collectors.toList()), o -> o.create_time, o -> o.id);
    }

    private Order companyOrder(User u, String id) {
        Order o = order(str(id));
        return o != null && o.company_id.equals(u.company_id) ? o : null;
    }

    private Repairman repairman(String companyId, String id) {
        return repairmen.stream().filter(r -> r.id.equals(id) && r.company_id.equals(companyId)).findFirst().orElse(null);
    }

    private Company company(String id) { return companies.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null); }

    private String userName(String id) {
        return users.stream().filter(u -> ("" + u.id).equals(id)).map(u -> u.name).findFirst().orElse("");
    }

    private static String name(List<? extends Item> list, String id) {
        return list.stream().filter(x -> x.id.equals(id)).map(x -> x.name).findFirst().orElse("");
    }

    private String problemName(String deviceId, String problemId) {
        return devices.stream().filter(d -> d.id.equals(deviceId)).map(d -> name(d.problems, problemId)).findFirst().orElse("");
    }

    private static String listNo(String createTime, String id) {
        return "GD" + createTime.substring(0, 10).replace("-", "") + String.format("%04d", Integer.parseInt(id));
    }

    private static String nextId(java.util.stream.Stream<String> ids) {
        return "" + (ids.mapToInt(Integer::parseInt).max().orElse(0) + 1);
    }

    /** 按 create_time、再按 id 倒序 */
    private static <T> List<T> newestFirst(List<T> list, java.util.function.Function<T, String> time,
                                           java.util.function.Function<T, String> id) {
        List<T> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing(time).thenComparing(t -> Integer.parseInt(id.apply(t))).reversed());
        return sorted;
    }

    /** 第 page 页（从1开始），每页10条 */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(str(p.get("page")).trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    /** 表单字段 data 里的 JSON 对象；没有或格式不对为 null */
    private JsonObject data(Map<String, String> p) {
        try {
            return gson.fromJson(str(p.get("data")), JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String json(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(String s) { return s == null ? "" : s; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object ok(Object result) { return reply("200", "成功", result); }

    private static Object fail(String msg) { return reply("400", msg, null); }

    private static Object reply(Object code, String msg, Object result) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (result != null) m.put("result", result);
        return m;
    }
}
