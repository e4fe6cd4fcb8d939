// Stand-in for the app's backend server: the class circle (posts, their files, comments and likes).
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

public class CircleApi {
    static final String NOT_FOUND = "未找到要查询的信息。";
    static final String LIKE = "点赞";

    static void register(BackendServer b) {
        Store st = b.store();
        b.rests.put("/rest/circle/teacher/query/exchangelist2", (s, f) -> {
            Map<String, Object> conds = new LinkedHashMap<>(Map.of("ouid", BackendServer.ouid(s)));
            if (f.get("gc_id") != null && !f.get("gc_id").isEmpty()) conds.put("gc_id", f.get("gc_id"));
            return page(st, s, conds, f, f.get("newTime"));
        });
        b.rests.put("/rest/circle/query/sender2", (s, f) -> {
            return page(st, s, new LinkedHashMap<>(Map.of("ouid", BackendServer.ouid(s), "exchange_sender", String.valueOf(f.get("sender")))), f, null);
        });
        b.rests.put("/rest/circle/create/leader/exchange", (s, f) -> {
            String ouid = BackendServer.ouid(s);
            String gcId = f.get("gc_id");
            if (gcId == null || gcId.isEmpty()) {
                Map<String, Object> emp = st.first("Employee", Map.of("emp_id", String.valueOf(s.account.get("user_id"))));
                gcId = emp == null ? "" : String.valueOf(emp.get("gc_id"));
            }
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("exchange_id", null);
            post.put("ouid", ouid);
            post.put("gc_id", gcId);
            post.put("exchange_sender", s.accId());
            post.put("exchange_nickname", s.account.get("nickname"));
            post.put("exchange_imghead", s.account.get("img"));
            post.put("sender_exp", "".equals(TaskApi.classOf(st, s.account)) ? "园长" : "老师");
            post.put("exchange_sendtype", "1");
            post.put("exchange_content", f.getOrDefault("content", ""));
            post.put("exchange_sendtime", System.currentTimeMillis());
            post = st.insert("CircleExchange", post);
            // "img:a.jpg,mp3:b.mp3,mp4:c.mp4": a picture right after a video is that video's cover
            Map<String, Object> video = null;
            for (String u : String.valueOf(f.getOrDefault("urls", "")).split(",")) {
                int i = u.indexOf(':');
                if (i < 0) continue;
                String type = u.substring(0, i), url = u.substring(i + 1);
                if ("img".equals(type) && video != null) {
                    video.put("resouce_img", url);
                    st.update("CircleResource", video);
                    video = null;
                    continue;
                }
                Map<String, Object> res = new LinkedHashMap<>();
                res.put("resouce_id", null);
                res.put("exchange_id", post.get("exchange_id"));
                res.put("resouce_url", url);
                res.put("resouce_img", null);
                res.put("resouce_order", st.count("CircleResource", Map.of("exchange_id", String.valueOf(post.get("exchange_id")))));
                res = st.insert("CircleResource", res);
                video = "mp4".equals(type) ? res : null;
            }
            TaskApi.forApproval(st, s, post);
            ResourceApi.earn(st, s, "FriendCircleActivity");
            return post;
        });
        b.rests.put("/rest/circle/create/leader/exchangecomment2", (s, f) -> {
            BackendServer.ouid(s);
            Map<String, Object> post = st.first("CircleExchange", Map.of("exchange_id", String.valueOf(f.get("exchange_id"))));
            if (post == null) throw new ApiError("该说说已被删除");
            String content = f.getOrDefault("content", "");
            if (content.isEmpty()) throw new ApiError("评论内容不能为空");
            if (LIKE.equals(content) && st.count("CircleComment", Map.of("exchange_id", String.valueOf(post.get("exchange_id")),
                    "exchange_comment_sender", s.accId(), "exchange_comment_content", LIKE)) > 0) throw new ApiError("已经点过赞了");
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("exchange_comment_id", null);
            c.put("exchange_id", post.get("exchange_id"));
            c.put("exchange_comment_content", content);
            c.put("exchange_comment_sender", s.accId());
            c.put("exchange_comment_sendername", s.account.get("nickname"));
            String receiver = f.get("receiver");
            Map<String, Object> to = receiver == null || receiver.isEmpty() ? null : st.first("Account", Map.of("acc_id", receiver));
            c.put("exchange_comment_receiver", to == null ? "" : receiver);
            c.put("exchange_comment_receivername", to == null ? "" : to.get("nickname"));
            c.put("exchange_comment_type", to == null ? "0" : "1");
            c.put("exchange_comment_sendtime", System.currentTimeMillis());
            return st.insert("CircleComment", c);
        });
        b.rests.put("/rest/circle/delete/leader/exchangeinfo", (s, f) -> {
            BackendServer.ouid(s);
            Map<String, Object> key = Map.of("exchange_id", String.valueOf(f.get("exchange_id")));
            Map<String, Object> post = st.first("CircleExchange", key);
            if (post == null) throw new ApiError(NOT_FOUND);
            if (!s.accId().equals(post.get("exchange_sender"))) throw new ApiError("只能删除自己发布的说说");
            for (Map<String, Object> c : st.list("CircleComment", key)) st.delete("CircleComment", c);
            for (Map<String, Object> r : st.list("CircleResource", key)) st.delete("CircleResource", r);
            st.delete("CircleExchange", post);
            return "1";
        });
    }

    /** One page of posts, newest first, sent no later than newTime ("0" or none: now). */
    private static List<Map<String, Object>> page(Store st, BackendServer.Session s, Map<String, Object> conds, Map<String, String> f, String newTime) throws ApiError {
        long until = Long.MAX_VALUE;
        if (newTime != null && !newTime.isEmpty() && !"0".equals(newTime)) {
            try { until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newTime).getTime() + 999; }
            catch (ParseException e) { throw new ApiError("时间格式错误: " + newTime); }
        }
        int start = Integer.parseInt(f.getOrDefault("startpage", "0")), count = Integer.parseInt(f.getOrDefault("count", "10"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : st.list("CircleExchange", conds, "-exchange_sendtime"))
            if (((Number) p.get("exchange_sendtime")).longValue() <= until) out.add(p);
        if (start * count >= out.size()) throw new ApiError(NOT_FOUND);
        out = out.subList(start * count, Math.min(out.size(), (start + 1) * count));
        for (Map<String, Object> p : out) {
            Map<String, Object> key = Map.of("exchange_id", String.valueOf(p.get("exchange_id")));
            p.put("exchange_isMyself", s.accId().equals(p.get("exchange_sender")));
            List<Map<String, Object>> comments = st.list("CircleComment", key, "exchange_comment_sendtime");
            for (Map<String, Object> c : comments)
                c.put("exchange_comment_sender_nickname", s.accId().equals(c.get("exchange_comment_sender")) ? "0" : c.get("exchange_comment_sendername"));
            p.put("circle_exchangecomment", comments);
            p.put("circle_resource", st.list("CircleResource", key, "resouce_order"));
        }
        return out;
    }
}
