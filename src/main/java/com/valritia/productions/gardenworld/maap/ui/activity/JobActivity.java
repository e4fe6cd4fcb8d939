/*
 * Lists recruitment posts and lets the user add, delete and share them. initEvents builds the
 * handler and the adapter, then starts getRecruitWorkers, which fetches the "ad_recruit_post"
 * BindList on a background task. That task posts what=1 with the list, or what=2 when nothing came
 * back, and mHandler parses the list's text as a JSON array of jobInfo into the adapter. Each
 * row's delete icon calls deleteRecruitWorkers, which saves a BindItem marked StatusType.Delete
 * and drops the row on success, and its share icon opens OnekeyShare with a link to the post.
 * Coming back from the add screen with RESULT_OK reloads the list.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.StatusType;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.jobInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideListView;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobActivity extends BaseActivity {

    /**
     * Created in initEvents, and only after that may getRecruitWorkers run, because its
     * onPostExecute sends to this handler.
     */
    private Handler mHandler;

    private CommonAdapter<jobInfo> adapter;

    private UnSlideListView listview;

    private List<jobInfo> datas;

    private TextView tvTitle;

    private LinearLayout layNewmail;

    private SharedPreferencesUtil util;
    
    /**
     * Holds the link built for the most recent share tap; it is overwritten on each tap.
     */
    private String url;

    public JobActivity() {
        super(R.layout.activity_job);
    }

    @Override
    protected void initViews() {
        listview = findViewById(R.id.listview);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("岗位招聘");
        layNewmail = findViewById(R.id.layNewmail);

    }

    public void onBackBtn(View view) {
        this.finish();
    }

    @Override
    protected void initEvents() {
        util = new SharedPreferencesUtil(JobActivity.this);
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 100 is one of the codes onActivityResult answers with a reload.
                Intent addRecruitIntent = new Intent(JobActivity.this, RecruitWorkersEditActivity.class);
                startActivityForResult(addRecruitIntent, 100);
            }
        });
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Concatenating with "" turns the BindList into text through its toString,
                        // and parseArray expects that text to be a JSON array of objects that map
                        // onto jobInfo. initDatas hands the parsed list to the adapter.
                        datas = JSONArray.parseArray(msg.obj + "", jobInfo.class);
                        adapter.initDatas(datas);
                        break;
                    case 2:
                        // Reached both when the fetch threw and when it returned an empty list,
                        // since onPostExecute sends what=2 in either case.
                        ToastUtil.showShortToast(JobActivity.this, "没有招聘信息");
                        break;
                    default:
                        break;
                }
            }

        };
        // Starts empty so the adapter and list exist before any data arrives, and the handler
        // replaces the contents later.
        datas = new ArrayList<jobInfo>();

        adapter = new CommonAdapter<jobInfo>(this, datas, R.layout.item_job) {
            @Override
            public void convert(ViewHolder holder, final jobInfo t) {
                holder.setText(R.id.name, t.getName());
                holder.setText(R.id.content, t.getNote());
                ImageView imageview = holder.getView(R.id.delete);
                 imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder at click time and is the index that
                        // adapter.remove later drops once the delete succeeds.
                        deleteRecruitWorkers(t.getId(), holder.getposition());
                    }

                });
                 ImageView share = holder.getView(R.id.share);
                 share.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         // The link is share_baseurl + "static/html/md/recruit/Post.htm" with ouid
                         // set to the Base64 form of BaseApplication.getOuId() and postid set to
                         // the post id.
                         url = BaseApplication.getInstance().getString(R.string.share_baseurl)+
                         		"static/html/md/recruit/Post.htm?ouid="+Base64Util.encode(BaseApplication.getOuId())
                         		+"&postid="+t.getId();
                         //分享
                         ShareSDK.initSDK(JobActivity.this);
                         // Both the shared URL and the title link point to the same post page,
                         // while the text is fixed and the image comes from a string resource.
                         OnekeyShare oks = new OnekeyShare();
                         oks.setNotification(R.drawable.push_24, JobActivity.this.getString(R.string.app_name));
                         oks.setTitle(getResources().getString(R.string.app_name_info));
                         oks.setText("招聘简章");
                         oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                         oks.setUrl(url);// 地址
                         oks.setTitleUrl(url);// 分享时点击时的链接
                         oks.show(JobActivity.this);
                         System.out.println(url);
                     }

                 });
            }
        };
        listview.setAdapter(adapter);

        getRecruitWorkers();

    }

    private void getRecruitWorkers() {

        // The second argument to putAsyncTask is null, and the task keeps the fetched list in its
        // getlist field so onPostExecute can read it.
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            BindList getlist;

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    // Any exception leaves getlist null, and onPostExecute then decides from
                    // getlist alone rather than from the Boolean result.
                    getlist = Webservice.RetrieveBindList("ad_recruit_post");
                } catch (Exception ex) {
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A null or empty list both lead to what=2, and only a non-empty list goes to the
                // parse branch.
                if (getlist != null && getlist.size() > 0) {
                    Message msg = new Message();
                    msg.obj = getlist;
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, null);

    }

    private void deleteRecruitWorkers(final String id, final int position) {
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {

                try {
                    // The task reports failure without contacting the service whenever it receives
                    // no parameters.
                    if (params == null || params.length == 0)
                        return false;
                    BindItem bindItem = new BindItem();
                    bindItem.put("id", id);
                    // Deletion is expressed as a save of an item holding only the id, with its
                    // status set to Delete.
                    bindItem.setStatus(StatusType.Delete);
                    Webservice.SaveData("ad_recruit_post", bindItem);
                } catch (Exception ex) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    CommonTools.showShortToast(JobActivity.this, "删除成功");
                    // Only on success is the row removed locally, with no reload from the service.
                    adapter.remove(position);
                } else {
                    CommonTools.showLongToast(JobActivity.this, "删除失败");
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 100 and 200 both reload the whole list, but only when the started screen
        // returned RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            getRecruitWorkers();
        } else if(requestCode == 200 && resultCode == RESULT_OK){
        	getRecruitWorkers();
        }
    }
}
