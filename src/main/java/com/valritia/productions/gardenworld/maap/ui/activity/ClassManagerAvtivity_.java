/*
 * Shows a class-management menu whose two public handlers open other screens: phoneTeacher starts
 * ClassManagerActivity and phoneParent starts StatisticsActivity.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;

public class ClassManagerAvtivity_ extends BaseActivity {

	private TextView tvTitle;

	public ClassManagerAvtivity_() {
		super(R.layout.activity_classmanager_);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("班级管理");
	}

	@Override
	protected void initEvents() {

	}
	/**
	 * The View parameter matches the signature Android requires for a click handler declared in
	 * layout XML.
	 */
	public void phoneTeacher(View view){
		Intent intent=new Intent(ClassManagerAvtivity_.this,ClassManagerActivity.class);
		this.startActivity(intent);
	}
	
	public void onBackBtn(View view){
		this.finish();
	}
	
	public void phoneParent(View view){
		Intent intent=new Intent(this,StatisticsActivity.class);
		this.startActivity(intent);
	}

}
