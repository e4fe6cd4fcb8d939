/*
 * Tests the school-bus position screen: picking a bus from a popup list, showing its name and
 * plate, and placing one marker and the camera on the bus's stored coordinates. The popup and the
 * polling Timer are private fields of the activity, reached by reflection through popup and timer.
 * A cancelled Timer throws IllegalStateException on schedule, which is how the tests show that
 * earlier polling stopped. The chosen bus id is kept in MySharedPreferences and is polled again
 * when the screen reopens.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import static com.valritia.productions.gardenworld.maap.StandIn.server;
import static com.valritia.productions.gardenworld.maap.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.StandIn;
import com.valritia.productions.gardenworld.maap.utils.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class SchoolBusTest {

	@Before
	public void signIn() {
		StandIn.signIn("zhanglan");
	}

	@Test
	public void choosesABusAndPollsOnlyTheLastChoice() throws Exception {
		SchoolBusPositionActivity activity = Robolectric.setupActivity(SchoolBusPositionActivity.class);
		AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
		ListView list = pick(activity, "阳光一号车");
		// The tapped row turns orange to mark the pending choice; "no" clears it, so "ok" is then
		// refused with a toast.
		assertEquals(activity.getResources().getColor(R.color.orange), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
		popup(activity).getContentView().findViewById(R.id.no).performClick();
		popup(activity).getContentView().findViewById(R.id.ok).performClick();
		assertEquals("未选中校车", ShadowToast.getTextOfLatestToast());

		pick(activity, "阳光一号车");
		popup(activity).getContentView().findViewById(R.id.ok).performClick();
		assertEquals("阳光一号车", ((TextView) activity.findViewById(R.id.cardname)).getText().toString());
		assertEquals("宇通ZK6609", ((TextView) activity.findViewById(R.id.cardnumber)).getText().toString());
		// at checks both the marker and the camera target, which only arrive after the position
		// request has finished.
		waitFor(() -> at(map, 30.274085, 120.155070));
		assertEquals("定位成功", ShadowToast.getTextOfLatestToast());

		// Keeps the first bus's timer; choosing another bus cancels it, so scheduling on it
		// afterwards throws.
		Timer first = timer(activity);
		pick(activity, "阳光二号车");
		popup(activity).getContentView().findViewById(R.id.ok).performClick();
		waitFor(() -> at(map, 30.281260, 120.163510));
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		assertEquals("BUS002", MySharedPreferences.getStringCardId());
		activity.onBackBtn(null);
	}

	@Test
	public void pollsTheStoredBusOnOpenAndTellsAFailedPosition() throws Exception {
		// Prepares MySharedPreferences with the application context and stores a bus, so the
		// screen polls that bus on open without a pick.
		MySharedPreferences.newInstance(RuntimeEnvironment.getApplication());
		MySharedPreferences.setStringCardId("BUS003");
		MySharedPreferences.setStringCardName("阳光三号车");
		MySharedPreferences.setStringCardNumber("福田BJ6590");
		SchoolBusPositionActivity activity = Robolectric.setupActivity(SchoolBusPositionActivity.class);
		assertEquals("阳光三号车", ((TextView) activity.findViewById(R.id.cardname)).getText().toString());
		// BUS003 has no position row at first, so the poll reports failure.
		waitFor(() -> "定位失败请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		activity.onBackBtn(null);

		// a position without latitude and longitude (no fix yet) is told the same way; leaving the screen ends the polling
		Map<String, Object> noFix = server.store().insert("BusGps", new HashMap<>(Map.of("bus_id", "BUS003")));
		try {
			// Clears the earlier failure toast so the wait below only succeeds on a new one.
			ShadowToast.reset();
			ActivityController<SchoolBusPositionActivity> again = Robolectric.buildActivity(SchoolBusPositionActivity.class).setup();
			waitFor(() -> "定位失败请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			// Taking the activity through pause, stop and destroy must cancel its timer, which the
			// schedule call checks.
			again.pause().stop().destroy();
			assertThrows(IllegalStateException.class, () -> timer(again.get()).schedule(new TimerTask() {
				public void run() {
				}
			}, 0));
		} finally {
			// Removes the inserted row so BUS003 is left without a position for other tests.
			server.store().delete("BusGps", noFix);
		}
	}

	/** Opens the bus list popup as the header button does and taps the bus of that name. */
	private static ListView pick(SchoolBusPositionActivity activity, String name) {
		activity.findViewById(R.id.btnOk).performClick();
		ListView list = popup(activity).getContentView().findViewById(R.id.listview);
		// Waits for three buses both in the adapter and as laid-out children, because rows are
		// matched through their child views.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.car_name_)).getText().toString())) {
				// Every row with that name is clicked, so the three bus names must differ for one
				// click.
				shadowOf(list).performItemClick(i);
			}
		}
		return list;
	}

	private static boolean at(AMap map, double lat, double lon) {
		LatLng target = map.getCameraPosition().target;
		// Exactly one marker must sit at the point, and the camera target must lie within 1e-5
		// degrees of it on both axes.
		return map.getMapScreenMarkers().size() == 1 && map.getMapScreenMarkers().get(0).getPosition().equals(new LatLng(lat, lon))
				&& Math.abs(target.latitude - lat) < 1e-5 && Math.abs(target.longitude - lon) < 1e-5;
	}

	private static PopupWindow popup(SchoolBusPositionActivity activity) {
		return (PopupWindow) field(activity, "pop");
	}

	private static Timer timer(SchoolBusPositionActivity activity) {
		return (Timer) field(activity, "timer");
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only in the activity's own class, so the field must be
			// declared there; any reflection failure becomes an unchecked exception.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
