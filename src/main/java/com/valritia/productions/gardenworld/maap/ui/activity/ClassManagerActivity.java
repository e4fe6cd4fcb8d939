/*
 * Lists the classes fetched from the web service and lets the user add new ones. classManagerList
 * sends request 1108 with gradua 0 on a worker thread, Base64-decodes the returned content and
 * posts it to handler, which parses it as JSON into ClassManagerInfo objects and passes them to
 * the swipe adapter. The adapter also receives the handler; codes 2 and 3, not sent in this class,
 * reload the list with a success toast or report a failed delete. A RESULT_OK return from
 * AddClassManagerActivity reloads the list.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.ClassManagerInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.ClassMangagSwipeAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.utils.listviewdelete.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassManagerActivity extends BaseActivity{

	private TextView tvTitle;
	private SwipeListView listview;
	private LinearLayout layNewmail;
	private ClassMangagSwipeAdapter adapter;
	private List<ClassManagerInfo> datas;
	private Handler handler;
	public ClassManagerActivity() {
		super(R.layout.activity_classmanager);
	}

	public void onBackBtn(View view){
		this.finish();
	}
	@Override
	protected void initViews() {
		listview=findViewById(R.id.listview);
		layNewmail=findViewById(R.id.layNewmail);
		tvTitle=findViewById(R.id.tvTitle);
		tvTitle.setText("班级管理");
		
	}

	@Override
	protected void initEvents() {
		// The handler and adapter are created here, before classManagerList, because the worker
		// thread posts to handler and the handler writes into adapter.
		datas=new ArrayList<ClassManagerInfo>();
		layNewmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ClassManagerActivity.this,AddClassManagerActivity.class);
				// Request code 1000 is matched in onActivityResult to reload the list after a
				// class is added.
				startActivityForResult(intent, 1000);
			}
		});
		
		 handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				 // Every message closes the dialog opened by the most recent classManagerList
				 // call.
				 ClassManagerActivity.this.mLoadingDialog.dismiss();
					if(msg.what==1){
	
						datas = JSONArray.parseArray((String)msg.obj,ClassManagerInfo.class);
						adapter.replaceDatas(datas);
					}else if(msg.what==2){
						classManagerList();
						ToastUtil.showShortToast(ClassManagerActivity.this, "删除成功");
					}else if(msg.what==3){
						ToastUtil.showShortToast(ClassManagerActivity.this, "删除失败，该班级已有学生");
					}

			};
		};
		adapter=new ClassMangagSwipeAdapter(ClassManagerActivity.this, datas, handler);
		listview.setAdapter(adapter);
		classManagerList();
	}
	
	public void classManagerList(){
		// Each load opens a new dialog and stores it in the field, so the handler and the catch
		// block close this one.
		mLoadingDialog=new FlippingLoadingDialog(ClassManagerActivity.this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread(){
		public void run() {
			HashMap<String,Object> params=new HashMap<String, Object>();
			params.put("gradua", "0");
			try {
				String info=Base64Util.decode(Webservice.request("1108", params).getDataContent());
				
				Message msg=new Message();
				msg.what=1;
				msg.obj=info;
				ClassManagerActivity.this.handler.sendMessage(msg);

			} catch (Exception e) {
				// On failure no message is sent, so the list keeps its previous rows.
				mLoadingDialog.dismiss();
			}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1000&&resultCode==RESULT_OK){
			classManagerList();
		}
	}

}
