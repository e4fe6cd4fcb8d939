/*
 * Shows a grid of story categories for the "tag" passed in the intent, titled by that tag, and
 * opens StoryListActivity for the tapped category. The search icon opens StoryLabelActivity with
 * the same tag. requestPss sends a StoryCate query filtered by the tag to STORY_FINDCATE. Its
 * callback forwards either the data (arg1 1) or the error text (arg1 0) to mHandler, which
 * rebuilds the category list and gives it to the adapter. deleteDot posts a second request to
 * CATELIST2 whose reply is ignored.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlQuery;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.StorycateAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryCateActivity extends BaseActivity {
	
	private LinearLayout layNewmail;
	private ImageView mail_new;
	
	private GridView gvStorycate;
	private StorycateAdapter adapter;
	/**
	 * This one list is reused: each non-empty reply clears it and refills it in reply order. Each
	 * entry holds the keys "cate_id", "name" and "img".
	 */
	private List<HashMap<String, String>> dataList;
	private String tagString;
	private TextView tvTitle;
	public StoryCateActivity() {
		super(R.layout.activity_storycate);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply type is carried in arg1, not in what.
			switch (msg.arg1) {
			case 0:
				CommonTools.showShortToast(StoryCateActivity.this, (String)msg.obj);
				break;
			case 1:
				Object object=msg.obj;
				// toString() on a null obj throws here, so the null check that follows never sees
				// null. A reply with no content comes as empty text and leaves the categories as
				// they were.
				object.toString();
				if (object != null && !StringUtils.isEmpty(object.toString())) {
					dataList.clear();
					JSONArray jsonArray=JSONArray.parseArray(msg.obj.toString());
					// For example, the reply [{"id":"3","name":"A","img":"a.png"}] gives one map,
					// {cate_id:"3", name:"A", img:"a.png"}. Tapping that tile sends name "A" and
					// cate_id "3".
					for (int i = 0; i < jsonArray.size(); i++) {
						HashMap<String, String> itemMap = new HashMap<String, String>();
						// The server's "id" is stored under "cate_id", the key the click listener
						// reads.
						itemMap.put("cate_id", jsonArray.getJSONObject(i).getString("id"));
						itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
						itemMap.put("img", jsonArray.getJSONObject(i).getString("img"));
						dataList.add(itemMap);
						
					}
					adapter.setDataList(dataList);
					
				}
				
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void initViews() {
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
	}
	public void findViewById() {
		
		layNewmail = findViewById(R.id.layNewmail);
		mail_new = findViewById(R.id.mail_new);
		
		gvStorycate = findViewById(R.id.gvStorycate);
		
		tvTitle = findViewById(R.id.tvTitle);

	}
	
	public void initView() {
		
		Intent intent=getIntent();
		tagString = intent.getStringExtra("tag");
		// The "tag" extra must be present, since equals is called on it directly. Any tag other
		// than the three listed gets an empty title.
		if (tagString.equals("jdgs")) {
			tvTitle.setText("经典故事");
		}else if (tagString.equals("jdeg")) {
			tvTitle.setText("经典儿歌");
		}else if (tagString.equals("zscb")) {
			tvTitle.setText("教学资源");
		}else {
			tvTitle.setText("");
		}
		mail_new.setImageResource(R.drawable.search);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSearch();
				
			}
		});
		
		// The adapter and dataList are created before requestPss runs, so the reply handler always
		// finds them.
		adapter = new StorycateAdapter(this);
		dataList = new ArrayList<HashMap<String,String>>();
		gvStorycate.setAdapter(adapter);
		gvStorycate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(StoryCateActivity.this, StoryListActivity.class);
				// Taps read from the adapter's own list, so the position matches the tile that was
				// drawn.
				intent.putExtra("name", (String) ((HashMap) adapter.getDataList().get(position)).get("name"));
				intent.putExtra("cate_id", (String) ((HashMap) adapter.getDataList().get(position)).get("cate_id"));
				// This tells StoryListActivity which screen opened it. The tag is passed along so
				// it can stay in the same category set.
				intent.putExtra("activity", "StoryCateActivity");
				intent.putExtra("tag", tagString);
				startActivity(intent);
			}
		});
		requestPss();
		// This request always sends tag "jxzy", whatever tagString is. Both handlers ignore the
		// result.
		deleteDot();
		
		
	}
	
	public void deleteDot() {
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String code, String messageStr) {
			}
		};
		RequestParams params = new RequestParams();
		params.add("sid", BaseApplication.getSessionId());
		params.add("tag", "jxzy");
		GenericResponseHandler ressponseHandler = new GenericResponseHandler(this,
				loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2, params, ressponseHandler);
	}
	

	public void onBackBtn(View v) {
		// Back closes this screen through AppManager rather than calling finish directly.
		AppManager.getInstance().killActivity(this);
	}
	
	
	public void requestPss(){
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryCate");
		SqlConds sqlConds = new SqlConds();
		sqlConds.add("tag", tagString);
		sqlquery.addCond(sqlConds);
		
		RequestParams params = new RequestParams();
		// The whole query, with the table and the tag condition, is sent as one JSON string in
		// "searchcontent".
		params.add("searchcontent", sqlquery.toJsonString());
		
		GenericResponseHandler ressponseHandler = new GenericResponseHandler(this,
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String code, String message) {
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.STORY_FINDCATE, params,
				ressponseHandler);
	}
	
	
	public void onSearch(){
		Intent intent = new Intent(this, StoryLabelActivity.class);
		// The search screen gets the same tag, so its results stay within this category set.
		intent.putExtra("tag", tagString);
		startActivity(intent);
	}
	
	

}
