/*
 * Main activity hosting a left sliding menu. The content frame holds a MainFragment, restored from
 * saved state when possible, and the menu frame holds a MainMenuFragment. As the menu opens, the
 * behind view grows from 75% to full scale, the content shrinks from full to 75%, and the
 * MainFragment's avatar fades out. On creation and on each new intent, the login info is copied
 * into the MgcApplication singleton. onCreate also requests the contact list and, when the
 * application has an entrance, registers the push listener and subscribes. The back key is handled
 * by DoubleClickExitHelper.
 */
package com.lenovo.mgc.ui.main;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.easemob.chat.EMChatManager;
import com.jeremyfeinstein.slidingmenu.lib.CustomViewBehind;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lenovo.mgc.AppManager;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.legcdb.ResultListener;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DoubleClickExitHelper;
import com.lenovonc.mgc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuActivity extends BaseFragmentActivity {

    public static final String TAG_CONTENT = "content";

    public static final String TAG_MENU = "menu";

    private SlidingMenu slidingMenu;

    private MainFragment mainFragment;

    private int mgcBaseContentResId = R.id.content_frame;

    private int menuFrameResId = R.id.menu_frame;
    private String loginUserNick = "";
    TLoginInfo loginInfo = null;
    private DoubleClickExitHelper doubleClickExitHelper;
    
    private boolean isConflict=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenumain);
        slidingMenu = (SlidingMenu) findViewByResId(R.id.slidingmenumain);
        doubleClickExitHelper = new DoubleClickExitHelper(this);
        MobclickAgent.updateOnlineConfig(this);
        initSlidingMenu(savedInstanceState);
        updateLoginInfo();
        AppManager.getAppManager().addActivity(this);

        //执行获取联系人
        getContactList();
        
        Application application = getApplication();
        // The subscription made here is undone in MainFragment.onDestroyView, which unregisters
        // the listener and unsubscribes the entrance.
        if (application != null && application instanceof MgcApplication) {
            MgcApplication mgcApplication = (MgcApplication) application;
            Entrance entrance = mgcApplication.getEntrance();
            if (entrance != null) {
                mgcApplication.regiestPushListener();
                entrance.subscribe();
            }

        }
    }

    private void initSlidingMenu(Bundle savedInstanceState) {
        getSlidingMenu().setMenu(R.layout.menu_frame);
        getSlidingMenu().setSlidingEnabled(true);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        getSlidingMenu().setContent(R.layout.layout_main);
        // After recreation, the MainFragment saved in onSaveInstanceState is fetched back by
        // TAG_CONTENT, so that instance is reused instead of a new one being built.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(
                    savedInstanceState, TAG_CONTENT);
            if (fragment != null && fragment instanceof MainFragment) {
                mainFragment = (MainFragment) fragment;
            }
        }

        // set the Above View
        if (mainFragment == null)
            mainFragment = new MainFragment();

        // 添加内容和菜单Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(mgcBaseContentResId, mainFragment, TAG_CONTENT)
                .commit();

        // set the Behind View
        getSupportFragmentManager().beginTransaction()
                .replace(menuFrameResId, new MainMenuFragment(), TAG_MENU)
                .commit();

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(false);
        // The behind view scrolls at a quarter of the content's speed, and fading stays off, so
        // the scale transformers below provide the visual effect.
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setMode(SlidingMenu.LEFT);
        sm.setBackgroundImage(R.drawable.per_bg);
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The behind view's scale rises linearly with openness: 0 gives 0.75, 0.5 gives
                // 0.875 and 1 gives 1.0. It pivots half a width left of the canvas, at its
                // vertical centre.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });

        sm.setBehindScrollChanged(new CustomViewBehind.BehindScrollChanged() {

            @Override
            public void onBehindScrollChanged(int l, int t, int oldl, int oldt,
                    float percentOpen) {
                // Avatar alpha is the inverse of openness: half open gives 0.5 and fully open
                // hides it. initSlidingMenu sets mainFragment before this listener can fire.
                float alpha = 1 - percentOpen;
                mainFragment.setLogoAlpha(alpha);
            }
        });

        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content's scale falls from 1.0 when closed to 0.75 when fully open, pivoting
                // on the midpoint of its left edge.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });

        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // When the menu closes, the menu fragment is told through onHiddenChanged(true)
                // that it is hidden, but only if it is attached.
                final Fragment menuFragment = getSupportFragmentManager()
                        .findFragmentByTag(TAG_MENU);
                if (menuFragment != null && menuFragment.isAdded()) {
                    menuFragment.onHiddenChanged(true);
                }
            }
        });

    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the content fragment in the bundle so initSlidingMenu can find it again under
        // TAG_CONTENT.
        getSupportFragmentManager().putFragment(outState, TAG_CONTENT,
                mainFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return doubleClickExitHelper.onKeyDown(keyCode, event);
    }

    private void updateLoginInfo() {
        // Copies the user id, nickname and session id (as the user token) from the login context
        // onto the application singleton.
        loginInfo = MgcContextProxy.getLegcContext(this).getLoginInfo();
        MgcApplication.getInstance().setUserId(loginInfo.getUserId() + "");
        loginUserNick = loginInfo.getNickname();
        MgcApplication.getInstance().setNick(loginUserNick);
        MgcApplication.getInstance().setUserId(loginInfo.getUserId() + "");
        MgcApplication.getInstance().setUserToken(loginInfo.getSessionId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 416 is forwarded to the content fragment found by TAG_CONTENT. That
        // fragment passes it on further only for result codes 301, 302 or 417.
        if (requestCode == 416) {
            MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
                    .findFragmentByTag(TAG_CONTENT);
            if (mainFragment != null) {
                mainFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the AppManager list it joined in onCreate.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 获取联系人列表
     */
    private void getContactList() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("userId",
                MgcApplication.getInstance().getUserId_2());

        map.put(ConstantUtils.GROUP_ID_KEY,
                String.valueOf(ConstantUtils.GROUPID));

        // Both callbacks are empty, so nothing in this class uses the contact list returned.
        LegcDB.getInstance().findContactListAsync(map,
                new ResultListener<List<User>>() {

                    @Override
                    public void onResultsSucceded(List<User> contactList) {

                    }

                    @Override
                    public void onResultsFail() {

                    }
                }, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isConflict){
            // Tells the chat manager the activity resumed unless isConflict is set.
            EMChatManager.getInstance().activityResumed();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the login info when the activity receives a new intent, so the application
        // singleton reflects the current login.
        this.updateLoginInfo();
    }
}
