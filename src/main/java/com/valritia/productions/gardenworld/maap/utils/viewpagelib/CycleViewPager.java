package com.valritia.productions.gardenworld.maap.utils.viewpagelib;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel: a pager of picture views with a row of dots. With cycling on, the views are
 * [last, all..., first] and the pager jumps from either copy to its original; with the wheel on, it
 * moves on by itself every setTime() ms.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Replaced by setData. When cycling, the caller must pass the views already as [last, all...,
	 * first]; nothing pads them here.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ImageView> indicators = new ArrayList<ImageView>();
	private List<ADInfo> infos;
	private ImageCycleViewListener listener;
	private boolean isCycle;
	private boolean isWheel;
	/**
	 * The wheel period in ms. setTime affects only the next post; a step already pending keeps the
	 * old delay.
	 */
	private int time = 5000;
	private final Handler handler = new Handler();
	private final Runnable wheel = new Runnable() {
		@Override
		public void run() {
			// The chain stops for good when the wheel is off, there is at most one view or the
			// fragment is detached. Only setWheel(true) restarts it.
			if (isWheel && views.size() > 1 && getActivity() != null) {
				// Wraps from the last page to 0: with 4 views, page 3 goes to 0.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
				handler.postDelayed(this, time);
			}
		}
	};

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cycle_viewpager, container, false);
		viewPager = view.findViewById(R.id.viewPager);
		indicatorLayout = view.findViewById(R.id.layout_viewpager_indicator);
		return view;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	/**
	 * Needs onCreateView to have run, since it uses indicatorLayout and viewPager. There is one
	 * dot per info, not per view.
	 */
	public void setData(List<ImageView> views, List<ADInfo> infos, ImageCycleViewListener listener) {
		this.views = views;
		this.infos = infos;
		this.listener = listener;
		indicatorLayout.removeAllViews();
		indicators.clear();
		for (int i = 0; i < infos.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			dot.setImageResource(R.drawable.hs_dot_white);
			dot.setPadding(6, 0, 6, 0);
			indicatorLayout.addView(dot);
			indicators.add(dot);
		}
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CycleViewPager.this.listener != null) {
						// The info is looked up by infoIndex, but position is the pager page,
						// which counts the copies when cycling.
						CycleViewPager.this.listener.onImageClick(CycleViewPager.this.infos.get(infoIndex(position)), position, v);
					}
				}
			});
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// When cycling, page 1 is the first real picture and page 0 is the copy of the last.
		viewPager.setCurrentItem(isCycle ? 1 : 0);
		// Dot 0 is lit here to match the start page.
		setIndicator(0);
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Any pending step is dropped first, so repeated calls never run two chains.
		handler.removeCallbacks(wheel);
		if (isWheel) {
			handler.postDelayed(wheel, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER);
	}

	private int infoIndex(int position) {
		if (!isCycle) {
			return position;
		}
		// Page to info with 4 infos: page 0 (copy of last) gives (0-1+4)%4 = 3, page 1 gives 0 and
		// page 5 (copy of first) gives 0.
		return (position - 1 + infos.size()) % infos.size();
	}

	private void setIndicator(int index) {
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setImageResource(i == index ? R.drawable.hs_dot_red : R.drawable.hs_dot_white);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// With 6 views, page 0 jumps to 4 and page 5 jumps to 1, without animation. The selection
		// of the original then lights the dot.
		if (isCycle && views.size() > 2) {
			if (position == 0) {
				viewPager.setCurrentItem(views.size() - 2, false);
				return;
			}
			if (position == views.size() - 1) {
				viewPager.setCurrentItem(1, false);
				return;
			}
		}
		setIndicator(infoIndex(position));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDestroyView() {
		// The wheel is stopped with the view, so no step runs against a pager that is gone.
		handler.removeCallbacks(wheel);
		super.onDestroyView();
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views are added as they are, so each ImageView in views must be a distinct object: a
			// view that already has a parent cannot be added again.
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
