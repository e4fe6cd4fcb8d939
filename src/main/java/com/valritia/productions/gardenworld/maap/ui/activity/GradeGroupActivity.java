/*
 * Shows the parents of one class group, named by the gc_id intent extra, and opens a RongIM
 * private chat with the parent whose row is tapped. getTeacherList shows a loading dialog and
 * sends request "2000" on a background thread, which posts the result to the handler built in
 * initEvents. Message 1 carries a JSON array string, which is parsed into parentdatas and bound to
 * the list; message 2 carries an error message for a toast. parentdatas is shared by the adapter,
 * the click listener and getUserInfo, which RongIM calls to turn a user id into a name and avatar.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.GradeGroupTeacherInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天群组
 * 
 */
public class GradeGroupActivity extends BaseActivity implements
		RongIM.UserInfoProvider {
	private TextView tvTitle;
	private ListView listview;
	private FlippingLoadingDialog mLoadingDialog;
	private Handler handler;
	private String gc_id;
	/**
	 * Starts as an empty list, so getUserInfo finds nothing and the list has no rows before the
	 * load finishes; a successful response replaces it rather than appending to it.
	 */
	private List<GradeGroupTeacherInfo> parentdatas;

	public GradeGroupActivity() {
		super(R.layout.activity_gradegroup);
	}

	@Override
	protected void initViews() {
		gc_id = getIntent().getStringExtra("gc_id");

		tvTitle = findViewById(R.id.tvTitle);
		listview = findViewById(R.id.listview);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("家长列表");
		parentdatas = new ArrayList<GradeGroupTeacherInfo>();
		RongIM.setUserInfoProvider(this, true);
		// The handler is created here, so its messages run on the thread that calls initEvents,
		// where the views and dialog can be touched. It must exist before getTeacherList starts
		// the worker thread at the end of this method.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					mLoadingDialog.dismiss();
					// An empty response string leaves the old list and adapter in place; the
					// dialog is still dismissed.
					if (!StringUtils.isEmpty((String) msg.obj)) {
						parentdatas = JSONArray.parseArray(((String) msg.obj),
								GradeGroupTeacherInfo.class);
						CommonAdapter<GradeGroupTeacherInfo> mAdapter = new CommonAdapter<GradeGroupTeacherInfo>(
								GradeGroupActivity.this, parentdatas,
								R.layout.item_gradeteacherinfo) {
							@Override
							public void convert(ViewHolder holder,
									final GradeGroupTeacherInfo t) {
								holder.setText(
										R.id.name,
										t.getName() + "(" + t.getChildname()
												+ "的家长)");
								final ImageView imageview = holder
										.getView(R.id.img);
								Picasso.with(context)
										.load(PssUrlConstants.DOWNLOAD_IMG
												+ t.getImg())
										.transform(new CircleTransform())
										.placeholder(R.drawable.name)
										.error(R.drawable.name).into(imageview);
								// Each row that is bound also pushes that parent's id, name and
								// avatar URL into RongIM's user cache, keyed by appnum as a
								// string, the same id that the click listener and getUserInfo use.
								RongIM.getInstance().refreshUserInfoCache(
										new UserInfo(t.getAppnum() + "", t
												.getName(), Uri
												.parse(PssUrlConstants.DOWNLOAD_IMG
														+ t.getImg())));
							}
						};
						listview.setAdapter(mAdapter);
					}
				} else if (msg.what == 2) {
					mLoadingDialog.dismiss();
					CommonTools.showShortToast(GradeGroupActivity.this,
							(String) msg.obj);
				}
			}

		};
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes parentdatas directly, which holds because the adapter is built over
				// that same list with no header rows.
				RongIM.getInstance().startPrivateChat(
						GradeGroupActivity.this,
						parentdatas.get(position).getAppnum() + "",
						parentdatas.get(position).getName());
			}

		});
		getTeacherList(gc_id);
	}

	public void getTeacherList(final String gcid) {
		// The dialog is assigned before the thread starts, so the handler can dismiss it on either
		// outcome.
		mLoadingDialog = new FlippingLoadingDialog(GradeGroupActivity.this,
				"数据处理中.\t.\t.");
		mLoadingDialog.show();

		new Thread() {
			String str = "";
			WebserviceResponse response = null;

			public void run() {
				try {
					Map<String, Object> paraMap = new HashMap<String, Object>();
					paraMap.put("gcid", gcid);
					// A null response would throw on the next line; that exception, and any other
					// thrown by the request, lands in the catch and is reported as message 2.
					response = Webservice.request("2000", paraMap);
					str = response.getConcreteOtherDataObject();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = str;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
			}

		}.start();
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		if (parentdatas != null && parentdatas.size() > 0) {
			for (GradeGroupTeacherInfo t : parentdatas) {
				if ((t.getAppnum() + "").equals(userId)) {
					return new UserInfo(t.getAppnum() + "", t.getName(),
							Uri.parse(PssUrlConstants.DOWNLOAD_IMG
									+ t.getImg()));
				}
			}
		}
		return null;
	}
}
