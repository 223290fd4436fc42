package com.lenovo.legc.protocolv3;

/**
 * An item of the protocol: every object that travels in a {@link PDataResponse} names its own
 * class, so that {@link DataHelper} can rebuild it.
 */
public interface IData {

	String getClassName();

	Number getSortId();
}
