/*
 * Places one user on a group's board with a rank and a grade, all read-only, and uses the rank as
 * its sort id.
 */
package com.lenovo.legc.protocolv4.group;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.user.PUser;

/**
 * A user's place on a group's board.
 */
public class PGroupBoard implements IData {

	private int ranking;
	/**
	 * The JSON key is pUser, matching the field name.
	 */
	private PUser pUser;
	private long grade;

	public int getRanking() {
		return ranking;
	}

	public PUser getpUser() {
		return pUser;
	}

	public long getGrade() {
		return grade;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	@Override
	public Number getSortId() {
		return ranking;
	}
}
