/*
 * Drives the settings screen. Taps open the cleanup, help and about screens, log the user out or
 * send an update check, and checkboxes store the download and chat-notification preferences.
 * onActivityCreated wires the listeners, the event manager, the login controller and the HTTP
 * client, then restores each checkbox from SettingPreferences or from the chat options. An update
 * check sets the protocol field and issues a GET. onSuccess acts only when that field names the
 * check-update path and the first data item is a PUpdateResult; it then opens UpdateNotifyActivity
 * or shows a toast.
 */
package com.lenovo.mgc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.resource.PUpdateResult;
import com.lenovo.mgc.AppManager;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.about.AboutActivity;
import com.lenovo.mgc.ui.login.controller.LoginController;
import com.lenovo.mgc.ui.update.UpdateNotifyActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.PreferenceUtils;
import com.lenovo.mgc.utils.SettingPreferences;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置页面
 *
 */
public class FragmentSetting extends BaseFragment implements DefaultMgcAsyncHttpClient.ResponseListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Built with this fragment as its ResponseListener, so its results arrive in onSuccess and
     * onFailure.
     */
    private DefaultMgcAsyncHttpClient asyncHttpClient;

    private View btnLogout;

    private View cleanTempFile;

    private View helpTextView;

    private View btnAbout;

    private View checkUpdate;

    private LoginController loginController;

    /**
     * Set only by the update-check tap, so onSuccess ignores every response until a check has been
     * requested.
     */
    private String protocol;

    /**
     * Reused across requests; put replaces the group id on each check, so in the shown code the
     * map holds one entry.
     */
    private Map<String, String> map = new HashMap<String, String>();

    private CheckBox delAppPackage;

    private CheckBox downloadWifiStep;
    private SettingPreferences settingPreferences;
    private EventManager eventManager;
    private EMChatOptions chatOptions;
    // 新消息提示开关：声音、震动、扬声器
    private CheckBox switch_sound;
    private CheckBox switch_vibrate;
    private CheckBox switch_speaker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mgc_fragment_setting, null);
        btnLogout = findViewById(v, R.id.btn_logout);
        cleanTempFile = findViewById(v, R.id.cleanTempFile);
        helpTextView = findViewById(v, R.id.help);
        checkUpdate = findViewById(v, R.id.checkUpdate);
        btnAbout = findViewById(v, R.id.btn_about);
        delAppPackage = (CheckBox) findViewById(v, R.id.del_app_package);
        downloadWifiStep = (CheckBox) findViewById(v, R.id.download_wifi_step);
        switch_sound = (CheckBox) findViewById(v, R.id.rl_switch_sound);
        switch_vibrate = (CheckBox) findViewById(v, R.id.rl_switch_vibrate);
        switch_speaker = (CheckBox) findViewById(v, R.id.rl_switch_speaker);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventManager = new EventManager(getActivity());
        // Registered here and unregistered in onDestroy, ahead of super.onDestroy.
        eventManager.register(this);
        loginController = new LoginController(getActivity());
        loginController.setEventManager(eventManager);
        asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);
        loginController = new LoginController(getActivity());
        btnLogout.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        cleanTempFile.setOnClickListener(this);
        helpTextView.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        downloadWifiStep.setOnCheckedChangeListener(this);
        delAppPackage.setOnCheckedChangeListener(this);
        settingPreferences = new SettingPreferences(getActivity());
        boolean wifiStepStatus = settingPreferences.getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY);
        boolean delAppPackageStatus = settingPreferences.getValue(SettingPreferences.DEL_APP_PACKAGE_KEY);
        // The download checkboxes already have this fragment as their listener, so setChecked can
        // fire onCheckedChanged and write the same value back to SettingPreferences.
        downloadWifiStep.setChecked(wifiStepStatus);
        delAppPackage.setChecked(delAppPackageStatus);
        // 消息布局
        chatOptions = EMChatManager.getInstance().getChatOptions();
        // The chat switches are restored before their listener is attached, so restoring them
        // writes nothing to EMChatManager or PreferenceUtils.
        switch_sound.setChecked(chatOptions.getNoticedBySound());
        switch_vibrate.setChecked(chatOptions.getNoticedByVibrate());
        switch_speaker.setChecked(chatOptions.getUseSpeaker());
        switch_sound.setOnCheckedChangeListener(this);
        switch_vibrate.setOnCheckedChangeListener(this);
        switch_speaker.setOnCheckedChangeListener(this);
    }

    @Override
    public void onDestroy() {
        if (eventManager != null) {
            eventManager.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(int statusCode, PDataResponse response, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        // 提示是否需要更新框
        if ("/legc3/checkupdate".equals(protocol)) {
            // Only the first item is examined; a null or empty list, or a first item of another
            // type, ends the handling with no message.
            List<IData> data = response.getData();
            if (data != null && data.size() > 0) {
                IData iData = data.get(0);
                if (iData instanceof PUpdateResult) {
                    PUpdateResult result = (PUpdateResult) iData;
                    if (result.isHaveUpdate()) {
                        Intent intent = new Intent(getActivity(), UpdateNotifyActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole PUpdateResult is passed as a Serializable extra under the key
                        // "checkUpdateResult".
                        bundle.putSerializable("checkUpdateResult", result);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        String tip = "已是最新版本！";
                        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Left empty, so a failed update check produces no visible response.
     */
    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_logout:
            // Logout clears the app's cached messages and notifications, finishes the tracked
            // activities, and logs out at both the application and the controller level. It then
            // starts the login screen from this activity before finishing it.
            MgcApplication.getInstance().removeAllMainPhomeMessages();
            MgcApplication.getInstance().removeAllReousrceAndMyNotifyCache();
            AppManager.getAppManager().finishAllActivity();
            MgcApplication.getInstance().logout();
            loginController.logout();
            UIHelper.startLoginActivity(getActivity());
            getActivity().finish();
            break;
        case R.id.cleanTempFile:
            Intent clearIntent = new Intent(getActivity(), CleanTempFileContentActivity.class);
            getActivity().startActivity(clearIntent);
            break;
        case R.id.help:
            Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
            getActivity().startActivity(helpIntent);
            break;
        case R.id.checkUpdate:
            // Recorded before the request so that onSuccess can recognise this response; the group
            // id is sent as a string, so a GROUPID of 3 becomes "3".
            protocol = "/legc3/checkupdate";
            map.put(ConstantUtils.GROUP_ID_KEY, ConstantUtils.GROUPID + "");
            asyncHttpClient.get(protocol, map, false);
            break;
        case R.id.btn_about:
            Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
            getActivity().startActivity(aboutIntent);
            break;
        default:
            break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One handler serves all five checkboxes, and the view id tells them apart.
        int id = buttonView.getId();
        switch (id) {
        case R.id.rl_switch_sound:
            // Each chat switch edits the shared chatOptions object, hands it back through
            // setChatOptions, and mirrors the value into PreferenceUtils.
            chatOptions.setNoticeBySound(isChecked);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(getActivity()).setSettingMsgSound(isChecked);
            break;
        case R.id.rl_switch_vibrate:
            chatOptions.setNoticedByVibrate(isChecked);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(getActivity()).setSettingMsgVibrate(isChecked);
            break;
        case R.id.rl_switch_speaker:
            chatOptions.setUseSpeaker(isChecked);
            EMChatManager.getInstance().setChatOptions(chatOptions);
            PreferenceUtils.getInstance(getActivity()).setSettingMsgSpeaker(isChecked);
            break;
        case R.id.download_wifi_step:
            // The download options go only to SettingPreferences, from which onActivityCreated
            // reads them back.
            settingPreferences.set(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY, isChecked);
            break;
        case R.id.del_app_package:
            settingPreferences.set(SettingPreferences.DEL_APP_PACKAGE_KEY, isChecked);
            break;

        default:
            break;
        }
    }
}
