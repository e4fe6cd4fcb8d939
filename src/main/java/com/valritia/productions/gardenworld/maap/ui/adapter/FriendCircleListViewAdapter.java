/*
 * Renders a feed of FriendCircleEntity posts into recycled rows and handles the row actions
 * itself. getView binds one post and sets each listener to close over that post. Actions post to
 * the backend and, on success, change the entity in models in place and call notifyDataSetChanged
 * so the row rebinds from it. A single MediaPlayer and playingView are shared by all rows, so
 * starting one clip stops the previous one. The voice animation frames come from the activity
 * passed to the constructor.
 */
package com.valritia.productions.gardenworld.maap.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maap.BaseApplication;
import com.valritia.productions.gardenworld.maap.R;
import com.valritia.productions.gardenworld.maap.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maap.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maap.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maap.common.MessageDialog;
import com.valritia.productions.gardenworld.maap.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maap.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maap.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maap.ui.activity.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maap.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maap.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maap.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maap.utils.CommonTools;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The class circle feed's rows: sender, text, pictures, voice, video, likes and comments. Liking,
 * commenting and replying go through ADD_CIRCLEFRIEDNASK, deleting one's own post through
 * DEL_CIRCLEINFO (reported to the screen's handler as arg1=4, obj "delete"). A tap on the sender
 * opens his own posts.
 */
public class FriendCircleListViewAdapter extends BaseAdapter {

	/** The screen that gives the voice animation's three frames. */
	public interface VoiceBitmaps {
		Bitmap getVoiceBitmap();

		Bitmap getVoiceBitmap1();

		Bitmap getVoiceBitmap2();
	}

	/**
	 * Sent as the content of a like, and also what sendComment's onSuccess compares against to
	 * tell a like from a comment.
	 */
	private static final String LIKE = "点赞";
	/**
	 * Carried in arg1, not what, of the message sent after a successful delete.
	 */
	private static final int MSG_DELETE = 4;

	/**
	 * Filled only through clear and addModel, neither of which notifies, so the caller calls
	 * notifyDataSetChanged after changing it.
	 */
	protected final List<FriendCircleEntity> models = new ArrayList<FriendCircleEntity>();
	private final BaseActivity context;
	private final int itemLayout;
	private final VoiceBitmaps voice;
	private final BaseApplication app;
	private final Handler handler;
	/**
	 * Used only from getView on the UI thread, which matters because SimpleDateFormat keeps
	 * mutable state.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Both are null when no clip plays; otherwise playingView is the row image being animated for
	 * player.
	 */
	private MediaPlayer player;
	private ImageView playingView;

	/**
	 * The bound requires one object that is both a BaseActivity and a VoiceBitmaps, but only its
	 * VoiceBitmaps side is kept; context is passed separately.
	 */
	public <A extends BaseActivity & VoiceBitmaps> FriendCircleListViewAdapter(BaseActivity context, int itemLayout, A activity,
			BaseApplication app, Handler handler) {
		this.context = context;
		this.itemLayout = itemLayout;
		this.voice = activity;
		this.app = app;
		this.handler = handler;
	}

	public void clear() {
		models.clear();
	}

	public void addModel(FriendCircleEntity entity) {
		models.add(entity);
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public FriendCircleEntity getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds a row's views in the convertView tag so findViewById runs once per inflated row, not
	 * once per bind.
	 */
	private static class Holder {
		ImageView imgHead, imgAudio, ivVideoBg;
		TextView tvName, tvChildname, tvDate, tvContent, tvAgree, btnAgree, btnComment, btnDel;
		android.widget.GridView gvImgs;
		View layAudio, fraVideo;
		LinearLayout layComments;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// A recycled row still shows the previous post, so every view below is reset on each bind,
		// not only when set.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
			h = new Holder();
			h.imgHead = convertView.findViewById(R.id.imgHead);
			h.tvName = convertView.findViewById(R.id.tvName);
			h.tvChildname = convertView.findViewById(R.id.tvChildname);
			h.tvDate = convertView.findViewById(R.id.tvDate);
			h.tvContent = convertView.findViewById(R.id.tvContent);
			h.gvImgs = convertView.findViewById(R.id.gvImgs);
			h.layAudio = convertView.findViewById(R.id.layAudio);
			h.imgAudio = convertView.findViewById(R.id.imgAudio);
			h.fraVideo = convertView.findViewById(R.id.fraVideo);
			h.ivVideoBg = convertView.findViewById(R.id.ivVideoBg);
			h.tvAgree = convertView.findViewById(R.id.tvAgree);
			h.layComments = convertView.findViewById(R.id.layComments);
			h.btnAgree = convertView.findViewById(R.id.btnAgree);
			h.btnComment = convertView.findViewById(R.id.btnComment);
			h.btnDel = convertView.findViewById(R.id.btnDel);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final FriendCircleEntity e = models.get(position);

		// The default head comes first so a recycled row shows it while loading or when headUrl is
		// empty.
		h.imgHead.setImageResource(R.drawable.defaulting);
		if (!StringUtils.isEmpty(e.getHeadUrl())) {
			// fullUrl keeps http and file URLs as they are and prefixes DOWNLOAD_IMG to anything
			// else.
			ImageLoader.getInstance().displayImage(fullUrl(e.getHeadUrl()), h.imgHead);
		}
		h.tvName.setText(e.getName());
		h.tvChildname.setText(e.getChildname());
		// A null date leaves the text empty; otherwise it is shown to the minute.
		h.tvDate.setText(e.getDate() == null ? "" : dateFormat.format(e.getDate()));
		h.tvContent.setText(e.getContent());
		h.tvContent.setVisibility(StringUtils.isEmpty(e.getContent()) ? View.GONE : View.VISIBLE);
		// Avatar and name share this listener, which opens that sender's posts with name, sender
		// and type as extras.
		View.OnClickListener openSender = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, IReleaseFriendCircleActivity.class);
				intent.putExtra("name", e.getName());
				intent.putExtra("sender", e.getSender());
				intent.putExtra("type", e.getType());
				context.startActivity(intent);
			}
		};
		h.imgHead.setOnClickListener(openSender);
		h.tvName.setOnClickListener(openSender);

		// pictures: a tap opens the viewer at that picture
		final ArrayList<String> urls = e.getImageUrls();
		// A null list hides the grid; an empty non-null list still shows it, with no cells.
		if (urls == null) {
			h.gvImgs.setVisibility(View.GONE);
		} else {
			h.gvImgs.setVisibility(View.VISIBLE);
			// Cells are square at a quarter of the screen width, e.g. 1080 px gives 270 by 270.
			final int size = context.getmScreenWidth() / 4;
			// A new CommonAdapter is made on each bind over the post's own urls list.
			h.gvImgs.setAdapter(new CommonAdapter<String>(context, urls, R.layout.friendcircle_item_img) {
				@Override
				public void convert(ViewHolder holder, String url) {
					ImageView iv = holder.getView(R.id.imageView1);
					iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					// Grid URLs are loaded as given, while the head goes through fullUrl.
					ImageLoader.getInstance().displayImage(url, iv);
				}
			});
			h.gvImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					Intent intent = new Intent(context, ShowImageViewOne.class);
					// The viewer receives the tapped position as "index" and the full URL list
					// under "lsUrl".
					intent.putExtra("index", index);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("lsUrl", urls);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}

		// voice: played here, the three frames turning while it plays
		h.layAudio.setVisibility(e.getAudios() == null || e.getAudios().isEmpty() ? View.GONE : View.VISIBLE);
		// Resets the icon to the idle frame on every bind.
		h.imgAudio.setImageBitmap(voice.getVoiceBitmap2());
		final ImageView imgAudio = h.imgAudio;
		h.layAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first clip's "audioPath" is played; the layout is hidden when the list
				// is null or empty, so a tap always finds one.
				playAudio(e.getAudios().get(0).get("audioPath"), imgAudio);
			}
		});

		// video: the cover, a tap plays it
		if (StringUtils.isEmpty(e.getVideoUrl())) {
			h.fraVideo.setVisibility(View.GONE);
		} else {
			h.fraVideo.setVisibility(View.VISIBLE);
			h.ivVideoBg.setImageResource(R.drawable.defaulting);
			if (!StringUtils.isEmpty(e.getIndexVideo())) {
				ImageLoader.getInstance().displayImage(e.getIndexVideo(), h.ivVideoBg);
			}
			h.fraVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Plays the video URL through PlayerActivity with extension "mp4" and the view
					// action string it is given here.
					Intent intent = PlayerActivity.newIntent(context)
							.setData(Uri.parse(e.getVideoUrl()))
							.putExtra("extension", "mp4")
							.setAction("com.google.android.exoplayer.demo.action.VIEW");
					context.startActivity(intent);
				}
			});
		}

		// likes and comments
		List<String> agree = e.getAgreeShow();
		if (agree == null || agree.isEmpty()) {
			h.tvAgree.setVisibility(View.GONE);
		} else {
			h.tvAgree.setVisibility(View.VISIBLE);
			// The liker names follow a heart, joined by a full-width comma, e.g. ["A","B"] becomes
			// "♥ A，B".
			h.tvAgree.setText("♥ " + TextUtils.join("，", agree));
		}
		// Comment rows are rebuilt from scratch on each bind; without removeAllViews a recycled
		// row would keep the previous post's comments.
		h.layComments.removeAllViews();
		if (e.getListComment() != null) {
			for (final FriendCircleCommentEntity c : e.getListComment()) {
				TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.friendcircle_item_comment, h.layComments, false);
				// With no receiver name the row reads "sender：text"; otherwise it reads "sender 回复
				// receiver：text".
				tv.setText(StringUtils.isEmpty(c.getReceivername()) ? c.getSendername() + "：" + c.getContext()
						: c.getSendername() + " 回复 " + c.getReceivername() + "：" + c.getContext());
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a comment starts a reply addressed to that comment's sender.
						comment(e, c.getSender(), c.getSendername());
					}
				});
				h.layComments.addView(tv);
			}
		}
		h.btnAgree.setText(e.isAgree() ? "已赞" : "赞");
		h.btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a like succeeds isAgree is true, so the button shows "已赞" after rebinding
				// and further taps send nothing.
				if (!e.isAgree()) {
					sendComment(e, LIKE, null);
				}
			}
		});
		h.btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment(e, null, null);
			}
		});
		// Only the author's own posts show delete; the listener is still set on every row.
		h.btnDel.setVisibility(e.isMyself() ? View.VISIBLE : View.GONE);
		h.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.confirmDialog(context, "删除确认", "确认删除这条说说吗？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(e);
						// The dialog closes as soon as the request is sent, before its reply.
						MessageDialog.dialogDel.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	private String fullUrl(String url) {
		return url.startsWith("http") || url.startsWith("file") ? url : PssUrlConstants.DOWNLOAD_IMG + url;
	}

	/** Asks for the text of a comment, or of a reply when receiver is given. */
	private void comment(final FriendCircleEntity e, final String receiver, String receiverName) {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle(receiverName == null ? "评论" : "回复 " + receiverName)
				.setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Text is trimmed first, so input of only spaces is refused with a toast.
						String text = input.getText().toString().trim();
						if (StringUtils.isEmpty(text)) {
							CommonTools.showShortToast(context, "评论内容不能为空");
						} else {
							sendComment(e, text, receiver);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void sendComment(final FriendCircleEntity e, final String content, String receiver) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("exchange_id", e.getExchangeId());
		params.add("content", content);
		// Likes and plain comments send an empty receiver; replies send the comment sender's id.
		params.add("receiver", receiver == null ? "" : receiver);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK, params, new GenericResponseHandler(context, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// A like adds the current user's nickname to the likes list, creating the list
				// when it is null, and marks the post liked without reading the reply.
				if (LIKE.equals(content)) {
					List<String> agree = e.getAgreeShow() == null ? new ArrayList<String>() : e.getAgreeShow();
					agree.add(app.getUserNickName());
					e.setAgreeShow(agree);
					e.setAgree(true);
				} else {
					// For a comment the reply holds the saved comment as a map; its
					// exchange_comment_* values are copied into a new entity appended to the post.
					Map<String, Object> row = (Map<String, Object>) data.getConcreteDataObject();
					FriendCircleCommentEntity c = new FriendCircleCommentEntity();
					c.setId((String) row.get("exchange_comment_id"));
					c.setContext((String) row.get("exchange_comment_content"));
					c.setSendername((String) row.get("exchange_comment_sendername"));
					// exchange_comment_sendtime must be a JSON number; it is read as epoch
					// milliseconds.
					c.setSendtime(new Date(((Number) row.get("exchange_comment_sendtime")).longValue()));
					c.setExchangeid(e.getExchangeId());
					c.setSender((String) row.get("exchange_comment_sender"));
					c.setReceiver((String) row.get("exchange_comment_receiver"));
					c.setReceivername((String) row.get("exchange_comment_receivername"));
					c.setType((String) row.get("exchange_comment_type"));
					if (e.getListComment() == null) {
						e.setListComment(new ArrayList<FriendCircleCommentEntity>());
					}
					e.getListComment().add(c);
				}
				// Rebinds the visible rows so the new like or comment shows at once.
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(context, message);
			}
		}, false));
	}

	private void delete(final FriendCircleEntity e) {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("exchange_id", e.getExchangeId());
		HttpClientUtil.asyncPost(PssUrlConstants.DEL_CIRCLEINFO, params, new GenericResponseHandler(context, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The post leaves models and the list refreshes before the handler's message is
				// queued, so the list is already updated when that message is handled.
				models.remove(e);
				notifyDataSetChanged();
				Message msg = new Message();
				msg.arg1 = MSG_DELETE;
				msg.obj = "delete";
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(context, message);
			}
		}, true));
	}

	/** Plays one voice; a tap while it plays stops it. */
	private void playAudio(String url, final ImageView view) {
		// same is worked out before stopAudio clears the fields: tapping the playing row only
		// stops it, while tapping another row stops the old clip and starts the new one.
		boolean same = player != null && playingView == view;
		stopAudio();
		if (same) {
			return;
		}
		// A new player is made for each clip; stopAudio releases it on completion, on error or on
		// the next tap.
		player = new MediaPlayer();
		playingView = view;
		try {
			// A failing setDataSource lands in the catch, which releases the player, restores the
			// icon and shows a toast.
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					animate(view, 0);
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			// Preparing asynchronously keeps the UI thread free; playback and the animation start
			// only in onPrepared.
			player.prepareAsync();
		} catch (Exception ex) {
			stopAudio();
			CommonTools.showShortToast(context, "语音暂时没法播放");
		}
	}

	private void animate(final ImageView view, final int frame) {
		// The loop ends on its own once the clip stops or another row takes over, because each
		// tick checks both fields first.
		if (player == null || playingView != view) {
			return;
		}
		// Frames cycle by frame mod 3 every 300 ms: frame 4 gives 1, so the second bitmap shows.
		view.setImageBitmap(frame % 3 == 0 ? voice.getVoiceBitmap() : frame % 3 == 1 ? voice.getVoiceBitmap1() : voice.getVoiceBitmap2());
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				animate(view, frame + 1);
			}
		}, 300);
	}

	private void stopAudio() {
		if (player != null) {
			player.release();
			// Setting player to null makes the next playAudio and the pending animation ticks see
			// the adapter as idle.
			player = null;
		}
		if (playingView != null) {
			// Puts the idle frame back on the row that was playing.
			playingView.setImageBitmap(voice.getVoiceBitmap2());
			playingView = null;
		}
	}
}
