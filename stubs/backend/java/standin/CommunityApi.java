// Stand-in for the app's backend server: the community (campus alliance) calls over categories, posts, comments, likes and browse counts.
package standin;

import java.text.SimpleDateFormat;
import java.util.*;

public class CommunityApi {

    static void register(BackendServer b) {
        Store st = b.store();
        b.rests.put("/rest/community/query/cate1", (s, f) -> {
            BackendServer.ouid(s);
            return st.list("CommunityCate", Map.of("tag", String.valueOf(f.get("tag"))), "orderno");
        });
        b.rests.put("/rest/community/query/showall1", (s, f) -> {
            BackendServer.ouid(s);
            String newtime = f.getOrDefault("newtime", "0");
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> p : st.list("Community", Map.of("cateid", String.valueOf(f.get("cateid")), "tag", String.valueOf(f.get("tag"))), "-createTime"))
                if ("0".equals(newtime) || String.valueOf(p.get("publishtime")).compareTo(newtime) <= 0) posts.add(post(st, s, p));
            List<Map<String, Object>> page = BackendServer.page(posts, f.get("startpage"), f.get("count"));
            return page.isEmpty() ? (Object) 0 : page;
        });
        // the post page's first fetch of its comments is a visit of the post
        b.rests.put("/rest/community/query/commentdetail", (s, f) -> {
            BackendServer.ouid(s);
            Map<String, Object> p = st.first("Community", Map.of("titleid", String.valueOf(f.get("titleid"))));
            if (p != null && "0".equals(f.get("startpage")))
                st.update("Community", Map.of("titleid", p.get("titleid"), "browsenum", Integer.parseInt(String.valueOf(p.get("browsenum"))) + 1));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.list("CommunityComment", Map.of("titleid", String.valueOf(f.get("titleid"))), "createTime")) {
                if ("2".equals(c.get("type"))) continue;
                Map<String, Object> sender = st.first("Account", Map.of("acc_id", String.valueOf(c.get("sender"))));
                c.put("senderimg", sender == null ? "" : sender.get("img"));
                out.add(c);
            }
            // a comment's replies follow it, in the order sent
            List<Map<String, Object>> threads = new ArrayList<>();
            for (Map<String, Object> c : out)
                if (c.get("parentid").equals(c.get("commentid"))) {
                    threads.add(c);
                    for (Map<String, Object> r : out) if (r != c && c.get("commentid").equals(r.get("parentid"))) threads.add(r);
                }
            List<Map<String, Object>> page = BackendServer.page(threads, f.get("startpage"), f.get("count"));
            return page.isEmpty() ? (Object) 0 : page;
        });
        b.rests.put("/rest/community/save/comment1", (s, f) -> {
            BackendServer.ouid(s);
            if (st.first("Community", Map.of("titleid", String.valueOf(f.get("titleid")))) == null) throw new ApiError("帖子不存在");
            if ("2".equals(f.get("type")) && st.first("CommunityComment", Map.of("titleid", f.get("titleid"), "sender", s.accId(), "type", "2")) != null)
                return 0;
            Map<String, Object> c = new LinkedHashMap<>();
            String id = UUID.randomUUID().toString();
            c.put("commentid", id);
            c.put("titleid", f.get("titleid"));
            c.put("sender", s.accId());
            c.put("sendername", f.get("sendername"));
            c.put("receiver", f.get("receiver"));
            c.put("receivername", f.get("receivername"));
            c.put("content", f.get("content"));
            c.put("type", f.get("type"));
            String parent = f.get("parentid");
            c.put("parentid", parent == null || parent.isEmpty() ? id : parent);
            c.put("sendtime", now());
            c.put("createTime", String.valueOf(System.currentTimeMillis()));
            st.insert("CommunityComment", c);
            return 1;
        });
        b.rests.put("/rest/community/delete/title1", (s, f) -> {
            BackendServer.ouid(s);
            Map<String, Object> p = st.first("Community", Map.of("titleid", String.valueOf(f.get("titleid"))));
            if (p == null) return 0;
            if (!s.accId().equals(p.get("accid"))) throw new ApiError("只能删除自己的帖子");
            st.delete("Community", p);
            for (Map<String, Object> c : st.list("CommunityComment", Map.of("titleid", p.get("titleid")))) st.delete("CommunityComment", c);
            return 1;
        });
        b.rests.put("/rest/community/add/browsenum", (s, f) -> {
            BackendServer.ouid(s);
            Map<String, Object> p = st.first("Community", Map.of("titleid", String.valueOf(f.get("titleid"))));
            if (p == null) return 0;
            st.update("Community", Map.of("titleid", p.get("titleid"), "browsenum", Integer.parseInt(String.valueOf(p.get("browsenum"))) + 1));
            return 1;
        });
        b.rests.put("/rest/community/save/title1", (s, f) -> {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("titleid", UUID.randomUUID().toString());
            p.put("cateid", f.get("cateid"));
            p.put("tag", f.get("tag"));
            p.put("ouid", BackendServer.ouid(s));
            p.put("accid", s.accId());
            p.put("content", f.get("content"));
            p.put("url", f.getOrDefault("url", ""));
            p.put("publishtime", now());
            p.put("createTime", String.valueOf(System.currentTimeMillis()));
            p.put("browsenum", 0);
            ResourceApi.earn(st, s, "CommunityCateActivity");
            return st.insert("Community", p).get("titleid");
        });
    }

    /** A post as the feed shows it: author, counts, the session's like, and its files ("img:path,mp3:path"). */
    static Map<String, Object> post(Store st, BackendServer.Session s, Map<String, Object> p) {
        Map<String, Object> acc = st.first("Account", Map.of("acc_id", String.valueOf(p.get("accid"))));
        String id = String.valueOf(p.get("titleid"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("titleid", id);
        m.put("accid", p.get("accid"));
        m.put("accimg", acc == null ? "" : acc.get("img"));
        m.put("accname", acc == null ? "" : acc.get("nickname"));
        m.put("titlename", p.get("content"));
        m.put("publishtime", p.get("publishtime"));
        m.put("islike", st.first("CommunityComment", Map.of("titleid", id, "sender", s.accId(), "type", "2")) == null ? "0" : "1");
        m.put("browsenum", String.valueOf(p.get("browsenum")));
        m.put("likenum", String.valueOf(st.count("CommunityComment", Map.of("titleid", id, "type", "2"))));
        m.put("commentnum", String.valueOf(st.count("CommunityComment", Map.of("titleid", id)) - st.count("CommunityComment", Map.of("titleid", id, "type", "2"))));
        List<Map<String, Object>> res = new ArrayList<>();
        for (String u : String.valueOf(p.get("url")).split(","))
            if (u.indexOf(':') > 0) res.add(Map.of("type", u.substring(0, u.indexOf(':')), "content", u.substring(u.indexOf(':') + 1)));
        m.put("resource", res);
        return m;
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
}
