/*
 * Drives both gestures from its own touch handling and scroll callbacks. A pull changes the header
 * content's height by a fraction of the finger's travel, and release either starts a refresh at
 * the fixed refresh height or collapses the header. mPullRefreshing and mPullLoading mark a
 * request in flight until stopRefresh or stopLoadMore clears them. The bottom check starts no load
 * while either is set. The list registers itself as its scroll listener and forwards each call to
 * the caller's listener.
 */
package com.valritia.productions.gardenworld.maap.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;

/**
 * ListView with pull-to-refresh and load-more. Row 0 is always the refresh header (zero high when
 * idle), so list positions are one ahead of the adapter's rows. Pulling the header down past
 * PULL_REFRESH_DP and letting go calls onRefresh; tapping the footer, or scrolling up to it while
 * load-more is enabled, calls onLoadMore. The caller ends each with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Converted to pixels in mRefreshHeight: at density 3 this is 180 pixels.
	 */
	private static final int PULL_REFRESH_DP = 60;
	// 下拉时手指移动距离与头部高度之比
	private static final float OFFSET_RADIO = 1.8f;

	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	// 本次下拉的高度
	private float mPullHeight;
	private int mRefreshHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private TextView mFooterHint;
	private boolean mIsFooterReady = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	/**
	 * -1 means no gesture is under way. onTouchEvent then takes the first event's position as the
	 * start, even if no ACTION_DOWN reached this view.
	 */
	private float mLastY = -1;
	private float mDownY = -1;
	/**
	 * Set on release when the finger ended more than the touch slop above where it went down.
	 * loadMoreAtBottom reads it and clears it when it starts a load.
	 */
	private boolean mMovedUp;
	private int mTouchSlop;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Calls super because the overridden setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (PULL_REFRESH_DP * context.getResources().getDisplayMetrics().density);

		mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderHint.setText("下拉刷新");
		// Added as not selectable, so it gives no item clicks; it stays as row 0.
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled; the footer view itself is added only in setAdapter.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 确保底部只添加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, the order older platform versions require for
			// footers.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses the header, but an in-flight refresh flag is left as it is.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterHint.setText("加载更多");
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
		} else {
			mFooterHint.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	public void stopRefresh() {
		// Changes nothing when no refresh is in flight, so extra calls do nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The hint is reset only while load-more is still enabled, so a caller that disabled
			// it keeps the footer hint hidden.
			if (mEnablePullLoad) {
				mFooterHint.setText("加载更多");
			}
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list keeps itself as the real scroll listener and passes every call on to the caller's.
		mScrollListener = l;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = height;
		mHeaderContent.setLayoutParams(lp);
		// During a refresh the hint says refreshing at any height. Otherwise it switches to
		// release-to-refresh above mRefreshHeight.
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else if (height > mRefreshHeight) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderHeight(mRefreshHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
			mDownY = mLastY;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			mMovedUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling counts only with row 0 in view, and when the header is already out or the
			// finger moves down. Moving back up shrinks the header again.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mPullHeight > 0 || deltaY > 0)) {
				// Finger travel is divided by 1.8: moving 180 pixels down adds 100 pixels of
				// header.
				mPullHeight += deltaY / OFFSET_RADIO;
				if (mPullHeight < 0) {
					mPullHeight = 0;
				}
				// During a refresh the header never shrinks below mRefreshHeight.
				setHeaderHeight(Math.max((int) mPullHeight, mPullRefreshing ? mRefreshHeight : 0));
				// Keeps row 0 at the top so the list does not scroll while the header grows.
				setSelection(0);
			}
			break;
		default:
			// 松手: 过了阈值就刷新, 否则收起头部; 上滑到底部则加载更多
			mMovedUp = mDownY - ev.getRawY() > mTouchSlop;
			// Runs on every release, including ACTION_CANCEL, before the header is resolved.
			loadMoreAtBottom();
			mLastY = -1;
			// Strictly above the threshold: with mRefreshHeight 180, a pull of 181 refreshes and a
			// pull of 180 collapses.
			if (mEnablePullRefresh && mPullHeight > mRefreshHeight) {
				mPullHeight = 0;
				startRefresh();
			} else {
				mPullHeight = 0;
				setHeaderHeight(mPullRefreshing ? mRefreshHeight : 0);
			}
			break;
		}
		// The base list still handles every event, so normal scrolling and flings continue
		// alongside the pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * After the finger moved up (or a fling it started stopped), loads more once if the footer is in
	 * view.
	 */
	private void loadMoreAtBottom() {
		if (mMovedUp && mEnablePullLoad && !mPullLoading && !mPullRefreshing && getAdapter() != null
				&& getLastVisiblePosition() == getAdapter().getCount() - 1) {
			// Cleared so one upward gesture starts at most one load.
			mMovedUp = false;
			startLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 快速滑动停在底部时
		if (scrollState == SCROLL_STATE_IDLE) {
			loadMoreAtBottom();
		}
		// The caller's listener is called after the list's own check.
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Both callbacks run on the UI thread, from touch, click or scroll-state handling.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
