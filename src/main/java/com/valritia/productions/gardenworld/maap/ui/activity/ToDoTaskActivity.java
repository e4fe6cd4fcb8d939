/*
 * A paged list of to-do tasks loaded from the TASKMAAP endpoint ten at a time. Pull-to-refresh
 * fetches page 0 and replaces the list, and pull-up fetches the page held in pageCount and appends
 * it. Tapping a row opens a detail screen chosen by the item's funcId, using request code 1000.
 * When that screen returns RESULT_OK, onActivityResult reloads the first page.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ToDoTaskActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private Button btnOk;
	private TextView tvTitle;
	private XListView listview;
	private CommonAdapter<ToDoTaskInfo> adapter;
	private List<ToDoTaskInfo> datas;
	/**
	 * Next startpage sent by load-more. It is reset to 1 by every successful first-page load and
	 * raised by one after each successful load-more, so a refresh followed by two load-mores asks
	 * for pages 0, 1 and 2.
	 */
	private int pageCount=1;
	
	public ToDoTaskActivity(){
		super(R.layout.activity_tudotask);
	}

	public void onBackBtn(View view){
		finish();
	}
	
	@Override
	protected void initViews() {
		btnOk=findViewById(R.id.btnOk);
		tvTitle=findViewById(R.id.tvTitle);
		listview=findViewById(R.id.listview);
		
		// The pull gestures call back into onRefresh and onLoadMore at the end of this class.
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// Image loading keeps running during a normal scroll (false) and pauses only while the
		// list is flung (true).
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
	}

	@Override
	protected void initEvents() {
		btnOk.setText("设置");
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ToDoTaskActivity.this, ToDoTaskSystem.class);
				startActivity(intent);
			}
		});
		tvTitle.setText("任务列表");
		datas=new ArrayList<ToDoTaskInfo>();
		adapter=new CommonAdapter<ToDoTaskInfo>(this, datas, R.layout.item_todotask) {
			
			@Override
			public void convert(ViewHolder helper, ToDoTaskInfo item) {

				ImageView imageview=helper.getView(R.id.image);
				// funcId picks the icon and which field fills the title: 1001 shows the title and
				// 1006 shows the content. For any other funcId neither the icon nor the title is
				// set here.
				if("1001".equals(item.getFuncId())){
					imageview.setImageResource(R.drawable.xx_tz);
					helper.setText(R.id.title, item.getTitle());
				}else if("1006".equals(item.getFuncId())){
					imageview.setImageResource(R.drawable.banji);
					helper.setText(R.id.title, item.getContent());
				}
				// Time and sender are filled for every row, whatever the funcId.
				helper.setText(R.id.time, gettime(item.getSendtime()));	
				helper.setText(R.id.sender, "发送人:"+item.getSendername());
				
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is lowered by one before indexing datas, so row position 3
				// reads datas.get(2). Both branches use request code 1000, which onActivityResult
				// checks for.
				if("1001".equals(datas.get(position-1).getFuncId())){
					Intent intent=new Intent(ToDoTaskActivity.this, ToDoTaskMsgActivity.class);
					intent.putExtra("itemid", datas.get(position-1).getItemid());
					intent.putExtra("id", datas.get(position-1).getId()+"");
					startActivityForResult(intent, 1000);
				}else if("1006".equals(datas.get(position-1).getFuncId())){
					Intent intent=new Intent(ToDoTaskActivity.this, ToDoTaskFriendActivity.class);
					intent.putExtra("itemid", datas.get(position-1).getItemid()+"");
					intent.putExtra("id", datas.get(position-1).getId()+"");
					intent.putExtra("time", datas.get(position-1).getSendtime());
					startActivityForResult(intent, 1000);
				}			
			}
		});
		// The first page is requested once the adapter is attached, so the response has a list to
		// fill.
		getToDoTaskList();
	}
	
	/**
	 * 时间戳转换时间
	 */
	private String gettime(Long sendTime){
		// sendTime is taken as milliseconds since the epoch and formatted in the device's default
		// time zone.
		Date date= new Date(sendTime);
		GregorianCalendar gc=new GregorianCalendar();  
		gc.setTime(date);  
		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String time = format.format(gc.getTime());
		return time;
	}
	
	/**
	 * 获取待办任务列表
	 */
	public void getToDoTaskList(){
		RequestParams params=new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		// The first page is always startpage 0 with a page size of 10, whatever pageCount holds.
		params.add("startpage", "0");
		params.add("count", "10");
		params.add("accid", baseApplication.getAccountId());
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				// This replaces both the datas field and the adapter contents, so item clicks
				// index the fresh list. Resetting pageCount makes the next load-more ask for
				// startpage 1.
				datas=JSONArray.parseArray(data.getDataContent(), ToDoTaskInfo.class);
				adapter.initDatas(datas);
				pageCount=1;
				listview.stopRefresh();
			}
			
			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(ToDoTaskActivity.this, message);
				// The refresh indicator is stopped on failure as well as on success, so it does
				// not stay spinning.
				listview.stopRefresh();
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, responseHandler);
	}
	
	/**
	 * 上拉加载
	 */
	public void getOnLoadToDoTaskList(){
		RequestParams params=new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("startpage",pageCount+"");
		params.add("count", "10");
		params.add("accid", baseApplication.getAccountId());
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The parsed page is appended to what is already shown, and pageCount only
				// advances when the page arrives.
				List<ToDoTaskInfo> newdatas=new ArrayList<>(JSONArray.parseArray(data.getDataContent(), ToDoTaskInfo.class));
				adapter.addDatas(newdatas);
				pageCount=pageCount+1;
				listview.stopLoadMore();
			}
			
			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(ToDoTaskActivity.this, message);
				listview.stopLoadMore();
			}
		},true);
		HttpClientUtil.asyncPost(PssUrlConstants.TASKMAAP, params, responseHandler);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1000&&resultCode==RESULT_OK){
			getToDoTaskList();
		}
	}

	@Override
	public void onRefresh() {
		getToDoTaskList();
	}

	@Override
	public void onLoadMore() {
		getOnLoadToDoTaskList();
	}
}
