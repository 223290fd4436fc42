package com.lenovo.mgc.framework.ui.list;

/**
 * The data of one item of a menu list.
 */
public interface RawData {
}
