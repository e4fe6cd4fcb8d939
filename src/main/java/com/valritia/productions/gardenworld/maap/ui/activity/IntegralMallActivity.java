/*
 * Shows a web-based points shop in a WebView after fetching the account's point total. initViews
 * sets up the WebView and progress bar, starts the asynchronous getIntergrals request, and then
 * creates the Handler. On success the callback posts message 1 to that Handler, which builds the
 * shop URL and loads it. Back navigation, from the on-screen button or the back key, steps back
 * through WebView history first and finishes only when no history is left.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Description 积分商城
 */
public class IntegralMallActivity extends BaseActivity {

	private TextView tvTitle;
	private ProgressBar myProgressBar;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private WebView webview;
	/**
	 * Formats the request date as year-month-day using the default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Handler handler;


	public IntegralMallActivity() {
		super(R.layout.activity_integralmall);
	}


	public void onBackBtn(View view) {
		if (webview.canGoBack()) {
			webview.goBack();
		}else {
			finish();
		}
	}

	@Override
	protected void initViews() {
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		webview = findViewById(R.id.webview);
		tvTitle = findViewById(R.id.tvTitle);
		myProgressBar=findViewById(R.id.myProgressBar);

		tvTitle.setText("积分商城");

		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});
		// The bar follows page progress from 0 to 100 and is hidden at 100; nothing shows it
		// again, so later page loads have no bar.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				myProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					myProgressBar.setVisibility(View.GONE);
				}
			}
		});

		// The Handler is assigned just below this call, and the response callback uses it, so it
		// has to be set before any response is delivered.
		getIntergrals();

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only message 1 is handled; any other what value is ignored.
				switch (msg.what) {
					case 1:
						// The map comes from the response's concrete data object; it must hold
						// "totalIntergral", or toString throws.
						Map<String,Object> dataMap=(Map) msg.obj;
						// The point total is appended as the point parameter after two stored
						// preference values, each falling back to "0000" when missing.
						webview.loadUrl("http://shop.mall.example/mobile/exchange.php?usr="+sharedPreferencesUtil.getValue("user_no","0000")
								+"&pwd="+sharedPreferencesUtil.getValue("user_pass","0000")+"&point="+dataMap.get("totalIntergral").toString());
						break;
				}
			}
		};

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history left, returning true consumes the back key; with none, the activity
		// finishes and the default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getIntergrals() {
		LoadDatahandler loadHandler = new LoadDatahandler() {// 消息回调内部类
			@Override
			public void onSuccess(PssGenericResponse data) {
				Map<String,Object> dataMap = (Map<String,Object>)data.getConcreteDataObject();
				// Sending through the Handler moves the URL load onto the thread that created the
				// Handler, the one that ran initViews.
				Message msg=new Message();
				msg.what=1;
				msg.obj=dataMap;
				handler.sendMessage(msg);
			}
			@Override
			public void onFailure(String error, String message) {
				// On failure only the server message is shown; no page is loaded, so the WebView
				// stays empty.
				ToastUtil.showShortToast(IntegralMallActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		// The request carries the session id, today's date and the account id, the last read from
		// the baseApplication field of BaseActivity.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("date", dateFormat.format(System.currentTimeMillis()));
		params.add("accountid", baseApplication.getAccountId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, true);
		// The asynchronous post reports back through responseHandler, which calls onSuccess or
		// onFailure on loadHandler.
		HttpClientUtil
				.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params, responseHandler);
	}
}
