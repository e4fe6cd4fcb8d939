/*
 * Shows a daily attendance summary for one selected date, with the day before and the day after
 * shown on either side. initEvents sets the three dates from the current clock and requests data
 * for the middle date. clicklayLeft and clicklayRight move all three dates by one day and request
 * the new middle date again. request runs web service call "176" on a background AsyncTask and, on
 * success, signals mHandler, which fills the slot counters from the returned map and wires clicks
 * that open AttendanceDailyDetailActivity for one slot. The calendar c and the three date strings
 * are shared state that the click handlers read and overwrite, so initEvents must run before
 * either click handler.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 园丁日考勤
 * 
 *
 */
public class AttendanceDailyActivity extends BaseActivity{

	private TextView tvTitle;
	private LinearLayout layLeft;
	private RelativeLayout rlayCenter;
	private LinearLayout layRight;
	
	/**
	 * Slot containers and their count labels; all four are used when attmode is "1", otherwise
	 * only the first and last labels receive data.
	 */
	private LinearLayout layma;
	private LinearLayout layml;
	private LinearLayout layaa;
	private LinearLayout layal;
	private TextView tvma;
	private TextView tvml;
	private TextView tvaa;
	private TextView tval;
	private Button button;
	
	private TextView tvyd;
	private TextView tvtd;
	private TextView tvtod;
	/**
	 * Scratch calendar shared by initEvents and both click handlers; each use sets its time first,
	 * so no value carries over from an earlier step.
	 */
	private Calendar c;  
	/**
	 * The three shown dates kept as yyyy-MM-dd strings; the click handlers parse them back to
	 * shift them, and currentTod is the date sent to the server and passed to detail screens.
	 */
	private String currentYd;
	private String currentTod;
	private String currentNextday;
	
	public AttendanceDailyActivity() {
		super(R.layout.activity_attendance_daily);
	}
	
	/**
	 * Written on the background thread by request and read by mHandler on the main thread; only a
	 * successful call overwrites it, and mHandler is not signalled after a failed call.
	 */
	private Object returnData = null;
	/**
	 * The same pattern formats the labels and parses them back, so every stored date string must
	 * keep this exact form.
	 */
	private SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		layma = findViewById(R.id.layma);
		layml = findViewById(R.id.layml);
		layaa = findViewById(R.id.layaa);
		layal = findViewById(R.id.layal);
		button = findViewById(R.id.button);
		
		tvma = findViewById(R.id.tvma);
		tvml = findViewById(R.id.tvml);
		tvaa = findViewById(R.id.tvaa);
		tval = findViewById(R.id.tval);
		
		tvTitle.setText("园丁日考勤");
		tvTitle.getPaint().setFakeBoldText(true);

		layLeft = findViewById(R.id.layLeft);
		rlayCenter = findViewById(R.id.rlayCenter);
		layRight = findViewById(R.id.layRight);
		
		
		
