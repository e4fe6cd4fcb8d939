/*
 * Inflates the subclass's layout in onCreateView without attaching it to the container and keeps
 * it as rootView. It then calls loadFragment once the host activity is created, by which time the
 * findViewById below works.
 */
package com.valritia.productions.gardenworld.maap.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates the layout given by its subclass; findViewById looks up in that view.
 */
public abstract class BaseFragment extends Fragment {
	private final int layoutResId;
	private View rootView;

	public BaseFragment(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutResId, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadFragment();
	}

	/**
	 * Valid only after onCreateView; before that rootView is null.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	protected abstract void loadFragment();
}
