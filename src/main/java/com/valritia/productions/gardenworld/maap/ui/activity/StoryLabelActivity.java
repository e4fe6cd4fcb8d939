/*
 * Loads the labels for the tag extra into a grid, then searches stories by tag, chosen label and
 * typed name, using StoryListActivity's shared adapter, loader and player. labelId holds the
 * chosen label, or empty for none. A grid tap toggles it, redraws the grid so the highlight
 * follows, and searches at once; onSearch can also be bound from the layout. Both requests send
 * the session id and tag, and the search adds label_id and the trimmed name.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.ArrayList;
import java.util.Map;

/**
 * Story search for the "tag" extra: the labels to choose one from, a name, and the stories that
 * have the label and whose name holds the text; a story plays as in StoryListActivity.
 */
public class StoryLabelActivity extends BaseActivity {

	private TextView tvTitle;
	private GridView gvLabel;
	private EditText etName;
	private ListView lvStory;
	private CommonAdapter<Map<String, Object>> labelAdapter, storyAdapter;
	private String tag;
	/**
	 * Empty means no label is chosen and is sent that way in label_id; starting empty leaves no
	 * label highlighted at first.
	 */
	private String labelId = "";

	public StoryLabelActivity() {
		super(R.layout.activity_storylabel);
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		gvLabel = findViewById(R.id.gvLabel);
		etName = findViewById(R.id.etName);
		lvStory = findViewById(R.id.lvStory);
		tvTitle.setText("搜索");
		tag = getIntent().getStringExtra("tag");
		labelAdapter = new CommonAdapter<Map<String, Object>>(this, new ArrayList<Map<String, Object>>(),
				R.layout.item_storylabel) {
			@Override
			public void convert(ViewHolder holder, Map<String, Object> label) {
				holder.setText(R.id.name, CommonTools.getStringByMap(label, "name"));
				// Compares against labelId on every bind, so notifyDataSetChanged is enough to
				// move the highlight.
				holder.getView(R.id.name).setSelected(labelId.equals(CommonTools.getStringByMap(label, "id")));
			}
		};
		gvLabel.setAdapter(labelAdapter);
		storyAdapter = StoryListActivity.storyAdapter(this);
		lvStory.setAdapter(storyAdapter);
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		StoryListActivity.loadList(this, PssUrlConstants.STORY_FINDSTORYLABEL, params, labelAdapter);
	}

	@Override
	protected void initEvents() {
		gvLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clicked = CommonTools.getStringByMap(labelAdapter.getItem(position), "id");
				// A second tap on the chosen label drops it.
				labelId = labelId.equals(clicked) ? "" : clicked;
				// Redraws so the highlight follows labelId: with label 4 chosen, tapping 4 clears
				// it and tapping 7 moves it to 7.
				labelAdapter.notifyDataSetChanged();
				// Searches with the new labelId and whatever name is typed; view here is the grid
				// cell, which onSearch does not read.
				onSearch(view);
			}
		});
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StoryListActivity.playStory(StoryLabelActivity.this, storyAdapter.getItem(position));
			}
		});
	}

	public void onSearch(View v) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		params.add("label_id", labelId);
		// trim drops spaces at the ends, so "  bear " is sent as "bear", and a blank box sends an
		// empty name.
		params.add("name", etName.getText().toString().trim());
		StoryListActivity.loadList(this, PssUrlConstants.STORY_FINDSTORYBYLABELANDNAME, params, storyAdapter);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
