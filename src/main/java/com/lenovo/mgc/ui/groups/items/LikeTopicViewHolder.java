/*
 * Binds one list item that previews up to three topics from a liked-topics payload into three
 * fixed slots and handles every tap on them. onCreate looks up each slot's views once and
 * registers this holder as their click listener. updateView reads the topic list and fills slots
 * one to three through updateTopicOne, updateTopicTwo and updateTopicThree, each of which ends
 * with updateSupportButton. The topicOne, topicTwo and topicThree fields link a binding pass to
 * later clicks, so onClick acts on whatever topics the last updateView stored. Like and
 * first-comment taps go out through callbackListener; other taps start activities directly.
 */
package com.lenovo.mgc.ui.groups.items;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PLikeTopic;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.atmsg.UserInfoUtil;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single listener serves all three slots, so onClick tells the slots apart only by view id.
 */
public class LikeTopicViewHolder extends ViewHolder implements View.OnClickListener {

	/**
	 * Kept so updateView can hide the whole item when there are no topics.
	 */
	private View root;

	/**
	 * Label strings are read once in onCreate and reused on every bind.
	 */
	private String sendGroupTitle;
	private String comment;
	private String supportTitle;
	
	private View rootOne;
	private ImageView avatarOne;
	private TextView userNameOne;
	private ImageView levelOne;
	private TextView dateOne;
	private TextView contentOne;
	private TextView modelOne;
	private TextView versionOne;
	private LinearLayout picsOne;
	private TextView supportCountOne;
	private LinearLayout supportLayoutOne;
	private TextView commentCountOne;
	private LinearLayout commentOne;
	private TextView groupNameOne;
	private ImageView vTopicOneStatus;
	/**
	 * Assigned in updateView and read later by onClick, so a tap always acts on the topic from the
	 * most recent bind.
	 */
	private PTopic topicOne;
	
	private View rootTwo;
	private ImageView avatarTwo;
	private TextView userNameTwo;
	private ImageView levelTwo;
	private TextView dateTwo;
	private TextView contentTwo;
	private TextView modelTwo;
	private TextView versionTwo;
	private LinearLayout picsTwo;
	private TextView supportCountTwo;
	private LinearLayout supportLayoutTwo;
	private TextView commentCountTwo;
	private LinearLayout commentTwo;
	private TextView groupNameTwo;
	public ImageView vTopicTwoStatus;
	private PTopic topicTwo;
	
	private View rootThree;
	private ImageView avatarThree;
	private TextView userNameThree;
	private ImageView levelThree;
	private TextView dateThree;
	private TextView contentThree;
	private TextView modelThree;
	private TextView versionThree;
	private LinearLayout picsThree;
	private TextView supportCountThree;
	private LinearLayout supportLayoutThree;
	private TextView commentCountThree;
	private LinearLayout commentThree;
	private TextView groupNameThree;
	private ImageView vTopicThreeStatus;
	private PTopic topicThree;
	
	/**
	 * Shown only when the list holds four or more topics.
	 */
	private TextView seeAll;
	private LinearLayout seeAllLayout;
	
	private PLikeTopic likeTopic;
	
	/**
	 * Prefixes for the device model and app version lines, read from resources in onCreate.
	 */
	private String tabModel;
	private String tabVersion;
	private ImageView supportIconOne;
	private ImageView supportIconTwo;
	private ImageView supportIconThree;
	
