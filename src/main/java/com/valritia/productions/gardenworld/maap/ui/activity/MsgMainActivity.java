package com.valritia.productions.gardenworld.maap.ui.activity;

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
	protected void initEvents() {
	}

	public void onBackBtn(View view) {
		finish();
	}
}
