/*
 * Carries the discover data as two lists that start empty, so a reply missing either key still
 * yields an empty list rather than null.
 */
package com.lenovo.legc.protocolv3.discover;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.group.PGroupClazz;
import com.lenovo.legc.protocolv3.resource.PImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What the discover tab shows: the group categories and some users.
 */
public class PDiscover implements IData {

	private List<PGroupClazz> groupClazzes = new ArrayList<PGroupClazz>();
	private List<PImage> userAvatars = new ArrayList<PImage>();

	public List<PGroupClazz> getGroupClazzes() {
		return groupClazzes;
	}

	public List<PImage> getUserAvatars() {
		return userAvatars;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Every instance reports the same sort id, 0.
	 */
	@Override
	public Number getSortId() {
		return 0;
	}
}
