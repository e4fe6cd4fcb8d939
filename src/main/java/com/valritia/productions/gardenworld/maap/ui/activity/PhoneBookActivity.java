/*
 * Lists the Employee records sorted by name, loaded on a background task, and lets a tap on a row
 * dial that teacher's phone. The list starts empty. initViews shows a loading dialog and fetches
 * through Webservice, then swaps emplist for the result and tells the adapter to redraw. The
 * adapter reads emplist on every call, so replacing the field and notifying is all the refresh
 * needs.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.Map;

/**
 * 老师通讯录
 */
public class PhoneBookActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	/**
	 * Starts as an empty list so the adapter reports zero rows until the load finishes.
	 */
	private BindList emplist = new BindList();
	private TeacherAdapter teacherAdapter = new TeacherAdapter();

	public PhoneBookActivity() {
		super(R.layout.activity_phonebook);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("老师通讯录");
		tvTitle.getPaint().setFakeBoldText(true);
		listview = findViewById(R.id.listview_teacher);
		listview.setAdapter(teacherAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The number is read back from the row's own phone TextView. getView writes an
				// empty text for a missing phone, so such a row shows the toast instead of
				// dialling.
				TextView tv_phone = v.findViewById(R.id.phone);
				if (StringUtils.isEmpty(tv_phone.getText().toString())) {
					CommonTools.showShortToast(PhoneBookActivity.this, "该老师未预留电话");
				} else {
					// ACTION_CALL places the call directly rather than opening the dialer.
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_phone.getText().toString())));
				}
			}
		});
		showLoadingDialog();
		AsyncTask<Map<String, Object>, Integer, Boolean> loadTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				SqlSorts sorts = new SqlSorts();
				sorts.addAsc("name");
				try {
					getlist = Webservice.RetrieveBindList("Employee", (SqlConds) null, sorts);
				} catch (Exception e) {
					// Any exception from the fetch ends with false; onPostExecute then keeps the
					// current list and asks the user to retry.
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				if (!result) {
					CommonTools.showShortToast(PhoneBookActivity.this, "获取数据失败，请重新获取");
					return;
				}
				// onPostExecute runs on the main thread, where the adapter reads emplist, so the
				// swap and the redraw happen together.
				emplist = getlist;
				teacherAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(loadTask, null);
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View view) {
		finish();
	}

	private class TeacherAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return emplist.size();
		}

		@Override
		public Object getItem(int position) {
			return emplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView, so no reused row carries
			// an old phone or icon state.
			View v = View.inflate(PhoneBookActivity.this, R.layout.activity_list_phonebook_child, null);
			BindItem emp = emplist.get(position);
			((TextView) v.findViewById(R.id.teacher_name)).setText(emp.get("name") == null ? "" : emp.get("name").toString());
			Object phone = emp.get("phone");
			((TextView) v.findViewById(R.id.phone)).setText(phone == null ? "" : phone.toString());
			// INVISIBLE hides the phone icon but keeps its space in the row.
			v.findViewById(R.id.ivPhone).setVisibility(StringUtils.isEmpty(phone == null ? null : phone.toString()) ? View.INVISIBLE : View.VISIBLE);
			return v;
		}
	}
}
