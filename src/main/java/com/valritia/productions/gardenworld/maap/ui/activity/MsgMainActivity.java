/*
 * Hosts FragmentTwo as the message history and adds a button that opens PhoneBookManagerActivity
 * in its notice mode to write a new notice. The fragment is added in initViews, marked visible on
 * every start, and refreshed on each restart.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.fragment.FragmentTwo;

/**
 * 消息通告：已发送的通知和消息的历史记录
 */
public class MsgMainActivity extends BaseActivity {
	private FragmentTwo fragmentTwo;

	public MsgMainActivity() {
		super(R.layout.activity_msgmain);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("消息通告");
		// The field keeps this instance so onStart and onRestart reach the same fragment that was
		// added here.
		fragmentTwo = new FragmentTwo();
		getSupportFragmentManager().beginTransaction().add(R.id.layContent, fragmentTwo).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// FragmentTwo builds its list once it is shown, which needs its view made on start.
		fragmentTwo.setUserVisibleHint(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// back from sending a notice: the history shows it
		fragmentTwo.onRefresh();
	}

	@Override
	protected void initEvents() {
		// 发通知：校园通知（PhoneBookManagerActivity 的通知模式）
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgMainActivity.this, PhoneBookManagerActivity.class);
				intent.putExtra("flag", "tz");
				startActivity(intent);
			}
		});
	}

	public void onBackBtn(View view) {
		finish();
	}
}
