// Stand-in for the app's backend server: the home-school chat calls (a class's parents with their app
// accounts, the staff list, and the IM token the chat stand-in RongIM connects with).
package standin;

import com.alibaba.fastjson.serializer.JSONSerializable;
import com.alibaba.fastjson.serializer.JSONSerializer;

import java.lang.reflect.Type;
import java.util.*;

public class ChatApi {
    /** Text sent as the reply's content unquoted: the app takes the IM token as the whole content. */
    static final class Raw implements JSONSerializable {
        final String text;
        Raw(String text) { this.text = text; }
        public void write(JSONSerializer serializer, Object fieldName, Type fieldType, int features) { serializer.out.write(text); }
    }

    static void register(BackendServer b) {
        Store st = b.store();
        b.services.put("2000", (s, p) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : st.list("Child", Map.of("gc_id", String.valueOf(p.get("gcid")), "ouid", BackendServer.ouid(s)), "name"))
                for (Map<String, Object> par : st.list("Parent", Map.of("child_id", String.valueOf(child.get("child_id"))), "name")) {
                    Map<String, Object> app = st.first("ParentApp", Map.of("parent_id", String.valueOf(par.get("parent_id"))));
                    if (app == null) continue;
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("appnum", app.get("appnum"));
                    m.put("name", par.get("name"));
                    m.put("relationshipname", app.get("relationshipname"));
                    m.put("childname", child.get("name"));
                    m.put("img", child.get("img"));
                    out.add(m);
                }
            return out;
        });
        b.rests.put("/rest/rongcloud/query/empdtl", (s, form) -> {
            String ouid = BackendServer.ouid(s), gcid = form.get("gcid");
            List<Map<String, Object>> out = new ArrayList<>();
            if (form.get("ouid") != null && !form.get("ouid").equals(ouid)) return out;
            Map<String, Object> conds = new HashMap<>(Map.of("ouid", ouid));
            if (gcid != null && !gcid.isEmpty()) conds.put("gc_id", gcid);
            for (Map<String, Object> emp : st.list("Employee", conds, "name")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("appnum", emp.get("emp_id"));
                m.put("name", emp.get("name"));
                m.put("img", emp.get("img"));
                out.add(m);
            }
            return out;
        });
        b.rests.put("/rest/rongcloud/query/nktoken", (s, form) -> {
            if (s == null) throw new ApiError("未登录");
            String user = String.valueOf(s.account.get("user_id"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", user);
            row.put("token", user + "@" + UUID.randomUUID().toString().replace("-", ""));
            st.update("ImToken", row);
            return new Raw(String.valueOf(row.get("token")));
        });
    }
}
