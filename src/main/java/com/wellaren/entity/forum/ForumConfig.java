/*
 * ForumManager.loadConfig fills each field, with "" for a key the server leaves out, which
 * ModuleItem counts as off.
 */
package com.wellaren.entity.forum;

/**
 * The forum's settings as the server sends them: "1" on, "0" off.
 */
public final class ForumConfig {
	public String memberListEnabled;
	public String registrationEnabled;
	public String guestSearchAllowed;
	public String messageEnabled;
	public String conversationEnabled;
	public String restricted;
}
