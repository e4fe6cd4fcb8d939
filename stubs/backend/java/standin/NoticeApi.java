// Stand-in for the app's backend server: contacts (children with their state, family members' phone numbers).
package standin;

import java.util.*;

public class NoticeApi {
    static void register(BackendServer b) {
        Store st = b.store();
        // The app names a child's name child_name and lists only children in school (child_state "1").
        b.views.put("Child", (s, conds) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("Child", Map.of("ouid", BackendServer.ouid(s)), "name")) {
                c.putIfAbsent("child_name", c.get("name"));
                c.putIfAbsent("child_state", "1");
                boolean ok = true;
                for (Map.Entry<String, Object> e : conds.entrySet())
                    ok &= Objects.equals(String.valueOf(c.get(e.getKey())), String.valueOf(e.getValue()));
                if (ok) out.add(c);
            }
            return out;
        });
    }
}
