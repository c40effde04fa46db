/*
 * Part of the stand-in for the app's REST backend (see StubServer.java): every path the app calls,
 * with its rules. Codes are those of the app's NetworkUtils.ERROR_CODE where one fits; 1003 is this
 * server's "bad or unknown parameter" (the app shows its generic text for it).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import stubserver.Data.Agency;
import stubserver.Data.Device;
import stubserver.Data.Guide;
import stubserver.Data.Incident;
import stubserver.Data.Material;
import stubserver.Data.Schedule;
import stubserver.Data.SmallGroup;
import stubserver.Data.Student;
import stubserver.Data.TourGroup;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

/**
 * Answers the app's API calls from the in-memory Data. handle drops a trailing slash, picks a
 * handler by path, and starts each answer as errcode 0 with errmsg ok for the handler to add
 * fields to; a Fail thrown by the handler replaces all of that with just its code and message, and
 * unknown paths give null. Handlers that need a user first call me, which maps the token issued by
 * login to a guide; group and activeGroup then require that guide in the tour group, and
 * activeGroup also requires that the group has not ended. Entry points are synchronized, so calls
 * through Api run one at a time on Data.
 */
class Api {

    /** The proximity UUID of every wearable (the one ScanService keeps). */
    static final String BEACON_UUID = "00000001-0001-0001-0001-000000000001";
    /** A pause in PostMessage longer than this (or than lost_seconds) starts a new monitoring session. */
    private static final long SESSION_GAP_MS = 60000;
    private static final long CAPTCHA_INTERVAL_MS = 60000;

    private final Data d;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    Api(Data d) {
        this.d = d;
    }

    /** A rule was broken: answered as {errcode, errmsg}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    synchronized void setLostSeconds(int seconds) {
        d.lostSeconds = seconds;
    }

    synchronized String getCaptcha(String mobile) {
        Data.Captcha c = d.captchas.get(mobile);
        return c == null ? null : c.code;
    }

    synchronized Data.Media media(String name) {
        return d.media.get(name);
    }

    /** The answer for a request, or null for a path the app does not call. */
    synchronized Map<String, Object> handle(Req r) {
        String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", 0);
        out.put("errmsg", "ok");
        try {
            switch (path) {
                case "/api/login_back": login(r, out); break;
                case "/api/get_captcha": getCaptcha(r); break;
                case "/api/reset_password": resetPassword(r); break;
                case "/api/user_edit": userEdit(r, out); break;
                case "/api/home_page": homePage(r, out); break;
                case "/api/guide_tourgroups": guideTourgroups(r, out); break;
                case "/api/set_default_tour": setDefaultTour(r); break;
                case "/api/tourgroup": tourgroup(r, out); break;
                case "/api/create_tour": saveTour(r, out, false); break;
                case "/api/update_tour": saveTour(r, out, true); break;
                case "/background/end_tourgroup": endTourgroup(r); break;
                case "/api/tour_transfer": tourTransfer(r); break;
                case "/api/student": student(r, out); break;
                case "/api/guide": guide(r, out); break;
                case "/api/leave": leave(r); break;
                case "/api/device_context": deviceContext(r); break;
                case "/api/student_add": studentAdd(r, out); break;
                case "/api/student_search": studentSearch(r, out); break;
                case "/api/guide_search": guideSearch(r, out); break;
                case "/api/agency_search": agencySearch(r, out); break;
                case "/api/smallgroup_add": smallgroupAdd(r, out); break;
                case "/api/smallgroup_del": smallgroupDel(r); break;
                case "/api/PostMessage": postMessage(r, out); break;
                case "/api/postgps": postGps(r); break;
                case "/api/incidents": incidents(r, out); break;
                case "/api/incident_count": incidentCount(r, out); break;
                case "/api/incident_deal": incidentDeal(r); break;
                case "/api/upload": upload(r, out); break;
                case "/api/add_material": addMaterial(r); break;
                case "/api/materials": materials(r, out); break;
                default: return null;
            }
        } catch (Fail f) {
            out.clear();
            out.put("errcode", f.code);
            out.put("errmsg", f.getMessage());
        }
        return out;
    }

    // ---------------------------------------------------------------- user

