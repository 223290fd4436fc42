/*
 * Hosts the profile editor screen: an action bar with a save button and a ProfileEditFragment as
 * content. Tapping save runs SaveListener.saveClick, which takes the edited profile and avatar
 * file from the fragment and posts them as a multipart request to
 * "/hunter/profile/editUserProfile" along with the session id. On success the activity shows a
 * toast, deletes the avatar file and finishes. On failure it only shows a toast and stays open.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.user.PUserHomeProfile;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.http.MultiFileParams;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovonc.mgc.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileEditActivity extends MgcFragmentActivity implements DefaultMgcAsyncHttpClient.ResponseListener{
    private ProfileEditFragment profileEditFragment;
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The save listener is given to the action bar before it is installed, so the first tap
        // already reaches saveClick.
        ProfileEditActionBarFragment actionBar = new ProfileEditActionBarFragment();
        SaveListener listener = new SaveListener();
        actionBar.setListener(listener);
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
        actionBar.setActionBarTitle(getString(R.string.edit));
        actionBar.setActionBarLogo(R.drawable.mgc_logo_main);
        setMgcActionBar(actionBar);

        // SaveListener and onSuccess both read this fragment, so it must exist before any save tap
        // or response arrives.
        profileEditFragment = new ProfileEditFragment();
        setMgcContent(profileEditFragment);
        updateFragment();
        asyncHttpClient = new DefaultMgcAsyncHttpClient(this, this);
    }


    @Override
    public void onSuccess(int statusCode, PDataResponse responseData, String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
        if ("/hunter/profile/editUserProfile".equals(url)) {
            if ( this != null) {
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            }
            // the temporary avatar file is no longer needed after upload
            File tempAvatar = profileEditFragment.getAvatarFile();
            if (tempAvatar != null && tempAvatar.exists()) {
                tempAvatar.delete();
            }
            
            // Closing the activity returns the user to the screen that started it.
            finish();
        }
    }

    @Override
    public void onFailure(int errorCode, MgcException exception, String url) {
        // On failure the activity stays open with the edits in place, so the user can tap save
        // again.
        if ("/hunter/profile/editUserProfile".equals(url)) {
            if ( this != null) {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * An inner class, so it can reach the activity's fragment, HTTP client and context.
     */
    public class SaveListener {
        public void saveClick() {

            PUserHomeProfile profile  = profileEditFragment.getUserProfile();
            // When the fragment returns no profile, nothing is sent.
            if(profile!=null){
                String protocol = "/hunter/profile/editUserProfile";
                File avatarFile = profileEditFragment.getAvatarFile();
                String json = DataHelper.toJson(profile);
                File file = avatarFile;
                if(avatarFile != null){
                    file = avatarFile;
                }
                Map<String, String> mapString = new HashMap<String, String>();
                // The profile is sent as a JSON string in the "json" form field, together with the
                // current session id in "mSessionId".
                mapString.put("json", json);
                mapString.put("mSessionId", MgcContextProxy.getLegcContext(ProfileEditActivity.this).getSessionId());
                MultiFileParams mulitiParams = new MultiFileParams();
                // The avatar goes in the "image" file part, and it may be null when the fragment
                // returns none.
                mulitiParams.put("image", avatarFile);
                asyncHttpClient.post(protocol, mapString, mulitiParams, false);
            }
        }
    }
}
