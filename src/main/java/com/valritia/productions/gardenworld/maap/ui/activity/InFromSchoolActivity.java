package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.components.SendNotificationMultiPost;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全校通知（flag "dd"）：发给所有在读班级的家长，以及老师和园领导
 */
public class InFromSchoolActivity extends BaseActivity {
	private TextView tvTitle, tvFiles;
	private Button btnOk;
	private EditText etSubject, etContent;
	private String flag;
	private ArrayList<String> files = new ArrayList<String>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 3) {
				dismissLoadingDialog();
				if ("1".equals(msg.obj)) {
					CommonTools.showShortToast(InFromSchoolActivity.this, "发送成功");
					setResult(RESULT_OK);
					finish();
				} else {
					CommonTools.showShortToast(InFromSchoolActivity.this, "发送失败：" + msg.obj);
				}
			}
		}
	};

	public InFromSchoolActivity() {
		super(R.layout.activity_infromschool);
	}

	@Override
	protected void initViews() {
		flag = getIntent().getStringExtra("flag");
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvFiles = (TextView) findViewById(R.id.tvFiles);
		btnOk = (Button) findViewById(R.id.btnOk);
		etSubject = (EditText) findViewById(R.id.etSubject);
		etContent = (EditText) findViewById(R.id.etContent);
		tvTitle.setText("全校通知");
	}

	@Override
	protected void initEvents() {
		btnOk.setText("发送");
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.btnFile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InFromSchoolActivity.this, ImgGridViewCheckActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedList", files);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 取所有在读班级，上传附件并发送
	 */
	private void send() {
		final String subject = etSubject.getText().toString(), content = etContent.getText().toString();
		if (StringUtils.isEmpty(subject) || StringUtils.isEmpty(content)) {
			CommonTools.showShortToast(this, "请输入标题和内容");
			return;
		}
		showLoadingDialog();
		new AsyncTask<Void, Integer, BindList>() {
			@Override
			protected BindList doInBackground(Void... params) {
				SqlConds conds = new SqlConds();
				conds.add("gc_gradua", "0");
				try {
					return Webservice.RetrieveBindList("GradeClass", conds);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(BindList list) {
				if (list == null) {
					dismissLoadingDialog();
					CommonTools.showShortToast(InFromSchoolActivity.this, "获取数据失败，请重新获取");
					return;
				}
				ArrayList<String> gcIds = new ArrayList<String>();
				for (BindItem item : list) {
					gcIds.add(String.valueOf(item.get("gc_id")));
				}
				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("childid", gcIds);
				dataMap.put("msgsubject", subject);
				dataMap.put("msgcontent", content);
				dataMap.put("ct", "1");
				dataMap.put("cl", "1");
				new SendNotificationMultiPost(files, dataMap, mHandler, flag, baseApplication.getUserId_2()).execute();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			files = data.getExtras().getStringArrayList("files");
			tvFiles.setText(files.isEmpty() ? "" : "已添加" + files.size() + "个附件");
		}
	}

	public void onBackBtn(View view) {
		finish();
	}
}