    private void login(Req r, Map<String, Object> out) {
        Guide g = d.guideByMobile(mobile(r, "username"));
        if (g == null || !g.password.equals(p(r, "password"))) {
            throw new Fail(1029, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        d.tokens.put(token, g.id);
        out.putAll(profile(g));
        out.put("token", token);
    }

    /** Any 11-digit mobile starting with 1 (1008 when empty, 1001 when malformed). */
    private static String mobile(Req r, String key) {
        String mobile = p(r, key).trim();
        if (mobile.isEmpty()) {
            throw new Fail(1008, "必须填写手机号");
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(1001, "请输入正确的手机号");
        }
        return mobile;
    }

    private void getCaptcha(Req r) {
        String mobile = mobile(r, "mobile");
        if (d.guideByMobile(mobile) == null) {
            throw new Fail(1001, "该手机号未注册");
        }
        Data.Captcha last = d.captchas.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last.sentAt < CAPTCHA_INTERVAL_MS) {
            throw new Fail(1009, "操作频繁");
        }
        Data.Captcha c = new Data.Captcha();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.sentAt = now;
        d.captchas.put(mobile, c);
        System.out.println("[stubserver] captcha for " + mobile + ": " + c.code);
    }

    private void resetPassword(Req r) {
        String mobile = mobile(r, "username");
        Guide g = d.guideByMobile(mobile);
        if (g == null) {
            throw new Fail(1001, "该手机号未注册");
        }
        Data.Captcha c = d.captchas.get(mobile);
        if (c == null || c.code == null || !c.code.equals(p(r, "captcha").trim())) {
            throw new Fail(1021, "验证码错误");
        }
        String password = p(r, "password");
        if (!password.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{8,16}$")) {
            throw new Fail(1003, "密码须为8-16位，含字母和数字");
        }
        g.password = password;
        c.code = null;                                   // a captcha is good for one reset
    }

    private void userEdit(Req r, Map<String, Object> out) {
        Guide me = me(r);
        String nick = p(r, "nick_name").trim();
        int sex = num(r, "sex");
        if (nick.isEmpty() || sex != 1 && sex != 2) {
            throw new Fail(1003, "姓名和性别不能为空");
        }
        me.nick_name = nick;
        me.sex = sex;
        me.desc = p(r, "desc");
        me.age = r.params.containsKey("age") ? num(r, "age") : 0;
        Part avatar = r.files.get("avatar");
        if (avatar != null) {
            me.avatar = store(r, avatar);
        }
        out.putAll(profile(me));
    }

    private static Map<String, Object> profile(Guide g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("nick_name", g.nick_name);
        m.put("avatar", g.avatar);
        m.put("sex", g.sex);
        m.put("age", g.age);
        m.put("desc", g.desc);
        return m;
    }

    // ---------------------------------------------------------------- tour groups

    private void homePage(Req r, Map<String, Object> out) {
        Guide me = me(r);
        out.put("tourgroup", validCurrent(me) ? groupInfo(d.groups.get(me.current_group)) : null);
        out.put("tourgroup_count", myGroups(me).size());
    }

    private void guideTourgroups(Req r, Map<String, Object> out) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (TourGroup g : myGroups(me(r))) {
            data.add(groupSummary(g));
        }
        out.put("data", data);
    }

    /** The guide's groups that have not ended, newest first. */
    private List<TourGroup> myGroups(Guide me) {
        List<TourGroup> list = new ArrayList<>();
        for (TourGroup g : d.groups.values()) {
            if (!g.ended && g.guides().contains(me.id)) {
                list.add(0, g);
            }
        }
        return list;
    }

    private void setDefaultTour(Req r) {
        Guide me = me(r);
        me.current_group = activeGroup(me, num(r, "tour_group_id")).id;
    }

    private void tourgroup(Req r, Map<String, Object> out) {
        out.putAll(groupInfo(group(me(r), num(r, "id"))));
    }

