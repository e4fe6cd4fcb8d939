/*
 * Adds a channel list to the landscape stream player. initEvents reads the channels from the
 * intent, fills the visible list with their names and shows the name at the selected index. It
 * then lets the base class attach its listeners and start the first uri_list entry through
 * startUri. Tapping a row shows that channel's name and plays its url.
 */
package com.valritia.productions.gardenworld.maap.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valritia.productions.gardenworld.maap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays a channel of a list: "uri_list" is the stream to start with, "uri_data_extra" the online
 * channels (maps with name and url) and "uri_select_index" the one playing; tapping another channel
 * of the list plays that one.
 */
public class PlayerHlsActivity extends PlayerLandscapeHlsActivity {

	private List<Map<String, Object>> channels;

	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerHlsActivity.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initEvents() {
		channels = (List<Map<String, Object>>) getIntent().getSerializableExtra("uri_data_extra");
		// Without the extra the list is empty, so no rows show and no name is set.
		if (channels == null) {
			channels = new ArrayList<Map<String, Object>>();
		}
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> channel : channels) {
			names.add(String.valueOf(channel.get("name")));
		}
		ListView lvChannel = findViewById(R.id.lvChannel);
		lvChannel.setVisibility(View.VISIBLE);
		lvChannel.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});
		int index = getIntent().getIntExtra("uri_select_index", 0);
		// An index at or past the end leaves the name as the layout had it, and playback still
		// starts.
		if (index < channels.size()) {
			tvName.setText(String.valueOf(channels.get(index).get("name")));
		}
		// Called last so the base class's listeners and first play come after the list is ready.
		super.initEvents();
	}

	@Override
	protected Uri startUri() {
		// Only the first element of the array is used.
		return Uri.parse(getIntent().getStringArrayExtra("uri_list")[0]);
	}

	private void select(int position) {
		tvName.setText(String.valueOf(channels.get(position).get("name")));
		play(Uri.parse(String.valueOf(channels.get(position).get("url"))));
	}
}
