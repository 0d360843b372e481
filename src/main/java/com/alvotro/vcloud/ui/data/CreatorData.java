/*
 * Copies four values from a User at construction and exposes them read-only, so later changes to
 * that User are not seen here.
 */
package com.alvotro.vcloud.ui.data;

import com.alvotro.entity.User;

/**
 * The user who starts a live: shown in the host view's title bar. gid is the group the live
 * belongs to, the creator's public group.
 */
public class CreatorData
{
	private long uid;
	
	private long gid;
	
	private String nickname;
	
	private String avatar;

	public CreatorData(User user) {
		this.uid = user.getUid();
		this.gid = user.getPublicGroupId();
		this.nickname = user.getNickname();
		this.avatar = user.getAvatar();
	}

	public long getUid() {
		return uid;
	}

	public long getGid() {
		return gid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}
}