    /** create_tour and update_tour (the latter with group_id; travelagency -1 keeps the agency). */
    private void saveTour(Req r, Map<String, Object> out, boolean update) {
        Guide me = me(r);
        TourGroup g = update ? activeGroup(me, num(r, "group_id")) : new TourGroup();
        String name = p(r, "tour_name").trim();
        if (name.isEmpty()) {
            throw new Fail(1003, "请输入团名称");
        }
        int agency = num(r, "travelagency");
        if (!d.agencies.containsKey(agency) && !(update && agency == -1)) {
            throw new Fail(1003, "旅行社不存在");
        }
        List<Schedule> itinerary;
        try {
            itinerary = gson.fromJson(p(r, "itinerary_list"), new TypeToken<List<Schedule>>() {}.getType());
        } catch (RuntimeException e) {
            itinerary = null;
        }
        if (itinerary == null || itinerary.isEmpty()) {
            throw new Fail(1003, "请添加行程");
        }
        Set<Integer> oldIds = new HashSet<>();
        for (Schedule s : g.itinerary) {
            oldIds.add(s.id);
        }
        for (Schedule s : itinerary) {
            s.time = Data.parseTime(s.time);
            if (s.time == null || s.location == null || s.location.trim().isEmpty()) {
                throw new Fail(1003, "请完善行程信息");
            }
            s.location = s.location.trim();
            if (!oldIds.contains(s.id)) {
                s.id = d.newId();
            }
        }
        String pkTime = "";
        if (!p(r, "tour_cat_pk_time").isEmpty()) {
            pkTime = Data.parseTime(p(r, "tour_cat_pk_time"));
            if (pkTime == null) {
                throw new Fail(1003, "送到时间格式错误");
            }
        }
        Set<Integer> guides = new LinkedHashSet<>();
        guides.add(update ? g.charge : me.id);           // the in-charge guide always stays
        guides.addAll(ids(r, "guide_list"));
        Set<Integer> students = new LinkedHashSet<>(ids(r, "student_list"));
        for (int id : guides) {
            if (!d.guides.containsKey(id)) {
                throw new Fail(1003, "导游不存在");
            }
        }
        for (int id : students) {
            if (!d.students.containsKey(id)) {
                throw new Fail(1003, "学生不存在");
            }
        }

        g.name = name;
        if (agency != -1) {
            g.agency = agency;
        }
        g.itinerary = itinerary;
        g.car_num = p(r, "tour_car_num");
        g.car_type = p(r, "tour_car_type");
        g.car_start_place = p(r, "tour_car_start_place");
        g.pk_time = pkTime;
        if (r.files.get("cover") != null) {
            g.cover = store(r, r.files.get("cover"));
        }
        if (!update) {
            g.id = d.newId();
            g.charge = me.id;
            SmallGroup def = new SmallGroup();
            def.id = d.newId();
            def.guides.addAll(guides);
            def.students.addAll(students);
            g.small_groups.add(def);
            d.groups.put(g.id, g);
            if (!validCurrent(me)) {
                me.current_group = g.id;
            }
        } else {
            setMembers(g, guides, students);
        }
        out.put("id", g.id);
    }

    private boolean validCurrent(Guide me) {
        TourGroup current = d.groups.get(me.current_group);
        return current != null && !current.ended && current.guides().contains(me.id);
    }

    /**
     * The edit screen sends the whole member list: new members join the default small group, removed
     * ones leave their small group (and lose leave and device in this tour group), and a named small
     * group left without guides or without students is dissolved into the default one.
     */
    private void setMembers(TourGroup g, Set<Integer> guides, Set<Integer> students) {
        List<Integer> oldGuides = g.guides();
        List<Integer> oldStudents = g.students();
        for (SmallGroup sg : g.small_groups) {
            sg.guides.retainAll(guides);
            sg.students.retainAll(students);
        }
        for (int id : guides) {
            if (!oldGuides.contains(id)) {
                g.def().guides.add(id);
            }
        }
        for (int id : students) {
            if (!oldStudents.contains(id)) {
                g.def().students.add(id);
            }
        }
        Iterator<SmallGroup> it = g.small_groups.iterator();
        SmallGroup def = it.next();
        while (it.hasNext()) {
            SmallGroup sg = it.next();
            if (sg.guides.isEmpty() || sg.students.isEmpty()) {
                def.guides.addAll(sg.guides);
                def.students.addAll(sg.students);
                it.remove();
            }
        }
        g.absent_guides.retainAll(guides);
        g.absent_students.retainAll(students);
        for (Device dev : d.devices.values()) {
            if (dev.group == g.id && !students.contains(dev.student)) {
                dev.student = 0;
                dev.group = 0;
            }
        }
    }

    private void endTourgroup(Req r) {
        Guide me = me(r);
        List<TourGroup> ending = new ArrayList<>();
        for (int id : ids(r, "tourgroup_id_list")) {
            ending.add(activeGroup(me, id));
        }
        for (TourGroup g : ending) {
            g.ended = true;
            for (Device dev : d.devices.values()) {
                if (dev.group == g.id) {                 // its devices are free again
                    dev.student = 0;
                    dev.group = 0;
                }
            }
            for (Guide guide : d.guides.values()) {
                if (guide.current_group == g.id) {
                    guide.current_group = 0;
                }
            }
        }
    }

    private void tourTransfer(Req r) {
        Guide me = me(r);
        TourGroup g = activeGroup(me, num(r, "tour_group_id"));
        if (g.charge != me.id) {
            throw new Fail(1023, "没有操作权限");
        }
        int to = num(r, "guide_id");
        if (to == me.id || !g.guides().contains(to)) {
            throw new Fail(1003, "该导游不在团中");
        }
        g.charge = to;
    }

