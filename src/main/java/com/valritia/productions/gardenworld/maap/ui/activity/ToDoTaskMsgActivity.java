/*
 * Shows one notice and lets the user confirm it. initViews reads two separate extras: itemid picks
 * the notice to fetch, and id is the task record that the confirm button closes. initEvents wires
 * the button and starts the fetch. The fetch fills subject, sender and time, and content, and adds
 * one square picture per attached resource. A confirm answered with "1" returns RESULT_OK to the
 * opener and closes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskMsgInfo;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskMsgOtherInfo;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;

import java.util.Date;

/**
 * A notice task: shows the notice (extra itemid) and confirms it as received, which does the
 * task (extra id).
 */
public class ToDoTaskMsgActivity extends BaseActivity {

	private TextView tvTitle, tvSubject, tvSendTime, tvContent;
	private LinearLayout layRes;
	private Button btnConfirm;
	/**
	 * Kept from the intent so the asynchronous fetch and the later button tap can use them after
	 * initViews has returned.
	 */
	private String itemid, recordId;

	public ToDoTaskMsgActivity() {
		super(R.layout.activity_todotaskmsg);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		itemid = getIntent().getStringExtra("itemid");
		recordId = getIntent().getStringExtra("id");
		tvTitle = findViewById(R.id.tvTitle);
		tvSubject = findViewById(R.id.tvSubject);
		tvSendTime = findViewById(R.id.tvSendTime);
		tvContent = findViewById(R.id.tvContent);
		layRes = findViewById(R.id.layRes);
		btnConfirm = findViewById(R.id.btnConfirm);
	}

	@Override
	protected void initEvents() {
		tvTitle.setText("消息详情");
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm(recordId);
			}
		});
		// The fetch runs asynchronously, so the text views keep their layout defaults until
		// onSuccess fills them.
		getToDoTaskMsg(itemid);
	}

	/**
	 * 获取消息详情
	 */
	public void getToDoTaskMsg(String itemId) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("mainid", itemId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				ToDoTaskMsgInfo info = JSON.parseObject(data.getDataContent(), ToDoTaskMsgInfo.class);
				tvSubject.setText(info.getTitle());
				// sendtime is treated as epoch milliseconds; when it is null only the sender name
				// is shown, followed by two spaces.
				tvSendTime.setText("发送人:" + info.getSendname() + "  " + (info.getSendtime() == null ? ""
						: DateFormatUtil.formatDate(new Date(info.getSendtime()), CommonEnumConstants.DateFormatEnum.CHINA_TIME)));
				tvContent.setText(info.getContent());
				if (info.getResource() != null) {
					for (ToDoTaskMsgOtherInfo res : info.getResource()) {
						ImageView iv = new ImageView(ToDoTaskMsgActivity.this);
						// Each picture is a square half the screen width, e.g. a 1080 px wide
						// screen gives 540 by 540; mScreenWidth comes from BaseActivity.
						iv.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth / 2, mScreenWidth / 2));
						// Pictures are appended to layRes without clearing it, so each successful
						// fetch adds its pictures after any already there.
						layRes.addView(iv);
						// The resource file path is relative to DOWNLOAD_IMG, and white fills the
						// square both while loading and when loading fails.
						Glide.with(ToDoTaskMsgActivity.this).load(PssUrlConstants.DOWNLOAD_IMG + res.getFile())
								.placeholder(R.color.white).error(R.color.white).into(iv);
					}
				}
			}

			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(ToDoTaskMsgActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.SENDDETAIL, params, responseHandler);
	}

	/**
	 * 确认收到
	 */
	public void confirm(String taskId) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("taskid", taskId);
		// State "1" with an empty opinion is what this screen sends as "received"; the task is
		// addressed by the id extra, not by the notice's itemid.
		params.add("state", "1");
		params.add("opinion", "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// Only a data content of exactly "1" counts as done; any other reply that reaches
				// onSuccess changes nothing and leaves the screen open.
				if ("1".equals(data.getDataContent())) {
					CommonTools.showShortToast(ToDoTaskMsgActivity.this, "操作成功");
					// An opener that used startActivityForResult gets RESULT_OK with an empty
					// intent in onActivityResult.
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}

			@Override
			public void onFailure(String code, String message) {
				// The server's message is toasted and the screen stays open, so the user can tap
				// confirm again.
				CommonTools.showShortToast(ToDoTaskMsgActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.REVOKEMAAP, params, responseHandler);
	}
}
