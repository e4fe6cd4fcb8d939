/*
 * Loads either the employees by name or the classes not graduated by order number, and shows them
 * in a multi-choice list. ids and the shown names are filled in one loop, so list position i is
 * ids.get(i), which send uses to turn checked rows into ids. send posts those ids with subject,
 * content, the teacher and leader flags and the attachments through SendNotificationMultiPost. The
 * reply reaches mHandler, and a reply of "1" closes the screen with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.components.SendNotificationMultiPost;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送通知：选择老师（flag "teacher"）或班级的家长（flag "child"），填写标题、内容，添加附件后发送
 */
public class SelectNotificePersonActivity extends BaseActivity {
	private TextView tvTitle, tvFiles;
	private Button btnOk;
	protected ListView listView;
	private EditText etSubject, etContent;
	protected CheckBox cbTeacher, cbLeader;
	/**
	 * "teacher" picks employees; any other value, null included, picks classes of parents.
	 */
	private String flag;
	/** The teachers (emp_id) or classes (gc_id) shown, in list order. */
	private ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Attachment paths from ImgGridViewCheckActivity; passed to it as the current selection and
	 * replaced by its result.
	 */
	private ArrayList<String> files = new ArrayList<String>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 3 is handled here; other messages leave the loading dialog up.
			if (msg.arg1 == 3) {
				dismissLoadingDialog();
				// SendNotificationMultiPost hands back the reply text, or the error's message.
				if ("1".equals(msg.obj)) {
					CommonTools.showShortToast(SelectNotificePersonActivity.this, "发送成功");
					setResult(RESULT_OK);
					finish();
				} else {
					CommonTools.showShortToast(SelectNotificePersonActivity.this, "发送失败：" + msg.obj);
				}
			}
		}
	};

	public SelectNotificePersonActivity() {
		super(R.layout.activity_selectnotifice);
	}

	@Override
	protected void initViews() {
		flag = getIntent().getStringExtra("flag");
		tvTitle = findViewById(R.id.tvTitle);
		tvFiles = findViewById(R.id.tvFiles);
		btnOk = findViewById(R.id.btnOk);
		listView = findViewById(R.id.listView);
		etSubject = findViewById(R.id.etSubject);
		etContent = findViewById(R.id.etContent);
		cbTeacher = findViewById(R.id.cbTeacher);
		cbLeader = findViewById(R.id.cbLeader);
		// Multiple choice lets getCheckedItemPositions report several rows for send.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		if ("teacher".equals(flag)) {
			tvTitle.setText("通知老师");
			findViewById(R.id.layOther).setVisibility(View.GONE);
		} else {
			tvTitle.setText("通知家长");
		}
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
				Intent intent = new Intent(SelectNotificePersonActivity.this, ImgGridViewCheckActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedList", files);
				intent.putExtras(bundle);
				// Request code 2 is matched in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		loadPersons();
	}

	/**
	 * 老师或班级列表
	 */
	private void loadPersons() {
		showLoadingDialog();
		new AsyncTask<Void, Integer, BindList>() {
			@Override
			protected BindList doInBackground(Void... params) {
				SqlSorts sorts = new SqlSorts();
				try {
					if ("teacher".equals(flag)) {
						sorts.addAsc("name");
						return Webservice.RetrieveBindList("Employee", (SqlConds) null, sorts);
					}
					SqlConds conds = new SqlConds();
					// gc_gradua 0 keeps classes not graduated, which arrive in gc_orderno order.
					conds.add("gc_gradua", "0");
					sorts.addAsc("gc_orderno");
					return Webservice.RetrieveBindList("GradeClass", conds, sorts);
				} catch (Exception e) {
					// A failure returns null, which onPostExecute reports as a load error.
					return null;
				}
			}

			@Override
			protected void onPostExecute(BindList list) {
				dismissLoadingDialog();
				if (list == null) {
					CommonTools.showShortToast(SelectNotificePersonActivity.this, "获取数据失败，请重新获取");
					return;
				}
				ArrayList<String> names = new ArrayList<String>();
				for (BindItem item : list) {
					boolean teacher = "teacher".equals(flag);
					// String.valueOf turns a missing value into the text "null" rather than
					// failing.
					ids.add(String.valueOf(item.get(teacher ? "emp_id" : "gc_id")));
					names.add(String.valueOf(item.get(teacher ? "name" : "gc_name")));
				}
				listView.setAdapter(new ArrayAdapter<String>(SelectNotificePersonActivity.this,
						android.R.layout.simple_list_item_multiple_choice, names));
			}
		}.execute();
	}

	/**
	 * 上传附件并发送
	 */
	protected void send() {
		ArrayList<String> checked = new ArrayList<String>();
		SparseBooleanArray positions = listView.getCheckedItemPositions();
		// The loop runs over ids, so it reads only positions that have an id; a null array selects
		// nothing.
		for (int i = 0; i < ids.size(); i++) {
			if (positions != null && positions.get(i)) {
				checked.add(ids.get(i));
			}
		}
		// An empty selection stops here, before the text checks, with a toast naming teachers or
		// classes by flag.
		if (checked.isEmpty()) {
			CommonTools.showShortToast(this, "teacher".equals(flag) ? "请选择老师" : "请选择班级");
			return;
		}
		if (StringUtils.isEmpty(etSubject.getText().toString()) || StringUtils.isEmpty(etContent.getText().toString())) {
			CommonTools.showShortToast(this, "请输入标题和内容");
			return;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		// childid holds the id list whatever the flag: emp_id values for teachers, gc_id values
		// for classes.
		dataMap.put("childid", checked);
		dataMap.put("msgsubject", etSubject.getText().toString());
		dataMap.put("msgcontent", etContent.getText().toString());
		// Each box becomes "1" or "0"; InFromSchoolActivity checks both before calling this.
		dataMap.put("ct", cbTeacher.isChecked() ? "1" : "0");
		dataMap.put("cl", cbLeader.isChecked() ? "1" : "0");
		showLoadingDialog();
		// The result arrives later in mHandler, which closes the loading dialog shown just above.
		new SendNotificationMultiPost(files, dataMap, mHandler, flag, baseApplication.getCurrentUserId()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK) {
			// Expects the result to carry files; three files show as 已添加3个附件, none as an empty
			// text.
			files = data.getExtras().getStringArrayList("files");
			tvFiles.setText(files.isEmpty() ? "" : "已添加" + files.size() + "个附件");
		}
	}

	public void onBackBtn(View view) {
		finish();
	}
}