    // ---------------------------------------------------------------- members

    private void student(Req r, Map<String, Object> out) {
        Guide me = me(r);
        Student s = d.students.get(num(r, "student_id"));
        if (s == null) {
            throw new Fail(1003, "学生不存在");
        }
        TourGroup g = null;
        if (r.params.containsKey("group_id")) {
            g = group(me, num(r, "group_id"));
            if (!g.students().contains(s.id)) {
                throw new Fail(1003, "学生不在团中");
            }
        }
        out.putAll(studentJson(s, g));
    }

    private void guide(Req r, Map<String, Object> out) {
        Guide me = me(r);
        Guide guide = d.guides.get(num(r, "guide_id"));
        if (guide == null) {
            throw new Fail(1003, "导游不存在");
        }
        TourGroup g = null;
        if (r.params.containsKey("group_id")) {
            g = group(me, num(r, "group_id"));
            if (!g.guides().contains(guide.id)) {
                throw new Fail(1003, "导游不在团中");
            }
        }
        out.putAll(guideJson(guide, g));
    }

    /** category 1 student / 2 guide; operation 1 on leave / 2 back. */
    private void leave(Req r) {
        TourGroup g = activeGroup(me(r), num(r, "group_id"));
        int id = num(r, "id");
        int category = num(r, "category");
        int operation = num(r, "operation");
        Set<Integer> absent;
        if (category == 1 && g.students().contains(id)) {
            absent = g.absent_students;
        } else if (category == 2 && g.guides().contains(id)) {
            absent = g.absent_guides;
        } else {
            throw new Fail(1003, "成员不在团中");
        }
        if (operation == 1) {
            absent.add(id);
        } else if (operation == 2) {
            absent.remove(id);
        } else {
            throw new Fail(1003, "参数错误: operation");
        }
    }

    private void deviceContext(Req r) {
        TourGroup g = activeGroup(me(r), num(r, "group_id"));
        int studentId = num(r, "student_id");
        if (!g.students().contains(studentId)) {
            throw new Fail(1003, "学生不在团中");
        }
        Device dev = d.devices.get(p(r, "equipment_num").trim());
        if (dev == null) {
            throw new Fail(2025, "设备不存在");
        }
        if (dev.student != 0 && !(dev.student == studentId && dev.group == g.id)) {
            if (dev.group != g.id) {
                throw new Fail(2027, "该设备已在其他团使用");
            }
            throw new Fail(2026, "该设备已关联其他团员");
        }
        Device old = d.deviceOf(studentId, g.id);
        if (old != null) {
            old.student = 0;
            old.group = 0;
        }
        dev.student = studentId;
        dev.group = g.id;
    }

    /** A new student, or (same ID number) an update of the stored one. */
    private void studentAdd(Req r, Map<String, Object> out) {
        me(r);
        String name = p(r, "name").trim();
        String idCard = p(r, "dentity_card").trim().toUpperCase();
        if (name.isEmpty()) {
            throw new Fail(1003, "请输入姓名");
        }
        if (!Data.validIdCard(idCard)) {
            throw new Fail(1003, "请输入有效的身份证");
        }
        if (p(r, "parent_tel").trim().isEmpty()) {
            throw new Fail(1003, "请至少输入一个家长电话");
        }
        Student s = studentByIdCard(idCard);
        if (s == null) {
            s = new Student();
            s.id = d.newId();
            s.dentity_card = idCard;
            d.students.put(s.id, s);
        }
        s.nick_name = name;
        s.parent_tel = p(r, "parent_tel").trim();
        s.parent_tel1 = p(r, "parent_tel1").trim();
        s.parent_tel2 = p(r, "parent_tel2").trim();
        if (r.files.get("avatar") != null) {
            s.avatar = store(r, r.files.get("avatar"));
        }
        out.put("id", s.id);
        out.put("avatar", s.avatar);
    }

    private Student studentByIdCard(String idCard) {
        for (Student s : d.students.values()) {
            if (s.dentity_card.equalsIgnoreCase(idCard)) {
                return s;
            }
        }
        return null;
    }

    /** The ID number comes as "phone"; "student" is null when none matches. */
    private void studentSearch(Req r, Map<String, Object> out) {
        me(r);
        Student s = studentByIdCard(p(r, "phone").trim());
        out.put("student", s == null ? null : studentJson(s, null));
    }

    private void guideSearch(Req r, Map<String, Object> out) {
        me(r);
        Guide g = d.guideByMobile(p(r, "phone").trim());
        out.put("guide", g == null ? null : guideJson(g, null));
    }

