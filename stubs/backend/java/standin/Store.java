// Stand-in for the app's backend server: its in-memory tables, seeded from stubs/backend/seed.json.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class Store {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, List<String>> keys = new HashMap<>();
    private final Map<String, List<List<String>>> unique = new HashMap<>();

    public Store(String seedPath) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8),
                Feature.OrderedField);
        JSONObject t = seed.getJSONObject("tables"), k = seed.getJSONObject("keys"), u = seed.getJSONObject("unique");
        if (t != null) for (String e : t.keySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            JSONArray a = t.getJSONArray(e);
            for (int i = 0; i < a.size(); i++) rows.add(new LinkedHashMap<>(a.getJSONObject(i)));
            tables.put(e, rows);
        }
        if (k != null) for (String e : k.keySet()) keys.put(e, k.getJSONArray(e).toJavaList(String.class));
        if (u != null) for (String e : u.keySet()) {
            List<List<String>> sets = new ArrayList<>();
            for (Object s : u.getJSONArray(e)) sets.add(((JSONArray) s).toJavaList(String.class));
            unique.put(e, sets);
        }
    }

    private static String str(Object o) { return o == null ? null : String.valueOf(o); }

    private static boolean matches(Map<String, Object> row, Map<String, ?> conds) {
        for (Map.Entry<String, ?> c : conds.entrySet())
            if (!Objects.equals(str(row.get(c.getKey())), str(c.getValue()))) return false;
        return true;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
        String x = str(a), y = str(b);
        try { return new BigDecimal(x).compareTo(new BigDecimal(y)); } catch (NumberFormatException e) { return x.compareTo(y); }
    }

    /** Rows (copies) of entity matching all conds (string equality), sorted by fields; "-field" sorts descending. */
    public synchronized List<Map<String, Object>> list(String entity, Map<String, ?> conds, String... sorts) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : tables.getOrDefault(entity, List.of())) if (matches(r, conds)) out.add(new LinkedHashMap<>(r));
        Comparator<Map<String, Object>> cmp = (a, b) -> 0;
        for (String s : sorts) {
            boolean desc = s.startsWith("-");
            String f = desc ? s.substring(1) : s;
            Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(f), b.get(f));
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        out.sort(cmp);
        return out;
    }

    public Map<String, Object> first(String entity, Map<String, ?> conds, String... sorts) {
        List<Map<String, Object>> l = list(entity, conds, sorts);
        return l.isEmpty() ? null : l.get(0);
    }

    public int count(String entity, Map<String, ?> conds) { return list(entity, conds).size(); }

    /** The picture paths (.jpg, .png) the rows name, alone, in comma lists or after a type ("img:a.jpg"). */
    public synchronized Set<String> pictures() {
        Set<String> out = new TreeSet<>();
        for (List<Map<String, Object>> rows : tables.values())
            for (Map<String, Object> r : rows)
                for (Object v : r.values())
                    if (v instanceof String) for (String part : ((String) v).split(","))
                        if (part.matches("(\\w+:)?[\\w/.-]+\\.(jpg|png)")) out.add(part.substring(part.indexOf(':') + 1));
        return out;
    }

    /** True when the entity's rows carry the column (e.g. "ouid"). */
    public synchronized boolean carries(String entity, String column) {
        for (Map<String, Object> r : tables.getOrDefault(entity, List.of())) if (r.containsKey(column)) return true;
        return false;
    }

    /** The declared key columns; undeclared entities are keyed by the item's first column. */
    private List<String> keys(String entity, Map<String, Object> item) {
        List<String> k = keys.get(entity);
        return k != null ? k : item.isEmpty() ? List.of() : List.of(item.keySet().iterator().next());
    }

    private Map<String, Object> keyConds(String entity, Map<String, Object> item) {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : keys(entity, item)) c.put(k, item.get(k));
        return c;
    }

    private Map<String, Object> find(String entity, Map<String, Object> item) {
        Map<String, Object> c = keyConds(entity, item);
        if (c.isEmpty() || c.containsValue(null)) return null;
        for (Map<String, Object> r : tables.getOrDefault(entity, List.of())) if (matches(r, c)) return r;
        return null;
    }

    /** Inserts a copy of row; a missing single key gets a UUID; refused when the key or a unique column set is taken. */
    public synchronized Map<String, Object> insert(String entity, Map<String, Object> row) throws ApiError {
        Map<String, Object> r = new LinkedHashMap<>(row);
        List<String> k = keys(entity, r);
        if (k.size() == 1 && r.get(k.get(0)) == null) r.put(k.get(0), UUID.randomUUID().toString());
        if (find(entity, r) != null) throw new ApiError("记录已存在");
        for (List<String> set : unique.getOrDefault(entity, List.of())) {
            Map<String, Object> c = new LinkedHashMap<>();
            for (String f : set) c.put(f, r.get(f));
            for (Map<String, Object> o : tables.getOrDefault(entity, List.of()))
                if (matches(o, c)) throw new ApiError("记录已存在");
        }
        tables.computeIfAbsent(entity, e -> new ArrayList<>()).add(r);
        return new LinkedHashMap<>(r);
    }

    /** Overwrites the given columns of the row found by key; inserts when none is found. */
    public synchronized Map<String, Object> update(String entity, Map<String, Object> row) throws ApiError {
        Map<String, Object> r = find(entity, row);
        if (r == null) return insert(entity, row);
        r.putAll(row);
        return new LinkedHashMap<>(r);
    }

    /** Removes the row found by key; returns it, or null when none. */
    public synchronized Map<String, Object> delete(String entity, Map<String, Object> row) {
        Map<String, Object> r = find(entity, row);
        if (r != null) tables.get(entity).remove(r);
        return r;
    }

    /** The stored row with the same key as row (a copy), or null. */
    public synchronized Map<String, Object> byKey(String entity, Map<String, Object> row) {
        Map<String, Object> r = find(entity, row);
        return r == null ? null : new LinkedHashMap<>(r);
    }
}
