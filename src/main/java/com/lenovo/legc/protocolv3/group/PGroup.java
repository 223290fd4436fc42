/*
 * Holds a group as Gson reads it from a reply, with setters only for id, name, package name and
 * logo; the other fields are read-only once filled. Serializable works because its only non-String
 * object field, the PImage logo, is Serializable too, and the sort id is the group id.
 */
package com.lenovo.legc.protocolv3.group;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

import java.io.Serializable;

/**
 * A group: an app or product with its members.
 */
public class PGroup implements IData, Serializable {

	/**
	 * A fixed id lets instances serialized earlier still be read after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** Written by plain Gson too, so that DataHelper can read such text back. */
	private String className = getClass().getName();
	private long id;
	private String name;
	private String packageName;
	private PImage logo;
	private String description;
	private int status;
	private int userRanking;
	private int rand;
	private int userCount;
	private long userInfluence;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public PImage getLogo() {
		return logo;
	}

	public void setLogo(PImage logo) {
		this.logo = logo;
	}

	public String getDescription() {
		return description;
	}

	public int getStatus() {
		return status;
	}

	public int getUserRanking() {
		return userRanking;
	}

	public int getRand() {
		return rand;
	}

	public int getUserCount() {
		return userCount;
	}

	public long getUserInfluence() {
		return userInfluence;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * Boxes the long id, so a group with id 7 sorts as Long 7.
	 */
	@Override
	public Number getSortId() {
		return id;
	}
}
