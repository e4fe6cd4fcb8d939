/*
 * Lets the user write a post of up to 5000 characters and attach up to 30 images, then returns
 * both to the activity that started it. A grid adapter holds the attachment paths plus a "0" entry
 * that works as the add tile. Tapping that tile opens a bottom popup that launches either the
 * gallery picker (request 2) or the camera (request 1), and tapping an image opens a single-image
 * editor (request 3). onActivityResult applies each result to the adapter's list, and the OK
 * button turns that list and the text into result extras.
 */
package com.valritia.productions.gardenworld.maap.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.config.Constants;
import com.valritia.productions.gardenworld.maap.ui.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maap.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maap.utils.RecorderView;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddCommunityActivity extends BaseActivity {

	private UnSlideGridView gvResource;
	private EditText tvcontent;
	private TextView tvTitle;
	private Button btnOk;
	private AddCircleImageView choiseImgDialog;
	private RecorderView recorderDialog;
	private AddImgsAdapter adapter;
	/**
	 * Character cap on the post text, enforced in afterTextChanged.
	 */
	private final int MAXSIZE = 5000;
	/**
	 * Image cap; the size checks in addPhoto allow for the add tile and any .mp3 entry on top of
	 * it.
	 */
	private final int IMGMAXSIZE = 30;
	/**
	 * Grid index of the image handed to the editor, read when request 3 returns to know which
	 * entry to remove.
	 */
	private int currentOnclickPosition;

	public AddCommunityActivity() {
		super(R.layout.activity_addcommunity);
	}

	protected void findViewById() {
		tvcontent = findViewById(R.id.tvcontent);
		tvTitle = findViewById(R.id.tvTitle);
		btnOk = findViewById(R.id.btnOk);
		gvResource = findViewById(R.id.gvResource);
	}

	@Override
	protected void initViews() {
		findViewById();
		tvTitle.setText("发帖");
		adapter = new AddImgsAdapter(this);
		// The "0" string marks the add tile; the loops over getData() skip it by comparing with
		// "0", so a real path must never equal "0".
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else {
					// .mp3 entries are not opened; images go to the editor as imgMainUrl with a
					// "file:/" prefix.
					if (!adapter.getData().get(position).endsWith(".mp3")) {
						Intent intent = new Intent(AddCommunityActivity.this, ImageSingleEditActivity.class);
						intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
						startActivityForResult(intent, 3);
						currentOnclickPosition = position;
					}
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(AddCommunityActivity.this,
							"未打开网络链接");
					return;
				}
				// Posting needs text or at least one attachment: a list of size 1 holds only the
				// add tile.
				if (StringUtils.isEmpty(tvcontent.getText().toString())
						&& adapter.getData().size() <= 1) {
					CommonTools
							.showShortToast(AddCommunityActivity.this, "不可以发布空内容");
				} else {
					// The launching intent is reused as the result, so the caller gets its own
					// extras back plus content, and imgFiles only when at least one attachment
					// exists, otherwise that key is absent.
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					ArrayList<String> resImgList_ = new ArrayList<String>();
					for (String url : adapter.getData()) {
						if (!url.equals("0")) {
							resImgList_.add(url);
						}
					}
					if (resImgList_ != null && resImgList_.size() > 0) {
						bundle.putStringArrayList("imgFiles", resImgList_);
					}
					bundle.putString("content", tvcontent.getText().toString());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		tvcontent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cuts overflow from typing or pasting: 5020 characters become the first 5000 with
				// the cursor at the end. setText fires this watcher again, but the length is then
				// 5000 so the branch is not taken a second time.
				if (s.length() > MAXSIZE) {
					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(AddCommunityActivity.this,
							"超出" + MAXSIZE + "字，已截取！");
				}
			}
		});

	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Absolute path of the pending camera photo, set before the capture starts and read back when
	 * request 1 returns.
	 */
	public String image_path;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's file is named before it starts; the name must outlive this process.
		outState.putString("image_path", image_path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		image_path = savedInstanceState.getString("image_path");
	}

	public void addPhoto() {
		// Hides the soft keyboard so it does not cover the popup shown at the bottom.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseImgDialog = new AddCircleImageView(AddCommunityActivity.this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btn_photo:
							boolean containMp3 = false;
							for (String url : adapter.getData()) {
								if (!url.equals("0")) {
									// Entries shorter than four characters cannot end in ".mp3"
									// and would make the substring start index negative.
									if (url.length()<4){
										continue;
									}
									if (url.substring(url.length() - 4,
											url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
								}
							}
							// the data list also holds the "0" add placeholder and possibly an mp3 entry
							if (containMp3) {
								// With an mp3: add tile + mp3 + 30 images = 32 entries, so a 31st
								// image is refused.
								if (adapter.getData().size() >= IMGMAXSIZE + 2) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加" + IMGMAXSIZE + "张图片");
									return;
								}
							} else {
								// Without an mp3, 30 images plus the add tile make 31 entries,
								// where adding stops.
								if (adapter.getData().size() >= IMGMAXSIZE + 1) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加" + IMGMAXSIZE + "张图片");
									return;
								}
							}
							Intent intent = new Intent(AddCommunityActivity.this,
									ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							// Current images go out as selectedList so the picker can show them as
							// chosen; the list it returns replaces them.
							ArrayList<String> hasFile = new ArrayList<String>();
							for (String url : adapter.getData()) {
								if (!url.equals("0")&&!url.contains(".mp3")) {
									hasFile.add(url);
								}
							}
							bundle.putStringArrayList("selectedList", hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
							break;
						case R.id.btn_cameia:
							// Same cap check as the gallery branch, run again because each button
							// is handled on its own.
							containMp3 = false;
							for (String url : adapter.getData()) {
								if (!url.equals("0")) {
									if (url.length()<4){
										continue;
									}
									if (url.substring(url.length() - 4,
											url.length()).equals(".mp3")) {
										containMp3 = true;
										break;
									}
								}
							}
							if (containMp3) {
								if (adapter.getData().size() >= IMGMAXSIZE + 2) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加" + IMGMAXSIZE + "张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= IMGMAXSIZE + 1) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加" + IMGMAXSIZE + "张图片");
									return;
								}
							}
							Intent intent_cameia = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// A random UUID name gives each shot its own file; the path is kept in
							// image_path because the camera writes there and onActivityResult
							// reads it back.
							String temName = UUID.randomUUID().toString()
									+ ".jpg";
							image_path = Constants.CAMERAIMG + temName;
							File file = new File(image_path);
							if (file.exists()) {
								file.delete();
							}
							// EXTRA_OUTPUT makes the camera app write the full-size photo to this
							// file instead of returning a thumbnail in the result data.
							Uri imageUri = Uri.fromFile(file);
							intent_cameia.putExtra(
									MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent_cameia, 1);
							break;
						case R.id.btn_cancel:
							break;
						default:
							break;
						}

					}
				}, false);
		// Anchored to the bottom and centred horizontally over the activity's root layout.
		choiseImgDialog.showAtLocation((View) findViewById(R.id.lay_addcommunity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				// Request 1: the photo sits at image_path; a reduced copy is decoded for the media
				// store, while the grid receives the full-size path.
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(uri);
					BitmapFactory.decodeStream(in, null, options);
					in.close();
					// inSampleSize 4 keeps a quarter of each side, e.g. 4000x3000 decodes as
					// 1000x750, one sixteenth of the pixels.
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					in = getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					MediaStore.Images.Media.insertImage(this.getContentResolver(),
							bitmap, null, null);
					// The scan broadcast asks the media scanner to index the captured file so
					// gallery apps can list it.
					this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (IOException e) {
				}
			}
			// Request 2: the picker's "files" list becomes the whole attachment list after the add
			// tile is restored; an existing .mp3 entry is lost here, since the list is cleared and
			// the picker was sent only images.
			if (requestCode == 2) {
				adapter.getData().clear();
				adapter.getData().add("0");
				List<String> listfile = data.getExtras().getStringArrayList(
						"files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if(requestCode==3&&resultCode == Activity.RESULT_OK){
				// Request 3: the editor signals deletion through the isCanle flag, and the entry
				// at the remembered position is removed.
				boolean isCanle = data.getExtras().getBoolean("isCanle",false);
				if(isCanle){
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Leaves with RESULT_CANCELED and no data, so the caller receives neither text nor images.
	 */
	public void onBackBtn(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
