/*
 * Adds to the friend-circle feed adapter an add that can place an entry at the front of the
 * inherited models list. The constructor passes every argument unchanged to the base adapter.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.os.Handler;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.ui.activity.IReleaseFriendCircleActivity;

/**
 * One sender's posts: the feed's rows, plus putting a post just made at the top.
 */
public class IReleaseFriendCircleListViewAdapter extends FriendCircleListViewAdapter {

	public IReleaseFriendCircleListViewAdapter(IReleaseFriendCircleActivity context, int itemLayout, IReleaseFriendCircleActivity activity,
			BaseApplication app, Handler handler) {
		super(context, itemLayout, activity, app, handler);
	}

	/**
	 * With toTop true the entry goes in at index 0 of models. Otherwise the base class's
	 * one-argument addModel decides where it goes.
	 */
	public void addModel(FriendCircleEntity entity, boolean toTop) {
		if (toTop) {
			models.add(0, entity);
		} else {
			addModel(entity);
		}
	}
}
