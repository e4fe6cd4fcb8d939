// Stand-in for the app's backend server: to-do tasks (circle posts awaiting a leader's approval, notices to confirm).
package standin;

import java.util.*;

public class TaskApi {

    static void register(BackendServer b) {
        Store st = b.store();
        // The account's pending tasks, newest first; paged.
        b.rests.put("/rest/tasklist/query/taskmaap", (s, f) -> {
            List<Map<String, Object>> out = st.list("Task", Map.of("ouid", BackendServer.ouid(s), "acc_id", s.accId(), "state", "0"), "-sendtime");
            return BackendServer.page(out, f.get("startpage"), f.get("count"));
        });
        b.rests.put("/rest/tasklist/query/taskcount", (s, f) ->
                st.count("Task", Map.of("ouid", BackendServer.ouid(s), "acc_id", s.accId(), "state", "0")));
        // One post with its files, for the approval screen.
        b.rests.put("/rest/circle/teacher/query/exchangelistbyid", (s, f) -> {
            Map<String, Object> key = Map.of("exchange_id", String.valueOf(f.get("exchange_id")));
            Map<String, Object> post = st.first("CircleExchange", Map.of("exchange_id", key.get("exchange_id"), "ouid", BackendServer.ouid(s)));
            if (post == null) throw new ApiError(CircleApi.NOT_FOUND);
            post.put("exchange_isMyself", s.accId().equals(post.get("exchange_sender")));
            post.put("circle_resource", st.list("CircleResource", key, "resouce_order"));
            return post;
        });
        // A notice task's notice, with its counts and files.
        b.rests.put("/rest/tasklist/query/senddetail", (s, f) -> {
            Map<String, Object> n = st.first("Notice", Map.of("id", String.valueOf(f.get("mainid")), "ouid", BackendServer.ouid(s)));
            if (n == null) throw new ApiError("消息不存在");
            Map<String, Object> row = NoticeApi.row(n, st.list("NoticeReceiver", Map.of("notice_id", String.valueOf(n.get("id")))));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mainid", n.get("id"));
            m.put("title", n.get("subject"));
            m.put("content", n.get("content"));
            m.put("sendtime", n.get("senttime"));
            m.put("sendname", n.get("sender"));
            m.put("imtype", n.get("imtype"));
            m.put("receivenum", row.get("RECEIVENUMBER"));
            m.put("readnum", row.get("READNUMBER"));
            m.put("resource", row.get("res"));
            return m;
        });
        // Does a task: approves ("1") or sends back ("-1", with the reason) a post, or confirms a notice as read.
        b.rests.put("/rest/tasklist/update/revokemaap", (s, f) -> {
            Map<String, Object> t = st.first("Task", Map.of("id", String.valueOf(f.get("taskid")), "ouid", BackendServer.ouid(s), "acc_id", s.accId()));
            if (t == null || !"0".equals(t.get("state"))) throw new ApiError("任务不存在或已处理");
            String state = f.getOrDefault("state", "");
            if (!"1".equals(state) && !"-1".equals(state)) throw new ApiError("未知的处理结果: " + state);
            if ("1006".equals(t.get("funcId"))) {
                Map<String, Object> post = st.first("CircleExchange", Map.of("exchange_id", String.valueOf(t.get("itemid"))));
                if (post != null) st.update("CircleExchange", new LinkedHashMap<>(Map.of("exchange_id", post.get("exchange_id"),
                        "exchange_state", state, "exchange_opinion", f.getOrDefault("opinion", ""))));
                // the other leaders' tasks for the same post are done too
                for (Map<String, Object> o : st.list("Task", Map.of("funcId", "1006", "itemid", String.valueOf(t.get("itemid")), "state", "0")))
                    done(st, o, state, f);
            } else {
                for (Map<String, Object> r : st.list("NoticeReceiver", Map.of("notice_id", String.valueOf(t.get("itemid")),
                        "receiver", String.valueOf(s.account.get("user_id"))))) {
                    r.put("read", "1");
                    st.update("NoticeReceiver", r);
                }
                done(st, t, state, f);
            }
            return 1;
        });
    }

    /** The class of the account's employee; "" for a leader, null for no employee. */
    static String classOf(Store st, Map<String, Object> account) {
        Map<String, Object> e = st.first("Employee", Map.of("emp_id", String.valueOf(account.get("user_id"))));
        return e == null ? null : classOf(e);
    }

    /** The employee's class, "" for the leaders (staff without a class). */
    static String classOf(Map<String, Object> employee) {
        return String.valueOf(employee.get("gc_id") == null ? "" : employee.get("gc_id"));
    }

    /** A class teacher's post waits for the approval of the kindergarten's leaders (staff without a class). */
    static void forApproval(Store st, BackendServer.Session s, Map<String, Object> post) throws ApiError {
        if (!"".equals(classOf(st, s.account))) for (Map<String, Object> a : st.list("Account", Map.of("ouid", s.ouid())))
            if (!s.accId().equals(a.get("acc_id")) && "".equals(classOf(st, a)))
                add(st, a, "1006", post.get("exchange_id"), "", post.get("exchange_content"), post.get("exchange_sendtime"), post.get("exchange_nickname"));
    }

    /** A pending task for the account. */
    static void add(Store st, Map<String, Object> account, String funcId, Object itemid, Object title, Object content, Object time, Object sender) throws ApiError {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", null);
        t.put("ouid", account.get("ouid"));
        t.put("acc_id", account.get("acc_id"));
        t.put("funcId", funcId);
        t.put("itemid", itemid);
        t.put("title", title);
        t.put("content", content);
        t.put("sendtime", time);
        t.put("sendername", sender);
        t.put("state", "0");
        st.insert("Task", t);
    }

    private static void done(Store st, Map<String, Object> t, String state, Map<String, String> f) throws ApiError {
        t.put("state", state);
        t.put("opinion", f.getOrDefault("opinion", ""));
        st.update("Task", t);
    }
}
