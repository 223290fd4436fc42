/*
 * Binds a list of friends to pickable rows, grouped under letter headers, and reports checkbox
 * changes through a callback. getView reuses or inflates a row and caches its child views in a
 * ViewHolder tag. It then hands the row to fillValue, which shows the letter header only when the
 * row is the one getPositionForSection finds for the character that getSectionForPosition gives.
 * The caller's list is kept in iDatas, so every position read goes straight to that list.
 */
package com.lenovo.mgc.ui.groups.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.mgc.base.adapter.MgcBaseAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPickFriendsAdapter extends MgcBaseAdapter<GroupFriendsData> {

    private LayoutInflater inflater;
    private int layoutResId;
    private CallbackItemListener callbackListener;

    /**
     * The list is stored as given in the inherited iDatas field, so getCount and getView see
     * whatever the caller later puts in it.
     */
    public GroupPickFriendsAdapter(Context context, ListView listview, int layoutResId, List<GroupFriendsData> data,
            CallbackItemListener callbackListener) {
        super(context, listview);
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
        this.callbackListener = callbackListener;
        super.iDatas = data;
    }

    @Override
    public int getCount() {
        return iDatas == null ? 0 : iDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return iDatas != null && iDatas.size() > position ? iDatas.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        ViewHolder viewHolder = null;
        Object obj = convertView.getTag();
        // A freshly inflated row has no tag yet, so its child views are looked up once and cached;
        // recycled rows take the cached holder and skip the lookups.
        if (obj == null) {
            viewHolder = new ViewHolder();
            viewHolder.groupPickFriendsRoot = (RelativeLayout) findViewById(convertView,
                    R.id.group_pick_friends_root);
            viewHolder.avatar = (ImageView) findViewById(convertView, R.id.avatar);
            viewHolder.userName = (TextView) findViewById(convertView, R.id.user_name);
            viewHolder.level = (ImageView) findViewById(convertView, R.id.level);
            viewHolder.checkBox = (CheckBox) findViewById(convertView, R.id.checkbox);
            viewHolder.catalog = (TextView) findViewById(convertView, R.id.catalog);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) obj;
        }

        // Get the data according to the location of mContent
        final GroupFriendsData mContent = iDatas.get(position);
        // Get the first letter's Ascii codes
        int section = getSectionForPosition(position);

        // If the current position is equal to the index of the location of the
        // first letter, then Title
        this.fillValue(viewHolder, mContent, position == getPositionForSection(section), position);
        return convertView;
    }

    private void fillValue(final ViewHolder viewHolder, final GroupFriendsData groupFriendsData,
            boolean titleShowFlag, final int position) {
        // titleShowFlag is true only for the first row of a letter group, so the header appears
        // once per group and is hidden on every other row, including recycled rows that showed it
        // before.
        if (titleShowFlag) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(groupFriendsData.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.userName.setText(groupFriendsData.getNickname());
        // With no avatar the image is cleared, so a recycled row never keeps the picture of the
        // friend it showed earlier.
        if (groupFriendsData.getAvatar() != null) {
            String avatarUrl = MgcContextProxy.getLegcContext(this.context).getImageUrl(
                    groupFriendsData.getAvatar().getFileName(), false);
            ImageUtils.displayImage(avatarUrl, viewHolder.avatar);
        } else {
            viewHolder.avatar.setImageDrawable(null);
        }

        // A result of -1 means no badge for this level, and the badge is cleared for the same
        // recycling reason as the avatar.
        int levelResId = UserLevel.getLevelResourceId(groupFriendsData.getLevel());
        if (levelResId != -1) {
            viewHolder.level.setImageResource(levelResId);
        } else {
            viewHolder.level.setImageDrawable(null);
        }

        final CheckBox checkBox = viewHolder.checkBox;
        // The listener is removed before the state is reset, because a recycled checkbox still
        // carries the listener of its previous row and setChecked would otherwise report a change
        // for the wrong friend.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        // On rebinding, the box is checked only for members already in the group or friends marked
        // as selected; the listener below changes neither flag.
        if (groupFriendsData.isJoinGroup() || groupFriendsData.isSelectStatus()) {
            checkBox.setChecked(true);
        }

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogHelper.d("onCheckedChanged");
                // Members already in the group are locked: an uncheck is reverted at once and no
                // callback is sent.
                if (groupFriendsData.isJoinGroup()) { // If has joined the group
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(isChecked);
                    if (callbackListener != null) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // The map holds one entry keyed by the user id as a string, with the new
                        // state; user 42 unchecked gives {"42": false} along with the row
                        // position.
                        params.put(groupFriendsData.getUserId() + "", isChecked);
                        callbackListener.onCallBackItem(position, null, params);
                    }
                }
            }
        });
    }

    /**
     * Returns the row's first sort character as its int code, for example 66 for "B"; the sort
     * string must be non-empty or charAt throws.
     */
    public int getSectionForPosition(int position) {
        return iDatas.get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top for the first row whose uppercased first sort character equals section,
     * else -1; for section 66 and rows sorted A, B, B it returns 1, so only row 1 shows the B
     * header.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = iDatas.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
     * result is assigned.
     */
    private <T extends View> T findViewById(View view, int resId) {
        return (T) view.findViewById(resId);
    }

    private static class ViewHolder {
        RelativeLayout groupPickFriendsRoot;
        ImageView avatar;
        TextView userName;
        ImageView level;
        CheckBox checkBox;
        TextView catalog;
    }
}
