/*
 * Lets a user create a recruitment post or edit an existing one, entered as a name and a
 * description. initViews picks the mode from the launching intent: an "id" extra fills postId, and
 * the "postName" and "postDescription" extras pre-fill both fields. Pressing the confirm button
 * first checks the name. An AsyncTask then saves the post on a worker thread, sending a modify
 * request when postId is set and a new-record request otherwise. On success the activity returns
 * RESULT_OK and closes; on failure it stays open and shows a toast.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.Map;
import java.util.UUID;

/**
 * 发布岗位信息界面
 *
 */
public class RecruitWorkersEditActivity extends BaseActivity {
    private TextView tvTitle;//标题
    private Button btnOk;//发布
    private EditText editPostDescription;//岗位描述
    private EditText editPostName;//岗位名称
    /**
     * Set only in initViews from the "id" extra; a null or empty value makes the save create a new
     * post instead of modifying one.
     */
    private String postId;
    private String postName, postDescription;

    public RecruitWorkersEditActivity() {
        super(R.layout.activity_recruit_workers_edit);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("岗位要求");
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new ClickListener());
        editPostDescription = findViewById(R.id.editPostDescription);
        editPostName = findViewById(R.id.editPostName);
        // Only an extra equal to the empty string skips this block; a missing extra gives null, so
        // postId stays null and the save still takes the add path.
        if (!"".equals(getIntent().getStringExtra("id"))) {
            postId = getIntent().getStringExtra("id");
            postName = getIntent().getStringExtra("postName");
            postDescription = getIntent().getStringExtra("postDescription");
            editPostName.setText(postName);
            editPostDescription.setText(postDescription);
        }
    }

    @Override
    protected void initEvents() {

    }

    /**
     * 返回
     */
    public void onBackBtn(View v) {
        finish();
    }

    /**
     * 点击监听内部类
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int vid = v.getId();

            if (vid == R.id.btnOk) {//添加或修改
                // The name is trimmed before the check, so a name of only spaces is rejected and
                // no task is started.
                if ("".equals(editPostName.getText().toString().trim()))
                    CommonTools.showShortToast(RecruitWorkersEditActivity.this, "岗位名不能为空");
                else {
                    AsyncTask<Map<String, Object>, Integer, Boolean> task = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Map<String, Object>... params) {
                            try {
                                // With no arguments the task reports failure without sending
                                // anything, which leads to the failure toast in onPostExecute.
                                if (params == null || params.length == 0) return false;
                                BindItem bindItem = new BindItem();
                                // Modify path: the record keeps its existing id and is sent with
                                // lowercase keys to the "AdRecruitPost" target with the extra "1"
                                // argument.
                                if (!"".equals(postId) && postId != null) {//修改
                                    bindItem.put("id", postId);
                                    bindItem.put("name", editPostName.getText().toString().trim());
                                    bindItem.put("note", editPostDescription.getText().toString().trim());
                                    bindItem.setStatus(StatusType.Modify);
                                    Webservice.SaveData("AdRecruitPost", "1", bindItem);
                                } else {//添加
                                    // Add path: a fresh random UUID becomes the id, so each save
                                    // on this path makes a distinct record even when the name
                                    // repeats.
                                    bindItem.put("ID", UUID.randomUUID().toString());
                                    bindItem.put("NAME", editPostName.getText().toString().trim());
                                    bindItem.put("NOTE", editPostDescription.getText().toString().trim());
                                    bindItem.setStatus(StatusType.New);
                                    Webservice.SaveData("ad_recruit_post", bindItem);
                                }
                                // Any exception thrown while building or sending the record ends
                                // in the catch below and becomes false, so the worker thread never
                                // throws.
                                return true;
                            } catch (Exception e) {
                                return false;
                            }
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);
                            if (result) {
                                CommonTools.showShortToast(RecruitWorkersEditActivity.this, "发布岗位信息成功");
                                // The result is set before finishing, so the caller can tell a
                                // saved post from a back press, which finishes without setting
                                // one.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else
                                CommonTools.showLongToast(RecruitWorkersEditActivity.this, "发布岗位信息失败");
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }
                    };
                    putAsyncTask(task, null);
                }
            }
        }

    }
}
