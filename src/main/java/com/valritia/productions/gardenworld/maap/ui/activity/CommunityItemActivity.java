/*
 * Shows one post's header and its paged comments, and lets the user add a comment. The post
 * arrives as a JSON string in the community extra, and its titleid keys both the comment requests
 * and new comments. Loading works like the post list: getHttpResponse posts asynchronously, the
 * callback hands the payload to mHandler, and refustOrMore blocks new pulls until a reply or a
 * failure clears it. A sent comment is shown and counted at once, before the server answers.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.UnlsCommunityCommentAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.androidannotations.annotations.UiThread;

public class CommunityItemActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private XListView unlsComments;
	
	private Button btnCancle;
	private Button btnSendComment;
	private TextView tvTitle;
	
	private String titleid;
	private JSONObject headinfo;
	private EditText etComment;

	private UnlsCommunityCommentAdapter adapter;
	/**
	 * Starts true, so pulls made before the first reply are refused.
	 */
	private boolean refustOrMore = true;
	private int page = 0;
	private final int COUNT = 10;
	
	public CommunityItemActivity() {
        super(R.layout.activity_communityitem);
    }
	
	protected void findViewById() {
		tvTitle = findViewById(R.id.tvTitle);
		unlsComments = findViewById(R.id.unlsComments);
		btnCancle = findViewById(R.id.btnCancle);
		btnSendComment = findViewById(R.id.btnSendComment);
		etComment = findViewById(R.id.etComment);
		
	}

	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("亲宝圈");
		page = 0;
		// The whole post object is kept: it is handed to the adapter, and its author fields
		// address new comments.
		headinfo = JSONObject.parseObject(getIntent().getStringExtra("community"));
		titleid = headinfo.getString("titleid");
		
		adapter = new UnlsCommunityCommentAdapter(this, this, null, headinfo,baseApplication.getAccountId(),baseApplication.getUserNickName(),baseApplication.getUserHeadImg(),BaseApplication.getSessionId());
		unlsComments.setAdapter(adapter);
		unlsComments.setXListViewListener(this);
		unlsComments.setPullLoadEnable(true);
		unlsComments.setPullRefreshEnable(true);
		getHttpResponse();
		btnCancle.setOnClickListener(this);
		btnSendComment.setOnClickListener(this);
	}
	@Override
	protected void initEvents() {
		
	}
	@Override
	public void onRefresh() {
		// A refused pull still calls onLoad so the refresh indicator stops.
		if (refustOrMore == false) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			CommonTools.showShortToast(CommunityItemActivity.this,
					"正在加载数据中...");
			onLoad();
			return;
		}
	}
	@UiThread
	void refreshListViewInBackground() {
		// Refresh empties the comments and restarts at page 0; unlike the post list, no time
		// anchor is sent.
		adapter.getCommontes().clear();
		page = 0;
		getHttpResponse();
	}
	@Override
	public void onLoadMore() {
		if (refustOrMore == false) {
			refustOrMore = true;
			loadMoreInBackground();
		} else {
			CommonTools.showShortToast(CommunityItemActivity.this,
					"正在加载数据中...");
			onLoad();
			return;
		}
	}
	
	@UiThread
	void loadMoreInBackground() {
		getHttpResponse();
	}

	/**
	 * 结束刷新和加载状态
	 */
	private void onLoad() {
		unlsComments.stopRefresh();
		unlsComments.stopLoadMore();
		unlsComments.setRefreshTime("刚刚");
	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Cleared first, so a null or end-of-data reply still unlocks further pulls.
				refustOrMore = false;
				onLoad();
				if (msg.obj == null) {
					CommonTools.showShortToast(CommunityItemActivity.this,
							"请求数据为空，请重试！");
					break;
				}
				// A "0" payload means there are no more comments; page is not advanced.
				if (msg.obj.equals("0")) {
					CommonTools.showShortToast(CommunityItemActivity.this, "加载到最多");
				} else {
					page++;
					adapter.getCommontes().addAll(
							JSONArray.parseArray(msg.obj.toString()));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Requests COUNT comments for titleid starting at the current page; the params are read right
	 * away, so page must be set before the call.
	 */
	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("titleid", titleid);
		params.add("startpage", page+"");
		params.add("count", COUNT+"");
			
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = data.getDataContent();
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							CommonTools.showShortToast(CommunityItemActivity.this,
									"请求失败，请重试！");
							refustOrMore = false;
							onLoad();
						}

					}, true);
			HttpClientUtil.asyncPost(PssUrlConstants.GET_COMMUNITY_COMMENT, params,
					responseHandler);
	}
	
	public void onBackBtn(View v) {
		// The Intent this activity was started with is returned as result data, so the caller gets
		// back the extras it sent.
		setResult(RESULT_OK, getIntent());
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 退出
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Cancel discards the draft, hides the input row and closes the keyboard.
		if (viewId == R.id.btnCancle) {
			etComment.setText("");
			findViewById(R.id.layInput).setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (viewId == R.id.btnSendComment) {
			// Blank input stops here with a toast; nothing is added or sent.
			if(StringUtils.isEmpty(etComment.getText().toString()) == true) {
				CommonTools.showShortToast(CommunityItemActivity.this,
						"请输入评论内容");
				return;
			}
			// Local comment row in the shape the adapter reads: sender fields come from the
			// signed-in user, with the current time and type "0".
			JSONObject newItem = new JSONObject();
			newItem.put("sender", baseApplication.getAccountId());
			newItem.put("senderimg", baseApplication.getUserHeadImg());
			newItem.put("sendername", baseApplication.getUserNickName());
			newItem.put("sendtime", new Date());
			newItem.put("content", etComment.getText().toString());
			newItem.put("type", "0");
			// The comment is appended locally before the request is sent. A failed request takes it
			// off again.
			adapter.getCommontes().add(newItem);

			InputMethodManager inputMethodManager = (InputMethodManager) v
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			// 切换软键盘显示状态
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
			
			// Addressed to the post's author by accname and accid, with an empty parentid and type
			// "0". The text is read here, before the field is cleared below.
			requestComment(headinfo.getString("titleid"), etComment.getText().toString(), headinfo.getString("accname"), headinfo.getString("accid"), "", "0", newItem);
			// The header's comment count is raised at once, e.g. "4" becomes "5"; a missing or
			// empty count is taken as 0 and becomes "1". The count is stored back as a string.
			String strCommentnum = adapter.getHeadinfo().getString("commentnum");
			int commentnum = 0;
			if(!StringUtils.isEmpty(strCommentnum)) {
				commentnum = Integer.parseInt(strCommentnum);
			}
			adapter.getHeadinfo().put("commentnum", (commentnum+1)+"");
			
			adapter.notifyDataSetChanged();
			// Cleared only after requestComment has read the text.
			etComment.setText("");
		}
	}
	
	/**
	 * Posts the comment with the sender's nickname and the tag. A successful reply is not read,
	 * and newItem is kept only so that the failure path can remove it.
	 */
	public void requestComment(String titleid, String content, String receivername, String receiver, String parentId, String type, final JSONObject newItem) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("titleid", titleid);
		params.add("content", content);
		params.add("receivername", receivername);
		params.add("receiver", receiver);
		params.add("parentid", parentId);
		params.add("sendername", baseApplication.getUserNickName());
		params.add("type", type);
		params.add("tag", "xylm");
			
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {

						}

						@Override
						public void onFailure(String error, String message) {
							adapter.takeBackComment(newItem);
						}

					}, false);
			HttpClientUtil.asyncPost(PssUrlConstants.ADD_COMMUNITY_COMMENT, params,
					responseHandler);
	}
}
