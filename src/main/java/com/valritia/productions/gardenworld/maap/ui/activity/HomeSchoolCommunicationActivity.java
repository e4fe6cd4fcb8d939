/*
 * Shows two tabs over one content area: parents grouped by class, and teachers. initEvents sets
 * the title and opens the parents tab first. Each tab click goes through showTab, which paints the
 * chosen tab in the title-bar colour with white text, resets the other tab to white with black
 * text, and swaps the fragment in R.id.content.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.GradeGroupFragment;
import com.valritia.productions.gardenworld.maap.ui.fragment.GradeTeacherFragment;

/**
 * 家园互动: the parents by class and the teachers, as two tabs; a tap in either list opens the
 * private chat.
 */
public class HomeSchoolCommunicationActivity extends BaseActivity {
	private TextView tvTitle, tabParent, tabTeacher;

	public HomeSchoolCommunicationActivity() {
		super(R.layout.activity_home_school);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tabParent = findViewById(R.id.tabParent);
		tabTeacher = findViewById(R.id.tabTeacher);
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("家园互动");
		// Passes null because clickParent never reads its View argument; this makes the parents
		// tab the one shown on entry.
		clickParent(null);
	}

	public void onBackBtn(View view) {
		finish();
	}

	public void clickParent(View view) {
		showTab(tabParent, tabTeacher, GradeGroupFragment.getInstance());
	}

	public void clickTeacher(View view) {
		// An empty gcid asks for the whole staff.
		showTab(tabTeacher, tabParent, GradeTeacherFragment.getInstance(BaseApplication.getSessionId(), BaseApplication.getOuId(), ""));
	}

	/**
	 * replace rather than add, so the container holds only the fragment of the tab last chosen;
	 * each call commits its own transaction.
	 */
	private void showTab(TextView on, TextView off, Fragment fragment) {
		on.setBackgroundResource(R.color.title_bar);
		on.setTextColor(getResources().getColor(R.color.white));
		off.setBackgroundResource(R.color.white);
		off.setTextColor(getResources().getColor(R.color.black));
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}
}
