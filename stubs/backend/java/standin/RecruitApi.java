// Stand-in for the app's backend server: job posts (one entity under the names ad_recruit_post and AdRecruitPost)
// and the sign-ups for activities (the activities themselves are articles, served by ResourceApi).
package standin;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class RecruitApi {

    static void register(BackendServer b) {
        Store st = b.store();
        // The server mapped the entity AdRecruitPost to the table ad_recruit_post, and column names case-insensitively.
        b.wsRewrites.add(body -> {
            if (!"AdRecruitPost".equals(body.getString("entity")) && !"ad_recruit_post".equals(body.getString("entity"))) return body;
            body.put("entity", "ad_recruit_post");
            JSONObject item = body.getJSONObject("item");
            if (item != null) {
                JSONObject lower = new JSONObject();
                for (Map.Entry<String, Object> e : item.entrySet()) lower.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
                body.put("item", lower);
            }
            return body;
        });
        b.rests.put("/rest/infomation/add/addsignup/maap", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            Map<String, Object> r = st.first("Information", Map.of("id", String.valueOf(form.get("title_id"))));
            if (r == null) throw new ApiError("文章不存在");
            if (signup(r) != 1) throw new ApiError(signup(r) == 2 ? "报名已结束" : "该活动无需报名");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("title_id", r.get("id"));
            row.put("ouid", ouid);
            row.put("acc_id", s.accId());
            for (String k : new String[] {"parent_name", "number", "phone"}) row.put(k, form.get(k));
            row.put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return st.insert("Signup", row);
        });
    }

    /** An article's sign-up state: 0 none, 1 open, 2 closed (its end date has passed). */
    static int signup(Map<String, Object> r) {
        if (!"1".equals(String.valueOf(r.get("signup")))) return 0;
        Object end = r.get("enddate");
        return end != null && LocalDate.parse(String.valueOf(end)).isBefore(LocalDate.now()) ? 2 : 1;
    }
}
