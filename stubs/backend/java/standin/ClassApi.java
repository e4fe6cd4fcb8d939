// Stand-in for the app's backend server: the class-management calls (class list, save and delete rules, parents' login counts).
package standin;

import java.util.*;

public class ClassApi {
    private static final String[] COLUMNS = {"gc_id", "gc_name", "grade_id", "class_id", "gc_year", "gc_gradua", "gc_orderno"};

    static void register(BackendServer b) {
        Store st = b.store();
        b.services.put("1108", (s, p) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> gc : st.list("GradeClass", Map.of("ouid", BackendServer.ouid(s), "gc_gradua", String.valueOf(p.get("gradua"))), "gc_orderno")) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String c : COLUMNS) m.put(c, gc.get(c));
                m.put("childcount", st.count("Child", Map.of("gc_id", String.valueOf(gc.get("gc_id")))));
                out.add(m);
            }
            return out;
        });
        // a class saved earns the class-management task's points
        b.saveHooks.put("GradeClass", (s, row) -> ResourceApi.earn(st, s, "ClassManagerAvtivity_"));
        b.deleteGuards.put("GradeClass", (s, row) -> {
            if (st.count("Child", Map.of("gc_id", String.valueOf(row.get("gc_id")))) > 0) throw new ApiError("该班级已有学生");
        });
        b.rests.put("/rest/maalogin/query/logincount", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            List<Map<String, Object>> out = new ArrayList<>();
            if (form.get("ouid") != null && !form.get("ouid").equals(ouid)) return out;
            for (Map<String, Object> child : st.list("Child", Map.of("gc_id", String.valueOf(form.get("gcid")), "ouid", ouid), "name"))
                for (Map<String, Object> par : st.list("Parent", Map.of("child_id", String.valueOf(child.get("child_id"))), "name")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", par.get("name"));
                    m.put("childname", child.get("name"));
                    m.put("count", String.valueOf(par.get("logincount")));
                    out.add(m);
                }
            return out;
        });
    }
}
