/*
 * Builds a screen with an image carousel, a short list of entries, six shortcut views and three
 * reminder badges. onViewCreated binds the views and wires their listeners, then sends two
 * asynchronous requests: one for the carousel images and one for the list. The carousel reply
 * fills imageUrls or imageUrli and posts a Message to mHandler, whose arg1 picks which initializer
 * builds the CycleViewPager. The list reply replaces the shared list field, which the item-click
 * listener later indexes by position. Each onStart sends a third request whose reply shows or
 * hides the badges.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.valritia.productions.gardenworld.maap.entity.YuRrListIInfo;
import com.valritia.productions.gardenworld.maap.ui.activity.CommunityCateActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HealthInfomationContentActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maap.ui.activity.IntegralMallActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.RanklistActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maap.ui.adapter.YuErAdapter;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.valritia.productions.gardenworld.maap.utils.viewpagelib.ADInfo;
import com.valritia.productions.gardenworld.maap.utils.viewpagelib.CycleViewPager;
import com.valritia.productions.gardenworld.maap.utils.viewpagelib.ViewFactory;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves every shortcut view, dispatching on the clicked view's id.
 */
public class ResourceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set to the host activity in onViewCreated and used for intents and toasts, so it is null
	 * until the view exists.
	 */
	private Context context;
	
	/**
	 * Shortcut views, each of which starts its own screen in onClick.
	 */
	private LinearLayout lay_ye, lay_lm, lay_zy,
			lay_pm, lay_yp;

	/**
	 * tvFlag01 to tvFlag03 are badges toggled by getReminderInfo from the keys 10005, 20004 and
	 * 20005, in that order.
	 */
	private TextView tv_cha, tvFlag01, tvFlag02, tvFlag03;

	private YuErAdapter adapter;

	private UnSlideListView lv_yuer;

	/**
	 * Formats the epoch-millisecond updateTime of a clicked entry before it is passed on as the
	 * "date" extra.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Replaced by each list reply; positions from the list view index into it, so it must stay the
	 * same list the adapter was built from.
	 */
	private List<YuRrListIInfo> list = new ArrayList<YuRrListIInfo>();

	/** 轮播图 */
	private CycleViewPager cycleViewPager;
	/**
	 * Holds two more views than infos has entries, because one wrapped copy is added at each end.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/** 轮播网络图片链接String */
	private List<String> imageUrls = new ArrayList<String>();;
	/** 轮播本地图片资源id */
	private List<Integer> imageUrli = new ArrayList<Integer>();
	
	/**
	 * Created with no Looper argument, so messages are handled on the thread that created the
	 * fragment. getViewPage sets arg1 to 1 for server images and 2 for bundled ones; any value
	 * other than 1 takes the bundled path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment left its activity has no pager to fill.
			if (getActivity() == null) {
				return;
			}
			if (msg.arg1 == 1) {
				initializeString();
			}else {
				initializeInt();
			}
		}
	};

	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		public void onImageClick(ADInfo info, int position, View imageView) {
			// With cycling on, pager position 0 is the leading copy of the last image, so
			// subtracting one maps a position back to an index into infos.
			if (cycleViewPager.isCycle()) {
				position = position - 1;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null root means the layout_ attributes on the layout's root are not applied against a
		// parent.
		return inflater.inflate(
				R.layout.fragment_resource, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		lv_yuer = view.findViewById(R.id.lv_yuer);
		lay_ye = view.findViewById(R.id.lay_ye);
		lay_lm = view.findViewById(R.id.lay_lm);
		lay_zy = view.findViewById(R.id.lay_zy);
		lay_pm = view.findViewById(R.id.lay_pm);
		lay_yp = view.findViewById(R.id.lay_yp);
		tv_cha = view.findViewById(R.id.tv_cha);
		tvFlag01 = view.findViewById(R.id.tvFlag01);
		tvFlag02 = view.findViewById(R.id.tvFlag02);
		tvFlag03 = view.findViewById(R.id.tvFlag03);
		ScrollView contentScrollView = view
				.findViewById(R.id.scr);
		contentScrollView.smoothScrollTo(0, 20);
		// The list view is made unfocusable, so it does not take focus inside the scroll view.
		lv_yuer.setFocusable(false);

		lay_ye.setOnClickListener(this);
		lay_lm.setOnClickListener(this);
		lay_zy.setOnClickListener(this);
		lay_pm.setOnClickListener(this);
		lay_yp.setOnClickListener(this);
		tv_cha.setOnClickListener(this);
		lv_yuer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						HealthInfomationContentActivity.class);
				intent.putExtra("flag", "huayuan");
				// Reads the clicked entry from list by position; updateTime must be a numeric
				// string of milliseconds, or parseLong throws NumberFormatException.
				intent.putExtra("title_name", list.get(position).getTitle());
				long updateTime = Long
						.parseLong(list.get(position).getUpdateTime());
				intent.putExtra("date", dateFormat.format(updateTime));
				// The "title" extra carries the entry's id, while its title goes in "title_name".
				intent.putExtra("title", list.get(position).getId());
				startActivity(intent);
			}
		});
		// Both requests are asynchronous, so the carousel and list replies may arrive in either
		// order.
		getViewPage();
		getListView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, so the badges are refreshed each time the fragment becomes
		// visible again.
		getReminderInfo();
	}

	public void getListView() {
		RequestParams params = new RequestParams();
		// Sends a count parameter of 5 with the list request.
		params.add("count", "5");

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

					public void onSuccess(PssGenericResponse data) {
						// Each successful reply builds a new list and a new adapter rather than
						// updating the old ones.
						list = JSONArray.parseArray(data.getDataContent(),
								YuRrListIInfo.class);
						adapter = new YuErAdapter((ArrayList) list, context);
						lv_yuer.setAdapter(adapter);
					}

					@Override
					public void onFailure(String errorString, String messageStr) {
						CommonTools.showShortToast(context, messageStr);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.YUERLIEBIAO, params,
				responseHandler);
	}

	/**
	 * ViewPage
	 * */
	public void getViewPage() {
		RequestParams params = new RequestParams();
		params.add("cate", "maaply");
		params.add("cacheKey", "maapleyuan");

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						// A non-empty response gives a JSON array of relative image paths, each
						// prefixed with DOWNLOAD_IMG. An empty response or array falls back to four
						// bundled images. Each reply replaces the images of an earlier one.
						imageUrls.clear();
						imageUrli.clear();
						// For example, a reply of ["a.jpg","b.jpg"] gives two URLs, DOWNLOAD_IMG
						// plus "a.jpg" and DOWNLOAD_IMG plus "b.jpg", and then arg1 1.
						if (!StringUtils.isEmpty(data.getDataContent()) && !"[]".equals(data.getDataContent())) {
							JSONArray array = JSONArray.parseArray(data
									.getDataContent());
							for (int i = 0; i < array.size(); i++) {
								String url = array.getString(i);
								imageUrls.add(PssUrlConstants.DOWNLOAD_IMG
										+ url);
							}
							// The pager is built in mHandler rather than here, so the
							// detached-fragment check in handleMessage runs first.
							Message msg = new Message();
							msg.arg1 = 1;
							mHandler.sendMessage(msg);
						} else {
							imageUrli.add(R.drawable.huayuan01);
							imageUrli.add(R.drawable.huayuan02);
							imageUrli.add(R.drawable.huayuan03);
							imageUrli.add(R.drawable.huayuan04);
							Message msg = new Message();
							msg.arg1 = 2;
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String errorString, String messageStr) {
						CommonTools.showShortToast(context, messageStr);
					}
				}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.SHUFFLING, params,
				responseHandler);
	}

	/**
	 * 用网络图片链接初始化轮播
	 */
	@SuppressLint("NewApi")
	private void initializeString() {
		// The carousel is a fragment declared in this fragment's layout; inflating it adds it to the
		// activity's fragment manager (support-v4 r7 has no child fragment manager).
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		// infos and views are cleared first, so a second call replaces the entries of the first.
		infos.clear();
		// The lists must not be empty here, since infos.get(0) and the last-index lookup below
		// throw on an empty list.
		views.clear();
		for (int i = 0; i < imageUrls.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(imageUrls.get(i));
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(
				getActivity(), infos.get(infos.size() - 1).getUrl()));
		// Views end up as last, all images, first: for images A, B and C they are C, A, B, C, A,
		// and the extra copies at both ends let the pager wrap around.
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory
					.getImageView(getActivity(), infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(
				getActivity(), infos.get(0).getUrl()));
		// 设置循环
		cycleViewPager.setCycle(true);
		// 加载数据
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);
		// 设置轮播时间
		cycleViewPager.setTime(4000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * 用本地图片资源初始化轮播
	 */
	@SuppressLint("NewApi")
	private void initializeInt() {
		// Mirrors initializeString but uses drawable resource ids. With the four fallback
		// drawables, infos has four entries and views has six.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		infos.clear();
		views.clear();
		for (int i = 0; i < imageUrli.size(); i++) {
			ADInfo info = new ADInfo();
			info.setResId(imageUrli.get(i));
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageViewdrw(
				getActivity(), infos.get(infos.size() - 1).getResId()));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageViewdrw(
					getActivity(), infos.get(i).getResId()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageViewdrw(
				getActivity(), infos.get(0).getResId()));
		// 设置循环
		cycleViewPager.setCycle(true);
		// 加载数据
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// 设置轮播
		cycleViewPager.setWheel(true);
		// 设置轮播时间
		cycleViewPager.setTime(4000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	public void onClick(View v) {
		Intent in;
		// lay_ye and tv_cha open the same screen with the same "yezs" tag; an id that matches no
		// branch does nothing.
		int id = v.getId();
		if (id == R.id.lay_ye) {
			in = new Intent(context, HealthInformationFragment.class);
			in.putExtra("tag", "yezs");
			startActivity(in);
		} else if (id == R.id.lay_lm) {
			in = new Intent(context, CommunityCateActivity.class);
			startActivity(in);
		} else if (id == R.id.lay_zy) {
			in = new Intent(context, StoryCateActivity.class);
			in.putExtra("tag", "zscb");
			startActivity(in);
		} else if (id == R.id.lay_pm) {
			in = new Intent(context, RanklistActivity.class);
			startActivity(in);
		} else if (id == R.id.lay_yp) {
			in = new Intent(context, IntegralMallActivity.class);
			startActivity(in);
		} else if (id == R.id.tv_cha) {
			in = new Intent(context, HealthInformationFragment.class);
			in.putExtra("tag", "yezs");
			startActivity(in);
		}
	}

	/**
	 * 获取提醒信息
	 * */
	private void getReminderInfo() {
		// Failures are ignored here with no toast, unlike the other two requests, so the badges
		// keep their last state.
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				if (!StringUtils.isEmpty(data.getDataContent())) {
					// Each value is a comma-separated string whose first field is a count. For
					// example, "3,x" gives 3, so the badge is shown, while "0" hides it. A missing
					// or empty key leaves the badge unchanged, and a non-numeric first field
					// throws NumberFormatException.
					Map<String, String> map = JSONObject.parseObject(data.getDataContent(), Map.class);
					if (map.get("10005") != null && !"".equals(map.get("10005"))) {
						if (Integer.parseInt(map.get("10005").split(",")[0]) > 0) {
							tvFlag01.setVisibility(View.VISIBLE);
						}else {
							tvFlag01.setVisibility(View.GONE);
						}
					}
					if (map.get("20004") != null && !"".equals(map.get("20004"))) {
						if (Integer.parseInt(map.get("20004").split(",")[0]) > 0) {
							tvFlag02.setVisibility(View.VISIBLE);
						}else {
							tvFlag02.setVisibility(View.GONE);
						}
					}
					if (map.get("20005") != null && !"".equals(map.get("20005"))) {
						if (Integer.parseInt(map.get("20005").split(",")[0]) > 0) {
							tvFlag03.setVisibility(View.VISIBLE);
						}else {
							tvFlag03.setVisibility(View.GONE);
						}
					}
				}
			}
			@Override
			public void onFailure(String errorString, String messageStr) {
			}
		};
		RequestParams params = new RequestParams();
		// The reminder request is tied to the current session id from BaseApplication.
		params.add("s_id", BaseApplication.getSessionId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params,
				responseHandler);
	}
}
