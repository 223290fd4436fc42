/*
 * Provides the action bar for the profile editor. Its "save" view forwards clicks to the
 * ProfileEditActivity.SaveListener given through setListener, and clicks do nothing if no listener
 * has been set.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.mgc.base.app.BaseActionBar;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovonc.mgc.R;

public class ProfileEditActionBarFragment extends BaseActionBar {
    private TextView save_profile;

    private long userId;

    /**
     * Set by the hosting activity before the action bar is shown. It stays null if setListener is
     * never called.
     */
    private ProfileEditActivity.SaveListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.mgc_actionbar_profile_edit, null);
        save_profile = (TextView)findViewById(view, R.id.save_profile);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (userId == 0) {
            userId = getActivity().getIntent().getLongExtra("userId", 0);
        }
        MgcContextProxy.getLegcContext(getActivity()).getLoginUserId();
        save_profile.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // The null check makes a save tap before setListener is called a no-op.
               if (listener != null) {
                   listener.saveClick();
               }
            }
        });
    }
    public void setListener(ProfileEditActivity.SaveListener listener) {
        this.listener = listener;
    }

}
