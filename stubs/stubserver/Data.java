/*
 * Part of the stand-in for the app's REST backend (see StubServer.java): the in-memory state, which
 * is also the shape of the seed file /stubserver/seed.json.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Data {

    static class Guide {
        int id;
        String mobile;
        String password;
        String nick_name;
        String avatar = "";
        int sex;
        int age;
        String desc = "";
        int current_group;          // the guide's current (default) tour group, 0 = none
    }

    static class Agency {
        int id;
        String name;
        String tel;
        String cover = "";
    }

    static class Student {
        int id;
        String nick_name;
        String dentity_card;
        String avatar = "";
        String parent_tel = "";
        String parent_tel1 = "";
        String parent_tel2 = "";
    }

    static class Schedule {
        int id;
        String time;                // "yyyy-MM-dd HH:mm"
        String location;
    }

    static class SmallGroup {
        int id;
        String name = "";           // "" = the tour group's default small group
        List<Integer> guides = new ArrayList<>();
        List<Integer> students = new ArrayList<>();
        // monitoring state
        transient long lastPost;
        transient Map<Integer, Long> lastSeen = new HashMap<>();
        transient Set<Integer> lost = new HashSet<>();
        transient String longitude = "";
        transient String latitude = "";
    }

    static class TourGroup {
        int id;
        String name;
        String cover = "";
        String car_num = "";
        String car_type = "";
        String car_start_place = "";
        String pk_time = "";        // "yyyy-MM-dd HH:mm" or ""
        int agency;
        int charge;                 // the in-charge guide
        List<Schedule> itinerary = new ArrayList<>();
        List<SmallGroup> small_groups = new ArrayList<>();   // the first one is the default (unnamed)
        Set<Integer> absent_guides = new HashSet<>();
        Set<Integer> absent_students = new HashSet<>();
        List<Integer> materials = new ArrayList<>();          // album, newest first
        boolean ended;

        SmallGroup def() {
            return small_groups.get(0);
        }

        List<Integer> guides() {
            List<Integer> all = new ArrayList<>();
            for (SmallGroup sg : small_groups) {
                all.addAll(sg.guides);
            }
            return all;
        }

        List<Integer> students() {
            List<Integer> all = new ArrayList<>();
            for (SmallGroup sg : small_groups) {
                all.addAll(sg.students);
            }
            return all;
        }
    }

    /** A known wearable; bound to a student in a tour group when student > 0. */
    static class Device {
        String num;
        int student;
        int group;
    }

    static class Incident {
        int id;
        int group;
        int student;
        int status = 1;             // 1 untreated, 2 handled well, 3 not handled well, 4 other
        String content;
        String createtime;          // "yyyy-MM-dd HH:mm:ss"
        String desc = "";
        List<Integer> materials = new ArrayList<>();
    }

    static class Material {
        int id;
        String url;
    }

    static class Media {
        String type;
        byte[] bytes;
    }

    static class Captcha {
        String code;
        long sentAt;
    }

    /** The seed file's shape. */
    private static class Seed {
        int lost_seconds = 10;
        List<Guide> guides = new ArrayList<>();
        List<Agency> agencies = new ArrayList<>();
        List<Student> students = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<TourGroup> groups = new ArrayList<>();
        List<Incident> incidents = new ArrayList<>();
    }

    int lostSeconds;
    final Map<Integer, Guide> guides = new LinkedHashMap<>();
    final Map<Integer, Agency> agencies = new LinkedHashMap<>();
    final Map<Integer, Student> students = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final Map<Integer, TourGroup> groups = new LinkedHashMap<>();
    final Map<Integer, Incident> incidents = new LinkedHashMap<>();
    final Map<Integer, Material> materials = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();       // token -> guide id
    final Map<String, Captcha> captchas = new HashMap<>();     // mobile -> last captcha
    private int nextId = 1000;                                 // ids of everything created at run time

    static Data load() {
        InputStream in = Data.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("classpath resource /stubserver/seed.json is missing");
        }
        Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        Data d = new Data();
        d.lostSeconds = seed.lost_seconds;
        for (Guide g : seed.guides) {
            d.guides.put(g.id, g);
        }
        for (Agency a : seed.agencies) {
            d.agencies.put(a.id, a);
        }
        for (Student s : seed.students) {
            d.students.put(s.id, s);
        }
        for (Device dev : seed.devices) {
            d.devices.put(dev.num, dev);
        }
        for (TourGroup g : seed.groups) {
            d.groups.put(g.id, g);
        }
        for (Incident i : seed.incidents) {
            d.incidents.put(i.id, i);
        }
        return d;
    }

    int newId() {
        return nextId++;
    }

    Guide guideByMobile(String mobile) {
        for (Guide g : guides.values()) {
            if (g.mobile.equals(mobile)) {
                return g;
            }
        }
        return null;
    }

    /** The tour group and small group holding a small group id, or null. */
    TourGroup groupOfSmallGroup(int smallGroupId) {
        for (TourGroup g : groups.values()) {
            for (SmallGroup sg : g.small_groups) {
                if (sg.id == smallGroupId) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The device bound to this student in this tour group, or null. */
    Device deviceOf(int studentId, int groupId) {
        for (Device dev : devices.values()) {
            if (dev.student == studentId && dev.group == groupId) {
                return dev;
            }
        }
        return null;
    }

    // ---- ID numbers (GB 11643-1999) ----

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";
    private static final String PROVINCES =
            "11 12 13 14 15 21 22 23 31 32 33 34 35 36 37 41 42 43 44 45 46 50 51 52 53 54 61 62 63 64 65 71 81 82 91";

    /** 18 characters: region (known province), a real birth date, sequence, and the check character. */
    static boolean validIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        if (!PROVINCES.contains(id.substring(0, 2))) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.getYear() < 1900 || birth.isAfter(LocalDate.now())) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK.charAt(sum % 11);
    }

    /** 1 male, 2 female, from the 17th digit of the ID number. */
    static int sexOf(String idCard) {
        return (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
    }

    // ---- times: stored as local "yyyy-MM-dd HH:mm[:ss]", sent as "yyyy-MM-ddTHH:mm:ssZ" (the app drops the Z) ----

    /** "yyyy-MM-dd HH:mm" from the app's "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" or ISO form; null if none of them. */
    static String parseTime(String s) {
        String t = s == null ? "" : s.trim().replace('T', ' ').replace("Z", "");
        if (!t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
            return null;
        }
        return t.substring(0, 16);
    }

    static String iso(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        return stored.replace(' ', 'T') + (stored.length() == 16 ? ":00Z" : "Z");
    }
}
