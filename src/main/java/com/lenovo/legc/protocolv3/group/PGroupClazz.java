/*
 * Describes one group category, read-only once Gson has filled it, and sorts by its id.
 */
package com.lenovo.legc.protocolv3.group;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;

/**
 * A category of groups.
 */
public class PGroupClazz implements IData {

	private long id;
	private String name;
	private String desc;
	private PImage logo;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public PImage getLogo() {
		return logo;
	}

	@Override
	public String getClassName() {
		return getClass().getName();
	}

	/**
	 * The long id is returned as a boxed Long.
	 */
	@Override
	public Number getSortId() {
		return id;
	}
}
