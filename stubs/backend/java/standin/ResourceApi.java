// Stand-in for the app's backend server: the resources tab (parenting articles, stories, points tasks, ranking).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

public class ResourceApi {

    static void register(BackendServer b) {
        Store st = b.store();
        // ---- parenting articles ----
        b.rests.put("/rest/infomation/query/catelist2", (s, f) -> {
            BackendServer.ouid(s);
            return st.list("InformationCate", Map.of("tag", String.valueOf(f.get("tag"))), "orderno");
        });
        b.rests.put("/rest/infomation/query/infomationlist2", (s, f) -> {
            BackendServer.ouid(s);
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> a : BackendServer.page(articles(st, f.get("cate_id")), f.get("startpage"), f.get("count"))) {
                Map<String, Object> m = new LinkedHashMap<>(a);
                m.remove("content");
                m.put("updateTime", time(a.get("updateTime")));
                page.add(m);
            }
            return Map.of("content", page);
        });
        // the resources tab asks without a session
        b.rests.put("/rest/information/query/new/yezs", (s, f) -> {
            Set<String> cates = new HashSet<>();
            for (Map<String, Object> c : st.list("InformationCate", Map.of("tag", "yezs"))) cates.add(String.valueOf(c.get("id")));
            List<Map<String, Object>> articles = new ArrayList<>(), out = new ArrayList<>();
            for (Map<String, Object> a : st.list("Information", Map.of(), "-updateTime"))
                if (cates.contains(String.valueOf(a.get("cate_id")))) articles.add(a);
            for (Map<String, Object> a : BackendServer.page(articles, "0", f.get("count"))) {
                a.remove("content");
                a.put("updateTime", String.valueOf(a.get("updateTime")));
                a.put("readnum", String.valueOf(a.get("readnum")));
                out.add(a);
            }
            return out;
        });
        // type "0": the startpage-th article of cate_id in list order; title_id (the sign-up screens): that article;
        // otherwise the article whose id or title is title. The reply also carries its sign-up state and content blocks.
        b.rests.put("/rest/infomation/query/infomation", (s, f) -> {
            BackendServer.ouid(s);
            List<Map<String, Object>> found = new ArrayList<>();
            if ("0".equals(f.get("type"))) found = BackendServer.page(articles(st, f.get("cate_id")), f.get("startpage"), "1");
            else if (f.containsKey("title_id")) found = st.list("Information", Map.of("id", String.valueOf(f.get("title_id"))));
            else for (Map<String, Object> a : st.list("Information", Map.of()))
                if (Objects.equals(a.get("id"), f.get("title")) || Objects.equals(a.get("title"), f.get("title"))) found.add(a);
            if (found.isEmpty()) throw new ApiError("文章不存在");
            Map<String, Object> a = found.get(0);
            a.put("updateTime", time(a.get("updateTime")));
            a.put("signup", RecruitApi.signup(a));
            a.put("InformContent", st.list("InformContent", Map.of("title_id", String.valueOf(a.get("id"))), "orderno"));
            return a;
        });
        b.rests.put("/rest/infomation/add/readnum", (s, f) -> {
            BackendServer.ouid(s);
            return bump(st, "Information", f.containsKey("title_id") ? f.get("title_id") : f.get("id"), "readnum");
        });
        // ---- stories ----
        b.rests.put("/rest/story/query/storycate", (s, f) -> {
            JSONObject q = JSON.parseObject(f.get("searchcontent"));
            if (q == null || !"StoryCate".equals(q.getString("table"))) throw new ApiError("查询条件不正确");
            Map<String, Object> conds = new LinkedHashMap<>();
            JSONArray c = q.getJSONArray("conds");
            for (int i = 0; c != null && i < c.size(); i++) conds.put(c.getJSONObject(i).getString("field"), c.getJSONObject(i).get("value"));
            return st.list("StoryCate", conds, "orderno");
        });
        b.rests.put("/rest/story/query/storyinfo", (s, f) -> {
            BackendServer.ouid(s);
            return st.list("StoryInfo", Map.of("cate_id", String.valueOf(f.get("cate_id"))), "orderno");
        });
        b.rests.put("/rest/story/query/storylabel", (s, f) -> {
            BackendServer.ouid(s);
            return st.list("StoryLabel", Map.of("tag", String.valueOf(f.get("tag"))), "orderno");
        });
        b.rests.put("/rest/story/query/storybylabelandname", (s, f) -> {
            BackendServer.ouid(s);
            String label = f.getOrDefault("label_id", ""), name = f.getOrDefault("name", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> story : st.list("StoryInfo", Map.of("tag", String.valueOf(f.get("tag"))), "orderno"))
                if ((label.isEmpty() || Arrays.asList(String.valueOf(story.get("label")).split(",")).contains(label))
                        && String.valueOf(story.get("name")).contains(name)) out.add(story);
            return out;
        });
        b.rests.put("/rest/story/add/storyinfoplayertimes", (s, f) -> {
            BackendServer.ouid(s);
            return bump(st, "StoryInfo", f.get("id"), "playertimes");
        });
        // ---- points ----
        b.rests.put("/rest/intergral/query/maap/intergrals", (s, f) -> {
            BackendServer.ouid(s);
            String acc = f.get("accountid") == null ? s.accId() : f.get("accountid");
            int total = total(st, acc);
            String leavel = "";
            for (Map<String, Object> l : st.list("IntergralLevel", Map.of(), "min"))
                if (Integer.parseInt(String.valueOf(l.get("min"))) <= total) leavel = String.valueOf(l.get("leavel"));
            // the day's records, and the one-time tasks done on any day (their points counted on that day)
            Set<Object> once = new HashSet<>();
            for (Map<String, Object> t : st.list("IntergralTask", Map.of("type", "0"))) once.add(t.get("id"));
            List<Map<String, Object>> states = new ArrayList<>();
            for (Map<String, Object> r : st.list("IntergralRecord", Map.of("acc_id", acc))) {
                boolean day = String.valueOf(f.get("date")).equals(r.get("date"));
                if (!day && !once.contains(r.get("taskid"))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("taskid", r.get("taskid"));
                m.put("curintergral", day ? String.valueOf(r.get("curintergral")) : "0");
                m.put("state", r.get("state"));
                states.add(m);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("leavel", leavel);
            out.put("totalIntergral", total);
            out.put("taskState", states);
            out.put("task", st.list("IntergralTask", Map.of(), "orderno"));
            return out;
        });
        b.rests.put("/rest/intergral/query/maas/totalorder", (s, f) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : st.list("Account", Map.of("ouid", BackendServer.ouid(s)))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("accid", a.get("acc_id"));
                m.put("accname", a.get("nickname"));
                m.put("accimg", a.get("img"));
                m.put("totalintergral", total(st, String.valueOf(a.get("acc_id"))));
                out.add(m);
            }
            out.sort((x, y) -> (Integer) y.get("totalintergral") - (Integer) x.get("totalintergral"));
            for (int i = 0; i < out.size(); i++) out.get(i).put("no", String.valueOf(i + 1));
            return out;
        });
    }

    /** Records the points of the task done on the screen its action names: once a day (type 1) or once (type 0). */
    static void earn(Store st, BackendServer.Session s, String screen) throws ApiError {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map<String, Object> t : st.list("IntergralTask", Map.of())) {
            if (!String.valueOf(t.get("action")).endsWith("." + screen)) continue;
            Map<String, Object> r = new LinkedHashMap<>(Map.of("acc_id", s.accId(), "taskid", String.valueOf(t.get("id"))));
            if ("1".equals(t.get("type"))) r.put("date", today);
            if (st.count("IntergralRecord", r) > 0) continue;
            r.put("id", null);
            r.put("date", today);
            r.put("curintergral", Integer.parseInt(String.valueOf(t.get("totalintergral"))));
            r.put("state", "1");
            st.insert("IntergralRecord", r);
        }
    }

    private static List<Map<String, Object>> articles(Store st, String cateId) {
        return st.list("Information", Map.of("cate_id", String.valueOf(cateId)), "-updateTime");
    }

    private static String time(Object ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(String.valueOf(ms))));
    }

    private static Object bump(Store st, String entity, String id, String column) throws ApiError {
        Map<String, Object> row = st.first(entity, Map.of("id", String.valueOf(id)));
        if (row == null) throw new ApiError("记录不存在");
        int n = Integer.parseInt(String.valueOf(row.get(column))) + 1;
        st.update(entity, Map.of("id", id, column, n));
        return n;
    }

    private static int total(Store st, String accId) {
        int total = 0;
        for (Map<String, Object> r : st.list("IntergralRecord", Map.of("acc_id", accId)))
            total += Integer.parseInt(String.valueOf(r.get("curintergral")));
        return total;
    }
}