    private void agencySearch(Req r, Map<String, Object> out) {
        me(r);
        Map<String, Object> found = null;
        for (Agency a : d.agencies.values()) {
            if (a.tel.equals(p(r, "phone").trim())) {
                found = new LinkedHashMap<>();
                found.put("id", a.id);
                found.put("name", a.name);
                found.put("cover", a.cover);
                found.put("tel", a.tel);
            }
        }
        out.put("agency", found);
    }

    // ---------------------------------------------------------------- small groups

    /** A new named small group, or (smalltourgroup_id) the new name and members of one. */
    private void smallgroupAdd(Req r, Map<String, Object> out) {
        Guide me = me(r);
        TourGroup g = activeGroup(me, num(r, "tour_group_id"));
        if (g.charge != me.id) {
            throw new Fail(1023, "没有操作权限");
        }
        String name = p(r, "name").trim();
        if (name.isEmpty()) {
            throw new Fail(1003, "小组名不能为空");
        }
        List<Integer> guides = ids(r, "guide_id_list");
        List<Integer> students = ids(r, "student_id_list");
        if (students.isEmpty()) {
            throw new Fail(1003, "请至少选择一名学生");
        }
        if (!g.guides().containsAll(guides) || !g.students().containsAll(students)) {
            throw new Fail(1003, "成员不在团中");
        }
        SmallGroup target = null;
        if (r.params.containsKey("smalltourgroup_id")) {
            int id = num(r, "smalltourgroup_id");
            for (SmallGroup sg : g.small_groups) {
                if (sg.id == id && !sg.name.isEmpty()) {
                    target = sg;
                }
            }
            if (target == null) {
                throw new Fail(1003, "小组不存在");
            }
        } else {
            target = new SmallGroup();
            target.id = d.newId();
        }
        List<SmallGroup> all = new ArrayList<>(g.small_groups);
        if (!all.contains(target)) {
            all.add(target);
        }
        List<List<Integer>> gl = copyGuides(all);
        List<List<Integer>> sl = copyStudents(all);
        int t = all.indexOf(target);
        gl.get(0).addAll(gl.get(t));                     // whoever was in it goes back to the default group,
        sl.get(0).addAll(sl.get(t));
        gl.get(t).clear();
        sl.get(t).clear();
        for (int i = 0; i < all.size(); i++) {           // then the chosen ones leave wherever they are
            gl.get(i).removeAll(guides);
            sl.get(i).removeAll(students);
        }
        gl.get(t).addAll(guides);
        sl.get(t).addAll(students);
        regroup(g, all, gl, sl);
        target.name = name;
        out.put("id", target.id);
    }

    private void smallgroupDel(Req r) {
        Guide me = me(r);
        int id = num(r, "small_group_id");
        TourGroup g = d.groupOfSmallGroup(id);
        if (g == null || g.ended) {
            throw new Fail(1003, "小组不存在");
        }
        if (g.charge != me.id) {
            throw new Fail(1023, "没有操作权限");
        }
        List<SmallGroup> all = new ArrayList<>(g.small_groups);
        int t = 0;
        for (int i = 1; i < all.size(); i++) {
            if (all.get(i).id == id) {
                t = i;
            }
        }
        if (t == 0) {
            throw new Fail(1003, "默认小组不能解散");
        }
        List<List<Integer>> gl = copyGuides(all);
        List<List<Integer>> sl = copyStudents(all);
        gl.get(0).addAll(gl.remove(t));
        sl.get(0).addAll(sl.remove(t));
        all.remove(t);
        regroup(g, all, gl, sl);
    }

    private static List<List<Integer>> copyGuides(List<SmallGroup> all) {
        List<List<Integer>> copy = new ArrayList<>();
        for (SmallGroup sg : all) {
            copy.add(new ArrayList<>(sg.guides));
        }
        return copy;
    }

    private static List<List<Integer>> copyStudents(List<SmallGroup> all) {
        List<List<Integer>> copy = new ArrayList<>();
        for (SmallGroup sg : all) {
            copy.add(new ArrayList<>(sg.students));
        }
        return copy;
    }

    /**
     * Commits new small-group memberships if every small group left has guides and students (the
     * default one may also be empty); otherwise 2023.
     */
    private static void regroup(TourGroup g, List<SmallGroup> all, List<List<Integer>> gl, List<List<Integer>> sl) {
        for (int i = 0; i < all.size(); i++) {
            boolean emptyDefault = i == 0 && gl.get(i).isEmpty() && sl.get(i).isEmpty();
            if (!emptyDefault && (gl.get(i).isEmpty() || sl.get(i).isEmpty())) {
                throw new Fail(2023, "剩余小组不能没有学生或导游");
            }
        }
        for (int i = 0; i < all.size(); i++) {
            all.get(i).guides = gl.get(i);
            all.get(i).students = sl.get(i);
        }
        g.small_groups = all;
    }

