/*
 * Lets the user switch two on/off settings, the "appcircleright" and "isshare" rows of the
 * GlobalProperty table, by loading their current values and then saving both through web service
 * request "144". Each web call runs on its own worker thread and posts its result to the shared
 * handler, which uses the message code to decide the next step. Loading is chained: the
 * appcircleright reply (code 2) checks a radio button and then starts the isshare load (code 3).
 * Saving is chained the same way: the button saves circleValue (code 1), only a "1" reply goes on
 * to save shareValue (code 4), and a "1" there closes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private RadioGroup ragiogroup;
	private RadioButton radiobutton1;
	private RadioButton radiobutton;
	private Button button;
	private TextView tvTitle;
	private RadioGroup friend_radiogroup;
	private RadioButton friend_radiobutton;
	private RadioButton friend_radiobutton1;
	private Handler handler;
	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Both values are "1" or "0" and start at "1". They change when the user picks a radio button
	 * or when a loaded value checks one, so a save without user input sends back what was loaded.
	 */
	private String circleValue="1";
	private String shareValue="1";
	public void onBackBtn(View V){
		finish();
	}
	
	public SettingActivity()
	{
		super(R.layout.activity_setting);
		
	}
	@Override
	protected void initViews() {
		ragiogroup=findViewById(R.id.ragiogroup);
		radiobutton1=findViewById(R.id.radiobutton1);
		radiobutton=findViewById(R.id.radiobutton);
		button=findViewById(R.id.button);
		tvTitle = findViewById(R.id.tvTitle);
		friend_radiogroup = findViewById(R.id.friend_radiogroup);
		friend_radiobutton = findViewById(R.id.friend_radiobutton);
		friend_radiobutton1 = findViewById(R.id.friend_radiobutton1);
		tvTitle.setText("系统设置");
		button.setOnClickListener(this);
		// Checking a RadioButton from code also fires its group's listener. This is how the loaded
		// values from codes 2 and 3 reach circleValue and shareValue.
		ragiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 在checkedId中把返回选中radiobutton的id
				if (checkedId == radiobutton.getId()) {
					circleValue = "1";
				} else if (checkedId == radiobutton1.getId()) {
					circleValue = "0";
				}
			}
		});
		friend_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == friend_radiobutton.getId()) {
					shareValue = "1";
				} else if (checkedId == friend_radiobutton1.getId()) {
					shareValue = "0";
				}
			}
		});
		// The no-argument Handler attaches to the looper of the thread that creates it. Worker
		// threads reach the widgets and mLoadingDialog only through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String strInfo = null;
				String jsoninfo = null;
				switch (msg.what) {
				case 1:
					strInfo = (String) msg.obj;
					mLoadingDialog.dismiss();
					// Only the exact text "1" counts as success. Any other reply stops the chain,
					// so the share setting is not sent.
					if ("1".equals(strInfo)) {
						otherSetting(shareValue);
					} else {
						ToastUtil.showShortToast(SettingActivity.this, "设置失败");
					}
					break;
				case 2:
					jsoninfo = ((BindItem) msg.obj).toJsonString();
					@SuppressWarnings("unchecked")
					Map<String, Object> strlist = JSON.parseObject(jsoninfo, Map.class);
					if("1".equals(strlist.get("param_value"))){
						radiobutton.setChecked(true);
					}else{
						radiobutton1.setChecked(true);
					}
					// Starting the isshare load only after this reply keeps the two loads in
					// order. If the first load fails, the second never runs.
					friendIsshare();
					break;
				case 3:
					jsoninfo = ((BindItem) msg.obj).toJsonString();
					@SuppressWarnings("unchecked")
					Map<String, Object> strlist1 = JSON.parseObject(jsoninfo, Map.class);
					if("1".equals(strlist1.get("param_value"))){
						friend_radiobutton.setChecked(true);
					}else{
						friend_radiobutton1.setChecked(true);
					}
					break;
				case 4:
					strInfo = (String) msg.obj;
					if ("1".equals(strInfo)) {
						ToastUtil.showShortToast(SettingActivity.this, "设置成功");
						finish();
					} else {
						ToastUtil.showShortToast(SettingActivity.this, "设置失败");
					}
					mLoadingDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		// The load starts once the handler it posts to is assigned.
		friendVisible();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// Only the circle value is sent here. The share value follows from the handler once
			// this save succeeds.
			setting(circleValue);
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void initEvents() {
		
	}
	public void setting(final String values){
		// The new dialog replaces the field that the handler dismisses when codes 1 and 4 arrive.
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("key","appcircleright");
				// "velue" is the key name that request "144" receives here.
				params.put("velue",values);
				try {
					WebserviceResponse response = Webservice.request("144",
							params);
					String strInfo = Base64Util.decode(response.getDataContent());
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					// When the call fails, no message is posted, so the dialog is closed here and
					// no toast appears.
					mLoadingDialog.dismiss();
				}
			};
		}.start();
	}
	public void otherSetting(final String isshare){
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("key","isshare");
				params.put("velue",isshare);
				try {
					WebserviceResponse response = Webservice.request("144",
							params);
					String strInfo = Base64Util.decode(response.getDataContent());
					Message msg = new Message();
					msg.what = 4;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			};
		}.start();
	}
	/**
	 * Reads the GlobalProperty row whose param_key is "appcircleright". If the call fails, nothing
	 * is posted, so the buttons keep their layout state and isshare is never loaded.
	 */
	public void friendVisible(){
		new Thread() {
			public void run() {
				SqlConds sqlConds = new SqlConds();
				sqlConds.add("param_key", "appcircleright");
				try {
					BindItem childlist = Webservice.RetrieveBindItem("GlobalProperty",sqlConds);
					Message msg = new Message();
					msg.what = 2;
					msg.obj = childlist;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	/**
	 * This is called only from handler code 2. It fetches the "isshare" row and posts it as code
	 * 3.
	 */
	public void friendIsshare(){
		new Thread() {
			public void run() {
				SqlConds sqlConds = new SqlConds();
				sqlConds.add("param_key", "isshare");
				try {
					BindItem childlist = Webservice.RetrieveBindItem("GlobalProperty",sqlConds);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = childlist;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	
}
