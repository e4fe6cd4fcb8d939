/*
 * Shows a parent phone book: a spinner of ungraduated classes and, for the chosen class, an
 * expandable list whose groups are children and whose rows are their family members. Loading runs
 * in three async steps. getAllGradeClass fills the spinner, selecting a class makes
 * getHttpResponse replace the child list, and clicking a group whose slot is empty makes
 * getChildFamilyMember fetch that child's members. childlist and childfmlist are matched by
 * position: slot i of childfmlist holds the members of child i, or null until fetched. At most one
 * group is open at a time, and tapping a member row that has a number places a call.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.BindItem;
import com.valritia.productions.gardenworld.maap.common.BindList;
import com.valritia.productions.gardenworld.maap.common.SqlConds;
import com.valritia.productions.gardenworld.maap.common.SqlSorts;
import com.valritia.productions.gardenworld.maap.common.Webservice;
import com.valritia.productions.gardenworld.maap.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maap.image.ImageTool;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长通讯录
 */
public class PhoneBookParActivity extends BaseActivity {
	private ExpandableListView listview;
	private ArrayAdapter<GradeClassItem> adapter;
	private Spinner gradeclass;
	private TextView tvTitle;
	/**
	 * Backing list of the spinner adapter; filling it and calling notifyDataSetChanged updates the
	 * spinner.
	 */
	List<GradeClassItem> gcList = new ArrayList<GradeClassItem>();
	private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
	/**
	 * Supplies the groups; it is swapped whole, not edited, each time a class is loaded.
	 */
	BindList childlist = new BindList();
	BindList fmlist = new BindList();
	/**
	 * Indexed like childlist: each entry is a child's copied family-member list, or null while not
	 * yet fetched, which getChilds reports as "fetch needed".
	 */
	List<BindList> childfmlist = new ArrayList<BindList>();
	/**
	 * Group whose family members are being fetched; getChildFamilyMember keeps it for its own
	 * reply, so a second click before the reply lands does not move the result.
	 */
	int clickedGroup = -1;
	/**
	 * 自定义异步加载显示图片
	 */
	private ImageLoader imageLoader;

	public PhoneBookParActivity() {
		super(R.layout.activity_phonebookpar);
	}

