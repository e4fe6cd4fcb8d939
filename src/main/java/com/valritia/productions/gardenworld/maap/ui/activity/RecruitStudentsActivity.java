/*
 * Entry screen for enrolment with two buttons bound from the layout. onBrochure opens
 * RecruitStudentsEditActivity and onSignup opens LeaderSignupActivity, each on top of this screen;
 * onBackBtn closes it.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * Pupil recruiting: opens the enrolment brochure or the activities open for sign-up.
 */
public class RecruitStudentsActivity extends BaseActivity {

	private TextView tvTitle;

	public RecruitStudentsActivity() {
		super(R.layout.activity_recruit_students);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("招生报名");
	}

	@Override
	protected void initEvents() {

	}

	public void onBrochure(View view) {
		Intent intent = new Intent(this, RecruitStudentsEditActivity.class);
		this.startActivity(intent);
	}

	public void onSignup(View view) {
		Intent intent = new Intent(this, LeaderSignupActivity.class);
		this.startActivity(intent);
	}

	public void onBackBtn(View view) {
		this.finish();
	}
}
