/*
 * Holds no logic beyond its layout: initViews titles the page "设置", initEvents wires nothing, and
 * the back button just finishes.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

/**
 * The to-do list's settings page, opened by its "设置" button.
 */
public class ToDoTaskSystem extends BaseActivity {

	public ToDoTaskSystem() {
		super(R.layout.activity_todotasksystem);
	}

	public void onBackBtn(View view) {
		finish();
	}

	/**
	 * The title view is looked up only here; no field keeps it.
	 */
	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("设置");
	}

	@Override
	protected void initEvents() {
	}
}
