/*
 * Shows the signed-in user's points page with avatar, nickname, today's and total points, and a
 * list of tasks that award points. initViews sizes the icons and loads a circular avatar, and when
 * a session id exists it posts a query to QUERY_INTERGRALS carrying the session id, today's date
 * and the account id. The success callback passes the returned map to mHandler with arg1 = 1,
 * which rebuilds lisMap by joining the "task" entries to the "taskState" entries on task id, fills
 * the score texts and attaches listAdapter. Tapping a row starts the activity named in that row's
 * "action" entry with request code 1, and returning from it runs the query again.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.AppManager;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * lisMap is shared state: mHandler fills it and ListAdapter reads it, and both run on the main
 * thread because the handler is created with the activity.
 */
public class IntergralManagerActivity extends BaseActivity {
	
	/**
	 * 用于打印日志用
	 */
	private static final String TAG = "IntergralManagerActivity" ;
	
	/**
	 * 任务列表
	 */
	private List <Map<String,String>>  lisMap=new ArrayList<Map<String,String>> ();
	
	/**
	 * ListView
	 */
	private ListView listView;
	
	/**
	 * ListView的所用于绑定的数据
	 */
	private ListAdapter listAdapter;
	
	/**
	 * 返回按钮
	 */
	private  ImageView backView;
	
	/**
	 * 当前登录帐号的头像
	 */
	private  ImageView userHeadView;
	
	/**
	 * 今日任务的ImageView
	 */
	private ImageView dayView;
	
	/**
	 * 汇总任务的ImageView
	 */
	private ImageView allView;
	
	/**
	 * 显示姓名
	 */
	private TextView nameText;
	
	/**
	 * 显示今日获取的积分
	 */
	private TextView dayScoreText;
	
	/**
	 * 显示总积分
	 */
	private TextView totalScoreText;

	/**
	 * 获取时间用于刷新页面用
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 头像显示的属性
	 */
	private DisplayImageOptions headOptions;

	public IntergralManagerActivity() {
		// The layout resource passed up here must contain every id that initViews looks up.
		super(R.layout.activity_intergral_task);
	}

	@Override
	protected void initViews() {
		
		backView=findViewById(R.id.imgBack);
		
		userHeadView=findViewById(R.id.user_photo);
		
		dayView=findViewById(R.id.pic_rl);
		
		allView=findViewById(R.id.pic_jfd);
		
		nameText=findViewById(R.id.jf_name);
		
		dayScoreText=findViewById(R.id.jf_dayscore);
		
		totalScoreText=findViewById(R.id.jf_totalscore);
		
		// The nickname is set once here, and a later re-query does not update it.
		nameText.setText(baseApplication.getUserNickName());
		
		listView=findViewById(R.id.list_task);
		
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mScreenWidth/15, mScreenWidth/15);
		
		// Both task-type icons get a square side of mScreenWidth/18, so a 1080-pixel screen width
		// gives 60-pixel icons.
		LinearLayout.LayoutParams params01=new LinearLayout.LayoutParams(mScreenWidth/18, mScreenWidth/18);
		
		@SuppressWarnings("unused")
		LinearLayout.LayoutParams params02=new LinearLayout.LayoutParams(mScreenWidth/16, mScreenWidth/16);
		
		dayView.setLayoutParams(params01);
		
		allView.setLayoutParams(params01);
		
