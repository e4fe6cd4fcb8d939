/*
 * Fills a read-only message view from the launching intent's extras: title, content, sendTime as
 * epoch milliseconds shown in the China time pattern, and an optional res list of file names shown
 * as pictures.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消息详情：标题、发送时间、内容和附件图片
 */
public class MsgDetailActivity extends BaseActivity {

	public MsgDetailActivity() {
		super(R.layout.activity_msgdetail);
	}

	@Override
	protected void initViews() {
		// The extras bundle must be present; getExtras returns null when the intent carries none,
		// and every read below goes through it.
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.tvTitle)).setText("消息详情");
		((TextView) findViewById(R.id.tvSubject)).setText(bundle.getString("title"));
		((TextView) findViewById(R.id.tvContent)).setText(bundle.getString("content"));
		((TextView) findViewById(R.id.tvSendTime)).setText(DateFormatUtil.formatDate(new Date(bundle.getLong("sendTime")),
				CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		LinearLayout layRes = findViewById(R.id.layRes);
		// res may be absent, and then no pictures are added. Each name is appended to DOWNLOAD_IMG
		// to form the address. Each picture gets a square half the screen width, so a
		// 1080-pixel-wide screen gives 540 by 540.
		ArrayList<String> res = bundle.getStringArrayList("res");
		if (res != null) {
			for (String file : res) {
				ImageView iv = new ImageView(this);
				iv.setLayoutParams(new LinearLayout.LayoutParams(mScreenWidth / 2, mScreenWidth / 2));
				layRes.addView(iv);
				Glide.with(this).load(PssUrlConstants.DOWNLOAD_IMG + file).placeholder(R.color.white).error(R.color.white).into(iv);
			}
		}
	}

	@Override
	protected void initEvents() {
	}

	public void onBackBtn(View view) {
		finish();
	}
}
