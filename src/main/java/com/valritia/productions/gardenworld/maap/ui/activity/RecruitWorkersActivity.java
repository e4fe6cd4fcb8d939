/*
 * Shows recruitment posts in a pull-to-refresh list together with counts of received resumes, and
 * lets the user share, edit, add or delete a post. Two AsyncTasks fetch the ad_recruit_resume and
 * ad_recruit_post lists from Webservice, and their onPostExecute hands the results to mHandler,
 * where arg1 picks the case: 1 fills the post list, 2 counts resumes, 3 zeros the counts and 4
 * empties the list. The row the user taps is kept in selectedItemPosition and mirrored in the
 * adapter for highlighting, and share, edit and delete all act on that row. Both lists are fetched
 * again on resume, on pull-to-refresh, after a delete and when the edit screen returns RESULT_OK.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.RecruitWorkersEntity;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.XListView;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

@SuppressLint("SetJavaScriptEnabled")
public class RecruitWorkersActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tvTitle, textTotalResume, textNewResume;
	private ImageView imageShareRecruit, imageEditRecruit, imageDelRecruit;
	private LinearLayout linearResumeDetail, layNewmail;
	private XListView recruitWorkersList;
	private RecruitWorkersAdapter recruitWorkersAdapter;
	/**
	 * The same list object is handed to the adapter, so the handler changes what the list shows by
	 * clearing and refilling it in place and then calling notifyDataSetChanged.
	 */
	private ArrayList<RecruitWorkersEntity> recruitWorkersData;
	/**
	 * Resume counts computed by initReceiveResumeData and shown by the handler; case 3 resets both
	 * to 0.
	 */
	private int newNum = 0, totalNum = 0;
	private int selectedItemPosition = -1;// 当前选中行的位置
	private String url;
	private SharedPreferencesUtil util;

	public RecruitWorkersActivity() {
		super(R.layout.activity_recruit_workers);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		tvTitle.setText("招聘简章");
		imageShareRecruit = findViewById(R.id.imageShareRecruit);
		imageShareRecruit.setOnClickListener(new ClickListener());
		imageEditRecruit = findViewById(R.id.imageEditRecruit);
		imageEditRecruit.setOnClickListener(new ClickListener());
		linearResumeDetail = findViewById(R.id.linearResumeDetail);
		linearResumeDetail.setOnClickListener(new ClickListener());
		textTotalResume = findViewById(R.id.textTotalResume);
		textNewResume = findViewById(R.id.textNewResume);
		layNewmail = findViewById(R.id.layNewmail);
		layNewmail.setOnClickListener(new ClickListener());
		imageDelRecruit = findViewById(R.id.imageDelRecruit);
		imageDelRecruit.setOnClickListener(new ClickListener());
		getReceiveResume();
		recruitWorkersList = findViewById(R.id.recruitWorkersList);
		recruitWorkersData = new ArrayList<RecruitWorkersEntity>();
		getRecruitWorkers();
		recruitWorkersAdapter = new RecruitWorkersAdapter(recruitWorkersData);
		recruitWorkersList.setAdapter(recruitWorkersAdapter);
		recruitWorkersList.setOnItemClickListener(new ListViewItemClickListener());
		recruitWorkersList.setXListViewListener(this);
		// Paging is off, so onLoadMore stays empty and only the pull-down refresh triggers
		// reloads.
		recruitWorkersList.setPullLoadEnable(false);
		recruitWorkersList.setPullRefreshEnable(true);
		util = new SharedPreferencesUtil(this);
	}

	/**
	 * Runs on the main thread and is where fetched data reaches the views; each case ends in
	 * onLoad so the pull-to-refresh header stops.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1: // 招聘简章信息
				recruitWorkersData.clear();
				// initRecruitWorkersData returns null only for a null obj, which case 1 never gets
				// because getRecruitWorkers sends it only with a non-empty list.
				recruitWorkersData.addAll((initRecruitWorkersData(msg.obj)));
				recruitWorkersAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 2: // 简历信息
				initReceiveResumeData(msg.obj);
				textNewResume.setText("新简历：" + String.valueOf(newNum));
				textTotalResume.setText("总简历：" + String.valueOf(totalNum));
				onLoad();
				break;
			case 3: // 无简历信息
				// With no resumes, both counts are 0.
				newNum = 0;
				totalNum = 0;
				textNewResume.setText("新简历：" + String.valueOf(newNum));
				textTotalResume.setText("总简历：" + String.valueOf(totalNum));
				onLoad();
				break;
			case 4: // 无招聘信息
				// No posts (or none to be had): the ones shown before go too.
				recruitWorkersData.clear();
				recruitWorkersAdapter.notifyDataSetChanged();
				onLoad();
				break;
			}
		}
	};

	private void getReceiveResume() {
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					getlist = Webservice.RetrieveBindList("ad_recruit_resume");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On failure only a toast is shown, and the counts on screen keep their earlier
				// values.
				if (!result) {
					CommonTools.showShortToast(RecruitWorkersActivity.this,
							"请先检查登陆信息及网络环境，无效再联系管理员");
				} else {
					// An empty or null result becomes case 3, so the counts read 0 rather than
					// keeping older numbers.
					if (getlist != null && getlist.size() > 0) {
						Message msg = new Message();
						msg.obj = getlist;
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 3;
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}, null);
	}

	private void getRecruitWorkers() {
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					getlist = Webservice.RetrieveBindList("ad_recruit_post");
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The result flag is not checked here: a failed fetch leaves getlist null and
				// falls into case 4, which clears the list.
				if (getlist != null && getlist.size() > 0) {
					Message msg = new Message();
					msg.obj = getlist;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}, null);
	}

	/**
	 * Counts a resume as new when its state is missing or 0; for rows with state null, 0 and 1,
	 * newNum becomes 2 and totalNum becomes 3.
	 */
	private void initReceiveResumeData(Object obj) {
		newNum = 0;
		// obj is the BindList sent with case 2, and its string form is parsed as a JSON array.
		JSONArray jsonArray = JSONArray.parseArray(obj.toString());
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			if (jsonObject.getInteger("state") == null
					|| jsonObject.getInteger("state") == 0) {
				newNum++;
			}
		}
		totalNum = jsonArray.size();
	}

	/**
	 * Maps each JSON row to an entity: id to id, name to the post name and note to the
	 * description.
	 */
	private List<RecruitWorkersEntity> initRecruitWorkersData(Object obj) {
		List<RecruitWorkersEntity> data = null;
		if (obj != null) {
			JSONArray jsonArray = JSONArray.parseArray(obj.toString());
			data = new ArrayList<RecruitWorkersEntity>();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RecruitWorkersEntity entity = new RecruitWorkersEntity();
				entity.setId(jsonObject.getString("id"));
				entity.setPostName(jsonObject.getString("name"));
				entity.setPostDescription(jsonObject.getString("note"));
				data.add(entity);
			}
		}
		return data;
	}

	@Override
	protected void initEvents() {

	}

	private void deleteRecruitWorkers() {
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				try {
					if (params == null || params.length == 0) {
						return false;
					}
					BindItem bindItem = new BindItem();
					// The id is read from the selected row when the task runs, so
					// selectedItemPosition must still point at the row the user confirmed.
					bindItem.put("id", recruitWorkersData.get(selectedItemPosition).getId());
					bindItem.setStatus(StatusType.Delete);
					Webservice.SaveData("ad_recruit_post", bindItem);
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					CommonTools.showShortToast(RecruitWorkersActivity.this,
							"删除成功");
					// 删除后清除选中行，避免指向已删除的项
					selectedItemPosition = -1;
					// The adapter's copy is cleared too, so no row stays highlighted while the
					// lists reload.
					recruitWorkersAdapter.setSelectedItemPosition(selectedItemPosition);
							refreshListViewInBackground();
				} else {
					CommonTools.showLongToast(RecruitWorkersActivity.this, "删除失败");
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is used for both the add and edit launches, so either one returning
		// RESULT_OK reloads both lists.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			refreshListViewInBackground();
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			refreshListViewInBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also reloads each time the screen comes back to the foreground, for example after the
		// resume detail screen, which is started without a result.
		refreshListViewInBackground();
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}

	@UiThread
	void refreshListViewInBackground() {
		getReceiveResume();
		getRecruitWorkers();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends the refresh and load-more animations and sets the header's last-refresh label; every
	 * handler case calls it.
	 */
	private void onLoad() {
		recruitWorkersList.stopRefresh();
		recruitWorkersList.stopLoadMore();
		recruitWorkersList.setRefreshTime("刚刚");
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageShareRecruit) {
				if (selectedItemPosition > -1) {
					// Builds the share link from the share_baseurl string resource, a fixed page
					// path, the Base64-encoded unique id as ouid and the selected post's id as
					// postid; the same link is then used as image, page, title and site URL.
					url = BaseApplication.getInstance().getString(R.string.share_baseurl)
							+ "static/html/md/recruit/Post.htm?ouid="
							+ Base64Util.encode(BaseApplication.getUniqueId())
							+ "&postid="
							+ recruitWorkersData.get(selectedItemPosition).getId();
					ShareSDK.initSDK(RecruitWorkersActivity.this);
					OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.push_24,
							getString(R.string.app_name));
					// The share title is the nursery_name preference, falling back to a fixed
					// default when it is unset.
					oks.setTitle(util
							.getValue("nursery_name", "8花生"));
					oks.setText("招聘简章");
					oks.setImageUrl(url);
					oks.setUrl(url);
					oks.setTitleUrl(url);
					oks.setSiteUrl(url);
					oks.show(RecruitWorkersActivity.this);
				} else {
					CommonTools.showShortToast(RecruitWorkersActivity.this,
							"请先选择招聘信息");
				}
			} else if (id == R.id.imageEditRecruit) {// 编辑
				if (selectedItemPosition > -1) {
					Intent intent = new Intent(RecruitWorkersActivity.this,
							RecruitWorkersEditActivity.class);
					// The edit screen gets the current id, name and description; the add button
					// below starts the same screen with no extras.
					intent.putExtra("id", recruitWorkersData.get(selectedItemPosition).getId());
					intent.putExtra("postName", recruitWorkersData.get(selectedItemPosition).getPostName());
					intent.putExtra("postDescription", recruitWorkersData.get(selectedItemPosition).getPostDescription());
					startActivityForResult(intent, 100);
				} else {
					CommonTools.showShortToast(RecruitWorkersActivity.this,
							"请先选择招聘信息");
				}
			} else if (id == R.id.linearResumeDetail) {
				Intent detailIntent = new Intent(RecruitWorkersActivity.this,
						ResumeDetailActivity.class);
				startActivity(detailIntent);
			} else if (id == R.id.layNewmail) {// 添加
				Intent addRecruitIntent = new Intent(RecruitWorkersActivity.this,
						RecruitWorkersEditActivity.class);
				startActivityForResult(addRecruitIntent, 100);
			} else if (id == R.id.imageDelRecruit) {// 删除
				if (selectedItemPosition > -1) {
					// Deletion runs only after the dialog's confirm button; its listener starts
					// the delete task and then dismisses the shared dialog if it is still showing.
					MessageDialog.confirmDialog(RecruitWorkersActivity.this,
							"删除确认", "确认删除该条招聘信息吗？",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteRecruitWorkers(); // 点击确定按钮
									// 删除
									if (MessageDialog.dialogDel.isShowing()) {
										MessageDialog.dialogDel.dismiss();
									}
								}
							});
				} else {
					CommonTools.showShortToast(RecruitWorkersActivity.this,
							"请先选择招聘信息");
				}
			}
		}
	}

	// ListView Adapter
	private class RecruitWorkersAdapter extends BaseAdapter {
		/**
		 * The adapter's copy of the activity's selected index, set through
		 * setSelectedItemPosition; -1 highlights no row.
		 */
		private int selectItemPosition = -1;// 当前选中行的位置
		private LayoutInflater inflater;
		private ArrayList<RecruitWorkersEntity> data;

		public RecruitWorkersAdapter(ArrayList<RecruitWorkersEntity> data) {
			super();
			this.data = data;
		}

		public void setSelectedItemPosition(int selectItemPosition) {
			this.selectItemPosition = selectItemPosition;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the selected post is tracked by index, not by this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(RecruitWorkersActivity.this);
			ViewHolder viewHolder = null;
			RecruitWorkersEntity entity = data.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.list_item_recruit_workers, null);
				viewHolder.postNameText = convertView
						.findViewById(R.id.postNameText);
				viewHolder.postDescriptionText = convertView
						.findViewById(R.id.postDescriptionText);
				// The holder is kept in the row's tag so recycled views skip the findViewById
				// lookups.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.postNameText.setText(entity.getPostName());
			viewHolder.postDescriptionText.setText(entity.getPostDescription());
			// Both branches set the background because a recycled row view keeps the previous
			// row's color.
			if (position == selectItemPosition) {
				convertView.setBackgroundColor(Color.YELLOW);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}

	static class ViewHolder { // 列表项用到的控件
		TextView postNameText, postDescriptionText;
	}

	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is one ahead of the data index, so tapping position 1 selects
			// recruitWorkersData entry 0; the adapter copy is updated and the list redrawn to move
			// the highlight.
			selectedItemPosition = position - 1;
			recruitWorkersAdapter.setSelectedItemPosition(selectedItemPosition);
			recruitWorkersAdapter.notifyDataSetChanged();
		}
	}
}
