/*
 * Lists local videos from AddRecordActivity's shared allVideoList and returns the tapped one to
 * the screen that started it. initViews binds the views and reads the shared list; initEvents then
 * shows a toast if it is null or empty, or else fills the list through a CommonAdapter. A tap
 * returns RESULT_OK with the video's path under the "imagepath" key and closes the screen.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.VideoInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;

import java.util.List;

public class FriendsCliceListViewActivity extends BaseActivity
{
    private TextView tvTitle;
    private ListView listview;
    private CommonAdapter<VideoInfo> adapter;
    private List<VideoInfo> allVideoList;

    public FriendsCliceListViewActivity()
    {
        super(R.layout.activity_friendsclicelicevideo);
    }

    /**
     * 点击返回
     * 
     * @param view
     */
    public void onBackBtn(View view)
    {
        finish();
    }

    @Override
    protected void initViews()
    {
        tvTitle = findViewById(R.id.tvTitle);
        listview = findViewById(R.id.listview);

        // The list comes from a static field and is checked only once in initEvents, so it must be
        // filled before this screen starts.
        allVideoList = AddRecordActivity.allVideoList;
    }

    @Override
    protected void initEvents()
    {
        tvTitle.setText("视频列表");
        if (allVideoList == null || allVideoList.size() == 0)
        {
            CommonTools.showShortToast(this, "本地视频为空");
        }
        else
        {
            adapter = new CommonAdapter<VideoInfo>(this, allVideoList, R.layout.item_friendsclicelistview)
            {
                @Override
                public void convert(ViewHolder holder, VideoInfo t)
                {
                    holder.setText(R.id.name, t.getDisplayName());
                    // Shows the path below the external storage folder, or the whole path when the
                    // video lies elsewhere.
                    String root = Environment.getExternalStorageDirectory().getPath() + "/";
                    // Example: with root /storage/emulated/0/, the path
                    // /storage/emulated/0/DCIM/a.mp4 shows as DCIM/a.mp4.
                    holder.setText(R.id.address, t.getPath().startsWith(root) ? t.getPath().substring(root.length()) : t.getPath());
                    holder.setBitMapImageView(R.id.imageview, t.getBitmap());
                }
            };
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent intent = new Intent();
                    /* 将视频路径设定到Intent中 */
                    Bundle bundle = new Bundle();
                    // position indexes allVideoList directly because the adapter shows that same
                    // list in the same order.
                    bundle.putString("imagepath", allVideoList.get(position).getPath());
                    intent.putExtras(bundle);
                    FriendsCliceListViewActivity.this.setResult(RESULT_OK, intent);
                    FriendsCliceListViewActivity.this.finish();
                }
            });
        }
    }
}
