/*
 * Shows one item opened from the task list and lets the user approve or reject it. The item is
 * fetched from EXCHANGELISTBYID using the itemid extra. The response fills the avatar, name and
 * content, and then either an image grid plus an optional audio clip, or a video thumbnail. The
 * approve and reject buttons post state "1" or "-1" to REVOKEMAAP with the id extra as taskid. On
 * a "1" reply the screen finishes with RESULT_OK, which makes the list reload. A single
 * MediaPlayer field is shared by startAudio, stopAudio and onDestroy.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.ToDoTaskFriendInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.dialog.OpinionPopWindows;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ToDoTaskFriendActivity extends BaseActivity {
	
	private TextView tvTitle,tvName,tvDate,tvContent;
	private Button off,right;
	private ImageView imgHead,imgAudio,ivVideoBg;
	private UnSlideGridView gvMuchimg;
	private CommonAdapter<String> adapter;
	private List<String> datas;
	private LinearLayout layAudio;
	/**
	 * Side length of each square grid image: 32% of the screen width, set in getWidthAndHeight.
	 */
	private int mWidth;
	private MediaPlayer mediaPlayer;
	private FrameLayout fraVideo;
	/**
	 * Relative paths filled from the response. Taps prefix them with DOWNLOAD_IMG for audio and
	 * with Constants.DOWNLOAD_VIDEO for video.
	 */
	private String mp3="";
	private String video="";
	/**
	 * itemid selects the record to fetch, and recordId is sent as taskid when approving or
	 * rejecting.
	 */
	private String itemid,recordId;
	private Long time;
	private ToDoTaskFriendInfo info;
			
	public ToDoTaskFriendActivity(){
		super(R.layout.activity_todotaskfriend);
	}
	
	public void onBackBtn(View view){
		finish();
	}

	@Override
	protected void initViews() {
		itemid=getIntent().getStringExtra("itemid");
		recordId=getIntent().getStringExtra("id");
			// With no time extra this falls back to 0, which formats as the epoch instant.
			time=getIntent().getLongExtra("time",0);
		imgHead=findViewById(R.id.imgHead);
		tvName=findViewById(R.id.tvName);
		tvDate=findViewById(R.id.tvDate);
		tvContent=findViewById(R.id.tvContent);
		gvMuchimg=findViewById(R.id.gvMuchimg);
		layAudio=findViewById(R.id.layAudio);
		imgAudio=findViewById(R.id.imgAudio);
		fraVideo=findViewById(R.id.fraVideo);
		ivVideoBg=findViewById(R.id.ivVideoBg);
		tvTitle=findViewById(R.id.tvTitle);
		off=findViewById(R.id.off);
		right=findViewById(R.id.right);
	}

	@Override
	protected void initEvents() {
		
		// Must run before the grid adapter is created, because convert sizes each cell from
		// mWidth.
		getWidthAndHeight();
		
		tvTitle.setText("班级详情");
		tvDate.setText(gettime(time));
		// Placeholder object until the fetch response replaces it.
		info=new ToDoTaskFriendInfo();
		
		off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				OpinionPopWindows pop=new OpinionPopWindows(ToDoTaskFriendActivity.this);
				pop.setOpinionListener(new OpinionPopWindows.OpinionPopWindowsListener() {
					
					@Override
					public void buttonClick(String opinion) {
						// Reject sends state "-1" together with the text typed in the popup.
						rightOrOff(recordId,"-1",opinion);
					}
				});
				pop.showAtLocation((View) findViewById(R.id.tvTitle), Gravity.CENTER, 0, 0);				
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Approve sends state "1" with an empty opinion.
				rightOrOff(recordId,"1","");
			}
		});
		
		layAudio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isLocal is false here, so the network check and the remote URI branch of
				// startAudio are used.
				startAudio(ToDoTaskFriendActivity.this, PssUrlConstants.DOWNLOAD_IMG+mp3, false);								
			}
		});
		
		fraVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The video path from the response is appended to Constants.DOWNLOAD_VIDEO and
				// played with the "mp4" extension hint.
				String url = Constants.DOWNLOAD_VIDEO+video;
				Intent intent = PlayerActivity.newIntent(ToDoTaskFriendActivity.this)
						.setData(Uri.parse(url))
						.putExtra("extension", "mp4")
						.setAction("com.google.android.exoplayer.demo.action.VIEW");
				startActivity(intent);				
			}
		});
		
		datas=new ArrayList<String>();
		adapter=new CommonAdapter<String>(this, datas, R.layout.item_todotaskmsg) {
			
			@Override
			public void convert(ViewHolder helper, final String url) {
				ImageView imageview=helper.getView(R.id.imageview);
				// Each cell is forced to mWidth by mWidth pixels, so on a 1080-pixel-wide screen
				// every image is 345 by 345.
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(mWidth, mWidth);
				imageview.setLayoutParams(params);
				helper.setImagereNourl(R.id.imageview, url);
				// The cell's position is captured now and passed as the viewer's start index.
				final int position=helper.getposition();
				imageview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Full URLs are built at tap time from the current datas, so the viewer
						// sees the list set by the latest response.
						ArrayList<String> lsUrl = new ArrayList<>();
						for (String url:datas){
							lsUrl.add(PssUrlConstants.DOWNLOAD_IMG+url);
						}
						Intent intent=new Intent(ToDoTaskFriendActivity.this, ShowImageViewOne.class);
						intent.putExtra("index",position);
						Bundle bundle = new Bundle();
						try {
							bundle.putStringArrayList("lsUrl", lsUrl);
							intent.putExtras(bundle);
							startActivity(intent);
						} catch (IndexOutOfBoundsException | NullPointerException e) {
							
						}	
					}
				});
			}
		};
		gvMuchimg.setAdapter(adapter);
		getToDoTaskFriend(itemid);
	}
	
	/**
	 * 获取班级详情
	 */
	public void getToDoTaskFriend(String itemId){
		RequestParams params=new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("exchange_id", itemId);
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The parsed record replaces the placeholder created in initEvents.
				info=JSON.parseObject(data.getDataContent(), ToDoTaskFriendInfo.class);
				Picasso.with(ToDoTaskFriendActivity.this)
				.load(PssUrlConstants.DOWNLOAD_IMG+info.getExchange_imghead())
				.transform(new CircleTransform())
				.into(imgHead);
				tvName.setText(info.getExchange_nickname());
				tvContent.setText(info.getExchange_content());
				//多张(加音频)
				if(info.getCircle_resource().size()!=0){					
						// Only the first resource decides the layout. A null resouce_img there
						// means an image-and-audio record, and anything else means a video.
						if(info.getCircle_resource().get(0).getResouce_img()==null){
							List<String> imgurl=new ArrayList<String>();
							for(int i=0;i<=info.getCircle_resource().size()-1;i++){
							    // The last four characters of the URL are compared
							    // case-sensitively. "a.jpg" and "b.png" go to the grid, while
							    // "c.mp3" or "d.JPG" become the audio clip.
							    if(".png".equals(info.getCircle_resource().get(i).getResouce_url().
									      substring(info.getCircle_resource().get(i).getResouce_url().length()-4,info.getCircle_resource().get(i).getResouce_url().length()))||
									    ".jpg".equals(info.getCircle_resource().get(i).getResouce_url().
											      substring(info.getCircle_resource().get(i).getResouce_url().length()-4,info.getCircle_resource().get(i).getResouce_url().length()))
									){
                                      imgurl.add(info.getCircle_resource().get(i).getResouce_url());
                                      gvMuchimg.setVisibility(View.VISIBLE);
							       }else{
							    	   // If several non-image resources exist, the last one in the
							    	   // list becomes the clip.
							    	   mp3=info.getCircle_resource().get(i).getResouce_url();
							    	   layAudio.setVisibility(View.VISIBLE);
							       }
							}
							// The datas field is replaced as well as the adapter contents, because
							// the image click handler reads datas.
							datas=imgurl;
							adapter.initDatas(datas);
						}else{
							//视频
							fraVideo.setVisibility(View.VISIBLE);
							Picasso.with(ToDoTaskFriendActivity.this)
							.load(PssUrlConstants.DOWNLOAD_IMG+info.getCircle_resource().get(0).getResouce_img())
							.into(ivVideoBg);
							video=info.getCircle_resource().get(0).getResouce_url();
						
					}
				}			
			}
			
			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(ToDoTaskFriendActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.EXCHANGELISTBYID, params, responseHandler);
	}
	
	private void getWidthAndHeight(){
		WindowManager manager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// The 0.32 factor is truncated to an int, for example 1080 * 0.32 = 345.6 gives 345.
		mWidth = (int) (outMetrics.widthPixels * 0.32);
	}
	
	/**
	 * 播放音频
	 */
	public void startAudio(Context context, String audioPathString, boolean isLocal) {
		// A new player is made on every tap; an earlier one, playing or still preparing, is
		// stopped and released first.
		stopAudio();
		mediaPlayer = new MediaPlayer();
		try {
			if (isLocal) {
				mediaPlayer.setDataSource(audioPathString);
				// Not reached from this screen, where isLocal is always false.
				mediaPlayer.prepareAsync();
			} else {
				//判断有无网络
				if (!NetworkUtils.isNetworkAvailable(context)) {
					CommonTools.showShortToast(context, "未打开网络链接");
					// The new player is released again before returning.
					stopAudio();
					return;
				}
				
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				// 准备(准备过程比较耗时)
				mediaPlayer.prepareAsync();
			}
			// 播放音频
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaplayer) {				
					// Starts the player that is ready, whichever one the field holds by then.
					mediaplayer.start();
				}
			});
			// 音频播放完成
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaplayer) {
					// The player is released once the clip ends, so the next tap starts from a
					// fresh one.
					stopAudio();
				}
			});
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false leaves the error unhandled, so MediaPlayer then calls the
					// completion listener, which releases the player.
					return false;
				}
			});
					
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {}

	}
	
	/**
	 * 停止播放
	 */
	public void stopAudio() {
		// The null check makes repeated calls harmless, and setting the field to null marks that
		// no player is held.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio still playing stops with the screen.
		stopAudio();
	}

	/**
	 * 时间戳转换时间
	 */
	private String gettime(Long sendTime){
		// sendTime is taken as milliseconds since the epoch and formatted in the device's default
		// time zone.
		Date date= new Date(sendTime);
		GregorianCalendar gc=new GregorianCalendar();  
		gc.setTime(date);  
		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		String time = format.format(gc.getTime());
		return time;
	}
	
	/**
	 * 执行---拒绝
	 */
	public void rightOrOff(String taskId,String state,String opinion){
		RequestParams params=new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("ouid", BaseApplication.getOuId());
		params.add("taskid", taskId);
		params.add("state", state);
		params.add("opinion", opinion);
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				if("1".equals(data.getDataContent())){
					CommonTools.showShortToast(ToDoTaskFriendActivity.this, "操作成功");
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
			
			@Override
			public void onFailure(String code, String message) {
				CommonTools.showShortToast(ToDoTaskFriendActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost(PssUrlConstants.REVOKEMAAP, params, responseHandler);
	}
}
