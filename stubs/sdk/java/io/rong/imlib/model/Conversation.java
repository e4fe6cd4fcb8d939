// Stand-in for RongCloud's IM library: a private chat the app opened (the other side, its title and that
// side's picture as RongIM knew it).
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE
	}

	private final String targetId;
	private final String conversationTitle;
	private final String portraitUrl;

	public Conversation(String targetId, String conversationTitle, String portraitUrl) {
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
		this.portraitUrl = portraitUrl;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}
}
