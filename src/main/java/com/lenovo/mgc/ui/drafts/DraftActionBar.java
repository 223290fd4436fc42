package com.lenovo.mgc.ui.drafts;

import com.lenovo.mgc.base.app.BaseActionBar;

/**
 * The bar of the drafts screen.
 */
public class DraftActionBar extends BaseActionBar {
}
