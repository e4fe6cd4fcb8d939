/*
 * Shows the content of one activity together with its sign-up button. initViews reads the id,
 * title and formatted dates from the intent, gives the title and dates to the adapter, wires the
 * button to open the sign-up form with the same id, and calls addReadnum. addReadnum posts a
 * read-count increment. Both of its callbacks post arg1 1 to mHandler, which calls
 * getHttpResponse, so the content request starts only after the first request ends.
 * getHttpResponse sets the button from the reply's signup value and fills the list from its
 * InformContent array.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.ui.adapter.SignupContentAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class LeadersingupContentActivity extends BaseActivity {
    private SignupContentAdapter adapter;
    private TextView tvTitle;
    private Button btnSign;
    private ListView lsMain;
    private String titleId;
    private String strbg, strend, titlename;

    public LeadersingupContentActivity() {
        super(R.layout.activity_leadersingupcontent);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        btnSign = findViewById(R.id.btnSign);
        lsMain = findViewById(R.id.lsMain);
        tvTitle.setText("活动详细内容");
        titleId = getIntent().getStringExtra("titleId");
        // The dates arrive already formatted by the list screen, or as "--:--:--" when the item
        // had none.
        strbg = getIntent().getStringExtra("bgdate");
        strend = getIntent().getStringExtra("enddate");
        titlename = getIntent().getStringExtra("titlename");
        adapter = new SignupContentAdapter(this, imageLoader, options, titlename, strbg, strend, mScreenWidth);
        lsMain.setAdapter(adapter);
        btnSign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The form gets only the activity id; the title and dates stay on this screen.
                Intent intent = new Intent(LeadersingupContentActivity.this, LeadernewsignupActivity.class);
                intent.putExtra("titleId", titleId);
                startActivity(intent);
            }
        });


        // Called after titleId is read, because the request sends it as title_id.
        addReadnum();
    }

    @Override
    protected void initEvents() {
    }

    public void addReadnum() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            // 阅读数加一后，无论成功与否都加载详细内容
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 1;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("title_id", titleId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, false);
        HttpClientUtil.asyncPost(PssUrlConstants.ADD_INFORMATIONREADNUM, params, responseHandler);
    }

    public void getHttpResponse() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // With no content the button stays as the layout defines it and the list stays
                // empty.
                if (data.getDataContent() != null) {
                    JSONObject jsonObject = JSONObject.parseObject(data.getDataContent());
                    // 0 hides the button, 1 shows it and 2 shows it gray, disabled and relabelled;
                    // any other value leaves the button as it is, but the list is still filled.
                    switch (jsonObject.getInteger("signup")) {
                        case 0:
                            btnSign.setVisibility(View.GONE);
                            break;
                        case 1:
                            btnSign.setVisibility(View.VISIBLE);
                            break;
                        case 2://报名结束
                            btnSign.setVisibility(View.VISIBLE);
                            btnSign.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
                            btnSign.setEnabled(false);
                            btnSign.setText("报名结束");
                            break;
                    }
                    // The list rows come from the InformContent array; title and dates were given
                    // to the adapter earlier, in initViews.
                    adapter.setDatas(jsonObject.getJSONArray("InformContent"));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                // Shows the message from the failed reply; the button and list keep their earlier
                // state.
                CommonTools.showShortToast(LeadersingupContentActivity.this, message);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", BaseApplication.getSessionId());
        params.add("title_id", titleId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost(PssUrlConstants.QUERY_CONTENTBYTITLE, params, responseHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Any other code is ignored; 1 is posted after the read-count request on either
                // outcome.
                case 1:
                    getHttpResponse();
                    break;
            }
        }
    };

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and is still passed on to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
