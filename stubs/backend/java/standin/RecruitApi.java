// Stand-in for the app's backend server: job posts (one entity under the names ad_recruit_post and AdRecruitPost)
// and the activities open for sign-up (article list, read count, page content, sign-ups).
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
        b.rests.put("/rest/infomation/query/infomationlist2", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : st.list("Information", Map.of("cate_id", String.valueOf(form.get("cate_id"))), "-updateTime"))
                if (r.get("ouid") == null || ouid.equals(r.get("ouid"))) {
                    r.put("signup", signup(r));
                    rows.add(r);
                }
            int count = Integer.parseInt(form.getOrDefault("count", "10")), from = Integer.parseInt(form.getOrDefault("startpage", "0")) * count;
            return Map.of("content", rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
        });
        b.rests.put("/rest/infomation/add/readnum", (s, form) -> {
            Map<String, Object> r = article(st, form);
            Map<String, Object> change = new LinkedHashMap<>();
            change.put("id", r.get("id"));
            change.put("readnum", Integer.parseInt(String.valueOf(r.getOrDefault("readnum", 0))) + 1);
            return st.update("Information", change);
        });
        b.rests.put("/rest/infomation/query/infomation", (s, form) -> {
            Map<String, Object> r = article(st, form), out = new LinkedHashMap<>();
            out.put("signup", signup(r));
            out.put("InformContent", st.list("InformContent", Map.of("title_id", String.valueOf(r.get("id"))), "orderno"));
            return out;
        });
        b.rests.put("/rest/infomation/add/addsignup/maap", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            Map<String, Object> r = article(st, form);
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

    private static Map<String, Object> article(Store st, Map<String, String> form) throws ApiError {
        Map<String, Object> r = st.first("Information", Map.of("id", String.valueOf(form.get("title_id"))));
        if (r == null) throw new ApiError("文章不存在");
        return r;
    }

    /** 0: no sign-up; 1: open; 2: closed, its end date has passed. */
    private static int signup(Map<String, Object> r) {
        if (!"1".equals(String.valueOf(r.get("signup")))) return 0;
        Object end = r.get("enddate");
        return end != null && LocalDate.parse(String.valueOf(end)).isBefore(LocalDate.now()) ? 2 : 1;
    }
}
