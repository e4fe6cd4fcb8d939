/*
 * Shows the teachers returned for one class and opens a RongIM private chat with the tapped
 * teacher. The session id, ouid and gcid come from getInstance's argument bundle, are read in
 * onCreateView and are posted to the EMPDTL endpoint once the list view exists. On success the
 * reply is parsed into datas, which backs the adapter, the click handler and getUserInfo. For each
 * teacher the adapter converts, it loads the avatar as a circle and pushes the name and avatar
 * into RongIM's user cache. The fragment is also registered as RongIM's user info provider, which
 * looks users up in datas by app number.
 */
package com.valritia.productions.gardenworld.maap.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.GradeTeacherInfo;
import com.valritia.productions.gardenworld.maap.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maap.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maap.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GradeTeacherFragment extends Fragment implements RongIM.UserInfoProvider{
	private ListView listview;
	private  List<GradeTeacherInfo> datas;
	private String sessionid;
	private String ouid;
	private String gcid;

	/**
	 * The three values are stored as fragment arguments, so they come back when the system
	 * recreates the fragment.
	 */
	public static GradeTeacherFragment getInstance(String sessionid,String ouid,String gcid){
		GradeTeacherFragment fragment=new GradeTeacherFragment();
		Bundle bundle=new Bundle();
		bundle.putString("sessionid", sessionid);
		bundle.putString("ouid", ouid);
		bundle.putString("gcid",gcid);
		fragment.setArguments(bundle);
		return fragment;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle= getArguments();
		sessionid=bundle.getString("sessionid");
		ouid=bundle.getString("ouid");
		gcid = bundle.getString("gcid");
		return inflater.inflate(R.layout.item_gradeteacher, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listview=view.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chat partner is identified by the teacher's app number, with the name shown
				// as the chat title.
				RongIM.getInstance().startPrivateChat(getActivity(),datas.get(position).getAppnum(),datas.get(position).getName());
			}
		});
		// Registered before the request is sent, so a lookup made before the reply arrives finds
		// datas null and gets null.
		RongIM.setUserInfoProvider(this, true);
		getTeacherList();
	}
	

	public void getTeacherList(){
		RequestParams params = new RequestParams();
		params.add("s_id", sessionid);
		params.add("gcid", gcid);
		params.add("ouid", ouid);
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// A null or empty reply leaves datas and the list as they were.
				if(data.getDataContent() == null || "".equals(data.getDataContent())){
					return ;
				}
				datas=new ArrayList<GradeTeacherInfo>(JSONArray.parseArray(data.getDataContent(),GradeTeacherInfo.class));
				listview.setAdapter(new CommonAdapter<GradeTeacherInfo>(getActivity(), datas, R.layout.item_gradeteacherinfo) {
					@Override
					public void convert(ViewHolder holder, GradeTeacherInfo t) {
						holder.setText(R.id.name, t.getName());
						ImageView imageview=holder.getView(R.id.img);
						// The image URL is DOWNLOAD_IMG followed by the teacher's img value; the
						// placeholder shows until the image loads.
						Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+t.getImg()).placeholder(R.drawable.name).transform(new CircleTransform()).into(imageview);
						// Uses the app number as the RongIM user id, the same value getUserInfo
						// matches on.
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(t.getAppnum()+"", t.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG+t.getImg())));
					}
				});
			}
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(getActivity(), message);
			}
		};
		GenericResponseHandler responseHandler=new GenericResponseHandler(getActivity(), handler,true);
		HttpClientUtil.asyncPost(PssUrlConstants.EMPDTL, params, responseHandler);
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		// Searches datas in order, comparing each app number as text with userId, so app number
		// 1024 matches "1024". It returns null when no teacher matches, when datas is empty or
		// when it has not loaded yet.
		if(datas != null && datas.size() > 0){
			GradeTeacherInfo info;
			for (Iterator<GradeTeacherInfo> i = datas.iterator(); i.hasNext();) {
				info = i.next();
				if(String.valueOf(info.getAppnum()).equals(userId)){
					return new UserInfo(String.valueOf(info.getAppnum()), info.getName(), Uri.parse(PssUrlConstants.DOWNLOAD_IMG+info.getImg()));
				}
			}
		}
		return null;
	}
}
