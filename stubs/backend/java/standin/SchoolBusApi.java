// Stand-in for the app's backend server: the school buses of a kindergarten (service 1309) and their positions (SCHOOL_GPS).
package standin;

import java.util.*;

public class SchoolBusApi {
    static void register(BackendServer b) {
        Store st = b.store();
        b.services.put("1309", (s, p) -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> bus : st.list("SchoolBus", Map.of("ouid", BackendServer.ouid(s)), "bus_id")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", bus.get("bus_id"));
                m.put("name", bus.get("name"));
                m.put("model", bus.get("model"));
                out.add(m);
            }
            return out;
        });
        b.rests.put("/rest/gpsSchool/get/schoolgps/bybus", (s, form) -> {
            String busId = String.valueOf(form.get("busid"));
            if (st.first("SchoolBus", Map.of("bus_id", busId, "ouid", BackendServer.ouid(s))) == null) throw new ApiError("没有该校车");
            Map<String, Object> gps = st.first("BusGps", Map.of("bus_id", busId));
            if (gps == null) throw new ApiError("暂无该校车的位置");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("lat", gps.get("lat"));
            m.put("lon", gps.get("lon"));
            return m;
        });
    }
}
