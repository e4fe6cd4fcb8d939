package com.valritia.productions.gardenworld.maap.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valritia.productions.gardenworld.maap.ui.activity.PlayRecordVideoActivity2;

/**
 * Plays the video (or voice) at the intent's data address. The callers build the intent the way
 * ExoPlayer's demo player takes it (data, "extension", a VIEW action); ExoPlayer is not to be had,
 * so the app's own VideoView player plays it, handed the address as its "url".
 */
public class PlayerActivity extends PlayRecordVideoActivity2 {

	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getData() != null) {
			// Set before super.onCreate so the extra is in place as the base screen starts.
			// Without data, any "url" extra already given is left as is.
			getIntent().putExtra("url", getIntent().getData().toString());
		}
		super.onCreate(savedInstanceState);
	}
}
