/*
 * Shows a school bus's latest position on an AMap map and lets the user choose which bus to
 * follow. A worker thread fetches the bus list, decodes it from Base64 JSON and posts it to the
 * Handler, which fills the popup's list. Confirming a row stores the bus id, name and model in
 * shared preferences and restarts the Timer. Each Timer tick posts the bus id to the Handler,
 * which calls gps to request the position and redraw a single marker. At startup a previously
 * saved bus is polled at once, and the timer is cancelled on back or destroy.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.CarInfo;
import com.valritia.productions.gardenworld.maap.entity.GpsLonInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.MySharedPreferences;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SchoolBusPositionActivity extends BaseActivity implements View.OnClickListener {
	private TextView btnOk;
	/**
	 * Filled only by Handler message 1; item clicks index into it, so it must stay the same list
	 * the adapter was built from.
	 */
	private List<CarInfo> cars;
	/**
	 * Null until a row is tapped, and reset by the cancel button; only a non-null value can be
	 * confirmed.
	 */
	private CarInfo carinfo=null;
	private TextView cardname;
	private TextView cardnumber;
	private ImageView image;
	private MySharedPreferences sp;
	/**
	 * Replaced by a new instance on each confirmed selection, because a cancelled java.util.Timer
	 * cannot schedule further tasks.
	 */
	private Timer timer ;
	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views even though
	 * messages come from the worker and Timer threads.
	 */
	private Handler handler;
	private MapView  mapview;
	private AMap amap;
	private View view;
	private PopupWindow pop;
	private ListView listview;
	private Button ok;
	private Button no;
	
	public SchoolBusPositionActivity() {
		super(R.layout.activity_schoolbusposition);
	}
	
	@Override
	protected void initViews() {
		sp = MySharedPreferences.newInstance(this);
		timer = new Timer();
		btnOk = findViewById(R.id.btnOk);
		cardname = findViewById(R.id.cardname);
		cardnumber= findViewById(R.id.cardnumber);
		image= findViewById(R.id.image);
		btnOk.setText("校车列表");
		btnOk.setOnClickListener(this);
		initpopwindows();
		handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Message 1 carries the decoded bus list from the worker thread; the list is
					// rebuilt on the UI thread because the adapter and item clicks read cars.
					cars=new ArrayList<CarInfo>(JSONArray.parseArray((String)msg.obj,CarInfo.class));
					listview.setAdapter(new CommonAdapter<CarInfo>(SchoolBusPositionActivity.this, cars,R.layout.item_schoolbusposition) {
						@Override
						public void convert(ViewHolder holder, CarInfo t) {
							holder.setText(R.id.car_name_, t.getName());
							holder.setText(R.id.card_number_,t.getModel());
						}
					});
					dismissLoadingDialog();
					break;
				// Messages 2 and 3 both carry a bus id and differ only by sender: 2 comes from the
				// timer started on confirm, 3 from the one started for a saved bus.
				case 2:
					gps((String)msg.obj);
					break;
				case 3:
					gps((String)msg.obj);
					break;

				default:
					break;
				}
			}
		};
			// Compares against the string "null", not a null reference; if any of the three saved
			// values equals it, no bus is polled and the labels keep their layout text.
			if(MySharedPreferences.getStringCardId().equals("null")||MySharedPreferences.getStringCardName().equals("null")||MySharedPreferences.getStringCardNumber().equals("null")){
				
			}else{
				// The first run fires at once (delay 0), then every 15 000 ms, each run posting
				// the saved id as message 3.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
					Message msg= new Message();
					msg.what=3;
					msg.obj=MySharedPreferences.getStringCardId();
					handler.sendMessage(msg);
					}
				},0, 15000);
				cardname.setText(MySharedPreferences.getStringCardName());
				cardnumber.setText(MySharedPreferences.getStringCardNumber());
			}
		}
	@Override
	protected void initEvents() {

	}
	
	public void onBackBtn(View v) {
		timer.cancel();
		finish();
	}
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.btnOk) {
		// The list is fetched again on every button press, including the press that closes the
		// popup.
		getschoolbus();
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				pop.showAtLocation((View) findViewById(R.id.btnOk), Gravity.CENTER, 20, 20);
			}
		}
	}
	public void getschoolbus(){
		showLoadingDialog();
		new Thread(){public void run(){
			HashMap<String, Object> params = new HashMap<>();
			try {
				// Request code "1309" is sent with an empty parameter map; the reply content
				// decodes from Base64 into the JSON array that message 1 parses into CarInfo
				// objects.
				String strInfo = Base64Util.decode(Webservice.request("1309",
						params).getDataContent());
				System.out.println(strInfo+"");
				Message msg =new Message();
				msg.what=1;
				msg.obj=strInfo;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// No message is sent on failure, so the loading dialog is closed here and the list
				// keeps its previous adapter.
				dismissLoadingDialog();
			}
		}}.start();
	}
	
	public void initpopwindows(){
		view=getLayoutInflater().inflate(R.layout.activity_schoolbusposition_dialog,null);
		listview=view.findViewById(R.id.listview);
		ok=view.findViewById(R.id.ok);
		no=view.findViewById(R.id.no);
		
		pop=new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// After clearing, pressing confirm without tapping a new row shows the "not
				// selected" toast.
				carinfo = null;
				pop.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(carinfo==null){
					ToastUtil.showShortToast(SchoolBusPositionActivity.this, "未选中校车");
				}else{
					cardname.setText(carinfo.getName());
					cardnumber.setText(carinfo.getModel());
					pop.dismiss();
					ToastUtil.showShortToast(SchoolBusPositionActivity.this, "选中校车成功");
					// keep the chosen id so a later cancel (carinfo = null) does not break polling
					final String carId = carinfo.getId();
					// A confirmed selection replaces the bus polled so far: the timer with the earlier
					// tasks is cancelled and a new one polls the chosen bus every 10 seconds.
					TimerTask task = new TimerTask() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what=2;
							msg.obj=carId;
							handler.sendMessage(msg);
						}
					};
					// Cancelling drops the earlier tasks, so after a confirm the new task alone
					// runs at 0 s, 10 s, 20 s and so on with message 2.
					timer.cancel();
					timer = new Timer();
					timer.schedule(task, 0, 10000);
					// Saved so that a later launch finds these values in initViews and resumes
					// polling this bus.
					MySharedPreferences.setStringCardId(carinfo.getId());
					MySharedPreferences.setStringCardName(carinfo.getName());
					MySharedPreferences.setStringCardNumber(carinfo.getModel());
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getChildCount counts only the row views now on screen, so only those are reset
				// to white before the tapped row turns orange.
				int count = listview.getChildCount();
				for(int i=0;i<=count-1;i++){
					listview.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
				}
				view.setBackgroundColor(getResources().getColor(R.color.orange));
				// The position indexes cars directly, which holds because the adapter was built
				// from this same list.
				carinfo=cars.get(position);
				
			}
		});
	}
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapview = findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is used; the lifecycle
		// overrides below forward resume, pause, save and destroy in the same way.
		mapview.onCreate(savedInstanceState);
		initmap();
		amap.setMapType(AMap.MAP_TYPE_NORMAL);
	}
	public void initmap(){
		if(amap ==null){
			amap =mapview.getMap();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling when the activity is destroyed by any path, before the map view is torn
		// down.
		timer.cancel();
		mapview.onDestroy();
	}
	
	public void gps(String  car_id){
		LoadDatahandler load = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Clearing first removes the previous marker, so at most one marker shows the
				// latest position.
				amap.clear();
				System.out.println(data.getDataContent());
				GpsLonInfo gps =JSON.parseObject(data.getDataContent(), GpsLonInfo.class);
				// Lat and lon arrive as strings; a position without them (no fix yet) is told as a
				// failed one.
				if (gps == null || StringUtils.isEmpty(gps.getLat()) || StringUtils.isEmpty(gps.getLon())) {
					onFailure(null, null);
					return;
				}
				// Example: lat "31.2" and lon "121.5" become LatLng(31.2, 121.5), and the camera
				// is centred there.
				LatLng position = new LatLng(Double.parseDouble(gps.getLat() ), Double.parseDouble(gps.getLon()));
				CameraUpdate up = CameraUpdateFactory.changeLatLng(position);
				amap.moveCamera(up);
				MarkerOptions marker = new MarkerOptions();
				marker.position(position);
				marker.title("校车当前位置");
				marker.icon(BitmapDescriptorFactory.defaultMarker());
				Marker mark = amap.addMarker(marker);
				mark.showInfoWindow();
				ToastUtil.showShortToast(SchoolBusPositionActivity.this, "定位成功");
			}
			
			@Override
			public void onFailure(String error, String message) {
				ToastUtil.showShortToast(SchoolBusPositionActivity.this, "定位失败请稍后重试");
			}
		};
		RequestParams params = new RequestParams();
		// The request carries the session id and the bus id; the reply reaches load through
		// GenericResponseHandler.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("busid", car_id);
		GenericResponseHandler rs = new GenericResponseHandler(this, load, true);
		HttpClientUtil.asyncPost(PssUrlConstants.SCHOOL_GPS, params, rs);
		
		
	}

	@Override
	public void onBackPressed() {
		// Cancelling the timer stops all polling tasks; onDestroy cancels it too for any other way out.
		timer.cancel();
		super.onBackPressed();
	}
 
	

}
