// Stand-in for the app's backend server: notices and messages (sending, receivers, read counts) and contacts (children, family members' numbers).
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
                boolean ok = true;
                for (Map.Entry<String, Object> e : conds.entrySet())
                    ok &= Objects.equals(String.valueOf(c.get(e.getKey())), String.valueOf(e.getValue()));
                if (ok) out.add(c);
            }
            return out;
        });
        // A month's notices ("yyyy年MM月"), newest first, optionally only those sent to one class; paged.
        b.rests.put("/rest/notification/findmsg/bygcid", (s, form) -> {
            String ouid = BackendServer.ouid(s), month = form.getOrDefault("month", "").replaceAll("\\D", ""), gc = form.get("gc_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : st.list("Notice", Map.of("ouid", ouid), "-senttime")) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(((Number) n.get("senttime")).longValue());
                if (!month.equals(String.format("%04d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1))) continue;
                List<Map<String, Object>> rec = st.list("NoticeReceiver", Map.of("notice_id", String.valueOf(n.get("id"))));
                if (gc != null && !gc.isEmpty() && rec.stream().noneMatch(r -> gc.equals(r.get("gc_id")))) continue;
                out.add(row(n, rec));
            }
            return BackendServer.page(out, form.get("startpage"), form.get("count"));
        });
        // The notices the signed-in account sent, newest first; paged.
        b.rests.put("/rest/notification/get/history", (s, form) -> {
            String ouid = BackendServer.ouid(s);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : st.list("Notice", Map.of("ouid", ouid, "acc_id", s.accId()), "-senttime"))
                out.add(row(n, st.list("NoticeReceiver", Map.of("notice_id", String.valueOf(n.get("id"))))));
            return BackendServer.page(out, form.get("startpage"), form.get("count"));
        });
        // Sends a notice to the chosen teachers (161: empid), or to the parents of the chosen classes (173: gcid),
        // optionally also to those classes' teachers (otherteacher "1") and the leaders (otherleader "1").
        // Each receiving teacher gets a to-do to confirm it.
        b.services.put("161", (s, p) -> send(st, s, p, strings(p.get("empid")), List.of()));
        b.services.put("173", (s, p) -> {
            List<String> gcs = strings(p.get("gcid")), emps = new ArrayList<>();
            for (Map<String, Object> e : st.list("Employee", Map.of("ouid", BackendServer.ouid(s)))) {
                String gc = TaskApi.classOf(e);
                if ("1".equals(p.get("otherteacher")) && gcs.contains(gc) || "1".equals(p.get("otherleader")) && gc.isEmpty())
                    emps.add(String.valueOf(e.get("emp_id")));
            }
            return send(st, s, p, emps, gcs);
        });
        // Deletes one of the account's sent notices with its receivers.
        b.rests.put("/rest/notification/delete/bymainid/maas", (s, form) -> {
            Map<String, Object> n = st.first("Notice", Map.of("id", String.valueOf(form.get("main_id")), "ouid", BackendServer.ouid(s), "acc_id", s.accId()));
            if (n == null) throw new ApiError("消息不存在");
            for (Map<String, Object> r : st.list("NoticeReceiver", Map.of("notice_id", String.valueOf(n.get("id"))))) st.delete("NoticeReceiver", r);
            st.delete("Notice", n);
            return "1";
        });
    }

    static List<String> strings(Object o) {
        List<String> out = new ArrayList<>();
        if (o instanceof List) for (Object x : (List<?>) o) out.add(String.valueOf(x));
        return out;
    }

    static Object send(Store st, BackendServer.Session s, Map<String, Object> p, List<String> emps, List<String> gcs) throws ApiError {
        String ouid = BackendServer.ouid(s), subject = String.valueOf(p.getOrDefault("msgsubject", "")).trim();
        if (subject.isEmpty()) throw new ApiError("请输入标题");
        if (emps.isEmpty() && gcs.isEmpty()) throw new ApiError("请选择接收人");
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", null);
        n.put("ouid", ouid);
        n.put("acc_id", s.accId());
        n.put("subject", subject);
        n.put("content", p.getOrDefault("msgcontent", ""));
        n.put("senttime", System.currentTimeMillis());
        n.put("sender", s.account.get("name"));
        n.put("imtype", "tz");
        n.put("res", p.get("msgimgs") == null ? null : new ArrayList<>(Arrays.asList(String.valueOf(p.get("msgimgs")).split(","))));
        n.put("voice", p.get("msgvoices"));
        n = st.insert("Notice", n);
        String id = String.valueOf(n.get("id"));
        for (String gc : gcs)
            for (Map<String, Object> c : st.list("Child", Map.of("ouid", ouid, "gc_id", gc)))
                for (Map<String, Object> par : st.list("Parent", Map.of("child_id", String.valueOf(c.get("child_id")))))
                    receiver(st, id, gc, par.get("parent_id"));
        for (String emp : emps) {
            if (emp.equals(String.valueOf(s.account.get("user_id")))) continue;
            Map<String, Object> e = st.first("Employee", Map.of("emp_id", emp, "ouid", ouid));
            if (e == null) throw new ApiError("老师不存在: " + emp);
            String gc = TaskApi.classOf(e);
            receiver(st, id, gcs.contains(gc) ? gc : "", emp); // a class's teacher receives its notice under that class
            Map<String, Object> a = st.first("Account", Map.of("user_id", emp));
            if (a != null) TaskApi.add(st, a, "1001", id, subject, n.get("content"), n.get("senttime"), n.get("sender"));
        }
        return 1;
    }

    static void receiver(Store st, String noticeId, String gc, Object who) throws ApiError {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("nr_id", null);
        r.put("notice_id", noticeId);
        r.put("gc_id", gc);
        r.put("receiver", who);
        r.put("read", "0");
        st.insert("NoticeReceiver", r);
    }

    static Map<String, Object> row(Map<String, Object> n, List<Map<String, Object>> rec) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", n.get("id"));
        m.put("SUBJECT", n.get("subject"));
        m.put("CONTENT", n.get("content"));
        m.put("SENTTIME", n.get("senttime"));
        m.put("SENDER", n.get("sender"));
        m.put("RECEIVENUMBER", rec.size());
        m.put("READNUMBER", (int) rec.stream().filter(r -> "1".equals(r.get("read"))).count());
        m.put("IMTYPE", n.get("imtype"));
        if (n.get("res") instanceof List) {
            List<Map<String, Object>> res = new ArrayList<>();
            for (Object f : (List<?>) n.get("res")) res.add(Map.of("file", f));
            m.put("res", res);
        }
        return m;
    }
}
