/*
 * Reuses the notice form with the recipient list and the extra options hidden. On send, it checks
 * every loaded class and both the teacher and leader boxes, then hands off to the parent's send.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * 全校通知（flag "dd"）：发给所有在读班级的家长，以及老师和园领导
 */
public class InFromSchoolActivity extends SelectNotificePersonActivity {

	@Override
	protected void initViews() {
		super.initViews();
		((TextView) findViewById(R.id.tvTitle)).setText("全校通知");
		listView.setVisibility(View.GONE);
		findViewById(R.id.layOther).setVisibility(View.GONE);
	}

	/** Every class not graduated, with their teachers and the leaders. */
	@Override
	protected void send() {
		for (int i = 0; i < listView.getCount(); i++) {
			listView.setItemChecked(i, true);
		}
		cbTeacher.setChecked(true);
		cbLeader.setChecked(true);
		super.send();
	}
}
