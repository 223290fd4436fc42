/*
 * Main screen: a sliding menu with MainFragment as the content and MainMenuFragment as the menu
 * behind it. onCreate builds the menu, copies the stored login record into the application
 * singleton, starts a contact lookup, logs into the chat service and subscribes to push. When the
 * chat service reports that the same account logged in elsewhere, this activity is relaunched with
 * a "conflict" extra. onNewIntent then shows a blocking dialog that logs out and moves to
 * LoginActivity. It also retries the chat login if the last one failed or never ran.
 */
package com.lenovo.mgc.ui.mainold;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.easemob.EMCallBack;
import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConnectionListener;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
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
import com.lenovo.mgc.ui.login.LoginActivity;
import com.lenovo.mgc.utils.AESCodec;
import com.lenovo.mgc.utils.DoubleClickExitHelper;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.MD5Util;
import com.lenovonc.mgc.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuActivity extends BaseFragmentActivity {

    public static final String TAG_CONTENT = "content";
    public static final String TAG_MENU = "menu";

    private SlidingMenu slidingMenu;
    /**
     * Containers that the content and menu fragments are placed into.
     */
    private int mgcBaseContentResId = R.id.content_frame;
    private int menuFrameResId = R.id.menu_frame;

    private MainFragment mainFragment;

    private String loginUserNick = "";
    // 退出Helper类
    private DoubleClickExitHelper doubleClickExitHelper;
    /**
     * Filled by updateLoginInfo; loginChat reads it, so updateLoginInfo has to run first.
     */
    TLoginInfo loginInfo = null;
    /**
     * Set once the conflict dialog has been shown; after that onResume no longer tells the chat
     * manager the activity resumed.
     */
    private boolean isConflict = false;
    /**
     * Keeps a second "conflict" intent from opening another dialog.
     */
    private boolean isConflictDialogShow;
    private android.app.AlertDialog.Builder conflictBuilder;
    /**
     * Kept so that onDestroy and the next successful login can remove it from the chat manager.
     */
    private EMConnectionListener connectionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingmenumain);
        // getSlidingMenu returns this field, so it must be set before initSlidingMenu.
        slidingMenu = (SlidingMenu) findViewByResId(R.id.slidingmenumain);
        doubleClickExitHelper = new DoubleClickExitHelper(this);
        MobclickAgent.updateOnlineConfig(this);
        initSlidingMenu(savedInstanceState);
        // The order matters: loginChat needs loginInfo, and getContactList reads the user id that
        // the application singleton may have stored.
        updateLoginInfo();
        AppManager.getAppManager().addActivity(this);
        getContactList();
        loginChat();

        // 订阅push
        Application application = getApplication();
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

        getSlidingMenu().setTouchModeAbove(1);

        getSlidingMenu().setContent(R.layout.layout_main);

        // Reuses the MainFragment saved in onSaveInstanceState, so the same instance is put back
        // after recreation.
        if (savedInstanceState != null) {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, TAG_CONTENT);
            if (fragment != null && (fragment instanceof MainFragment)) {
                mainFragment = (MainFragment) fragment;
            }
        }
        if (mainFragment == null) {
            mainFragment = new MainFragment();
        }

        // The tags are how the fragments are found again: TAG_CONTENT for saving state and
        // TAG_MENU in the close listener.
        getSupportFragmentManager().beginTransaction().replace(mgcBaseContentResId, mainFragment, TAG_CONTENT).commit();
        getSupportFragmentManager().beginTransaction()
                .replace(menuFrameResId, new MainMenuFragment(), TAG_MENU).commit();
        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(false);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setMode(0); // 设置滑动菜单模式，左方、右方、左右方
        sm.setBackgroundImage(R.drawable.per_bg);


        // 后方菜单所有控件缩放
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu behind grows from 0.75 when closed to 1.0 when open, for example
                // percentOpen 0.5 gives 0.875, pivoting at half a width left of the canvas.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
            }

        });
        // 菜单打开时淡出主界面logo
        sm.setBehindScrollChanged(new CustomViewBehind.BehindScrollChanged() {

            @Override
            public void onBehindScrollChanged(int l, int t, int oldl, int oldt, float percentOpen) {
                // The logo fades as the menu opens: percentOpen 0 gives alpha 1, and fully open
                // gives 0.
                float alpha = 1 - percentOpen;
                mainFragment.setLogoAlpha(alpha);
            }
        });
        // 主内容缩放
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The main content shrinks from 1.0 to 0.75 as the menu opens, for example
                // percentOpen 0.4 gives 0.9, pivoting at the left edge and vertical middle.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }

        });

        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // The menu fragment is told it is hidden when the menu closes, but only while it
                // is attached.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_MENU);
                if (fragment != null && fragment.isAdded()) {
                    fragment.onHiddenChanged(true);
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
        // Stores the current MainFragment under TAG_CONTENT for initSlidingMenu to restore.
        getSupportFragmentManager().putFragment(outState, TAG_CONTENT, mainFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press goes to the helper, and its return value decides whether the event is
        // consumed.
        return doubleClickExitHelper.onKeyDown(keyCode, event);
    }

    /**
     * 更新登录信息
     */
    private void updateLoginInfo() {
        // The user id is stored as text, and the session id becomes the user token.
        loginInfo = MgcContextProxy.getLegcContext(this).getLoginInfo();
        MgcApplication.getInstance().setUserId(loginInfo.getUserId() + "");
        loginUserNick = loginInfo.getNickname();
        MgcApplication.getInstance().setNick(loginUserNick);
        MgcApplication.getInstance().setUserId(loginInfo.getUserId() + "");
        MgcApplication.getInstance().setUserToken(loginInfo.getSessionId());
    }

    @Override
    protected void onDestroy() {
        // Removes the listener so the chat manager stops calling back into a destroyed activity.
        AppManager.getAppManager().finishActivity(this);
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
            connectionListener = null;
        }
        super.onDestroy();
    }

    private void getContactList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", MgcApplication.getInstance().getUserId_2());
        LegcDB.getInstance().findContactListAsync(map, new ResultListener<List<User>>() {

            @Override
            public void onResultsSucceded(List<User> result) {
            }

            @Override
            public void onResultsFail() {
            }

        }, this);
    }

    private void loginChat() {
        // Accounts whose hasEasemob value is 0 skip the chat login completely.
        if (loginInfo.getHasEasemob() != 0) {
            // The chat username is the lowercase MD5 hex of the account username.
            final String md5Username = MD5Util.getStringMD5(loginInfo.getUsername()).toLowerCase();
            String s;
            try {
                // The chat password comes from encrypting the salt and URL-decoding the result as
                // UTF-8. If that fails, the login stops and the chat-login flag is left unchanged.
                s = URLDecoder.decode(AESCodec.encrypt(loginInfo.getSalt(), "AES_KEY_PLACEHOLDER"), "utf-8");
            } catch (Exception e1) {
                LogHelper.e("MainActivity::loginChat 加密密码失败", e1);
                return;
            }
            final String password = s;
            EMChatManager.getInstance().login(md5Username, password, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // The flag is kept as the string "true" or "false", and onNewIntent compares
                    // it as text.
                    MgcApplication.getInstance().setChatLogin("true");
                    MgcApplication.getInstance().setUserName(md5Username);
                    MgcApplication.getInstance().setPassword(password);
                    // 更新当前用户的nickname
                    boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
                            MgcApplication.getInstance().getNick());
                    // A failed nickname update is only logged and does not undo the login.
                    if (!updatenick) {
                        LogHelper.e("LoginActivity", "update current user nick fail");

                    }
                    // A login of the same chat account elsewhere brings this screen back with "conflict".
                    if (connectionListener != null) {
                        // A repeat login, for example one started from onNewIntent, swaps out the
                        // old listener so listeners do not pile up.
                        EMChatManager.getInstance().removeConnectionListener(connectionListener);
                    }
                    connectionListener = new EMConnectionListener() {
                        @Override
                        public void onDisconnected(int error) {
                            if (error == EMError.CONNECTION_CONFLICT) {
                                // CLEAR_TOP together with SINGLE_TOP sends the intent to the
                                // running instance through onNewIntent instead of creating a new
                                // one.
                                startActivity(new Intent(MgcApplication.getInstance(), MainMenuActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        .putExtra("conflict", true));
                            }
                        }
                    };
                    EMChatManager.getInstance().addConnectionListener(connectionListener);
                    // Groups are fetched only after a successful login.
                    getGroupServer();
                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(int code, String message) {
                    // "false" makes the next onNewIntent try the contact lookup and chat login
                    // again.
                    MgcApplication.getInstance().setChatLogin("false");
                    LogHelper.e("MainActivity::loginChat", message);
                }
            });
        }

    }

    private void getGroupServer() {
        // The server call blocks, so it runs on its own thread; a failure is only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().getGroupsFromServer();
                } catch (EaseMobException e) {
                    LogHelper.e("MainActivity", "环信加载信息失败");
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isConflict) {
            EMChatManager.getInstance().activityResumed();
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // The flag is set before anything else, so even if showing the dialog fails, later
        // conflict intents do not try again.
        isConflictDialogShow = true;
        MgcApplication.getInstance().logout();
        // No dialog is built while the activity is finishing, but the logout above still happens.
        if (!isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new AlertDialog.Builder(this);
                conflictBuilder.setTitle("下线通知");
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dropping the builder means any later dialog starts from a new one.
                        conflictBuilder = null;
                        finish();
                        startActivity(new Intent(MainMenuActivity.this, LoginActivity.class));
                    }
                });
                // Back cannot dismiss the dialog, so the only way on is the button that leads to
                // the login screen.
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                // Set only after the dialog has been shown without an exception.
                isConflict = true;
            } catch (Exception e) {
                LogHelper.e("###", "---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 冲突
        if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
            showConflictDialog();
        }
        // Runs for every new intent, conflict or not. The chat login is retried only when the flag
        // is empty or "false".
        updateLoginInfo();
        if (TextUtils.isEmpty(MgcApplication.getInstance().getChatLogin())
                || MgcApplication.getInstance().getChatLogin().equals("false")) {
            getContactList();
            loginChat();
        }
    }

}
