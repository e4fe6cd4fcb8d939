/*
 * Lists the grade classes returned by a web service query with gc_gradua set to "0", and opens
 * GradeGroupActivity with the gc_id of the tapped class. getGradclass shows a loading dialog and
 * runs the query on a new thread. The thread posts what = 1 with the result or what = 3 with the
 * exception message to handler, which initEvent builds on the main thread. The handler closes the
 * dialog, and on success parses the result into groupdatas and sets a fresh adapter. initEvent has
 * to create handler before it calls getGradclass.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.GradeGroupInfo;
import com.valritia.productions.gardenworld.maap.entity.GradeGroupTeacherInfo;
import com.valritia.productions.gardenworld.maap.ui.activity.GradeGroupActivity;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class GradeGroupFragment extends Fragment{
	private ListView listview;
	private  List<GradeGroupInfo> groupdatas;
	private  List<GradeGroupTeacherInfo> parentdatas;
	private Handler handler;
	private FlippingLoadingDialog mLoadingDialog;
	/**
	 * Creates the fragment with an empty argument bundle.
	 */
	public static GradeGroupFragment getInstance(){
		GradeGroupFragment fragment=new GradeGroupFragment();
		Bundle bundle=new Bundle();
		fragment.setArguments(bundle);
		return fragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.item_gradegroup, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listview=view.findViewById(R.id.listview);
		initEvent();
	}
	
	
	public void initEvent(){
		groupdatas=new ArrayList<GradeGroupInfo>();
		parentdatas=new ArrayList<GradeGroupTeacherInfo>();
		// Reads groupdatas when tapped, so it sees the list the handler stored last; position
		// indexes that list directly.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(),GradeGroupActivity.class);
				intent.putExtra("gc_id",groupdatas.get(position).getGc_id());
				startActivity(intent);
				
			}


		
			
		});
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply that arrives after the fragment left its activity only closes the dialog.
				if (getActivity() == null) {
					mLoadingDialog.dismiss();
					return;
				}
				if (msg.what==1) {
					mLoadingDialog.dismiss();
					// msg.obj is turned into text with + "" and parsed as a JSON array of
					// GradeGroupInfo.
					groupdatas=JSONArray.parseArray(msg.obj+"",GradeGroupInfo.class);
					listview.setAdapter(new CommonAdapter<GradeGroupInfo>(getActivity(), groupdatas, R.layout.item_gradeteacherinfo) {
						@Override
						public void convert(ViewHolder holder, GradeGroupInfo t) {
							holder.setText(R.id.name, t.getGc_name());
							ImageView imageview=holder.getView(R.id.img);
							// The item layout has an image view, which is hidden for group rows.
							imageview.setVisibility(View.GONE);
						}
					});
				}else if (msg.what==3) {
					CommonTools.showShortToast(getActivity(), (String) msg.obj);
					mLoadingDialog.dismiss();
				}
			}
		};
		getGradclass();
	}
	public void getGradclass(){
		// A new dialog is made on every call, and the handler dismisses the one from the latest
		// call.
		mLoadingDialog=new FlippingLoadingDialog(getActivity(), "数据处理中.\t.\t.");
		mLoadingDialog.show();
		new Thread(){public void run() {
			SqlConds conds=new SqlConds();
			// Only classes whose gc_gradua value is "0" are requested.
			conds.add("gc_gradua", "0");
			try {
				BindList rs=Webservice.RetrieveBindList("GradeClass",conds); 
				Message msg=new Message();
				msg.what=1;
				msg.obj=rs;
				handler.sendMessage(msg);
			} catch (Exception e) {
				mLoadingDialog.dismiss();
				Message msg=new Message();
				msg.what=3;
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}
		};}.start();
	}
}
