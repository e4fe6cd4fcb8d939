/*
 * Lets the user tick up to four images from the device gallery and sends their absolute paths back
 * to the screen that opened it. On start, init fetches a position-keyed map of local images and
 * pre-checks those whose paths appear in the "selectedList" extra. It then binds the map to
 * ImgGridViewCheckAdapter. filelist and the map are kept in step by onItemClick, and the grid is
 * refreshed after each toggle. Confirming through sendfiles puts filelist under "files" with
 * RESULT_OK; either back path gives RESULT_CANCELED and no intent.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maap.image.ImageUtils;
import com.valritia.productions.gardenworld.maap.ui.adapter.ImgGridViewCheckAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 实现多选,传递数据到上个activity
 *
 */
public class ImgGridViewCheckActivityPark extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
	
    private GridView gridView;  
    private ImgGridViewCheckAdapter adapter;  
    /**
     * The clicked position is looked up directly as a key here, so the map keys have to equal the
     * grid positions.
     */
    private HashMap<Integer, ImgCheckModel> mediaImage;
    private TextView tvTitle;
    /**
     * Holds the selection in pick order, starting with any paths the caller passed in.
     */
    private ArrayList<String> filelist;//多选的图片源
    /**
     * Checked by equality against filelist's size, so paths passed in by the caller use up part of
     * the four.
     */
    private  final int IMGMAXSIZE=4; // 最多四张
	public ImgGridViewCheckActivityPark() {
		super(R.layout.activity_system_photogrally);
	}
	private void init() {
		   tvTitle = findViewById(R.id.tvTitle);
		   tvTitle.setText("本地图片");
		   gridView = findViewById(R.id.gridview);
	        filelist = new ArrayList<String>();  
	        mediaImage = ImageUtils.getMediaImage(this);  
	        ArrayList<String> selectedList = new ArrayList<String>();  
	        
	        // 原始列表中,如果有重复图片,被选中的将会出现多个
	        if(getIntent().getStringArrayListExtra("selectedList")!=null){
	        	// Every passed-in string lands in filelist, matched to a local image or not.
	        	for (String selected : getIntent().getStringArrayListExtra("selectedList")) {  
	                filelist.add(selected);  
	                for (ImgCheckModel image : mediaImage.values()) {  
	                    // An empty string is added to filelist yet marks no image.
	                    if(!StringUtils.isEmpty(selected))
		                    if (selected.equalsIgnoreCase(image.absolutePath)) {  
		                            image.isChecked = true;
		                    }
	                }  
	            }  
	        }
	        
	        adapter = new ImgGridViewCheckAdapter(this, mediaImage);
	        gridView.setAdapter(adapter);  
	        gridView.setOnItemClickListener(this);  
	}
 
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		 
		try { 
	        ImageView image = view.findViewById(R.id.image2);  
	        // Whether the image2 overlay is GONE decides the direction: GONE selects the cell,
	        // anything else deselects it.
	        if(image.getVisibility() == View.GONE){  
	        	// At four selected, a click on an unchecked cell only shows a toast and changes
	        	// nothing.
	        	if(filelist.size()==IMGMAXSIZE){
	        		CommonTools.showShortToast(this,"最多只能选择"+IMGMAXSIZE+"张图片");
	        	}else{
		            filelist.add(mediaImage.get(position).absolutePath);  
		            // A fresh ImgCheckModel replaces the entry; notifyDataSetChanged below makes
		            // the adapter redraw from it.
		            mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url,mediaImage.get(position).absolutePath,true));  
	        	}
	        }else{  
	            // Only the first path equal to it is removed, and this comparison is
	            // case-sensitive.
	            filelist.remove(mediaImage.get(position).absolutePath); 
	            mediaImage.put(position, new ImgCheckModel(mediaImage.get(position).url,mediaImage.get(position).absolutePath,false));  
	        }  
	        adapter.notifyDataSetChanged();  
		} catch (Exception e) {
			CommonTools.showShortToast(this,"图片加载错误!");
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	public void sendfiles(View view){
		Intent intent =getIntent();
		Bundle bundle=new Bundle();
		// The launching intent carries the list back, keeping whatever extras it already had.
		bundle.putStringArrayList("files", filelist);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	public void onBackBtn(View view){
		this.setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// The cancel result and finish come first, then the default key handling in super.
			this.setResult(RESULT_CANCELED, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void initViews() {
			init();
	}
	@Override
	protected void initEvents() {
		
	}
}
