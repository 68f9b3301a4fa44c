/*
 * ForumManager keeps one of these per module id and fills forumConfig and user from the server;
 * the checks below read them.
 */
package com.wellaren.entity.forum;

/**
 * One forum module as the app knows it: the settings the server sent and the signed-in user.
 */
public final class ModuleItem {
	public final long moduleId;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ModuleItem(long moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * user stays null until loadUser finds one.
	 */
	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isRestricted() {
		// These checks are false until loadConfig has run, and only the exact string "1" counts as
		// on.
		return forumConfig != null && "1".equals(forumConfig.restricted);
	}

	public boolean isMessageEnabled() {
		return forumConfig != null && "1".equals(forumConfig.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
	}

	public boolean isGuestSearchAllowed() {
		return forumConfig != null && "1".equals(forumConfig.guestSearchAllowed);
	}
}
