/*
 * Holds a user's full profile page. The first seven fields, from userId to level, can only be
 * read, while sex through simOthers also have setters, so a screen can change those on a loaded
 * profile before using it again. getSortId orders profiles by userId.
 */
package com.lenovo.legc.protocolv4.user;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

/**
 * A user's profile page.
 */
public class PUserHomeProfile implements IData {

	/**
	 * Also the sort key; it has no setter, so an edited profile keeps its identity.
	 */
	private long userId;
	private PImage avatar;
	private String loginname;
	private String lastTopicTitle;
	private long totalInfluence;
	private long reputation;
	private String level;
	/**
	 * An integer code with no mapping in this class; a profile that never filled it reads 0.
	 */
	private int sex;
	private String industry;
	private String province;
	private String city;
	private String nickname;
	private String userDesc;
	/**
	 * Defaults to 0 when unset, which cannot be told apart from an explicit 0.
	 */
	private int age;
	private String phoneModel;
	private String realName;
	private String commonQq;
	private String phoneNum;
	private String simOperators;
	private String simOthers;

	public long getUserId() {
		return userId;
	}

	public PImage getAvatar() {
		return avatar;
	}

	public String getLoginname() {
		return loginname;
	}

	public String getLastTopicTitle() {
		return lastTopicTitle;
	}

	public long getTotalInfluence() {
		return totalInfluence;
	}

	public long getReputation() {
		return reputation;
	}

	public String getLevel() {
		return level;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * Setters from here down only store the given value; nothing is checked, so null strings and
	 * any int are accepted.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserDesc() {
		return userDesc;
	}

	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getCommonQq() {
		return commonQq;
	}

	public void setCommonQq(String commonQq) {
		this.commonQq = commonQq;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSimOperators() {
		return simOperators;
	}

	public void setSimOperators(String simOperators) {
		this.simOperators = simOperators;
	}

	public String getSimOthers() {
		return simOthers;
	}

	public void setSimOthers(String simOthers) {
		this.simOthers = simOthers;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		// The long userId is autoboxed to a Long, matching PUserSimpleProfile's order for the same
		// user.
		return userId;
	}
}
