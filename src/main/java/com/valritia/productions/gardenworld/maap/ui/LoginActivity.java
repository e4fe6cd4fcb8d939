/*
 * Reads the two input fields and posts them to the sign-in service. On success it spreads the
 * returned user object over BaseApplication statics, instance setters and a preferences store,
 * then leaves. Inside onSuccess the session and user values are set before MainActivity starts or
 * the result is returned, so the next screen finds them in place. A failed call only shows the
 * server's message and leaves this screen open for another try.
 */
package com.valritia.productions.gardenworld.maap.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * 登录: signs in with account and password (SESSION_LOGIN), keeps the session and the user in the
 * app and the nursery's name in the preferences, then opens the main window; started for a result
 * it returns RESULT_OK instead.
 */
public class LoginActivity extends BaseActivity {

	private EditText etAccount, etPassword;
	private Button btnLogin;

	public LoginActivity() {
		super(R.layout.activity_login);
	}

	@Override
	protected void initViews() {
		etAccount = findViewById(R.id.etAccount);
		etPassword = findViewById(R.id.etPassword);
		btnLogin = findViewById(R.id.btnLogin);
	}

	@Override
	protected void initEvents() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces typed in a password are sent
		// exactly as entered.
		final String account = etAccount.getText().toString().trim();
		final String password = etPassword.getText().toString();
		// Stops here with a toast, before any request is made, when either field is empty.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
			CommonTools.showShortToast(this, "请输入账号和密码");
			return;
		}
		RequestParams params = new RequestParams();
		params.add("account", account);
		params.add("password", password);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The data content is parsed as a JSON object; getString returns null for a
				// missing key, and that null is stored as it is.
				JSONObject user = JSON.parseObject(data.getDataContent());
				// The session id and ouid go through static setters, while the other user fields
				// go through the baseApplication instance.
				BaseApplication.setSessionId(user.getString("s_id"));
				BaseApplication.setOuId(user.getString("ouid"));
				baseApplication.setUserId(user.getString("userId"));
				baseApplication.setUserName(user.getString("userName"));
				baseApplication.setUserNickName(user.getString("nickName"));
				baseApplication.setUserHeadImg(user.getString("img"));
				baseApplication.setAccountId(user.getString("accountId"));
				SharedPreferencesUtil preferences = new SharedPreferencesUtil(LoginActivity.this);
				preferences.setValue("nursery_name", user.getString("nkName"));
				// the points mall signs the user in with these
				preferences.setValue("user_no", account);
				preferences.setValue("user_pass", password);
				// getCallingActivity is non-null only for a startActivityForResult launch, which
				// is how the two exits are told apart.
				if (getCallingActivity() != null) {
					setResult(RESULT_OK, new Intent());
				} else {
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				}
				// finish runs on both paths, so pressing back from MainActivity does not return to
				// this login screen.
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(LoginActivity.this, message);
			}
		}, true);
		// The post is asynchronous, so login returns at once and everything after sign-in happens
		// later in the handler's callbacks.
		HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGIN, params, responseHandler);
	}
}