	@Override
	public void onCreate(View root) {
		// updateView depends on root, so onCreate must run before any bind.
		this.root=root;
		sendGroupTitle = context.getString(R.string.send_group_title);
		comment = context.getString(R.string.comment);
		supportTitle = context.getString(R.string.support);
		
		//TopicOne
		rootOne = findViewById(root, R.id.topic_one);
		avatarOne=(ImageView) findViewById(root, R.id.avatar);
		userNameOne=(TextView) findViewById(root, R.id.user_name);
		levelOne=(ImageView) findViewById(root, R.id.level);
		dateOne=(TextView) findViewById(root, R.id.time);
		contentOne=(TextView) findViewById(root, R.id.content);
		picsOne=(LinearLayout) findViewById(root, R.id.pics);
		modelOne=(TextView) findViewById(root, R.id.model);
		versionOne=(TextView) findViewById(root, R.id.version);
		commentOne =(LinearLayout) findViewById(root, R.id.comment);
		commentCountOne =(TextView) findViewById(root, R.id.comment_count);
		supportCountOne =(TextView) findViewById(root, R.id.support_count);
		supportIconOne = (ImageView) findViewById(root, R.id.support_icon);
		supportLayoutOne = (LinearLayout) findViewById(root, R.id.support);
		groupNameOne = (TextView) findViewById(root, R.id.groupName);
		// The see-all views are looked up here only, with slot one, because there is one of them
		// for the whole item.
		seeAll = (TextView) findViewById(root, R.id.seeAll);
		seeAllLayout = (LinearLayout) findViewById(root, R.id.seeAllLayout);
		vTopicOneStatus = (ImageView) findViewById(root, R.id.topic_one_status);
		
		// Listeners are registered once here; the updateTopic methods later detach or reattach
		// only the support listener.
		supportLayoutOne.setOnClickListener(this);
		commentOne.setOnClickListener(this);
		rootOne.setOnClickListener(this);
		avatarOne.setOnClickListener(this);
		userNameOne.setOnClickListener(this);
		seeAll.setOnClickListener(this);
		
		//TopicTwo
		rootTwo = findViewById(root, R.id.topic_two);
		avatarTwo=(ImageView) findViewById(root, R.id.avatar_two);
		userNameTwo=(TextView) findViewById(root, R.id.user_name_two);
		levelTwo=(ImageView) findViewById(root, R.id.level_two);
		dateTwo=(TextView) findViewById(root, R.id.time_two);
		contentTwo=(TextView) findViewById(root, R.id.content_two);
		picsTwo=(LinearLayout) findViewById(root, R.id.pics_two);
		modelTwo=(TextView) findViewById(root, R.id.model_two);
		versionTwo=(TextView) findViewById(root, R.id.version_two);
		commentTwo =(LinearLayout) findViewById(root, R.id.comment_two);
		commentCountTwo =(TextView) findViewById(root, R.id.comment_count_two);
		supportCountTwo =(TextView) findViewById(root, R.id.support_count_two);
		supportIconTwo = (ImageView) findViewById(root, R.id.support_icon_two);
		supportLayoutTwo = (LinearLayout) findViewById(root, R.id.support_two);
		groupNameTwo = (TextView) findViewById(root, R.id.groupName_two);
		vTopicTwoStatus = (ImageView) findViewById(root, R.id.topic_two_status);
		
		supportLayoutTwo.setOnClickListener(this);
		commentTwo.setOnClickListener(this);
		rootTwo.setOnClickListener(this);
		avatarTwo.setOnClickListener(this);
		userNameTwo.setOnClickListener(this);
		
		//TopicThree
		rootThree = findViewById(root, R.id.topic_three);
		avatarThree=(ImageView) findViewById(root, R.id.avatar_three);
		userNameThree=(TextView) findViewById(root, R.id.user_name_three);
		levelThree=(ImageView) findViewById(root, R.id.level_three);
		dateThree=(TextView) findViewById(root, R.id.time_three);
		contentThree=(TextView) findViewById(root, R.id.content_three);
		picsThree=(LinearLayout) findViewById(root, R.id.pics_three);
		modelThree=(TextView) findViewById(root, R.id.model_three);
		versionThree=(TextView) findViewById(root, R.id.version_three);
		commentThree =(LinearLayout) findViewById(root, R.id.comment_three);
		commentCountThree =(TextView) findViewById(root, R.id.comment_count_three);
		supportCountThree =(TextView) findViewById(root, R.id.support_count_three);
		supportIconThree = (ImageView) findViewById(root, R.id.support_icon_three);
		supportLayoutThree = (LinearLayout) findViewById(root, R.id.support_three);
		groupNameThree = (TextView) findViewById(root, R.id.groupName_three);
		vTopicThreeStatus = (ImageView) findViewById(root, R.id.topic_three_status);
		
		supportLayoutThree.setOnClickListener(this);
		commentThree.setOnClickListener(this);
		rootThree.setOnClickListener(this);
		avatarThree.setOnClickListener(this);
		userNameThree.setOnClickListener(this);
		
		tabModel = context.getString(R.string.model);
		tabVersion = context.getString(R.string.version);
	}
	
