/*
 * Binds one row for a user in a list of friend requests. onCreate finds the views, records the
 * relation view's initial text, background and text colours, and registers this holder as the
 * listener. updateView then fills the avatar, nickname, level icon and relation styling from a
 * PUser. Taps on the relation view and confirmed long-press deletions go to callbackListener with
 * codes 10 and 2 under CALLITEMPARAMKEY_2, while a tap on the avatar opens the user's profile.
 */
package com.lenovo.mgc.ui.personal.items;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.personal.dialog.FriendDeletePopupWindow;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class NewFriendViewHolder extends ViewHolder implements View.OnClickListener , View.OnLongClickListener {

    private RelativeLayout root;
    private ImageView avatar;
    private TextView userName;
    private ImageView level;
    private TextView relation;
    /**
     * These are saved from the layout before any bind, so a row can be restored after a bind with
     * follow status 2 has restyled it.
     */
    private CharSequence relationDefaultText;
    private Drawable relationDefaultBackground;
    private ColorStateList relationDefaultColors;

    private PUser user;

    @Override
    public void onCreate(View view) {
        avatar = (ImageView) findViewById(view, R.id.avatar);
        userName = (TextView) findViewById(view, R.id.user_name);
        level = (ImageView) findViewById(view, R.id.level);
        relation = (TextView) findViewById(view, R.id.relation);
        // These must be read here, before any updateView call, while the relation view still has
        // the look defined in its layout.
        relationDefaultText = relation.getText();
        relationDefaultBackground = relation.getBackground();
        relationDefaultColors = relation.getTextColors();
        root = (RelativeLayout) findViewById(view, R.id.root);

        relation.setOnClickListener(this);
        root.setOnLongClickListener(this);
        avatar.setOnClickListener(this);
    }

    @Override
    public void updateView(Object iData) {
        // Data that is not a PUser leaves the row as the previous bind left it, including the user
        // used by the click handlers.
        if (iData instanceof PUser) {
            user = (PUser) iData;
            String avatar_fileName = user.getAvatar().getFileName();
            String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(avatar_fileName,true);
            ImageUtils.displayImage(avatarUrl, avatar);

            userName.setText(user.getNickname());
            int levelId = UserLevel.getLevelResourceId(user.getLevel());
            if (levelId != -1) {
                level.setImageResource(levelId);
            } else {
                level.setImageDrawable(null);
            }
            
            // only follow status 2 restyles the relation view. For any other value it goes back
            // to the text and colours it had when the row was created.
            if (user.getFollowStatus() == 2) {
                relation.setBackgroundResource(R.color.white);
                // A fixed literal text replaces the layout's text for accepted requests.
                relation.setText("已接受");
                relation.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
            } else {
                relation.setBackgroundDrawable(relationDefaultBackground);
                relation.setText(relationDefaultText);
                relation.setTextColor(relationDefaultColors);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatar:
                UIHelper.startPersonalDetailActivity(context, user.getUserId());
                break;
            case R.id.relation:
                // The relation tap sends code 10 for every follow status, including rows already
                // restyled as accepted.
                if (callbackListener != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(ConstantUtils.CALLITEMPARAMKEY_1, user);
                    params.put(ConstantUtils.CALLITEMPARAMKEY_2, 10);
                    callbackListener.onCallBackItem(position, null, params);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        
        // The long press is attached to root only. It always shows the popup, with a fixed literal
        // message and no status check, and returns true to consume the event.
        FriendDeletePopupWindow popupWindow = new FriendDeletePopupWindow(context, new DialogOnClickListener() {

            @Override
            public void onClickAlertDialog(View v, Object data) {
                if (callbackListener != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put(ConstantUtils.CALLITEMPARAMKEY_1, user);
                    // Confirming sends the bound user with code 2 and a null view, the same code
                    // MyTopicsViewHolder uses when a topic is deleted.
                    params.put(ConstantUtils.CALLITEMPARAMKEY_2, 2);
                    callbackListener.onCallBackItem(position, null, params);
                }
            }
        }, "删除该好友请求");
        popupWindow.show();
        return true;
    }

}
