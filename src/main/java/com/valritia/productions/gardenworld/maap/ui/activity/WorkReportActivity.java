/*
 * Menu screen with three entry points: teacher daily report, monthly report and monthly
 * evaluation. Each opens through startActivity with the target class. initViews sizes the three
 * icons and three side images from mScreenWidth.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * 
 * 工作汇报
 * 
 */
public class WorkReportActivity extends BaseActivity {
	private TextView tvTitle;
	private ImageView imgAtdaily, imgAtmonth, imgAtfindleave;
	private ImageView imgLeft01, imgLeft02, imgLeft03;

	public WorkReportActivity() {
		super(R.layout.activity_work_report);
	}

	/**
	 * 老师日汇报
	 * 
	 * @param v
	 */
	public void workReportDialy(View v) {
		// These public methods take a View, the signature Android uses for layout onClick
		// handlers. This class's code registers none of them.
		startActivity(WorkReportDialyActivity.class);
	}

	/**
	 * 老师月汇报
	 * 
	 * @param v
	 */
	public void workReportMonth(View v) {
		startActivity(WorkReportMonthActivity.class);
	}

	/**
	 * 老师月评价
	 * 
	 * @param v
	 */
	public void workEvaluateMonth(View v) {
		startActivity(WorkEvaluateMonthActivity.class);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("工作汇报");
		// 加粗
		tvTitle.getPaint().setFakeBoldText(true);
		imgAtdaily = findViewById(R.id.imgAtdaily);
		imgAtmonth = findViewById(R.id.imgAtmonth);
		imgAtfindleave = findViewById(R.id.imgAtfindleave);
		// The icons are square at a tenth of mScreenWidth: a width of 1080 gives 108 by 108. One
		// params object is shared by all three.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth / 10, mScreenWidth / 10);
		imgAtdaily.setLayoutParams(lp);
		imgAtmonth.setLayoutParams(lp);
		imgAtfindleave.setLayoutParams(lp);
		imgLeft01 = findViewById(R.id.imgLeft01);
		imgLeft02 = findViewById(R.id.imgLeft02);
		imgLeft03 = findViewById(R.id.imgLeft03);
		// Integer division: at 1080 the side images are 30 wide (1080/35) by 36 high (1080/30).
		lp = new LinearLayout.LayoutParams(mScreenWidth / 35, mScreenWidth / 30);
		imgLeft01.setLayoutParams(lp);
		imgLeft02.setLayoutParams(lp);
		imgLeft03.setLayoutParams(lp);
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();
	}
}