	@Override
	public void updateView(Object iData) {
		// Any other argument type leaves the previously bound likeTopic in place and redraws it.
		if(iData instanceof PLikeTopic){
			likeTopic = (PLikeTopic) iData;
		}
		// A null or empty topic list hides the entire item rather than showing empty slots.
		if(likeTopic.getpTopics() == null 
				 || likeTopic.getpTopics().size()<=0){
			root.setVisibility(View.GONE);
		}else{
			root.setVisibility(View.VISIBLE);
			// The size chooses how many slots to show: size 2 fills and shows slots one and two
			// and hides slot three and see-all. Slots that are hidden keep their old topic fields
			// and views untouched.
			int size=likeTopic.getpTopics().size();
			if(size == 1){
				topicOne = (PTopic) likeTopic.getpTopics().get(0);
				updateTopicOne();
				rootOne.setVisibility(View.VISIBLE);
				rootTwo.setVisibility(View.GONE);
				rootThree.setVisibility(View.GONE);
				seeAllLayout.setVisibility(View.GONE);
			}else if(size == 2){
				topicOne = (PTopic) likeTopic.getpTopics().get(0);
				topicTwo = (PTopic) likeTopic.getpTopics().get(1);
				updateTopicOne();
				updateTopicTwo();
				rootOne.setVisibility(View.VISIBLE);
				rootTwo.setVisibility(View.VISIBLE);
				rootThree.setVisibility(View.GONE);
				seeAllLayout.setVisibility(View.GONE);
			}else if(size == 3){
				topicOne = (PTopic) likeTopic.getpTopics().get(0);
				topicTwo = (PTopic) likeTopic.getpTopics().get(1);
				topicThree = (PTopic) likeTopic.getpTopics().get(2);
				updateTopicOne();
				updateTopicTwo();
				updateTopicThree();
				rootOne.setVisibility(View.VISIBLE);
				rootTwo.setVisibility(View.VISIBLE);
				rootThree.setVisibility(View.VISIBLE);
				seeAllLayout.setVisibility(View.GONE);
			}else if(size >= 4){
				topicOne = (PTopic) likeTopic.getpTopics().get(0);
				topicTwo = (PTopic) likeTopic.getpTopics().get(1);
				topicThree = (PTopic) likeTopic.getpTopics().get(2);
				updateTopicOne();
				updateTopicTwo();
				updateTopicThree();
				rootOne.setVisibility(View.VISIBLE);
				rootTwo.setVisibility(View.VISIBLE);
				rootThree.setVisibility(View.VISIBLE);
				seeAllLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Fills slot three from topicThree, so updateView must assign topicThree first; the steps
	 * match those in the other two slot methods.
	 */
	private void updateTopicThree() {
		
		// The avatar URL comes from the owner's avatar file name through the shared context
		// helper; the image loads through ImageUtils.
		String url = MgcContextProxy.getLegcContext(context).getImageUrl(topicThree.getOwner().getAvatar().getFileName(),true);
		ImageUtils.displayImage(url, avatarThree);
		
		//添加版主状态
        int status = topicThree.getStatus();
        if (status == 1) {
        	vTopicThreeStatus.setVisibility(View.VISIBLE);
        	vTopicThreeStatus.setImageResource(R.drawable.topic_conformed);
        	
        } else if (status == 2) {
        	vTopicThreeStatus.setVisibility(View.VISIBLE);
        	vTopicThreeStatus.setImageResource(R.drawable.topic_published);
        	
        } else if (status == 3) {
        	vTopicThreeStatus.setVisibility(View.VISIBLE);
        	vTopicThreeStatus.setImageResource(R.drawable.topic_ignored);
        } else if (status == 4) {
        	vTopicThreeStatus.setVisibility(View.VISIBLE);
        	vTopicThreeStatus.setImageResource(R.drawable.topic_fixed);
        } else if (status == 6) {
        	vTopicThreeStatus.setVisibility(View.VISIBLE);
        	vTopicThreeStatus.setImageResource(R.drawable.topic_complement);
        }else{
        	vTopicThreeStatus.setVisibility(View.GONE);
        }
		
		String name=topicThree.getOwner().getNickname();
		// The nickname is trimmed so stray spaces do not shift the name's layout.
		userNameThree.setText(name.trim());
		int levelicon=UserLevel.getLevelResourceId(topicThree.getOwner().getLevel());
		// A result of -1 clears the level image.
		if(levelicon!=-1){
			levelThree.setImageResource(levelicon);
		}else{
			levelThree.setImageDrawable(null);
		}
		// The title is parsed as HTML, flattened to plain text, then passed to parseFaceByText,
		// which returns the spannable shown in the content view.
		String html = StringUtils.fromHtml(context, topicThree.getTitle()).toString();
		SpannableStringBuilder contentStr = UIHelper.parseFaceByText(context, html);
		contentThree.setText(contentStr);
		
		List<PImage> images = topicThree.getImages();
		if (images != null && !images.isEmpty()) {
			picsThree.setVisibility(View.VISIBLE);
			// Old thumbnails are removed first because recycled holders would otherwise keep
			// adding pictures on every bind.
			picsThree.removeAllViews();
			int size = images.size();
			for (int index =0; index<size;index++) {
				PImage pImage = images.get(index);
				// Each picture row is inflated from its own layout with no parent and then added
				// to the strip.
				View picView = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
				ImageView pic = (ImageView) picView.findViewById(R.id.pic);
				// Each thumbnail's listener holds its topic and position, so a tap opens the
				// viewer at that picture.
				pic.setOnClickListener(new PicOnClickListener(topicThree,index));
				picsThree.addView(picView);
				// Thumbnails request their URL with true, while the full-screen viewer in
				// PicOnClickListener builds URLs with false.
				ImageUtils.displayImage(MgcContextProxy.getLegcContext(context).getImageUrl(pImage.getFileName(), true),pic);
			}
		}else{
			picsThree.setVisibility(View.GONE);
		}
		
		dateThree.setText(DateUtil.getDateTimeString(topicThree.getCreateTime()));
		// The group name is shown after the send-group label prefix.
		groupNameThree.setText(sendGroupTitle+topicThree.getGroupName());
		
		// The signed-in user's id is looked up on every bind to test whether this topic is the
		// user's own.
		long myUserId = UserInfoUtil.getUserId(null, context);
		
		// On the user's own topic the support row stays visible but gets no listener, so taps do
		// nothing. The else branch reattaches the listener, because a recycled holder may have
		// cleared it for an earlier topic.
		if(topicThree.getOwner().getUserId() == myUserId ){
			supportLayoutThree.setVisibility(View.VISIBLE);
			supportLayoutThree.setOnClickListener(null);
		}else{
			supportLayoutThree.setVisibility(View.VISIBLE);
			supportLayoutThree.setOnClickListener(this);
		}
		
		// A count of 0 shows the comment label instead of "0"; 12 comments show "12".
		if(topicThree.getCommentsCount()==0){
			commentCountThree.setText(comment);
		}else{
			commentCountThree.setText(topicThree.getCommentsCount()+"");
		}
		
		// A model such as "X1" shows as the model label, a colon, then "X1"; a null or empty model
		// clears the text.
		String model = topicThree.getDeviceInfo().getModel();
		if(model!=null && !model.isEmpty()){
			modelThree.setText(tabModel+":"+topicThree.getDeviceInfo().getModel());
		}else{
			modelThree.setText("");
		}
		String version = topicThree.getAppInfo().getVersionName();
		// The version line follows the same rule as the model line and is cleared when the version
		// name is null or empty.
		if(version!=null && StringUtils.isNotEmpty(version)){
			versionThree.setText(tabVersion+":"+version);
		}else{
			versionThree.setText("");
		}
		
		// The like icon, count and colour are set last through updateSupportButton with slot
		// number 3.
		updateSupportButton(3, topicThree);
		
	}

	/**
	 * Fills slot two from topicTwo with the same steps as slot three, ending with
	 * updateSupportButton(2, ...).
	 */
	private void updateTopicTwo() {
		
		String url = MgcContextProxy.getLegcContext(context).getImageUrl(topicTwo.getOwner().getAvatar().getFileName(),true);
		ImageUtils.displayImage(url, avatarTwo);
		
		//添加版主状态
        int status = topicTwo.getStatus();
        if (status == 1) {
        	vTopicTwoStatus.setVisibility(View.VISIBLE);
        	vTopicTwoStatus.setImageResource(R.drawable.topic_conformed);
        } else if (status == 2) {
        	vTopicTwoStatus.setVisibility(View.VISIBLE);
        	vTopicTwoStatus.setImageResource(R.drawable.topic_published);
        } else if (status == 3) {
        	vTopicTwoStatus.setVisibility(View.VISIBLE);
        	vTopicTwoStatus.setImageResource(R.drawable.topic_ignored);
        } else if (status == 4) {
        	vTopicTwoStatus.setVisibility(View.VISIBLE);
        	vTopicTwoStatus.setImageResource(R.drawable.topic_fixed);
        } else if (status == 6) {
        	vTopicTwoStatus.setVisibility(View.VISIBLE);
        	vTopicTwoStatus.setImageResource(R.drawable.topic_complement);
        }else{
        	vTopicTwoStatus.setVisibility(View.GONE);
        }
		
		String name=topicTwo.getOwner().getNickname();
		userNameTwo.setText(name.trim());
		// As in slot three, a result of -1 from getLevelResourceId leaves the level icon empty.
		int levelicon=UserLevel.getLevelResourceId(topicTwo.getOwner().getLevel());
		if(levelicon!=-1){
			levelTwo.setImageResource(levelicon);
		}else{
			levelTwo.setImageDrawable(null);
		}
		String html = StringUtils.fromHtml(context, topicTwo.getTitle()).toString();
		SpannableStringBuilder contentStr = UIHelper.parseFaceByText(context, html);
		contentTwo.setText(contentStr);
		
		List<PImage> images = topicTwo.getImages();
		if (images != null && !images.isEmpty()) {
			picsTwo.setVisibility(View.VISIBLE);
			picsTwo.removeAllViews();
			int size = images.size();
			for (int index =0; index<size;index++) {
				PImage pImage = images.get(index);
				View picView = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
				ImageView pic = (ImageView) picView.findViewById(R.id.pic);
				pic.setOnClickListener(new PicOnClickListener(topicTwo,index));
				picsTwo.addView(picView);
				ImageUtils.displayImage(MgcContextProxy.getLegcContext(context).getImageUrl(pImage.getFileName(), true),pic);
			}
		}else{
			picsTwo.setVisibility(View.GONE);
		}
		
		dateTwo.setText(DateUtil.getDateTimeString(topicTwo.getCreateTime()));
		groupNameTwo.setText(sendGroupTitle+topicTwo.getGroupName());
		
		// Own topics get no support listener here either; other users' topics have it reattached.
		long myUserId = UserInfoUtil.getUserId(null, context);		
		if(topicTwo.getOwner().getUserId() == myUserId ){
			supportLayoutTwo.setVisibility(View.VISIBLE);
			supportLayoutTwo.setOnClickListener(null);
		}else{
			supportLayoutTwo.setVisibility(View.VISIBLE);
			supportLayoutTwo.setOnClickListener(this);
		}
		
		if(topicTwo.getCommentsCount()==0){
			commentCountTwo.setText(comment);
		}else{
			commentCountTwo.setText(topicTwo.getCommentsCount()+"");
		}
		
		String model = topicTwo.getDeviceInfo().getModel();
		if(model!=null && !model.isEmpty()){
			modelTwo.setText(tabModel+":"+topicTwo.getDeviceInfo().getModel());
		}else{
			modelTwo.setText("");
		}
		String version = topicTwo.getAppInfo().getVersionName();
		if(version!=null && StringUtils.isNotEmpty(version)){
			versionTwo.setText(tabVersion+":"+version);
		}else{
			versionTwo.setText("");
		}
		
		updateSupportButton(2, topicTwo);
	}

	/**
	 * Fills slot one from topicOne with the same steps as the other slots, ending with
	 * updateSupportButton(1, ...). Slot one's topic also supplies the group id for the see-all
	 * link.
	 */
	private void updateTopicOne() {
		
		String url = MgcContextProxy.getLegcContext(context).getImageUrl(topicOne.getOwner().getAvatar().getFileName(),true);
		ImageUtils.displayImage(url, avatarOne);
		
		//添加版主状态
        int status = topicOne.getStatus();
        if (status == 1) {
        	vTopicOneStatus.setVisibility(View.VISIBLE);
        	vTopicOneStatus.setImageResource(R.drawable.topic_conformed);
        } else if (status == 2) {
        	vTopicOneStatus.setVisibility(View.VISIBLE);
        	vTopicOneStatus.setImageResource(R.drawable.topic_published);
        } else if (status == 3) {
        	vTopicOneStatus.setVisibility(View.VISIBLE);
        	vTopicOneStatus.setImageResource(R.drawable.topic_ignored);
        } else if (status == 4) {
        	vTopicOneStatus.setVisibility(View.VISIBLE);
        	vTopicOneStatus.setImageResource(R.drawable.topic_fixed);
        } else if (status == 6) {
        	vTopicOneStatus.setVisibility(View.VISIBLE);
        	vTopicOneStatus.setImageResource(R.drawable.topic_complement);
        }else{
        	vTopicOneStatus.setVisibility(View.GONE);
        }
		
		String name=topicOne.getOwner().getNickname();
		userNameOne.setText(name.trim());
		int levelicon=UserLevel.getLevelResourceId(topicOne.getOwner().getLevel());
		if(levelicon!=-1){
			levelOne.setImageResource(levelicon);
		}else{
			levelOne.setImageDrawable(null);
		}
		String html = StringUtils.fromHtml(context, topicOne.getTitle()).toString();
		SpannableStringBuilder contentStr = UIHelper.parseFaceByText(context, html);
		contentOne.setText(contentStr);
		
		List<PImage> images = topicOne.getImages();
		if (images != null && !images.isEmpty()) {
			picsOne.setVisibility(View.VISIBLE);
			picsOne.removeAllViews();
			int size = images.size();
			for (int index =0; index<size;index++) {
				PImage pImage = images.get(index);
				View picView = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
				ImageView pic = (ImageView) picView.findViewById(R.id.pic);
				pic.setOnClickListener(new PicOnClickListener(topicOne,index));
				picsOne.addView(picView);
				ImageUtils.displayImage(MgcContextProxy.getLegcContext(context).getImageUrl(pImage.getFileName(), true),pic);
			}
		}else{
			picsOne.setVisibility(View.GONE);
		}
		
		dateOne.setText(DateUtil.getDateTimeString(topicOne.getCreateTime()));
		groupNameOne.setText(sendGroupTitle+topicOne.getGroupName());
		
		long myUserId = UserInfoUtil.getUserId(null, context);
		
		if(topicOne.getOwner().getUserId() == myUserId ){
			supportLayoutOne.setVisibility(View.VISIBLE);
			supportLayoutOne.setOnClickListener(null);
		}else{
			supportLayoutOne.setVisibility(View.VISIBLE);
			supportLayoutOne.setOnClickListener(this);
		}
		
		if(topicOne.getCommentsCount()==0){
			commentCountOne.setText(comment);
		}else{
			commentCountOne.setText(topicOne.getCommentsCount()+"");
		}
		
		String model = topicOne.getDeviceInfo().getModel();
		if(model!=null && !model.isEmpty()){
			modelOne.setText(tabModel+":"+topicOne.getDeviceInfo().getModel());
		}else{
			modelOne.setText("");
		}
		String version = topicOne.getAppInfo().getVersionName();
		if(version!=null && StringUtils.isNotEmpty(version)){
			versionOne.setText(tabVersion+":"+version);
		}else{
			versionOne.setText("");
		}
		
		updateSupportButton(1, topicOne);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.avatar:
				UIHelper.startPersonalDetailActivity(context, topicOne.getOwner().getUserId());
				break;
			case R.id.support:
				// The liking flag ignores repeated taps while a like is pending. With no network
				// the tap is dropped before the flag is set; this class never clears the flag.
				if(topicOne.isLiking() || !NetWorkUtils.isNetworkConnected(context)){break;}
				topicOne.setLiking(true);
				if (topicOne.getLikeCount() < 0) {
				}
				
				// The callback receives the opposite of the current like state, that is, the state
				// the tap asks for, together with the topic and code 9.
				boolean isLiked1 = !topicOne.isLike();
				if (callbackListener != null) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicOne);
					param.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
					param.put("isLiked", isLiked1);
					callbackListener.onCallBackItem(position, rootOne, param);
				}
				break;
			case R.id.comment:
				// With no comments yet, the tap goes to the callback with code 8; otherwise the
				// topic detail screen opens directly.
				if(topicOne.getCommentsCount()==0){
					if (callbackListener != null) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicOne);
						param.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
						callbackListener.onCallBackItem(position, rootOne, param);
					}
				}else{
					UIHelper.startDetailActivity(context, topicOne.getId(), "/legc3/index/getTopicDetail", "", -1);
				}
				break;
			case R.id.user_name:
				UIHelper.startPersonalDetailActivity(context, topicOne.getOwner().getUserId());
				break;
			case R.id.topic_one:
				// Tapping the slot opens the detail screen with the topic serialized to JSON and
				// the item position, for a result under request code 416. The cast requires the
				// holder's context to be a FragmentActivity.
				Intent intent= new Intent(context, DetailActivity.class);
				intent.putExtra(ConstantUtils.REF_ID_KEY, topicOne.getId());
				intent.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
				intent.putExtra(ConstantUtils.NOTIFY_KEY, "");
				intent.putExtra(ConstantUtils.COMMENT_ID,-1L);
				intent.putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topicOne));
				intent.putExtra(ConstantUtils.POSITION, position);
				((FragmentActivity)context).startActivityForResult(intent,416);
				break;
			case R.id.topic_two:
				// Same detail launch as slot one, built from topicTwo.
				Intent intentTwo= new Intent(context, DetailActivity.class);
				intentTwo.putExtra(ConstantUtils.REF_ID_KEY, topicTwo.getId());
				intentTwo.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
				intentTwo.putExtra(ConstantUtils.NOTIFY_KEY, "");
				intentTwo.putExtra(ConstantUtils.COMMENT_ID,-1L);
				intentTwo.putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topicTwo));
				intentTwo.putExtra(ConstantUtils.POSITION, position);
				((FragmentActivity)context).startActivityForResult(intentTwo,416);
				break;
			case R.id.avatar_two:
				UIHelper.startPersonalDetailActivity(context, topicTwo.getOwner().getUserId());
				break;
			case R.id.user_name_two:
				UIHelper.startPersonalDetailActivity(context, topicTwo.getOwner().getUserId());
				break;
			case R.id.support_two:
				// Same like handling as slot one, guarded by topicTwo's own liking flag and
				// reported against rootTwo.
				if(topicTwo.isLiking() || !NetWorkUtils.isNetworkConnected(context)){break;}
				topicTwo.setLiking(true);
				if (topicTwo.getLikeCount() < 0) {
				}
				
				boolean isLiked2 = !topicTwo.isLike();
				if (callbackListener != null) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicTwo);
					param.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
					param.put("isLiked", isLiked2);
					callbackListener.onCallBackItem(position, rootTwo, param);
				}
				break;
			case R.id.comment_two:
				// Same comment routing as slot one, for topicTwo.
				if(topicTwo.getCommentsCount()==0){
					if (callbackListener != null) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicTwo);
						param.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
						callbackListener.onCallBackItem(position, rootTwo, param);
					}
				}else{
					UIHelper.startDetailActivity(context, topicTwo.getId(), "/legc3/index/getTopicDetail", "", -1);
				}
				break;
			case R.id.topic_three:
				// Same detail launch as slot one, built from topicThree.
				Intent intentThree= new Intent(context, DetailActivity.class);
				intentThree.putExtra(ConstantUtils.REF_ID_KEY, topicThree.getId());
				intentThree.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
				intentThree.putExtra(ConstantUtils.NOTIFY_KEY, "");
				intentThree.putExtra(ConstantUtils.COMMENT_ID,-1L);
				intentThree.putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topicThree));
				intentThree.putExtra(ConstantUtils.POSITION, position);
				((FragmentActivity)context).startActivityForResult(intentThree,416);
				break;
			case R.id.avatar_three:
				UIHelper.startPersonalDetailActivity(context, topicThree.getOwner().getUserId());
				break;
			case R.id.user_name_three:
				UIHelper.startPersonalDetailActivity(context, topicThree.getOwner().getUserId());
				break;
			case R.id.support_three:
				// Same like handling as slot one, applied to topicThree and rootThree.
				if(topicThree.isLiking() || !NetWorkUtils.isNetworkConnected(context)){break;}
				topicThree.setLiking(true);
				if (topicThree.getLikeCount() < 0) {
				}
				
				boolean isLiked3 = !topicThree.isLike();
				if (callbackListener != null) {
					Map<String, Object> param = new HashMap<String, Object>();
					param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicThree);
					param.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
					param.put("isLiked", isLiked3);
					callbackListener.onCallBackItem(position, rootThree, param);
				}
				break;
			case R.id.comment_three:
				// Same comment routing as slot one, for topicThree.
				if(topicThree.getCommentsCount()==0){
					if (callbackListener != null) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put(ConstantUtils.CALLITEMPARAMKEY_1, topicThree);
						param.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
						callbackListener.onCallBackItem(position, rootThree, param);
					}
				}else{
					UIHelper.startDetailActivity(context, topicThree.getId(), "/legc3/index/getTopicDetail", "", -1);
				}
				break;
			case R.id.seeAll:
				// An analytics event is logged before the full liked-topic list opens for the
				// group of the first topic.
				MobclickAgent.onEvent(context, "see_all_liked_topics");
				UIHelper.startLikeTopicActivity(context, topicOne.getGroupId());
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * Sets one slot's like icon, count text and colour from the topic. vewPos must be 1, 2 or 3;
	 * any other value changes nothing.
	 */
	public void updateSupportButton(int vewPos, PTopic topic) {
		if(vewPos == 1){
			// A liked topic always shows its number, even 0, in the highlight colour. An unliked
			// topic with 0 likes shows the support label, and an unliked topic with 5 likes shows
			// "5" in gray.
			if (topic.isLike()) {
				supportIconOne.setImageResource(R.drawable.icon_support_selected);
				supportCountOne.setText(topic.getLikeCount()+"");
				supportCountOne.setTextColor(context.getResources().getColor(R.color.support_clicked_color));
			} else {
				supportIconOne.setImageResource(R.drawable.icon_support);
				if(topic.getLikeCount()==0){
					supportCountOne.setText(supportTitle);
				}else{
					supportCountOne.setText(topic.getLikeCount()+"");
				}
				supportCountOne.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
			}
		}else if(vewPos == 2){
			if (topic.isLike()) {
				supportIconTwo.setImageResource(R.drawable.icon_support_selected);
				supportCountTwo.setText(topic.getLikeCount()+"");
				supportCountTwo.setTextColor(context.getResources().getColor(R.color.support_clicked_color));
			} else {
				supportIconTwo.setImageResource(R.drawable.icon_support);
				if(topic.getLikeCount()==0){
					supportCountTwo.setText(supportTitle);
				}else{
					supportCountTwo.setText(topic.getLikeCount()+"");
				}
				supportCountTwo.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
			}
		}else if(vewPos == 3){
			if (topic.isLike()) {
				supportIconThree.setImageResource(R.drawable.icon_support_selected);
				supportCountThree.setText(topic.getLikeCount()+"");
				supportCountThree.setTextColor(context.getResources().getColor(R.color.support_clicked_color));
			} else {
				supportIconThree.setImageResource(R.drawable.icon_support);
				if(topic.getLikeCount()==0){
					supportCountThree.setText(supportTitle);
				}else{
					supportCountThree.setText(topic.getLikeCount()+"");
				}
				supportCountThree.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
			}
		}
	}
	
	/**
	 * Opens the full-screen image viewer for one topic, starting at the tapped picture.
	 */
	private class PicOnClickListener implements View.OnClickListener{
		
		private int index;
		private PTopic topic;
		
		public PicOnClickListener(PTopic topic,int index){
			this.index = index;
			this.topic = topic;
		}
		
		@Override
		public void onClick(View v) {
			// A null topic makes the tap a no-op.
			if(topic != null){
				List<PImage> images = topic.getImages();
				String[] urlArray = new String[images.size()];
				// The loop variable hides the index field only inside the loop, so the viewer call
				// below gets the tapped picture's position.
				for (int index = 0; index < images.size(); index++) {
					String url = MgcContextProxy.getLegcContext(context).getImageUrl(
							images.get(index).getFileName(), false);
					urlArray[index] = url;
				}
				// The viewer gets URLs for all of the topic's images, so the user can move beyond
				// the tapped one.
				UIHelper.startImageViewer(context, index, urlArray);
			}
		}
		
	}
}
