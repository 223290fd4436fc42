/*
 * Plain holder of one stored login record, with a getter and a setter for each field and no
 * checks. Values are kept exactly as set, and nothing here validates or converts them.
 */
package com.lenovo.mgc.db.table;

/**
 * The stored login: who is logged in, with which session and how.
 */
public class TLoginInfo {

	/**
	 * A numeric id, unlike the String fields that hold the session and names.
	 */
	private long userId;
	private String sessionId;
	private String username;
	private String password;
	private String nickname;
	private String avatarFilename;
	/**
	 * Kept as text, not as a number.
	 */
	private String level;
	/** 1 logged in, 2 logged out. */
	private int status;
	/**
	 * Kept as text; nothing here limits its values.
	 */
	private String accountType;
	/**
	 * Read through isNew() and written through setIsNew(boolean).
	 */
	private boolean isNew;
	/**
	 * An int rather than a boolean; nothing here checks its range.
	 */
	private int hasEasemob;
	private String salt;
	private String upMessage;
	private String upItcodeFlag;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarFilename() {
		return avatarFilename;
	}

	public void setAvatarFilename(String avatarFilename) {
		this.avatarFilename = avatarFilename;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getHasEasemob() {
		return hasEasemob;
	}

	public void setHasEasemob(int hasEasemob) {
		this.hasEasemob = hasEasemob;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getUpMessage() {
		return upMessage;
	}

	public void setUpMessage(String upMessage) {
		this.upMessage = upMessage;
	}

	public String getUpItcodeFlag() {
		return upItcodeFlag;
	}

	public void setUpItcodeFlag(String upItcodeFlag) {
		this.upItcodeFlag = upItcodeFlag;
	}
}