    // ---------------------------------------------------------------- monitoring

    private static class Beacons {
        List<List<String>> ibeacon_list;
        long timestamp;
        int small_group_id;
    }

    /**
     * The beacons one guide's phone heard in the last second. Answers the small group's lost
     * students; a student who becomes lost raises an untreated incident.
     */
    private void postMessage(Req r, Map<String, Object> out) {
        Guide me = me(r);
        Beacons b;
        try {
            b = gson.fromJson(r.body, Beacons.class);
        } catch (RuntimeException e) {
            b = null;
        }
        TourGroup g = b == null ? null : d.groupOfSmallGroup(b.small_group_id);
        if (g == null || g.ended) {
            throw new Fail(1003, "小组不存在");
        }
        if (!g.guides().contains(me.id)) {
            throw new Fail(1023, "没有操作权限");
        }
        SmallGroup sg = smallGroup(g, b.small_group_id);
        Set<String> heard = new HashSet<>();
        if (b.ibeacon_list != null) {
            for (List<String> beacon : b.ibeacon_list) {
                try {
                    if (beacon.size() >= 3 && BEACON_UUID.equalsIgnoreCase(beacon.get(0))) {
                        heard.add(Integer.parseInt(beacon.get(1)) + "/" + Integer.parseInt(beacon.get(2)));
                    }
                } catch (NumberFormatException ignored) {
                    // not one of ours
                }
            }
        }
        long now = System.currentTimeMillis();
        long limit = d.lostSeconds * 1000L;
        if (now - sg.lastPost > Math.max(SESSION_GAP_MS, limit)) {
            sg.lastSeen.clear();                         // monitoring (re)starts: everyone counts as just heard
        }
        sg.lastPost = now;
        Set<Integer> lost = new HashSet<>();
        List<Map<String, Object>> lostJson = new ArrayList<>();
        for (int id : sg.students) {
            Device dev = d.deviceOf(id, g.id);
            if (dev == null || g.absent_students.contains(id)) {
                sg.lastSeen.remove(id);
                continue;
            }
            if (heard.contains(beaconOf(dev.num)) || !sg.lastSeen.containsKey(id)) {
                sg.lastSeen.put(id, now);
            }
            if (now - sg.lastSeen.get(id) > limit) {
                Student s = d.students.get(id);
                lost.add(id);
                if (!sg.lost.contains(id)) {
                    raiseIncident(g, s, dev);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("name", s.nick_name);
                lostJson.add(m);
            }
        }
        sg.lost = lost;
        out.put("lost_students", lostJson);
    }

    /** "YJ" + 4 digits major + 4 digits minor → "major/minor"; null for any other number. */
    static String beaconOf(String deviceNum) {
        if (!deviceNum.matches("YJ\\d{8}")) {
            return null;
        }
        return Integer.parseInt(deviceNum.substring(2, 6)) + "/" + Integer.parseInt(deviceNum.substring(6, 10));
    }

    private void raiseIncident(TourGroup g, Student s, Device dev) {
        Incident i = new Incident();
        i.id = d.newId();
        i.group = g.id;
        i.student = s.id;
        i.content = s.nick_name + "走失：设备" + dev.num + "已" + d.lostSeconds + "秒未收到信号";
        i.createtime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        d.incidents.put(i.id, i);
        System.out.println("[stubserver] incident " + i.id + ": " + i.content);
    }

    private void postGps(Req r) {
        Guide me = me(r);
        int id = num(r, "small_tour_group_id");
        TourGroup g = d.groupOfSmallGroup(id);
        if (g == null || g.ended) {
            throw new Fail(1003, "小组不存在");
        }
        if (!g.guides().contains(me.id)) {
            throw new Fail(1023, "没有操作权限");
        }
        try {
            Double.parseDouble(p(r, "longitude"));
            Double.parseDouble(p(r, "latitude"));
        } catch (NumberFormatException e) {
            throw new Fail(1003, "坐标格式错误");
        }
        SmallGroup sg = smallGroup(g, id);
        sg.longitude = p(r, "longitude");
        sg.latitude = p(r, "latitude");
    }

    // ---------------------------------------------------------------- incidents and album

    private void incidents(Req r, Map<String, Object> out) {
        TourGroup g = group(me(r), num(r, "id"));
        int limit = r.params.containsKey("page_size") ? num(r, "page_size") : Integer.MAX_VALUE;
        List<Map<String, Object>> data = new ArrayList<>();
        for (Incident i : d.incidents.values()) {
            if (i.group == g.id) {
                data.add(0, incidentJson(i));
            }
        }
        out.put("data", data.subList(0, Math.min(limit, data.size())));
    }

    private void incidentCount(Req r, Map<String, Object> out) {
        out.put("count", untreated(group(me(r), num(r, "id"))));
    }

    private int untreated(TourGroup g) {
        int count = 0;
        for (Incident i : d.incidents.values()) {
            if (i.group == g.id && i.status == 1) {
                count++;
            }
        }
        return count;
    }

    private void incidentDeal(Req r) {
        Guide me = me(r);
        Incident i = d.incidents.get(num(r, "incident_id"));
        if (i == null) {
            throw new Fail(1003, "事件不存在");
        }
        group(me, i.group);
        if (i.status != 1) {
            throw new Fail(1003, "事件已处理");
        }
        int status = num(r, "incident_status");
        if (status < 2 || status > 4) {
            throw new Fail(1003, "请选择处理类型");
        }
        if (p(r, "desc").trim().isEmpty()) {
            throw new Fail(1003, "请添加描述信息");
        }
        List<Integer> images = ids(r, "image_id_list");
        for (int id : images) {
            if (!d.materials.containsKey(id)) {
                throw new Fail(1003, "图片不存在");
            }
        }
        i.status = status;
        i.desc = p(r, "desc").trim();
        i.materials = images;
    }

    private void upload(Req r, Map<String, Object> out) {
        me(r);
        Part part = r.files.get("material");
        if (part == null) {
            throw new Fail(1003, "没有文件");
        }
        Material m = new Material();
        m.id = d.newId();
        m.url = store(r, part);
        d.materials.put(m.id, m);
        out.put("id", m.id);
        out.put("material", m.url);
    }

    private void addMaterial(Req r) {
        TourGroup g = activeGroup(me(r), num(r, "tourgroup_id"));
        List<Integer> ids = ids(r, "material_id_list");
        for (int id : ids) {
            if (!d.materials.containsKey(id)) {
                throw new Fail(1003, "图片不存在");
            }
        }
        for (int id : ids) {
            if (!g.materials.contains(id)) {
                g.materials.add(0, id);
            }
        }
    }

    private void materials(Req r, Map<String, Object> out) {
        TourGroup g = group(me(r), num(r, "id"));
        int limit = r.params.containsKey("page_size") ? num(r, "page_size") : Integer.MAX_VALUE;
        List<Map<String, Object>> data = new ArrayList<>();
        for (int id : g.materials.subList(0, Math.min(limit, g.materials.size()))) {
            data.add(materialJson(d.materials.get(id)));
        }
        out.put("data", data);
    }

    /** Keeps an uploaded file and answers its URL on this server. */
    private String store(Req r, Part part) {
        String ext = part.filename.toLowerCase().replaceAll("^.*?(\\.[a-z0-9]{1,5})?$", "$1");
        Data.Media m = new Data.Media();
        m.bytes = part.bytes;
        m.type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif"
                : ext.equals(".webp") ? "image/webp" : ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        String name = "f" + d.newId() + ext;
        d.media.put(name, m);
        return r.baseUrl + "/media/" + name;
    }

    // ---------------------------------------------------------------- JSON of the beans

    private Map<String, Object> groupSummary(TourGroup g) {
        Map<String, Object> m = new LinkedHashMap<>();
        String start = null;
        String end = null;
        List<Map<String, Object>> itinerary = new ArrayList<>();
        for (Schedule s : g.itinerary) {
            start = start == null || s.time.compareTo(start) < 0 ? s.time : start;
            end = end == null || s.time.compareTo(end) > 0 ? s.time : end;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", s.id);
            item.put("time", Data.iso(s.time));
            item.put("location", s.location);
            itinerary.add(item);
        }
        m.put("id", g.id);
        m.put("name", g.name);
        m.put("cover", g.cover);
        m.put("start_time", Data.iso(start));
        m.put("end_time", Data.iso(end));
        m.put("itenerary", itinerary);
        m.put("guide_count", g.guides().size());
        m.put("student_count", g.students().size());
        return m;
    }

    private Map<String, Object> groupInfo(TourGroup g) {
        Map<String, Object> m = groupSummary(g);
        List<Map<String, Object>> smallGroups = new ArrayList<>();
        for (SmallGroup sg : g.small_groups) {
            Map<String, Object> item = new LinkedHashMap<>();
            List<Map<String, Object>> guides = new ArrayList<>();
            List<Map<String, Object>> students = new ArrayList<>();
            for (int id : sg.guides) {
                guides.add(guideJson(d.guides.get(id), g));
            }
            for (int id : sg.students) {
                students.add(studentJson(d.students.get(id), g));
            }
            item.put("id", sg.id);
            item.put("name", sg.name);
            item.put("guide_list", guides);
            item.put("student_list", students);
            smallGroups.add(item);
        }
        m.put("small_tourgroup", smallGroups);
        m.put("tour_car_num", g.car_num);
        m.put("tour_car_type", g.car_type);
        m.put("tour_car_start_place", g.car_start_place);
        m.put("tour_cat_pk_time", Data.iso(g.pk_time));
        Agency agency = d.agencies.get(g.agency);
        m.put("travelagency_name", agency == null ? "" : agency.name);
        m.put("alert_count", untreated(g));
        return m;
    }

    /** A guide as Guide reads it; if_charge and is_absent are about group g (none when null). */
    private static Map<String, Object> guideJson(Guide guide, TourGroup g) {
        Map<String, Object> m = profile(guide);
        m.put("tel", guide.mobile);
        m.put("if_charge", g != null && g.charge == guide.id);
        m.put("is_absent", g != null && g.absent_guides.contains(guide.id));
        return m;
    }

    /** A student as Student reads it; equipment_num and is_absent are about group g. */
    private Map<String, Object> studentJson(Student s, TourGroup g) {
        Device dev = g == null ? null : d.deviceOf(s.id, g.id);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("nick_name", s.nick_name);
        m.put("avatar", s.avatar);
        m.put("sex", Data.sexOf(s.dentity_card));
        m.put("dentity_card", s.dentity_card);
        m.put("parent_tel", s.parent_tel);
        m.put("parent_tel1", s.parent_tel1);
        m.put("parent_tel2", s.parent_tel2);
        m.put("parent_is_login", false);
        m.put("equipment_num", dev == null ? "" : dev.num);
        m.put("is_absent", g != null && g.absent_students.contains(s.id));
        return m;
    }

    private Map<String, Object> incidentJson(Incident i) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Map<String, Object>> materials = new ArrayList<>();
        for (int id : i.materials) {
            materials.add(materialJson(d.materials.get(id)));
        }
        m.put("id", i.id);
        m.put("student_avatar", d.students.get(i.student).avatar);
        m.put("content", i.content);
        m.put("createtime", Data.iso(i.createtime));
        m.put("status", i.status);
        m.put("desc", i.desc);
        m.put("materials", materials);
        return m;
    }