		// The default head covers loading, an empty URI and failure, and RGB_565 stores 2 bytes
		// per pixel instead of the 4 of ARGB_8888.
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading( R.drawable.defult_head ) // 设置默认显示头像
		.showImageForEmptyUri( R.drawable.defult_head ) // URI为空时显示的头像
		.showImageOnFail( R.drawable.defult_head ) // 加载失败时显示的图片
		.cacheInMemory( true ) // 内存缓存
		.cacheOnDisk( true ) // SD卡缓存
		.considerExifParams( true )
		.imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 )
		.bitmapConfig( Bitmap.Config.RGB_565 )
		.build();
	
	   // The URL is the DOWNLOAD_IMG prefix followed by the stored head-image path, and the
	   // started, failed and cancelled callbacks each put the default head back.
	   imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+baseApplication.getUserHeadImg(), userHeadView, headOptions, new ImageLoadingListener() {
		        
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					userHeadView.setImageResource(R.drawable.defult_head);		
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					userHeadView.setImageResource(R.drawable.defult_head);
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
					// On success the bitmap is cropped to a circle; if that throws, the exception
					// is caught and ignored and the view keeps the default head set at the start.
					try{
					userHeadView.setImageBitmap(ImageTool.transformCircle(bitmap));
					}catch (Exception e) {
						e.getMessage();
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					userHeadView.setImageResource(R.drawable.defult_head);
				}
			});
	   
		// The adapter is built before the query so mHandler can attach it; the ListView gets no
		// adapter until data arrives.
		listAdapter = new ListAdapter(IntergralManagerActivity.this);

		
		// Without a session id no request is made, so the list stays empty, the scores stay blank
		// and no loading dialog appears.
		if (!StringUtils.isEmpty(BaseApplication.getSessionId())) {
			initGetIntergrals();
		}

	
	}
	
	

	@Override
	protected void initEvents() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// getItem yields the row's "action" value, expected to be a fully qualified
				// Activity class name.
				String actionsStr = listAdapter.getItem(position).toString();
				if (!StringUtils.isEmpty(actionsStr)) {
					try {
						// The class is loaded and instantiated only to get its Class object for
						// the Intent, so it needs an accessible no-argument constructor; the three
						// checked reflection exceptions are only logged and nothing is started.
						Activity activityObj = (Activity) Class.forName(actionsStr).newInstance();
						Intent intent = new Intent(IntergralManagerActivity.this,activityObj.getClass());
						// 标识这是积分增加
						intent.setData(Uri.parse("INTERGRAL"));
						// Request code 1 is the value onActivityResult checks before refreshing.
						startActivityForResult(intent, 1);
						
					} catch (InstantiationException  e) {
						Log.d(TAG, e.getMessage());
					} catch (IllegalAccessException e) {
						Log.d(TAG, e.getMessage());
					} catch (ClassNotFoundException e) {
						Log.d(TAG, e.getMessage());
					}

				}
			}
		});
	};
	
	/**
	 * 用于重新读取数据的意图返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, triggers the refresh as long as the request code is
		// 1.
		if (requestCode == 1) {
			// The refresh queries again without showing the loading dialog; the success and
			// failure paths still call dismissLoadingDialog.
			refshDatas();
		}
	};
	
	
	/**
	 * 用于绑定数据
	 */
	public class ListAdapter extends BaseAdapter
	 {
		   //上下文Context
		   private Context context;
		   //用于填充布局Layout用 
		   private LayoutInflater layoutInflater;
		   //布局资源ID
		   private int resource =R.layout.list_intergral_item;
		   
		   /**
		    * 设置图片属性
		    */
		   private DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
		   .showImageOnLoading( R.drawable.jf_wsxx ) // 设置默认显示
		   .showImageForEmptyUri( R.drawable.jf_wsxx ) // URI为空时显示的
		   .showImageOnFail( R.drawable.jf_wsxx) // 加载失败时显示
		   .cacheInMemory( true ) // 内存缓存
		   .cacheOnDisk( true ) // SD卡缓存
		   .considerExifParams( true )
		   .imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 )
		   .bitmapConfig( Bitmap.Config.RGB_565 )
		   .build();
		   
		   /**
		    * 布局属性
		    */
		   private LinearLayout.LayoutParams params01;
		  
	       public ListAdapter(Context context)
	       {
	    	   // The context is kept so getView can build a LayoutInflater from it.
	    	   this.context = context;
	       }
	      

			@Override
			public int getCount() {
				// The count follows lisMap, which mHandler clears and refills in place.
				return lisMap.size();

			}

			@Override
			public Object getItem(int position) {
				// Returns only the row's "action" string, not the whole map, and onItemClick
				// depends on that.
				return lisMap.get(position).get("action");
				
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				this.layoutInflater = LayoutInflater.from(this.context);
				ViewHolder vh = new ViewHolder();
				// A new row inflates the item layout and caches its views in a holder stored as
				// the view tag; a recycled row reads that holder back instead.
				if (convertView == null) 
				{
					convertView = layoutInflater.inflate(this.resource, null);
					vh.imgImageView=convertView.findViewById(R.id.img);
					vh.nameTextView=convertView.findViewById(R.id.taskname);
					vh.maxTextView=convertView.findViewById(R.id.max_intergral);
					vh.curTextView=convertView.findViewById(R.id.cur_intergral);
					convertView.setTag(vh);
				}else
				{
					vh = (ViewHolder) convertView.getTag();
				}
				
				 params01=new LinearLayout.LayoutParams(mScreenWidth/12, mScreenWidth/12);
				 
				 final ImageView imageView=vh.imgImageView;
				
				 // The icon URL is DOWNLOAD_IMG plus the row's "img" path, and jf_wsxx is shown
				 // while loading, for an empty URI and on failure.
				 imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG+lisMap.get(position).get("img"),imageView, imgOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
						try{
						// The listener captures the holder's ImageView, so the bitmap goes to
						// whichever view held this row when the load started.
						imageView.setImageBitmap(bitmap);
						}catch (Exception e) {
							e.getMessage();
						}
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});

				
				 
				 
				vh.nameTextView.setText(lisMap.get(position).get("taskname"));
				
				// A totalintergral of "10" shows as "+10积分".
				vh.maxTextView.setText("+"+lisMap.get(position).get("totalintergral")+"积分");
				
				// curText is the status string that mHandler composed for this task.
				vh.curTextView.setText(lisMap.get(position).get("curText"));
				
				return convertView;

			}

		}
	/**
	 * ViewHolder用于加载布局管理View
	 * 
	 * 
	 */
	static public class ViewHolder {
		
		/**
		 * Each field holds a view found once per inflated row and reused for recycled rows.
		 */
		ImageView imgImageView;
		
		TextView nameTextView;
		
		TextView maxTextView;
		
		TextView curTextView;
	}
	
	/**
	 * 返回的监听
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		// Closing goes through AppManager with this activity rather than calling finish directly.
		AppManager.getInstance().killActivity(IntergralManagerActivity.this);
	}
	
	/**
	 * 进入商城 
	 * 
	 * @param v
	 */
	public void onInStore(View v) {
		// The store is not reachable from here, and the only action is a short toast.
		CommonTools.showShortToast(this, "商城未上线");
	}

	/**
	 * 积分API使用
	 * 
	 * 初始化读取数据
	 */
	private void initGetIntergrals() {
		// The dialog is shown only for the first load and is dismissed by either the failure
		// callback or mHandler.
		showLoadingDialog();
		getIntergrals();
	}
	
	/**
	 * 重新刷新页面的
	 */
	private void refshDatas() {
		
	   getIntergrals();
	
	}
	
	/**
	 * 读取任务数据
	 */
	private void getIntergrals() {
		// The success path does not touch views directly but posts the response map to mHandler
		// with arg1 = 1, the only value handleMessage acts on.
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Map<String, Object> dataMap = (Map<String, Object>) data
						.getConcreteDataObject();
				Message message=new Message();
				message.arg1=1;
				message.obj=dataMap;
				mHandler.sendMessage(message);
			}

			@Override
			public void onFailure(String reason, String details) {
				// 隐藏屏幕加载提示对话框
				dismissLoadingDialog();
				Log.d(TAG, reason + ":" + details);
			}

		};
		
		
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
	    // The date sent is today's local date in yyyy-MM-dd form.
	    params.add("date", dateFormat.format(System.currentTimeMillis()));
	    params.add("accountid",baseApplication.getAccountId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(IntergralManagerActivity.this,loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INTERGRALS, params,responseHandler);
	}
	
	
	
	/**
	 * 用于处理输数据
	 * 
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Messages with any other arg1 are ignored, and the loading dialog is left as it is.
			if(msg.arg1==1)
			{
				int dayintergral=0;
				
				Map<String,Object> dataMap=(Map<String, Object>) msg.obj;
				
                // An empty response map leaves the list and the scores unchanged, but the dialog
                // is still dismissed.
                if(dataMap.size()>0)
                {
                	// Clearing first makes a refresh replace the rows rather than append to them.
                	lisMap.clear();
                	
                	String leavel  = CommonTools.getStringByMap(dataMap, "leavel");
                	
                	baseApplication.setUserLeavel(leavel);

                	// totalIntergral must be present and hold a decimal integer, or the parse
                	// throws; 120 is shown as "120分".
                	int totalIntergral=Integer.parseInt(dataMap.get("totalIntergral").toString());
                	
                	totalScoreText.setText(totalIntergral+"分");
                	
                	// Indexes each task's progress by task id, so a repeated id keeps only its
                	// last entry, although every entry still adds to the daily sum.
                	Map<String,Map<String,String>> userTaskState=new HashMap<String,Map<String,String>>();
                	
                	Map<String,String> tempMap;
                	
                	List<Map<String,Object>> taskstates=(List<Map<String, Object>>) dataMap.get("taskState");
                	
                	for(Map<String,Object>  taskstate :taskstates)
                	{
                		tempMap=new HashMap<String,String>();
                		
                		String taskId=CommonTools.getStringByMap(taskstate, "taskid");
                		
                		String curintergral =CommonTools.getStringByMap(taskstate, "curintergral");
                		
                	    tempMap.put("taskid",taskId);
                		
                		tempMap.put("curintergral",curintergral);
                		
                		tempMap.put("state", CommonTools.getStringByMap(taskstate, "state"));
                		
                		userTaskState.put(taskId, tempMap);
                		
                		// Today's points are the sum of curintergral over all state entries;
                		// entries of 3 and 2 show "5分".
                		dayintergral+=Integer.parseInt(curintergral);
                		
                	}
                	dayScoreText.setText(dayintergral+"分");
                   
                 List<Map<String,Object>>  tasks=(List<Map<String, Object>>) dataMap.get("task");
                    
                    // Only tasks whose "crowd" equals "yz" become rows, and all others are
                    // skipped.
                    for(Map<String,Object>  task:tasks)
                    {
                    	String cate  = CommonTools.getStringByMap(task, "crowd");
                    	
                    	if(cate.equals("yz"))
                    	{
                    		String action= CommonTools.getStringByMap(task, "action");
                    		
                    		String taskId = CommonTools.getStringByMap(task, "id");
                    		
                    		String totalintergral= CommonTools.getStringByMap(task, "totalintergral");
                    		
                    		String img =CommonTools.getStringByMap(task, "img");
                    		
                    		String type=CommonTools.getStringByMap(task, "type");
                    		
                    		if(userTaskState.containsKey(taskId))
                    		{
                    		  // The state map is reused as the row map, so the row also carries
                    		  // its taskid, curintergral and state.
                    		  tempMap=userTaskState.get(taskId);
                    		  
                    		  String curintergral =CommonTools.getStringByMap(tempMap,"curintergral");
                    		  
                    		  String state =CommonTools.getStringByMap(tempMap, "state");
                    		
                    		  // A type "0" task whose state is "1" shows "已获取积分" regardless of its
                    		  // points.
                    		  if(type.equals("0") && state.equals("1"))
                    		  {
                    		      tempMap.put("curText", "已获取积分");
                    		  }
                    		  else
                    		  {
                    			 // Points are compared as strings: 10 of 10 shows "今日已获取", while 3
                    			 // of 10 shows "3/10积分".
                    			 if(curintergral.equals(totalintergral))
                                 {
                              		 tempMap.put("curText", "今日已获取");
                                 }
                    			 else
                    			 {
                    			     tempMap.put("curText", curintergral+"/"+totalintergral+"积分");
                    			 }
                    		  }
                    		}
                    		else
                    		{
                    		    // A task with no state entry starts at zero, so a 10-point task
                    		    // shows "0/10积分".
                    		    tempMap=new HashMap<String, String>();
                   			
                    		    tempMap.put("taskid",taskId);
                    			
                    			tempMap.put("curintergral","0");
                    		    
                    		    tempMap.put("state", "0");
                    		    
                    			tempMap.put("curText","0/"+totalintergral+"积分");

                    		}
                    		// These keys are added on both branches, so every row map has the
                    		// name, type, total, image path and action that getView and
                    		// onItemClick read.
                    		tempMap.put("taskname", CommonTools.getStringByMap(task, "name"));
                    		
                    		tempMap.put("type",type);
                    		
                    		tempMap.put("totalintergral",totalintergral);
                    		
                    		tempMap.put("img",img);
                    		
                    		tempMap.put("action", action);
                    		
                    		lisMap.add(tempMap);
                    	}
                    }
                    
                    // Setting the adapter again after each rebuild makes the ListView redraw all
                    // rows from the new lisMap.
                    listView.setAdapter(listAdapter);
                
                 }

				//屏幕加载提示对话框
				dismissLoadingDialog();
			}
		}
		
	};

}