	@Override
	protected void initViews() {
		// The dialog is dismissed either when the grade-class fetch fails or when a child-list
		// reply arrives.
		showLoadingDialog();
		imageLoader = ImageLoader.getInstance();
		// getInstance returns a shared loader, and init configures it with defaults before
		// getGroupView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		tvTitle = findViewById(R.id.tvTitle);
		gradeclass = findViewById(R.id.gradeclass);
		gradeclass.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<GradeClassItem>(this,R.layout.item_class_spinner,gcList);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		gradeclass.setAdapter(adapter);
		tvTitle.setText("家长通讯录");
		tvTitle.getPaint().setFakeBoldText(true);
		// Selecting a class, whether the user picks it or the spinner selects one once its items
		// arrive, reloads the child list for that class's gcId.
		gradeclass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long id) {
				getHttpResponse(gcList.get(position).getGcId());
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		getAllGradeClass();
		listview = findViewById(R.id.expandlist_contact);
		listview.setGroupIndicator(null);
		listview.setCacheColorHint(0);
		listview.setAdapter(phonebookAdapter);

		// Collapsing every other group keeps at most one open, which matches the expandedGroup
		// bookkeeping in the click listener.
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
					}
				}
			}
		});
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the click, so ExpandableListView's own toggle does not run
			// and this listener alone decides. The single false return, for a child without
			// child_id, hands the click back to the default handling.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				clickedGroup = groupPosition;
				// expandedGroup holds the open group, or -1 when none is open; clicking it
				// again collapses it.
				if (expandedGroup == groupPosition) {
					listview.collapseGroup(expandedGroup);
					expandedGroup = -1;
				} else {
					// A null slot means no members are stored yet. The group is still expanded at
					// once, and it stays empty until the fetch reply fills the slot and notifies
					// the adapter.
					if (phonebookAdapter.getChilds(groupPosition) == null) {
						clickedGroup = groupPosition;
						BindItem ci = (BindItem) phonebookAdapter.getGroup(groupPosition);
						if (!ci.containsKey("child_id") || ci.get("child_id") == null) {
							CommonTools.showShortToast(PhoneBookParActivity.this,"该学生没有家庭成员信息");
							return false;
						}
						getChildFamilyMember(
								((BindItem) phonebookAdapter.getGroup(groupPosition))
										.get("child_id").toString());
					}
					if (expandedGroup != -1) {
						listview.collapseGroup(expandedGroup);
					}
					listview.expandGroup(groupPosition);
					listview.setSelectedGroup(groupPosition);
					expandedGroup = groupPosition;
					phonebookAdapter.notifyDataSetChanged();
				}
				return true;
			}
		});
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The number comes from the row's phone TextView, which getChildView fills from
				// cf_telephone, so empty text means no number was stored. ACTION_CALL dials
				// straight away instead of opening the dialer.
				TextView tv_phone = v.findViewById(R.id.phone);
				if (StringUtils.isEmpty(tv_phone.getText().toString())) {
					CommonTools.showShortToast(PhoneBookParActivity.this, "该家长未预留电话");
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ tv_phone.getText().toString()));
					startActivity(intent);
				}
				return true;
			}
		});
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onBackBtn(View view) {
		finish();
	}

	private int expandedGroup = -1;

	private void getAllGradeClass() {
		// getlist is written on the worker thread and read in onPostExecute on the UI thread.
		AsyncTask<Map<String, Object>, Integer, Boolean> loadTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList getlist;

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean flag = true;
				SqlSorts sorts1 = new SqlSorts();
				sorts1.addAsc("gc_orderno");
				SqlConds cond1 = new SqlConds();
				cond1.add("gc_gradua", "0");// 0表示未毕业
				try {
					getlist = Webservice.RetrieveBindList("GradeClass", cond1, sorts1);
				} catch (Exception e) {
					flag = false;
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					CommonTools.showShortToast(PhoneBookParActivity.this,
							"获取数据失败，请重新获取");
					dismissLoadingDialog();
					return;
				} else {
					// An empty or missing reply leaves the spinner's current items unchanged.
					if (getlist == null || getlist.size() <= 0) {
						return;
					} else {
						// Clearing before refilling keeps a repeated load from duplicating
						// classes.
						gcList.clear();
						for (int i = 0; i < getlist.size(); i++) {
							BindItem bindItem = getlist.get(i);
							GradeClassItem item = new GradeClassItem(bindItem
									.get("gc_id").toString(), bindItem
									.get("gc_name").toString());
							gcList.add(item);
						}
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		};
		// No arguments are needed because doInBackground builds its own query.
		Map<String, Object> args = null;
		putAsyncTask(loadTask, args);
	}

	/**
	 * Loads the children of class gcId whose child_state is "1", fetching only child_id,
	 * child_name and family_id. The conditions travel to the task as the "query" entry of the map,
	 * which is why doInBackground checks params before reading them.
	 */
	public void getHttpResponse(final String gcId) {
		SqlConds cond1 = new SqlConds();
		cond1.add("gc_id", gcId);
		cond1.add("child_state", "1");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", cond1);
		AsyncTask<Map<String, Object>, Integer, Boolean> easyTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList found = new BindList();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean flag = true;
				if (params != null && params.length > 0) {
					if (params != null && params.length > 0) {
						Map<String, Object> par = params[0];
						SqlConds cond1 = (SqlConds) par.get("query");
						try {
							// The list the adapter reads is replaced on the UI thread; if the call
							// throws, it is replaced by an empty one.
							found = Webservice.RetrieveBindList("Child",
									"child_id,child_name,family_id", cond1);
						} catch (Exception ex) {
							flag = false;
						}
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				// After the swap, one null slot per new child is inserted at the front of
				// childfmlist. Positions 0..n-1 then line up with the new children and all start
				// unfetched; for example, 3 children give null slots 0, 1 and 2 before
				// notifyDataSetChanged redraws the list.
				childlist = found;
				for (int i = 0; i < childlist.size(); i++) {
					childfmlist.add(i, null);
				}
				phonebookAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(easyTask, map);
	}

	private void getChildFamilyMember(String childId) {
		final int group = clickedGroup;
		SqlConds cond1 = new SqlConds();
		cond1.add("child_id", childId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", cond1);
		AsyncTask<Map<String, Object>, Integer, Boolean> easyTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
			BindList found;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				boolean result = true;
				if (params != null && params.length > 0) {
					if (params != null && params.length > 0) {
						Map<String, Object> par = params[0];
						SqlConds cond1 = (SqlConds) par.get("query");
						try {
							// Each fetch keeps its own list; on failure nothing is stored, so that
							// child is fetched again on its next click.
							found = Webservice
									.RetrieveBindList(
											"FamilyMember",
											"cf_relationship_name,fm_name,cf_telephone",
											cond1);
						} catch (Exception ex) {
							result = false;
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					CommonTools.showShortToast(PhoneBookParActivity.this, "获取数据失败，请重新获取");
					return;
				}
				// Copies only the three displayed fields so the slot does not share the fetched
				// items; stored under the group clicked for this fetch.
				phonebookAdapter.addChild(found, group);
				phonebookAdapter.notifyDataSetChanged();
			}
		};
		putAsyncTask(easyTask, map);
	}

	/**
	 * Groups come from childlist and rows from the childfmlist slot at the same position; group
	 * and child ids are their positions.
	 */
	private class PhoneBookAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return childlist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return childlist.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = View.inflate(PhoneBookParActivity.this,
					R.layout.activity_list_phonebook, null);
			final TextView childname = v.findViewById(R.id.gradeclassname);
			childname.setText(((BindItem) getGroup(groupPosition)).get("child_name").toString()
					+ "的家长");
			final ImageView imgChildHead = v.findViewById(R.id.img_gradeclass);
			ImageView imgIsopen = v.findViewById(R.id.imgIsopen);

			// The head image is a square one seventh of the screen width, with a margin of a third
			// of one thirteenth on every side, using integer division: on a 1080 px screen that is
			// 154 px with 27 px margins (1080/13 = 83, 83/3 = 27).
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mScreenWidth / 7,
					mScreenWidth / 7);
			params.leftMargin = mScreenWidth / 13 / 3;
			params.rightMargin = mScreenWidth / 13 / 3;
			params.topMargin = mScreenWidth / 13 / 3;
			params.bottomMargin = mScreenWidth / 13 / 3;
			imgChildHead.setLayoutParams(params);
			// Each loading callback, completion included, draws the circular default child
			// picture, so the head shows that default; a cancelled load leaves the view as it is.
			final Bitmap bitDfChild = BitmapFactory.decodeResource(
					getResources(), R.drawable.dfchild);
			imageLoader.displayImage("", imgChildHead,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							imgChildHead.setImageBitmap(ImageTool.transformCircle(bitDfChild));
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							imgChildHead.setImageBitmap(ImageTool.transformCircle(bitDfChild));
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							imgChildHead.setImageBitmap(ImageTool.transformCircle(bitDfChild));
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
			// The arrow is a square 1/20 of the screen width (54 px on 1080 px) with a fixed 20 px
			// right margin; it shows title_close while the group is expanded and title_open
			// otherwise.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					mScreenWidth / 20, mScreenWidth / 20);
			params1.rightMargin = 20;
			imgIsopen.setLayoutParams(params1);
			imgIsopen.setImageResource(R.drawable.title_close);
			if (!isExpanded) {
				imgIsopen.setImageResource(R.drawable.title_open);
			}
			return v;
		}

		/**
		 * Overwrites slot groupPosition with the copy; set needs that slot to exist already, and
		 * the null slots from getHttpResponse provide it.
		 */
		public void addChild(BindList fmlist,int groupPosition){
			BindList templist=new BindList();
			for(int i=0;i<fmlist.size();i++){
				BindItem item=fmlist.get(i);
				BindItem tempItem=new BindItem();
				tempItem.put("cf_relationship_name", item.get("cf_relationship_name"));
				tempItem.put("fm_name", item.get("fm_name"));
				tempItem.put("cf_telephone", item.get("cf_telephone"));
				templist.add(tempItem);
			}
			childfmlist.set(groupPosition, templist);
		}
		/**
		 * Returns the stored slot itself; null marks a child whose members were never stored.
		 */
		public BindList getChilds(int groupPosition) {
			return childfmlist.get(groupPosition) != null ? childfmlist
					.get(groupPosition) : null;
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			return getChilds(groupPosition) != null ? getChilds(groupPosition).size()
					: 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChilds(groupPosition) != null ? getChilds(groupPosition).get(
					childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(PhoneBookParActivity.this,
					R.layout.activity_list_phonebook_child, null);
			TextView tv_relation = v.findViewById(R.id.duty);
			TextView tv_name = v.findViewById(R.id.teacher_name);
			TextView tv_phone = v.findViewById(R.id.phone);
			ImageView ivPhone = v.findViewById(R.id.ivPhone);
			// A missing or null field leaves the layout's own text. Without cf_telephone the phone
			// icon is hidden and tv_phone stays empty, which the child click listener reads as no
			// number.
			if (getChild(groupPosition, childPosition) != null) {
				BindItem member = (BindItem) getChild(groupPosition, childPosition);
				if (member.containsKey("cf_relationship_name")&&member.get("cf_relationship_name")!=null) {
					tv_relation.setText(member.get("cf_relationship_name").toString());
				}
				if (member.containsKey("fm_name")&&member.get("fm_name")!=null) {
					tv_name.setText(member.get("fm_name").toString());
				}
				if (member.containsKey("cf_telephone")&&member.get("cf_telephone")!=null) {
					tv_phone.setText(member.get("cf_telephone").toString());
					ivPhone.setVisibility(View.VISIBLE);
				}else {
					ivPhone.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	}
}
