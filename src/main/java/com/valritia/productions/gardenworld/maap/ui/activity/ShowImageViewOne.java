/*
 * A ViewPager with one DragImageView per address in lsUrl, loaded through Universal Image Loader
 * with the base activity's options. A counter shows the current page as position plus one over the
 * total. Pages are built on demand and removed when the pager drops them, and a tap on any picture
 * closes the screen. A missing list becomes empty, so the adapter and counter still work.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.DragImageView;

import java.util.ArrayList;

/**
 * Shows a post's pictures full screen, one a page, from the extras lsUrl (the pictures' full
 * addresses) and index (the one to open at).
 */
public class ShowImageViewOne extends BaseActivity {

	private ViewPager viewPager;
	private TextView tvIndex;
	private ArrayList<String> lsUrl;

	public ShowImageViewOne() {
		super(R.layout.activity_showimageviewone);
	}

	@Override
	protected void initViews() {
		viewPager = findViewById(R.id.viewPager);
		tvIndex = findViewById(R.id.tvIndex);
		lsUrl = getIntent().getStringArrayListExtra("lsUrl");
		if (lsUrl == null) {
			lsUrl = new ArrayList<String>();
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return lsUrl.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				DragImageView image = new DragImageView(ShowImageViewOne.this);
				image.setmActivity(ShowImageViewOne.this);
				image.setScreen_W(mScreenWidth);
				image.setScreen_H(mScreenHeight);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The view is added to the container before it is returned, as PagerAdapter
				// expects; isViewFromObject then matches it by identity.
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				ImageLoader.getInstance().displayImage(lsUrl.get(position), image, options);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		// Clamps the start page into range: with 5 addresses, an index of 7 becomes 4 and -2
		// becomes 0. With none, min gives -1 and max lifts it to 0.
		index = Math.max(0, Math.min(index, lsUrl.size() - 1));
		viewPager.setCurrentItem(index);
		// onPageSelected does not fire when the page does not change, as for index 0, so the
		// counter is set here.
		showIndex(index);
	}

	private void showIndex(int position) {
		// An empty list shows no counter rather than 1/0.
		tvIndex.setText(lsUrl.isEmpty() ? "" : (position + 1) + "/" + lsUrl.size());
	}

	@Override
	protected void initEvents() {
	}
}
