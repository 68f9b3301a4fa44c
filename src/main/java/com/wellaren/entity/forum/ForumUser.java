/*
 * The signed-in user that ForumManager.loadUser reads; avatarUrl may be null.
 */
package com.wellaren.entity.forum;

public final class ForumUser {
	public long userId;
	public String userName;
	public String avatarUrl;
}
