/*
 * ForumManager.getStatistics fills these; a JSON null or an absent key becomes null rather than
 * zero.
 */
package com.wellaren.entity.forum;

/**
 * The forum's figures; each is null when the server sent none.
 */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
