/*
 * Shows a web page whose address arrives in the "weburl" intent extra, and lets the user share the
 * park introduction. initViews reads that extra into url. initEvents then configures the WebView,
 * loads url and wires the share button, and the share action reuses url as the shared link. Both
 * back paths close the screen and load an empty address into the WebView.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

/**
 * 
 * @ClassName: WebParkActivity
 * @Description: 园区网页
 * 
 */
public class WebParkActivity extends BaseActivity {

	private TextView tvTitle;
	private ImageView mail_new;
	private WebView webview;
	/**
	 * Read from the "weburl" extra in initViews. initEvents and the share listener both use it, so
	 * it must be set before initEvents runs.
	 */
	private String url;

	public WebParkActivity() {
		super(R.layout.activity_webpark);
	}

	public void onBackBtn(View v) {
		finish();
		webview.loadUrl("");
	}

	@Override
	protected void initViews() {
		tvTitle = findViewById(R.id.tvTitle);
		mail_new = findViewById(R.id.mail_new);
		webview = findViewById(R.id.webview1);
		url = getIntent().getStringExtra("weburl");

	}

	@Override
	protected void initEvents() {
		// 启动js脚本
		WebSettings webSettings = webview.getSettings();
		// These settings are applied before loadUrl, so the first page already loads with scripts,
		// file access and zoom enabled.
		webSettings.setJavaScriptEnabled(true);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);

		// 支持缩放
		webSettings.setBuiltInZoomControls(true);

		// 载入URL
		webview.loadUrl(url);

		/* 监听进度加载 */
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// Every link followed inside the page is loaded back into this same WebView, and returning
		// true marks the URL as handled here.
		webview.setWebViewClient(new WebViewClient() {
			// 加载另一个页面
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 加载这个url对应的内容
				view.loadUrl(url);
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				return true;
			}
		});

		mail_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: no network stops first, then an empty getOuId() value.
				// Only when both pass is ShareSDK initialised and the share sheet built.
				if (!NetworkUtils
						.isNetworkAvailable(BaseApplication.getInstance())) {
					CommonTools.showShortToast(WebParkActivity.this, "请检查网络连接");
				} else if (StringUtils.isEmpty(BaseApplication.getOuId())) {
					CommonTools.showShortToast(WebParkActivity.this, "没有幼儿园信息");
				} else {
					// 初始化分享SDK
					ShareSDK.initSDK(WebParkActivity.this);
					OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.push_24,
							getString(R.string.app_name));
					// title标题
					oks.setTitle("园区介绍");
					// titleUrl跳转链接
					oks.setTitleUrl(BaseApplication.getInstance()
							.getString(R.string.share_baseurl)
							+ "static/html/md/schoolnote/index.html" + "?ouid="
							+ BaseApplication.getOuId());

					// The shared link is the page this screen loaded. The title link is
					// share_baseurl + "static/html/md/schoolnote/index.html?ouid=" + the getOuId()
					// value.
					oks.setUrl(url);
					// text是分享文本
					oks.setText(baseApplication.getUserNickName() + "分享");
					// imageUrl网络图片URL
					oks.setImageUrl(BaseApplication.getInstance().getString(
							R.string.share_defult_title_img));
					// 启动分享GUI
					oks.show(WebParkActivity.this);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		webview.loadUrl("");
		finish();
	}
}
