/*
 * Serves one screen in two modes chosen by the "flag" extra. With "txl" it labels the two entries
 * as teacher and parent address books and hides the school row; otherwise it labels them as
 * notices and keeps the school row. The flag is read once in initViews and kept in a field for
 * phoneParent and phoneTeacher, so initViews must run before either of them.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 通讯录管理员界面
 * 
 */
public class PhoneBookManagerActivity extends BaseActivity {
	private TextView tvTeacher ;
	private TextView tvParent ;
	private TextView tvTitle;
	private String flag;
	private LinearLayout ll_school;
	
	private ImageView imgAtdaily ;
	private ImageView imgAtmonth;
	private ImageView imgQuanxiao;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	private ImageView imgLeft03;
	
	public PhoneBookManagerActivity() {
		super(R.layout.activity_phonebookmanager);
	}


	@Override
	protected void initViews() {
		tvTeacher = findViewById(R.id.tvTeacher);
		tvParent = findViewById(R.id.tvParent);
		tvTitle = findViewById(R.id.tvTitle);
		flag=getIntent().getStringExtra("flag");
		tvTitle.getPaint().setFakeBoldText(true);
		/*
		 * 校园通知图标      
		 */
		ll_school=findViewById(R.id.school);
		imgAtdaily = findViewById(R.id.imgAtdaily);
		imgAtmonth = findViewById(R.id.imgAtmonth);
		imgQuanxiao = findViewById(R.id.imgQuanxiao);
		// Each icon is a square whose side is one tenth of the screen width, e.g. 108 px on a 1080
		// px screen; all three icons share this one params object, so they stay the same size.
		LinearLayout.LayoutParams imgparams1 = new LinearLayout.LayoutParams(
				mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(imgparams1);
		imgAtmonth.setLayoutParams(imgparams1);
		imgQuanxiao.setLayoutParams(imgparams1);

		imgLeft01 = findViewById(R.id.imgLeft01);
		imgLeft02 = findViewById(R.id.imgLeft02);
		imgLeft03 = findViewById(R.id.imgLeft03);
		// Each arrow is 1/35 of the screen width across and 1/30 tall, which is 30 by 36 px on a
		// 1080 px screen.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				mScreenWidth / 35, mScreenWidth / 30);

		imgLeft01.setLayoutParams(params2);
		imgLeft02.setLayoutParams(params2);
		imgLeft03.setLayoutParams(params2);
		// Only the exact string "txl" selects the address-book labels; every other value gives the
		// notice labels and keeps the school row.
		if (flag.equals("txl")) {
			tvTitle.setText("通讯录");
			tvTeacher.setText("老师通讯录");
			tvParent.setText("家长通讯录");
			ll_school.setVisibility(View.GONE);
		} else {
			tvTitle.setText("校园通知");
			tvTeacher.setText("通知老师");
			tvParent.setText("通知家长");
		}
		// The listener is set in both modes, but in address-book mode the row is GONE and cannot
		// be tapped.
		ll_school.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PhoneBookManagerActivity.this,
						InFromSchoolActivity.class);
				intent.putExtra("flag", "dd");
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 返回
	 * @param view
	 */
	public void onBackBtn(View view) {
		finish();
	}
	
	/**
	 * 家长通讯录  /通知家长
	 * @param view
	 */
	public void phoneParent(View view) {
		// Address-book mode opens the parent list. Notice mode opens the person picker with
		// "child", where phoneTeacher passes "teacher".
		if (flag.equals("txl")) {
			startActivity(PhoneBookParActivity.class);
		}else {
			Intent mIntent=new Intent(PhoneBookManagerActivity.this,SelectNotificePersonActivity.class);
			mIntent.putExtra("flag", "child");
			startActivity(mIntent);
		}
		
	}

	/**
	 * 老师通讯录 /老师通知
	 * 
	 * @param view
	 */
	public void phoneTeacher(View view) {
		if (flag.equals("txl")) {
			startActivity(PhoneBookActivity.class);
		}else {
			Intent mIntent=new Intent(PhoneBookManagerActivity.this,SelectNotificePersonActivity.class);
			mIntent.putExtra("flag", "teacher");
			startActivity(mIntent);
		}
	}

}
