/*
 * Opens one category's group list. It reads the category id, a filter flag and a display name from
 * the launching intent, sets up an action bar with a back control, and hosts a
 * GroupsByCategoryFragment given the id and flag.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovonc.mgc.R;

public class GroupsByCategoryActivity extends MgcFragmentActivity {

    /**
     * Intent extra keys that callers use to pass the category id, filter flag and title.
     */
    public static final String ClazzId = "CLAZZ_ID";
    public static final String Filter = "IS_FILTER";
    public static final String ClazzName = "CLAZZ_NAME";
    private long clazzId;
    private boolean filter;
    private String clazzName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取传递过来的类目ID
        clazzId = getIntent().getLongExtra(ClazzId, 0);
        // A missing id extra gives 0, and a missing filter extra gives false.
        filter = getIntent().getBooleanExtra(Filter, false);
        clazzName = getIntent().getStringExtra(ClazzName);
        // 配置ActionBar
        BaseActionBar actionBar = new BaseActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);

        // A missing name keeps the action bar's default title.
        if (clazzName != null) {
            actionBar.setActionBarTitle(clazzName);
        }
        actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
        setMgcActionBar(actionBar);


        GroupsByCategoryFragment groupsByCategoryFragment = new GroupsByCategoryFragment();
        groupsByCategoryFragment.setClazzId(clazzId);
        groupsByCategoryFragment.setFilter(filter);
        setMgcContent(groupsByCategoryFragment);

        updateFragment();
    }


}
