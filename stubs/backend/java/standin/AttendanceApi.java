// Stand-in for the app's backend server: staff attendance (services 174, 176, 177, from the card punches kept in
// AttendanceCard), the children's monthly attendance per class (entity GradeAttendanceMonth, from ChildAttendance)
// and the day's food menu (REST FOOD_QUERYDAY, from FoodMenu). The seeded days are moved so that the last one is today.
package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;

public class AttendanceApi {
    private static final String[] SLOT_KEYS = {"arrivedTime", "leaveTime", "afternoonarrivetime", "afternoonlevetime"};
    private static final String[] PARTS = {"arrive", "leave", "affarrive", "affleave"};

    static void register(BackendServer b) {
        Store st = b.store();
        shiftSeed(st);
        // the day's counts per time slot
        b.services.put("176", (s, p) -> {
            String ouid = BackendServer.ouid(s), date = String.valueOf(p.get("date"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("datatype", "JSON");
            out.put("attmode", attmode(st, ouid));
            out.put("total", st.count("Employee", Map.of("ouid", ouid)));
            for (int slot = 1; slot <= 4; slot++) {
                Set<Object> owners = new HashSet<>();
                for (Map<String, Object> c : cards(st, ouid, date)) if (String.valueOf(slot).equals(String.valueOf(c.get("attype")))) owners.add(c.get("onwer"));
                out.put(String.valueOf(slot), owners.size());
            }
            return out;
        });
        // one page of the day's people (null when the page has none)
        b.services.put("177", (s, p) -> {
            List<Map<String, Object>> rows = page(st, BackendServer.ouid(s), p);
            return rows.isEmpty() ? null : rows;
        });
        // with an owner: that person's punches of the day; without: one page of the day's people
        b.services.put("174", (s, p) -> {
            String ouid = BackendServer.ouid(s), date = String.valueOf(p.get("date"));
            if (p.get("owner") == null) return page(st, ouid, p);
            Map<String, Object> emp = st.first("Employee", Map.of("emp_id", String.valueOf(p.get("owner")), "ouid", ouid));
            if (emp == null) throw new ApiError("没有该人员");
            String mode = attmode(st, ouid);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("datatype", "JSON");
            out.put("attmode", mode);
            for (int slot = 1; slot <= ("1".equals(mode) ? 4 : 2); slot++) {
                Map<String, Object> last = latest(st, ouid, date, emp.get("emp_id"), slot);
                if (last != null) last.put("childname", emp.get("name"));
                out.put(PARTS[slot - 1], last == null ? "" : last);
            }
            return out;
        });
        b.views.put("GradeAttendanceMonth", (s, conds) -> {
            String ouid = BackendServer.ouid(s), ym = String.valueOf(conds.get("ym"));
            String prefix = ym.length() == 6 ? ym.substring(0, 4) + "-" + ym.substring(4) + "-" : ym;
            List<Map<String, Object>> present = new ArrayList<>();
            Set<Object> days = new HashSet<>();
            for (Map<String, Object> a : st.list("ChildAttendance", Map.of("ouid", ouid)))
                if (String.valueOf(a.get("date")).startsWith(prefix)) { present.add(a); days.add(a.get("date")); }
            List<Map<String, Object>> out = new ArrayList<>();
            if (days.isEmpty()) return out;
            for (Map<String, Object> gc : st.list("GradeClass", Map.of("ouid", ouid, "gc_gradua", "0"), "gc_orderno")) {
                int children = st.count("Child", Map.of("gc_id", String.valueOf(gc.get("gc_id"))));
                int count = 0;
                for (Map<String, Object> a : present) if (Objects.equals(a.get("gc_id"), gc.get("gc_id"))) count++;
                Map<String, Object> emp = st.first("Employee", Map.of("gc_id", String.valueOf(gc.get("gc_id"))), "emp_id");
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("gc_id", gc.get("gc_id"));
                m.put("gc_name", gc.get("gc_name"));
                m.put("emp_name", emp == null ? "" : emp.get("name"));
                m.put("yd", days.size());
                m.put("cql", children == 0 ? "0%" : String.format(Locale.ROOT, "%.1f%%", 100.0 * count / (children * days.size())));
                out.add(m);
            }
            return out;
        });
        b.rests.put("/rest/food/query/day/maa", (s, form) ->
                st.list("FoodMenu", Map.of("ouid", BackendServer.ouid(s), "date", String.valueOf(form.get("date"))), "meal_no"));
    }

    private static String attmode(Store st, String ouid) {
        Map<String, Object> m = st.first("AttendanceMode", Map.of("ouid", ouid));
        return m == null ? "0" : String.valueOf(m.get("attmode"));
    }

    private static List<Map<String, Object>> cards(Store st, String ouid, String date) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : st.list("AttendanceCard", Map.of("ouid", ouid), "checkinTime"))
            if (String.valueOf(c.get("checkinTime")).startsWith(date + " ")) out.add(c);
        return out;
    }

    private static Map<String, Object> latest(Store st, String ouid, String date, Object owner, int slot) {
        Map<String, Object> last = null;
        for (Map<String, Object> c : cards(st, ouid, date))
            if (Objects.equals(c.get("onwer"), owner) && String.valueOf(slot).equals(String.valueOf(c.get("attype")))) last = c;
        return last;
    }

    /** The people with a punch that day (by emp_id), page p.page of p.count rows, with their latest time per slot. */
    private static List<Map<String, Object>> page(Store st, String ouid, Map<String, Object> p) {
        String date = String.valueOf(p.get("date"));
        Set<Object> owners = new TreeSet<>(Comparator.comparing(String::valueOf));
        for (Map<String, Object> c : cards(st, ouid, date)) owners.add(c.get("onwer"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object owner : owners) {
            Map<String, Object> emp = st.first("Employee", Map.of("emp_id", String.valueOf(owner)));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("OWNER", owner);
            m.put("child_name", emp == null ? "" : emp.get("name"));
            m.put("child_head", emp == null ? "" : emp.get("img"));
            m.put("recDate", date);
            for (int slot = 1; slot <= 4; slot++) {
                Map<String, Object> last = latest(st, ouid, date, owner, slot);
                m.put(SLOT_KEYS[slot - 1], last == null ? null : last.get("checkinTime"));
            }
            out.add(m);
        }
        return BackendServer.page(out, p.get("page"), p.get("count"));
    }

    /** Moves the seeded days of attendance and menus by the same number of days, so that the last one is today. */
    private static void shiftSeed(Store st) {
        String[][] dated = {{"AttendanceCard", "checkinTime"}, {"AttendanceCard", "recordTime"}, {"ChildAttendance", "date"}, {"FoodMenu", "date"}};
        LocalDate last = null;
        for (String[] d : dated) for (Map<String, Object> r : st.list(d[0], Map.of())) {
            LocalDate day = LocalDate.parse(String.valueOf(r.get(d[1])).substring(0, 10));
            if (last == null || day.isAfter(last)) last = day;
        }
        if (last == null) return;
        long shift = ChronoUnit.DAYS.between(last, LocalDate.now());
        for (String[] d : dated) for (Map<String, Object> r : st.list(d[0], Map.of())) {
            String v = String.valueOf(r.get(d[1]));
            r.put(d[1], LocalDate.parse(v.substring(0, 10)).plusDays(shift) + v.substring(10));
            try { st.update(d[0], r); } catch (ApiError e) { throw new IllegalStateException(e); }
        }
    }
}
