/*
 * Android screen for editing a park's introduction: contact, phone, address, description, a web
 * view URL and up to four pictures. On start, an async POST keyed by the organisation id fills the
 * text fields, stores the URL and loads server pictures into an image grid. The grid always
 * carries a "0" add cell; tapping it opens a picker (request 2) and tapping a picture opens an
 * editor (request 3), whose results rebuild or shrink the grid in onActivityResult. The done
 * button splits grid entries into local and web images and runs ParkActivityMuitiPost off the main
 * thread, reporting back through the handler field.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.ToastUtil;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.components.ParkActivityMuitiPost;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ParkEntity;
import com.valritia.productions.gardenworld.maap.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

public class ParkActivity extends BaseActivity {
    private TextView tvTitle;  //标题
    private Button btnOk;       //完成按钮
    private Context context;
    /**
     * Static so the path set in addPhoto is still there when a request-code-1 result arrives in
     * onActivityResult.
     */
    public static String image_path; //暂存图片路径
    private ParkActivityMuitiPost post;

    private EditText ed_contacts;
    private EditText ed_phone;
    private EditText ed_site;
    private EditText ed_introduce;
    private Button btn_preview;
    private String weburl;
    private UnSlideGridView gvResource; //自定义gridview
    /**
     * Set before the editor is opened, so a request-3 delete result removes the right grid entry.
     */
    private int currentOnclickPosition; //当前选中的位置
    private final int IMGMAXSIZE = 4;   //图片最多可以选择的数量
    private AddImgsAdapter adapter;  //自定义适配器

    /**
     * Picture names from the last server load, as split from the comma-separated img field.
     */
    private List list;


    public ParkActivity() {
        super(R.layout.activity_park);
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        btnOk = findViewById(R.id.btnOk);
        tvTitle.setText("园区介绍");
        btnOk.setText("完成");
        btnOk.setOnClickListener(new View.OnClickListener() {  //点击完成按钮触发的事件
            @Override
            public void onClick(View v) {

                ArrayList<String> localImgs = new ArrayList<String>();
                ArrayList<String> webImgs = new ArrayList<String>();
                for (String str : adapter.getData()) {
                    // Skips the "0" add cell and any entry shorter than four characters before the
                    // prefix checks.
                    if (!str.equals("0")&&str.length()>=4) {
                        // A path starting with "/storage" and ending in jpg or png counts as
                        // local, e.g. "/storage/emulated/0/DCIM/a.jpg". Entries matching neither
                        // this nor the http test, such as "/sdcard/a.jpg", go into neither list.
                        if ("/storage".equals(str.substring(0, 8))&&("jpg".equals(str.substring(str.length() - 3, str.length()))||"png".equals(str.substring(str.length() - 3, str.length())))) {//    以/storage开头则说明是本地照片
                            localImgs.add(str);

                        } else if ("http".equals(str.substring(0, 4))){//    http 的话，是网络图片
                            webImgs.add(str);
                        }
                    }
                }
                // The text fields are passed as typed, with local and web pictures in separate
                // lists; the handler receives the outcome.
                post = new ParkActivityMuitiPost(localImgs,ed_contacts.getText().toString(),ed_phone.getText().toString(),ed_site.getText().toString(), ed_introduce.getText().toString(),webImgs, ParkActivity.this, handler);

                // Runs the upload on a newly created cached pool, so the main thread stays free
                // during the upload.
                post.executeOnExecutor(Executors.newCachedThreadPool());
            }
        });
        ed_contacts = findViewById(R.id.ed_contacts);
        ed_phone = findViewById(R.id.ed_phone);
        ed_site = findViewById(R.id.ed_site);
        ed_introduce = findViewById(R.id.ed_introduce);
        btn_preview= findViewById(R.id.btn_preview);
        // 布局中的自定义gridview
        gvResource = findViewById(R.id.gvResource);
        // 创建一个图片等资源逻辑适配器
        adapter = new AddImgsAdapter(this);
        // The "0" entry is the add cell; every loop over the data must skip it, and it counts
        // toward the size limits in addPhoto.
        adapter.getData().add(0+""); //添加进去一个默认值“0” 表示新建
        gvResource.setAdapter(adapter);
        //  对自定义控件中的item添加事件：当添加图片，或者编辑图片的时候触发
        gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The "0" sentinel opens the picker; any other entry is a picture to edit or
                // delete.
                if (adapter.getData().get(position).equals("0")) { //若点到添加照片
                    addPhoto();  //值为0的项表示添加照片，调用图片选择
                } else { //  点到的是图片
                    if ("http".equals(adapter.getData().get(position).substring(0,4))) {  //判断是网络图片还是本地图片，编辑删除图片
                        Intent intent = new Intent(ParkActivity.this, ImageSingleEditActivity.class);//ImageSingleEditActivity负责编辑图片，点到哪一张图片
                        intent.putExtra("imgMainUrl", adapter.getData().get(position));//将图片名字或者地址传过去，
                        startActivityForResult(intent, 3);
                        currentOnclickPosition = position; //记录下是点到的哪一个位置  负责更新
                    } else {
                        Intent intent = new Intent(ParkActivity.this, ImageSingleEditActivity.class);
                        intent.putExtra("imgMainUrl", "file:/"+adapter.getData().get(position)); // 本地图片附加 file:/
                        startActivityForResult(intent, 3);
                        currentOnclickPosition = position;
                    }
                }
            }
        });

        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("park"+weburl);
                // weburl is only set by a successful load, so before that a preview tap does
                // nothing.
                if (weburl!=null){
                    Intent intent =new Intent(ParkActivity.this,WebParkActivity.class);
                    intent.putExtra("weburl",weburl);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void initEvents() {
        getHttpRespose();
    }


    public void  getHttpRespose(){
        RequestParams params = new RequestParams();
        // The server picks the park by the organisation id kept in BaseApplication.
        params.add("ouid", BaseApplication.getOuId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // The response's data content is turned back into JSON text and mapped onto
                // ParkEntity by fastjson.
                ParkEntity park = JSON.parseObject(data.getDataContent().toString(), ParkEntity.class) ;
                ed_contacts.setText(park.getContacts()) ;
                ed_phone.setText(park.getTelphone()) ;
                ed_site.setText(park.getAddress()) ;
                ed_introduce.setText(park.getIntroduction()) ;
                // Kept for the preview button.
                weburl=park.getOverallview();
                String str = park.getImg();
                // The server sends image names as one comma-separated string. Each name is
                // prefixed with the download base URL and placed ahead of the "0" add cell; a
                // kindergarten without photos sends none.
                String[] arrayStr = StringUtils.isEmpty(str) ? new String[0] : str.split(",");
                list = Arrays.asList(arrayStr);
                for (int i=0;i<list.size();i++){
                    adapter.addTofirst(PssUrlConstants.DOWNLOAD_IMG+list.get(i));
                }
                // Setting the adapter again makes the grid redraw with the pictures just added.
                gvResource.setAdapter(adapter);

            }

            @Override
            public void onFailure(String error, String message) {

                // On failure the fields stay empty and weburl stays null.
                CommonTools.showShortToast(ParkActivity.this, "获取数据失败！");
            }
        }, true);
        HttpClientUtil.asyncPost(PssUrlConstants.GETPATK, params, responseHandler);

    }

    //图片选择
    public void addPhoto() {
        // Hides the soft keyboard only if a view has focus, since the window token comes from that
        // view.
        if (this.getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String hasmp3 = null;
        boolean ifhasmp3 = false;
        for (String str : adapter.getData()) {
            if (!str.equals("0")&&str.length()>=4) {
                // Compares the last four characters, so "song.mp3" matches but "song.MP3" does
                // not.
                hasmp3 = str.substring(str.length() - 4, str.length());
                if (hasmp3.equals(".mp3")) {
                    ifhasmp3 = true;
                    break;
                }

            }
        }
        // Sizes include the "0" cell. Without an mp3, five entries means four pictures plus the
        // add cell, e.g. ["a.jpg","b.jpg","c.jpg","d.jpg","0"] is refused. With an mp3, the limit
        // rises to six so that four pictures still fit.
        if (ifhasmp3) {
            if (adapter.getData().size() >= 6) {  //已经存在MP3了就只能添加4张图片了
                CommonTools.showShortToast(this, "最多只能添加4张图片");
                return;
            }

        } else if (adapter.getData().size() >= 5) {
            CommonTools.showShortToast(this, "最多只能添加4张图片");
            return;
        }
        //自定义图片选择界面
        Intent intent = new Intent(this, ImgGridViewCheckActivityPark.class);
        Bundle bundle = new Bundle();
        // The picker gets the current pictures as "selectedList", leaving out the add cell and any
        // mp3, so it can show them as already chosen.
        List<String> hasFile = new ArrayList<String>();
        for (String str : adapter.getData()) {
            if (!str.equals("0")) {
                if (!str.contains(".mp3")) {  //mp3不展示出来也不会被选中
                    hasFile.add(str);
                }
            }
        }
        bundle.putStringArrayList("selectedList", (ArrayList) hasFile);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
        //暂存图片地址
        if (ifhasmp3) {
            if (adapter.getData().size() >= 6) {  //已经存在MP3了就只能添加4张图片了
                CommonTools.showShortToast(this, "最多只能添加4张图片");
                return;
            }

        } else if (adapter.getData().size() >= 5) {
            CommonTools.showShortToast(this, "最多只能添加4张图片");
            return;
        }
        // A random UUID name under Constants.CAMERAIMG gives a fresh path for each call; any old
        // file at that path is deleted.
        String temName = UUID.randomUUID().toString() + ".jpg";
        image_path = Constants.CAMERAIMG
                + temName;

        File file = new File(image_path);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or editor leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            // 如果拍照的话要把图片存入系统相册，所以一下代码
            if (requestCode == 1 && resultCode == RESULT_OK) {
                File file = new File(image_path);// 这个图片和系统相册数据库的图片一样的连接地址，static暂存文件
                try {
                    Uri uri = Uri.fromFile(file);
                    // The first pass reads only the bounds. The stream is then opened again
                    // because the first read used it up.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        BitmapFactory.decodeStream(in, null, options);
                    }
                    // A sample size of 4 decodes at a quarter of the width and height, e.g.
                    // 4000x3000 becomes about 1000x750, before the image goes into the system
                    // gallery.
                    options.inSampleSize = 4;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap;
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                    // A scan broadcast for the file makes the media scanner pick it up. Then the
                    // path is added to the grid.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    adapter.addTofirst(image_path);
                    adapter.notifyDataSetChanged();
                } catch (IOException e) {
                    // On a read failure the error is logged and the photo is not added to the
                    // grid.
                    Log.e("AddCircleInfoActivity", e.getMessage());
                }

            }
            // 如果是自定义图片选择
            if (requestCode == 2) { //2时为图片集合返回
                // The picker returns the full selection, so the grid is rebuilt from scratch.
                // Pictures deselected in the picker disappear, and the "0" add cell is put back
                // first.
                adapter.getData().clear(); // 请空原来的图片集合文件
                adapter.getData().add("0"); //添加进去一个默认值“0” 表示新建
                List<String> listfile = data.getExtras().getStringArrayList("files"); //返回的list是存图片URL和本地图片名的
                for (String str : listfile) {
                    adapter.addTofirst(str);//存入集合
                }
                adapter.notifyDataSetChanged();
            }
            if (requestCode == 3 && resultCode == RESULT_OK) {
                // 如果是图片删除就执行一下代码
                boolean isCanle = data.getExtras().getBoolean("isCanle", false);
                if (isCanle) {
                    adapter.removeItem(currentOnclickPosition);
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Receives the upload outcome. A message with what 1 means success and closes the screen; any
     * other value shows a failure toast and keeps the screen open for another try.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what==1) {
                ToastUtil.showShortToast(ParkActivity.this, "修改成功");
                finish();
            }else {
                ToastUtil.showShortToast(ParkActivity.this, "修改失败");

            }
        }
    };

}
