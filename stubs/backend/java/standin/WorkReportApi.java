// Stand-in for the app's backend server: the work-report calls (monthly report 1701, monthly teacher evaluation 1702),
// summed per employee and item from the assessment / evaluation records of the requested month.
package standin;

import java.util.*;

public class WorkReportApi {

    static void register(BackendServer b) {
        Store st = b.store();
        // PubAssessment rows (one per employee, item and day) of the month, per employee: items with summed numbers.
        b.services.put("1701", (s, p) -> {
            Map<String, Map<String, Object>> emps = new LinkedHashMap<>();
            for (Map<String, Object> r : ofMonth(st.list("PubAssessment", Map.of("ouid", BackendServer.ouid(s)), "emp_id", "item_id"), p)) {
                Map<String, Object> e = emps.computeIfAbsent(String.valueOf(r.get("emp_id")), k -> employee(
                        "empName", r.get("emp_name"), "className", r.get("gc_name"), "empImg", r.get("emp_img"), "content"));
                add(e, "content", "sumNumber", "itemId", r.get("item_id"), "itemName", r.get("item_name"), "number", num(r.get("number")));
            }
            return sorted(emps.values(), "sumNumber", "empName");
        });
        // TeacherEvaluate rows of the month, per teacher: evaluation items with summed levels.
        b.services.put("1702", (s, p) -> {
            Map<String, Map<String, Object>> emps = new LinkedHashMap<>();
            for (Map<String, Object> r : ofMonth(st.list("TeacherEvaluate", Map.of("ouid", BackendServer.ouid(s)), "emp_id", "eval_id"), p)) {
                Map<String, Object> emp = st.first("Employee", Map.of("emp_id", String.valueOf(r.get("emp_id"))));
                if (emp == null) continue;
                Map<String, Object> gc = st.first("GradeClass", Map.of("gc_id", String.valueOf(emp.get("gc_id"))));
                Map<String, Object> e = emps.computeIfAbsent(String.valueOf(r.get("emp_id")), k -> employee(
                        "empname", emp.get("name"), "gcname", gc == null ? "" : gc.get("gc_name"), "empimg", emp.get("img"), "eval"));
                add(e, "eval", "sumlevel", "evalid", r.get("eval_id"), "evalname", r.get("eval_name"), "evallevel", num(r.get("level")));
            }
            return sorted(emps.values(), "sumlevel", "empname");
        });
    }

    private static List<Map<String, Object>> ofMonth(List<Map<String, Object>> rows, Map<String, Object> p) throws ApiError {
        String month = String.valueOf(p.get("date"));
        if (!month.matches("\\d{4}-\\d{2}")) throw new ApiError("日期格式错误: " + month);
        rows.removeIf(r -> !String.valueOf(r.get("date")).startsWith(month + "-"));
        return rows;
    }

    private static Map<String, Object> employee(String nameKey, Object name, String classKey, Object cls, String imgKey, Object img, String listKey) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(nameKey, name);
        e.put(classKey, cls == null ? "" : cls);
        e.put(imgKey, img == null ? "" : img);
        e.put(listKey, new ArrayList<Map<String, Object>>());
        return e;
    }

    /** Adds value to the employee's item (made on first sight) and to the employee's total. */
    @SuppressWarnings("unchecked")
    private static void add(Map<String, Object> e, String listKey, String sumKey, String idKey, Object id, String nameKey, Object name, String valueKey, int value) {
        List<Map<String, Object>> items = (List<Map<String, Object>>) e.get(listKey);
        Map<String, Object> item = null;
        for (Map<String, Object> i : items) if (Objects.equals(i.get(idKey), id)) item = i;
        if (item == null) {
            item = new LinkedHashMap<>();
            item.put(nameKey, name);
            item.put(idKey, id);
            item.put(valueKey, 0);
            items.add(item);
        }
        item.put(valueKey, (Integer) item.get(valueKey) + value);
        e.put(sumKey, (e.get(sumKey) == null ? 0 : (Integer) e.get(sumKey)) + value);
    }

    private static int num(Object o) { return o == null ? 0 : Integer.parseInt(String.valueOf(o)); }

    /** Highest total first, then by name. */
    private static List<Map<String, Object>> sorted(Collection<Map<String, Object>> emps, String sumKey, String nameKey) {
        List<Map<String, Object>> out = new ArrayList<>(emps);
        out.sort(Comparator.comparing((Map<String, Object> e) -> -(Integer) e.get(sumKey)).thenComparing(e -> String.valueOf(e.get(nameKey))));
        return out;
    }
}
