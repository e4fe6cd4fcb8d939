/*
 * Loads and saves a single text setting through Webservice. On start it fetches the GlobalProperty
 * row matching a fixed param_id and param_cate and puts its param_value into the edit box. On OK
 * it writes the trimmed text back to the same pair with Modify status. Both network calls run in
 * AsyncTasks handed to putAsyncTask and report back by toast, and a successful save returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Map;

public class RecruitStudentsEditActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btnOk;
	private EditText editcontent;

	public RecruitStudentsEditActivity() {
		super(R.layout.activity_recruit_students_edit);
	}

	@Override
	protected void initViews() {
		btnOk = findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new ClickListener());
		editcontent = findViewById(R.id.editcontent);
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("招生报名");
		// The fetch starts only after editcontent is bound, since its onPostExecute writes into
		// that field.
		getHttpRequest();
	}
	
	@Override
	protected void initEvents() {
		
	}
	private void getHttpRequest(){
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			// Set on the worker thread and read in onPostExecute; it stays null when the call
			// throws.
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					SqlConds sqlConds = new SqlConds();
					sqlConds.add("param_id","2028");
					sqlConds.add("param_cate", "基础设置");
					// This filter pair must match the keys written by the save below, so the value
					// shown and the value saved belong to the same property.
					getlist = Webservice.RetrieveBindList("GlobalProperty",sqlConds);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					if (getlist != null && getlist.size() > 0) {
						// The list's string form is parsed as a JSON array and only its first
						// element is used, so a single matching row puts its param_value into the
						// box and any further rows are ignored.
						JSONObject jsonObject  = JSON.parseArray(getlist.toString()).getJSONObject(0);
						editcontent.setText(jsonObject.getString("param_value"));
					} else {
						CommonTools.showShortToast(RecruitStudentsEditActivity.this, "无招生信息，请先添加");
					}
				} else {
					CommonTools.showShortToast(RecruitStudentsEditActivity.this, "获取招生信息失败");
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
		},null);
	}
	public void onBackBtn(View v){
		this.finish();
	}
	
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btnOk:
				// Whitespace-only text counts as empty, so a string of spaces is rejected here and
				// never sent.
				if("".equals(editcontent.getText().toString().trim())){
					CommonTools.showShortToast(RecruitStudentsEditActivity.this, "招生简章不能为空");
				}else{
					putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
						@Override
						protected Boolean doInBackground(Map<String, Object>... params) {
							try {
								if (params == null || params.length == 0) {
									return false;
								}
								BindItem bindItem = new BindItem();
								bindItem.put("param_id","2028" );
								bindItem.put("param_cate","基础设置" );
								bindItem.put("param_value",editcontent.getText().toString().trim() );
								bindItem.setStatus(StatusType.Modify);
								Webservice.SaveData("GlobalProperty","1", bindItem);
							} catch (Exception e) {
								return false;
							}
							return true;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);
							if (result) {
								CommonTools.showShortToast(RecruitStudentsEditActivity.this, "发布招生信息成功");
								// RESULT_OK tells the activity that started this one that the text
								// was saved, before this screen closes.
								RecruitStudentsEditActivity.this.setResult(Activity.RESULT_OK);
								RecruitStudentsEditActivity.this.finish();
							} else {
								CommonTools.showLongToast(RecruitStudentsEditActivity.this, "发布招生信息失败");
							}
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}
					},null);
				}
				break;

			}
			
		}
	}

}
