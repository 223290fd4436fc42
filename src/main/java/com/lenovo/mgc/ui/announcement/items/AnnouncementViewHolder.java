/*
 * Binds one announcement to a list row and turns taps on its like and comment areas into actions.
 * onCreate looks up the row's views once and registers this holder as their click listener.
 * updateView then stores the announcement and fills the views through updateData, so onCreate must
 * run first. A like tap flips the stored announcement's like state and hands it to the inherited
 * callbackListener. A comment tap either reports to that listener or opens the detail screen.
 */
package com.lenovo.mgc.ui.announcement.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementViewHolder extends ViewHolder implements View.OnClickListener {

    private ImageView   announcementPic;

    private TextView    titleTv;

    private TextView    dateTv;

    private TextView    contentTv;

    private TextView    supportCount;

    private TextView    commentCount;

    private TextView    groupNameTv;

    private PAnnouncement announcement;

    private LinearLayout comment;

    private LinearLayout support;

    private View         rootView;
    
    private ImageView supportIcon;

    @Override
    public void onCreate(View view) {
        rootView = view;
        announcementPic = (ImageView) findViewById(view, R.id.announcement_pic);
        titleTv = (TextView) findViewById(view, R.id.title_tv);
        dateTv = (TextView) findViewById(view, R.id.date_tv);
        contentTv = (TextView) findViewById(view, R.id.content_tv);
        groupNameTv = (TextView) findViewById(view, R.id.group_name_tv);

        support = (LinearLayout) findViewById(view, R.id.support);
        comment = (LinearLayout) findViewById(view, R.id.comment);

        supportCount = (TextView) findViewById(view, R.id.support_count);
        commentCount = (TextView) findViewById(view, R.id.comment_count);
        supportIcon= (ImageView) findViewById(view, R.id.support_icon);
        support.setOnClickListener(this);
        comment.setOnClickListener(this);
    }

    @Override
    public void updateView(Object iData) {
        // Data of any other type is ignored, so the holder keeps showing and acting on the
        // previous announcement.
        if (iData instanceof PAnnouncement) {
            announcement = (PAnnouncement) iData;
            updateData();
        }

    }

    public void updateData() {
        String content = announcement.getContent();
        String title = announcement.getTitle();
        String lastTime = DateUtil.friendlyTime2(announcement.getCreateTime());
        dateTv.setText(lastTime);
        titleTv.setText(title);
        contentTv.setText(content);

        // A count of zero shows a label string instead of "0"; e.g. 0 likes shows announ_support,
        // while 12 likes shows "12". Comments follow the same rule.
        if (announcement.getLikeCount() == 0) {
            supportCount.setText(context.getString(R.string.announ_support));
        }
        else {
            supportCount.setText(announcement.getLikeCount() + "");
        }

        if (announcement.getCommentsCount() == 0) {
            commentCount.setText(context.getString(R.string.comment));
        }
        else {
            commentCount.setText(announcement.getCommentsCount() + "");
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing cover collapses the image with
        // GONE rather than leaving a blank gap. Each branch sets visibility explicitly, so the
        // result never depends on what the row showed before.
        if (TextUtils.isEmpty(announcement.getCoverUrl())) {
            announcementPic.setVisibility(View.GONE);
        }
        else {
            announcementPic.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(announcement.getCoverUrl(), announcementPic);
        }
        
        // Icon and count colour follow isLike, so after onClick flips the flag, a later updateData
        // shows the new state.
        if(announcement.isLike()){
            supportIcon.setImageResource(R.drawable.icon_support_selected);
            supportCount.setTextColor(context.getResources().getColor(R.color.support_clicked_color));
        }else{
            supportIcon.setImageResource(R.drawable.icon_support);
            supportCount.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support:
                 // While isLiking is true, further like taps do nothing. This method only ever
                 // sets it to true and never clears it.
                 if(callbackListener != null && !announcement.isLiking()){
                     announcement.setLiking(true);
                     // The like flag is flipped on the model before the callback, so the listener
                     // receives the announcement already in its new state together with the row
                     // view.
                     if(announcement.isLike()){
                         announcement.setLike(false);
                     }else{
                         announcement.setLike(true);
                     }
                     Map<String, Object> params = new HashMap<String, Object>();
                     params.put(ConstantUtils.CALLITEMPARAMKEY_1, announcement);
                     // call type 9: like toggled
                     params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
                     callbackListener.onCallBackItem(position, rootView, params);
                 }
                break;

            case R.id.comment:
                 // With no comments yet, the listener is told, with a null view instead of the
                 // row. Otherwise the detail screen opens for this announcement's id.
                 if(announcement.getCommentsCount() == 0){
                     //更新评论状态
                     if(callbackListener != null){
                         Map<String, Object> params = new HashMap<String, Object>();
                         params.put(ConstantUtils.CALLITEMPARAMKEY_1, announcement);
                         // call type 8: comment
                         params.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
                         callbackListener.onCallBackItem(position, null, params);
                     }
                        
                     
                 }else{
                     UIHelper.startDetailActivity(context, announcement.getId(),
                            "/legc3/product/getAnnoucementDetail","", -1L);
                 }
               break;
        }

    }
    
}
