// Stand-in for the app's backend server: the kindergarten's page (GETPATK, POSTPARK) and its settings (service 144).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.*;

public class ParkApi {
    static void register(BackendServer b) {
        Store st = b.store();
        b.rests.put("/rest/school/nkagentinfo", (s, form) -> {
            Map<String, Object> k = st.first("Kindergarten", Map.of("ouid", String.valueOf(form.get("ouid"))));
            if (k == null) throw new ApiError("没有幼儿园信息");
            Map<String, Object> m = new LinkedHashMap<>();
            for (String c : new String[] {"contacts", "telphone", "address", "introduction", "overallview", "img"}) m.put(c, k.get(c));
            return m;
        });
        b.rests.put("/rest/school/update/maapinfo", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            JSONObject data = JSON.parseObject(form.get("data"));
            Map<String, Object> k = new LinkedHashMap<>();
            k.put("ouid", ouid);
            k.put("contacts", data.getString("contacts"));
            k.put("telphone", data.getString("phone"));
            k.put("address", data.getString("addr"));
            k.put("introduction", data.getString("introduction"));
            k.put("img", data.getString("img"));
            st.update("Kindergarten", k);
            ResourceApi.earn(st, s, "ParkActivity");
            return 1;
        });
        b.services.put("144", (s, p) -> {
            Map<String, Object> row = st.first("GlobalProperty", Map.of("param_key", String.valueOf(p.get("key")), "ouid", BackendServer.ouid(s)));
            if (row == null) throw new ApiError("没有该设置");
            row.put("param_value", String.valueOf(p.get("velue")));
            st.update("GlobalProperty", row);
            return 1;
        });
    }
}