    private static Map<String, Object> materialJson(Material mat) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", mat.id);
        m.put("material", mat.url);
        return m;
    }

    // ---------------------------------------------------------------- parameters and access

    /** The logged-in guide of the request's token, else 1007. */
    private Guide me(Req r) {
        Integer id = r.token == null ? null : d.tokens.get(r.token);
        if (id == null) {
            throw new Fail(1007, "登录超时，请重新登录");
        }
        return d.guides.get(id);
    }

    /** A tour group the guide belongs to (1003 unknown, 1023 not theirs). */
    private TourGroup group(Guide me, int id) {
        TourGroup g = d.groups.get(id);
        if (g == null) {
            throw new Fail(1003, "旅游团不存在");
        }
        if (!g.guides().contains(me.id)) {
            throw new Fail(1023, "没有操作权限");
        }
        return g;
    }

    /** As group(), and not ended. */
    private TourGroup activeGroup(Guide me, int id) {
        TourGroup g = group(me, id);
        if (g.ended) {
            throw new Fail(1003, "旅游团已结束");
        }
        return g;
    }

    private static SmallGroup smallGroup(TourGroup g, int id) {
        for (SmallGroup sg : g.small_groups) {
            if (sg.id == id) {
                return sg;
            }
        }
        throw new Fail(1003, "小组不存在");
    }

    private static String p(Req r, String key) {
        String v = r.params.get(key);
        return v == null ? "" : v;
    }

    private static int num(Req r, String key) {
        try {
            return Integer.parseInt(p(r, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(1003, "参数错误: " + key);
        }
    }

    /** A JSON array of ids such as "[3,7]". */
    private List<Integer> ids(Req r, String key) {
        try {
            List<Integer> list = gson.fromJson(p(r, key), new TypeToken<List<Integer>>() {}.getType());
            if (list == null || list.contains(null)) {
                throw new Fail(1003, "参数错误: " + key);
            }
            return new ArrayList<>(new LinkedHashSet<>(list));
        } catch (RuntimeException e) {
            if (e instanceof Fail) {
                throw e;
            }
            throw new Fail(1003, "参数错误: " + key);
        }
    }
}
