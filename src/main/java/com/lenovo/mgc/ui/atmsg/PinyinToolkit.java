package com.lenovo.mgc.ui.atmsg;

/**
 * The pinyin helpers, under the name that this package and the friends list use.
 */
public class PinyinToolkit extends com.lenovo.mgc.utils.PinyinToolkit {
}
