// Stand-in for RongCloud's IM kit (io.rong.imkit.RongIM): its chat cloud and chat screens can't be had here.
// It connects with the token the app's server issued (the token names its user before the '@'), keeps the
// user infos the app gives it or its provider answers and records the private chats the app opens; it drops
// the unread-count listener (no messages arrive without the cloud, so the count never changes).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}

	private static final RongIM instance = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;

	private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<String, UserInfo>();
	private volatile String currentUserId;
	private volatile Conversation openedChat;

	public static RongIM getInstance() {
		return instance;
	}

	/** Connects as the user the token names; the callback runs on the main thread. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int at = token == null ? -1 : token.indexOf('@');
				if (token == null || token.length() == 0) {
					callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
				} else if (at <= 0) {
					callback.onTokenIncorrect();
				} else {
					instance.currentUserId = token.substring(0, at);
					callback.onSuccess(instance.currentUserId);
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... conversationTypes) {
		// no chat cloud: no message arrives, so the count never changes
	}

	/** Opens the private chat with targetId; its picture comes from the cache, else from the provider. */
	public void startPrivateChat(Context context, String targetId, String title) {
		// Only records the chat and opens no screen, and context is unused, unlike RongIM, which
		// starts its conversation activity.
		UserInfo info = userInfoCache.get(targetId);
		if (info == null && userInfoProvider != null) {
			info = userInfoProvider.getUserInfo(targetId);
			if (info != null && cacheUserInfo) {
				refreshUserInfoCache(info);
			}
		}
		openedChat = new Conversation(targetId, title,
				info == null || info.getPortraitUri() == null ? null : info.getPortraitUri().toString());
	}

	/** The private chat opened last, or null. */
	public Conversation getOpenedChat() {
		return openedChat;
	}
}