		tvyd= findViewById(R.id.tvyd);
		tvtd= findViewById(R.id.tvtd);
		tvtod = findViewById(R.id.tvtod);
	}

	@Override
	protected void initEvents() {
		c = Calendar.getInstance();  
        Date date =c.getTime();
        String day=format.format(date);  
        
        currentTod=day;
        tvtd.setText(day);
        
        // Reset to now before each offset so yesterday and tomorrow are both measured from the
        // current instant rather than chained from each other.
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);
        tvyd.setText(format.format(c.getTime()));
        currentYd = format.format(c.getTime());
        
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);
        tvtod.setText(format.format(c.getTime()));
        currentNextday =format.format(c.getTime());
        
        // Initial fetch for today; later fetches come only from the day-shift handlers.
        request(day);
        
	}
	
	
	/**
	 * 时间减一
	 * @param view
	 */
	public void clicklayLeft(View view){
		// Each block parses its own date, shifts it by one day and writes back both label and
		// field; Calendar.add rolls over month ends, so day 1 minus one gives the last day of the
		// previous month. A parse failure only prints the stack trace and leaves that date
		// unchanged.
		try {
			Date date = format.parse(currentYd);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvyd.setText(format.format(c.getTime()));
			currentYd = format.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			Date date = format.parse(currentTod);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvtd.setText(format.format(c.getTime()));
			currentTod = format.format(c.getTime());
			// Only the middle date triggers a network request; the next-day label is updated after
			// the request is started.
			request(currentTod);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			Date date = format.parse(currentNextday);
			c.setTime(date);
			c.add(Calendar.DATE, -1);
			tvtod.setText(format.format(c.getTime()));
			currentNextday =format.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 时间加一
	 * @param view
	 */
	public void clicklayRight(View view){
		// Mirror of clicklayLeft with +1 days; shifting from the last day of a month moves to day
		// 1 of the next.
		try {
			Date date = format.parse(currentYd);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvyd.setText(format.format(c.getTime()));
			currentYd = format.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			Date date = format.parse(currentTod);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvtd.setText(format.format(c.getTime()));
			currentTod = format.format(c.getTime());
			request(currentTod);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			Date date = format.parse(currentNextday);
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			tvtod.setText(format.format(c.getTime()));
			currentNextday =format.format(c.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * The loading dialog shown here is dismissed in onPostExecute on both success and failure; the
	 * date reaches the task through the captured parameter, while paraMap stays empty.
	 */
	public void request(String date) {
		showLoadingDialog();

		Map<String, Object> paraMap = new HashMap<String, Object>();

		AsyncTask<Map<String, Object>, Integer, Boolean> mAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				HashMap<String, Object> webParams = new HashMap<String, Object>();

				webParams.put("date", date);
				try {
					WebserviceResponse result = Webservice.request(
							"176", webParams);
					// A response of data type EXCEPTION and any thrown exception both yield false;
					// only other responses store their data object for mHandler.
					if (result.getDataType() == GenericIoDataType.EXCEPTION) {
						return false;
					} else {
						returnData = result.getConcreteDataObject();
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// Success goes through mHandler with arg1 1, where the data is read; failure shows
				// the toast directly.
				if (result) {
					Message msg = new Message();
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					CommonTools.showShortToast(
							AttendanceDailyActivity.this, "请求失败");
				}
			}
		};
		putAsyncTask(mAsyncTask, paraMap);

	}
	
	
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				if (returnData == null) {
					CommonTools.showShortToast(AttendanceDailyActivity.this, "请求失败");
					return;
				}
				// The response must be a Map holding a "datatype" entry, since equals is called on
				// that value.
				Map<String, Object> formatData = (Map<String, Object>) returnData;

				if (formatData.get("datatype").equals(GenericIoDataType.EXCEPTION.toString())) {
					CommonTools.showShortToast(AttendanceDailyActivity.this, formatData.get("errormsg") + "");
					return;
				}
				// total stays 0 when absent; when present it must be an Integer, or the cast
				// throws.
				int total = 0;
				if(formatData.containsKey("total")){
					total = (Integer)formatData.get("total");
				}
				// Four-slot mode: counts keyed "1" to "4" are shown as count/total, so 3 of 20
				// shows "3/20", and a missing key shows 0.
				if(formatData.containsKey("attmode") && formatData.get("attmode").equals("1")){
					tvma.setText((formatData.containsKey("1")?(Integer)formatData.get("1"):0)+"/"+total);
					tvml.setText((formatData.containsKey("2")?(Integer)formatData.get("2"):0)+"/"+total);
					tvaa.setText((formatData.containsKey("3")?(Integer)formatData.get("3"):0)+"/"+total);
					tval.setText((formatData.containsKey("4")?(Integer)formatData.get("4"):0)+"/"+total);
					// The timeslot extra matches the key the counter was read from, and currentTod
					// is read at click time, so the detail screen gets whichever date is shown
					// then.
					layma.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "早起点名");
							intent.putExtra("timeslot", 1);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});
					layml.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "上午放学");
							intent.putExtra("timeslot", 2);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});
					layaa.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "下午点名");
							intent.putExtra("timeslot", 3);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});
					layal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "下午放学");
							intent.putExtra("timeslot", 4);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});
				}else{
					// Two-slot mode: the middle containers are grayed, and keys "1" and "2" fill
					// the first and last labels.
					layml.setBackgroundColor(getResources().getColor(R.color.gray));
					layaa.setBackgroundColor(getResources().getColor(R.color.gray));
					tvma.setText((formatData.containsKey("1")?(Integer)formatData.get("1"):0)+"/"+total);
					tval.setText((formatData.containsKey("2")?(Integer)formatData.get("2"):0)+"/"+total);
					// Here the listeners go on the text views, not the containers, and send
					// timeslot 1 and 2 to match the keys above.
					tvma.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "早起点名");
							intent.putExtra("timeslot", 1);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});
					tval.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AttendanceDailyActivity.this, AttendanceDailyDetailActivity.class);
							intent.putExtra("title", "下午放学");
							intent.putExtra("timeslot", 2);
							intent.putExtra("date", currentTod);
							startActivity(intent);
						}
					});

				}
				break;
			}
		};
	};

	public void onBackBtn(View v) {
		finish();
	}
	
	/**
	 * Opens the teacher day-attendance screen with no extras.
	 */
	public void button_check(View view){
		Intent intent = new Intent(this, TeacherDayattendanceActivity.class);
		startActivity(intent);
	}

}
