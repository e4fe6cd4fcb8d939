// Stand-in for the app's backend server: sign-in, the home screen (reminders, kindergartens to switch to,
// announcements, resource server, latest version), the resources tab (carousel, reminders) and the class cameras.
package standin;

import java.util.*;

public class StartApi {

    static void register(BackendServer b) {
        Store st = b.store();
        b.rests.put("/rest/session/loginthird/maap", (s, f) -> {
            Map<String, Object> acc = st.first("Account", Map.of("account", String.valueOf(f.get("account"))));
            if (acc == null) throw new ApiError("账号不存在");
            if (!String.valueOf(acc.get("password")).equals(f.get("password"))) throw new ApiError("密码错误");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("s_id", b.openSession(String.valueOf(acc.get("account"))));
            m.put("ouid", acc.get("ouid"));
            m.put("accountId", acc.get("acc_id"));
            m.put("userId", acc.get("user_id"));
            m.put("userName", acc.get("name"));
            m.put("nickName", acc.get("nickname"));
            m.put("img", acc.get("img"));
            m.put("nkName", kindergartenName(st, acc.get("ouid")));
            return m;
        });
        // reminder counts by function: the account's pending notice tasks (#1001) and circle posts to approve (1006, TaskApi's Task);
        // articles (10005), stories (20004) and community posts (20005) of the last 7 days
        b.rests.put("/rest/messagepush/get/reminder/maas", (s, f) -> {
            BackendServer.ouid(s);
            long since = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("#1001", String.valueOf(st.count("Task", Map.of("ouid", s.ouid(), "acc_id", s.accId(), "state", "0", "funcId", "1001"))));
            m.put("1006", String.valueOf(st.count("Task", Map.of("ouid", s.ouid(), "acc_id", s.accId(), "state", "0", "funcId", "1006"))));
            m.put("10005", String.valueOf(newer(st.list("Information", Map.of()), "updateTime", since)));
            m.put("20004", String.valueOf(newer(st.list("StoryInfo", Map.of()), "updateTime", since)));
            m.put("20005", String.valueOf(newer(st.list("Community", Map.of("ouid", s.ouid())), "createTime", since)));
            return m;
        });
        b.rests.put("/rest/schoolbing/query/schoolbinglist", (s, f) -> {
            BackendServer.ouid(s);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> bing : st.list("SchoolBing", Map.of("acc_id", String.valueOf(f.get("accid"))), "id")) {
                Map<String, Object> acc = st.first("Account", Map.of("acc_id", String.valueOf(bing.get("bind_acc_id"))));
                Map<String, Object> pub = new LinkedHashMap<>();
                pub.put("id", acc.get("user_id"));
                pub.put("nickName", acc.get("nickname"));
                pub.put("img", acc.get("img"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", bing.get("id"));
                m.put("nkId", acc.get("ouid"));
                m.put("accountname", acc.get("account"));
                m.put("accountId", acc.get("acc_id"));
                m.put("pubAccount", pub);
                m.put("nkName", kindergartenName(st, acc.get("ouid")));
                out.add(m);
            }
            return out;
        });
        // announcements of the user's kindergarten that the user hasn't dismissed yet
        b.rests.put("/rest/appnotice/query/list", (s, f) -> {
            String accId = String.valueOf(f.get("acc_id"));
            Map<String, Object> acc = st.first("Account", Map.of("user_id", accId));
            List<Map<String, Object>> out = new ArrayList<>();
            if (acc == null) return out;
            for (Map<String, Object> n : st.list("AppNotice", Map.of("ouid", String.valueOf(acc.get("ouid")), "type", String.valueOf(f.get("type"))), "-id"))
                if (st.count("NoticeRecord", Map.of("acc_id", accId, "notice_id", String.valueOf(n.get("id")))) == 0) {
                    n.put("img", host(b) + "/GW_RES/static/" + n.get("img"));
                    out.add(n);
                }
            return out;
        });
        b.rests.put("/rest/appnotice/create/record", (s, f) -> {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("acc_id", f.get("acc_id"));
            r.put("notice_id", f.get("notice_id"));
            r.put("type", f.get("type"));
            return st.update("NoticeRecord", r);
        });
        b.rests.put("/rest/pubconfig/query/rdserver", (s, f) -> Map.of("img", host(b), "uservideo", host(b)));
        b.rests.put("/rest/update/android", (s, f) -> {
            Map<String, Object> v = st.first("AppVersion", Map.of(), "-versionCode");
            if (v != null) v.put("url", host(b) + "/GW_RES/static/" + v.get("url"));
            return v;
        });
        b.rests.put("/rest/advertisement/maasormaap/leyuan", (s, f) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ad : st.list("Shuffling", Map.of("cate", String.valueOf(f.get("cate"))), "orderno")) out.add(ad.get("img"));
            return out;
        });
        b.rests.put("/rest/session/video/allchannel", (s, f) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> area : st.list("VideoArea", Map.of("ouid", BackendServer.ouid(s)), "id")) {
                List<Map<String, Object>> channels = new ArrayList<>();
                for (Map<String, Object> c : st.list("VideoChannel", Map.of("area_id", String.valueOf(area.get("id"))), "id")) {
                    c.put("url", host(b) + "/GW_RES/static/" + c.get("url"));
                    channels.add(c);
                }
                area.put("channel", channels);
                out.add(area);
            }
            return out;
        });
        // turns an area's cameras on or off
        b.services.put("1209", (s, p) -> {
            Map<String, Object> area = st.first("VideoArea", Map.of("id", String.valueOf(p.get("area_id")), "ouid", BackendServer.ouid(s)));
            if (area == null) throw new ApiError("没有该监控区域");
            area.put("state", "1".equals(String.valueOf(p.get("state"))) ? "1" : "0");
            return st.update("VideoArea", area);
        });
    }

    static int newer(List<Map<String, Object>> rows, String timeField, long since) {
        int n = 0;
        for (Map<String, Object> r : rows)
            try { if (Long.parseLong(String.valueOf(r.get(timeField))) > since) n++; } catch (NumberFormatException e) { }
        return n;
    }

    static String host(BackendServer b) { return "http://localhost:" + b.port(); }

    static Object kindergartenName(Store st, Object ouid) {
        Map<String, Object> k = st.first("Kindergarten", Map.of("ouid", String.valueOf(ouid)));
        return k == null ? "" : k.get("name");
    }
}
