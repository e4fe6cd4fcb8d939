/*
 * Collects a sign-up for one activity and posts it: the parent name, pre-filled from the logged-in
 * user, the phone and the number of participants, along with the session id and the titleId from
 * the intent. onConfirm checks that the count and then the phone are not empty before calling
 * request. The network callbacks only post an arg1 code to mHandler. On 1 it shows success and
 * closes the form; on 0 it shows a failure toast and leaves the entered values in place for
 * another try.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class LeadernewsignupActivity extends BaseActivity {
    private TextView tvTitle;
    private EditText etparentname, etphone, etparentnum;
    private String titleId;

    public LeadernewsignupActivity() {
        super(R.layout.activity_leadernewsignup);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        etparentname = findViewById(R.id.etparentname);
        etphone = findViewById(R.id.etphone);
        etparentnum = findViewById(R.id.etparentnum);
        tvTitle.setText("填写报名单");
        // Pre-filled but still editable; whatever the field holds at submit time is sent.
        etparentname.setText(baseApplication.getUserName());
        // Id of the activity, passed by the detail screen that opened this form and sent as
        // title_id.
        titleId = getIntent().getStringExtra("titleId");

    }

    @Override
    protected void initEvents() {
    }

    public void onConfirm(View v) {
        // Only the count and the phone are checked, in that order, so with both empty only the
        // count toast shows; the name may be sent empty.
        if (StringUtils.isEmpty(etparentnum.getText().toString())) {
            CommonTools.showShortToast(this, "请填写报名人数");
        } else if (StringUtils.isEmpty(etphone.getText().toString())) {
            CommonTools.showShortToast(this, "请填写联系方式");
        } else {
            request();
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    public void request() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // 1 means success and 0 failure; these are the two codes handleMessage acts on.
                Message msg = new Message();
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("title_id", titleId);
        params.add("parent_name", etparentname.getText().toString());
        params.add("number", etparentnum.getText().toString());
        params.add("phone", etphone.getText().toString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_SIGNUP, params, responseHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case 0:
                    CommonTools.showShortToast(LeadernewsignupActivity.this, "提交失败，请重新提交报名！");
                    break;
                case 1:
                    CommonTools.showShortToast(LeadernewsignupActivity.this, "报名成功");
                    // Closing the form shows again the screen that started it.
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the form and is still passed on to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
