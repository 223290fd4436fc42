/*
 * Binds one topic to a group feed row and handles its taps and long press. updateView stores the
 * PTopic and sets the status badge, owner avatar, name and level, emoji-parsed content, image
 * thumbnails, time, comment and like counts, device model and app version. Every tap handler later
 * reads that stored topic. Like, comment and delete actions go to the adapter through
 * callbackListener as a map with the topic under CALLITEMPARAMKEY_1 and an action code under
 * CALLITEMPARAMKEY_2. Tapping the row opens DetailActivity for a result, and a long press on the
 * user's own uncommented new topic offers deletion.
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
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.atmsg.UserInfoUtil;
import com.lenovo.mgc.ui.detail.DetailActivity;
import com.lenovo.mgc.ui.groups.dialog.TopicDelPopupWindow;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.NetWorkUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTopicViewHolder extends ViewHolder implements View.OnClickListener,View.OnLongClickListener {

	private View root;
	private ImageView avatar;
	private ImageView level;
	private TextView userName;
	private TextView data;
	private TextView content;
	private LinearLayout pics;
	private TextView model;
	private TextView version;
	private PTopic topic;
	private TextView commentCount;
	private TextView supportCount;
	private LinearLayout comment;
	private LinearLayout supportLayout;
	private ImageView supportIcon;
	private String sendGroupTitle;
	private String commentTitle;
	private String supportTitle;
	/**
	 * Public, so code outside the holder can reach the status badge view.
	 */
	public ImageView vTopicStatus;
	private TextView groupName;
	/**
	 * These label strings are loaded once in onCreate and prefixed to the model and version lines.
	 */
	public String tabModel;
	public String tabVersion;

	@Override
	public void onCreate(View v) {
		// rootView is the view passed with like callbacks. The comment callback passes the root
		// child view instead.
		rootView = v;
		sendGroupTitle = context.getString(R.string.send_group_title);
		commentTitle = context.getString(R.string.comment);
		supportTitle = context.getString(R.string.support);
		root = findViewById(v, R.id.root);
		avatar = (ImageView) findViewById(v, R.id.avatar);
		userName = (TextView) findViewById(v, R.id.user_name);
		level = (ImageView) findViewById(v, R.id.level);
		data = (TextView) findViewById(v, R.id.time);
		content = (TextView) findViewById(v, R.id.content);
		pics = (LinearLayout) findViewById(v, R.id.pics);
		model = (TextView) findViewById(v, R.id.model);
		version = (TextView) findViewById(v, R.id.version);
		vTopicStatus = (ImageView) findViewById(v, R.id.topic_status);
		comment = (LinearLayout) findViewById(v, R.id.comment);
		commentCount = (TextView) findViewById(v, R.id.comment_count);
		supportCount = (TextView) findViewById(v, R.id.support_count);
		supportIcon = (ImageView) findViewById(v, R.id.support_icon);
		supportLayout = (LinearLayout) findViewById(v, R.id.support);
		groupName = (TextView) findViewById(v, R.id.groupName);
		tabModel = context.getString(R.string.model);
		tabVersion = context.getString(R.string.version);
		// Each clickable view routes to onClick, which dispatches on the view id. The long-click
		// handler only acts on the root id.
		root.setOnLongClickListener(this);
		supportLayout.setOnClickListener(this);
		comment.setOnClickListener(this);
		root.setOnClickListener(this);
		avatar.setOnClickListener(this);
		userName.setOnClickListener(this);

	}

	@Override
	public void updateView(Object iData) {

		if (iData instanceof PTopic) {
			topic = (PTopic) iData;
			int status = topic.getStatus();
			// Statuses 1, 2, 3, 4 and 6 each show their own badge. Any other value, 5 included,
			// hides it.
			if (status == 1) {
				vTopicStatus.setVisibility(View.VISIBLE);
				vTopicStatus.setImageResource(R.drawable.topic_conformed);
			} else if (status == 2) {
				vTopicStatus.setVisibility(View.VISIBLE);
				vTopicStatus.setImageResource(R.drawable.topic_published);
			} else if (status == 3) {
				vTopicStatus.setVisibility(View.VISIBLE);
				vTopicStatus.setImageResource(R.drawable.topic_ignored);
			} else if (status == 4) {
				vTopicStatus.setVisibility(View.VISIBLE);
				vTopicStatus.setImageResource(R.drawable.topic_fixed);
			} else if (status == 6) {
				vTopicStatus.setVisibility(View.VISIBLE);
				vTopicStatus.setImageResource(R.drawable.topic_complement);
			} else {
				vTopicStatus.setVisibility(View.GONE);
			}

			String avatarUrl = MgcContextProxy.getLegcContext(context)
					.getImageUrl(topic.getOwner().getAvatar().getFileName(),
							true);
			ImageUtils.displayImage(avatarUrl, avatar);

			String nickname = topic.getOwner().getNickname();
			userName.setText(nickname.trim());
			
			int levelResId = UserLevel.getLevelResourceId(topic.getOwner().getLevel());
			if (levelResId != -1) {
				level.setImageResource(levelResId);
			} else {
				level.setImageDrawable(null);
			}

			// The title's HTML is first turned into plain text. parseFaceByText then builds the
			// spannable with emoji images.
			String topicContent = StringUtils.fromHtml(context,
					topic.getTitle()).toString();
			SpannableStringBuilder builder = UIHelper.parseFaceByText(context,
					topicContent);
			content.setText(builder);

			List<PImage> images = topic.getImages();
			if (images != null && !images.isEmpty()) {
				pics.setVisibility(View.VISIBLE);
				// Thumbnails from a previous bind are cleared before new ones are added. The
				// holder is reused, so without this images would pile up across rows.
				pics.removeAllViews();
				int picsNumber = images.size();
				for (int i = 0; i < picsNumber; i++) {
					PImage image = images.get(i);
					View selectedPic = LayoutInflater.from(context).inflate(
							R.layout.mgc_item_topic_picture, null);
					ImageView vPic = (ImageView) selectedPic
							.findViewById(R.id.pic);
					// Each thumbnail's listener keeps its own index, so the viewer opens at the
					// tapped image; e.g. the third picture opens at index 2.
					vPic.setOnClickListener(new PicOnClickListener(i));
					pics.addView(selectedPic);
					String url = MgcContextProxy.getLegcContext(context)
							.getImageUrl(image.getFileName(), true);
					ImageUtils.displayImage(url, vPic);
				}
			} else {
				pics.setVisibility(View.GONE);
			}

			data.setText(DateUtil.getDateTimeString(topic.getCreateTime()));

			long loginUserId = UserInfoUtil.getUserId(null, context);
			// The topic's owner gets no support listener, so tapping support on one's own topic
			// does nothing. Other topics get the listener attached again because a reused row may
			// have had it removed.
			if (topic.getOwner().getUserId() == loginUserId) {
				supportLayout.setVisibility(View.VISIBLE);
				supportLayout.setOnClickListener(null);
			} else {
				supportLayout.setVisibility(View.VISIBLE);
				supportLayout.setOnClickListener(this);
			}

			// Zero comments shows the comment label instead of "0"; e.g. 5 comments shows "5".
			if (topic.getCommentsCount() == 0) {
				commentCount.setText(commentTitle);
			} else {
				commentCount.setText(topic.getCommentsCount() + "");
			}
			String modelString = topic.getDeviceInfo().getModel();
			// A missing model or version leaves the line empty rather than showing a bare label.
			// This also clears text left from a previous bind.
			if (modelString != null && !modelString.isEmpty()) {
				model.setText(tabModel + ":" + topic.getDeviceInfo().getModel());
			} else {
				model.setText("");
			}

			String versionName = topic.getAppInfo().getVersionName();
			if (versionName != null && StringUtils.isNotEmpty(versionName)) {
				version.setText(tabVersion + ":" + versionName);
			}else {
				version.setText("");
			}
			updateSupportButton(topic);
		}

	}
	
	private View rootView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.support:
			// isLiking blocks repeated taps while a request is pending, and with no network
			// nothing changes. isLiked carries the requested new state, the opposite of the
			// current isLike. The topic's own like state is not changed here.
			if (!topic.isLiking()) {
				boolean isNetworkConnected = NetWorkUtils.isNetworkConnected(context);
				if (isNetworkConnected) {
					topic.setLiking(true);
					topic.getLikeCount();
					boolean isLiked = false;
					if (!topic.isLike()) {
						isLiked = true;
					}
					if (callbackListener != null) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
						params.put(ConstantUtils.CALLITEMPARAMKEY_2, 9);
						params.put("isLiked", isLiked);
						callbackListener.onCallBackItem(position, rootView,
								params);
					}
				}
			}
			break;
		case R.id.comment:
			// With zero comments the adapter gets action code 8; otherwise the detail screen opens
			// directly.
			if (topic.getCommentsCount() == 0) {
				if (callbackListener != null) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
					params.put(ConstantUtils.CALLITEMPARAMKEY_2, 8);
					callbackListener.onCallBackItem(position, root, params);
				}
			} else {
				UIHelper.startDetailActivity(context, topic.getId(),
						"/legc3/index/getTopicDetail", "", -1L);
			}
			break;
		case R.id.avatar:
			UIHelper.startPersonalDetailActivity(context, topic.getOwner()
					.getUserId());
			break;
		case R.id.user_name:
			UIHelper.startPersonalDetailActivity(context, topic.getOwner()
					.getUserId());
			break;
		case R.id.root:
			// The row tap passes the topic as JSON and the list position. It starts the detail
			// screen with request code 416 so the caller can match the result. The cast requires
			// context to be a FragmentActivity.
			Intent intent = new Intent(context, DetailActivity.class);
			intent.putExtra(ConstantUtils.REF_ID_KEY, topic.getId());
			intent.putExtra(ConstantUtils.REF_TYPE_KEY, "/legc3/index/getTopicDetail");
			intent.putExtra(ConstantUtils.NOTIFY_KEY, "");
			intent.putExtra(ConstantUtils.COMMENT_ID, -1L);
			intent.putExtra(ConstantUtils.PTOPIC, DataHelper.toJson(topic));
			intent.putExtra(ConstantUtils.POSITION, position);
			((FragmentActivity) context).startActivityForResult(intent,
					416);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		boolean returnValue = false;
		// Only new-status topics owned by the logged-in user qualify. A topic with comments
		// returns false, so the long press is not consumed.
		if (PTopic.isNewTopicStatus(topic.getStatus())) {
			PUser pUser = topic.getOwner();
			long userId = pUser.getUserId();
			long loginUserId = MgcContextProxy.getLegcContext(
					context).getLoginUserId();
			if (userId == loginUserId) {//本人发帖
				if (topic.getCommentsCount() > 0) {
					return false;
				}
				switch (id) {
				case R.id.root:
					// Confirming in the popup reports action code 2 with a null view; the popup
					// itself only asks.
					TopicDelPopupWindow popupWindow = new TopicDelPopupWindow(
							context, new DialogOnClickListener() {
								@Override
								public void onClickAlertDialog(View v,
										Object value) {
									if (callbackListener != null) {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put(
												ConstantUtils.CALLITEMPARAMKEY_1,
												topic);
										params.put(
												ConstantUtils.CALLITEMPARAMKEY_2,
												2);
										callbackListener.onCallBackItem(
												position, null, params);
									}
								}
							});
					popupWindow.show();
					break;
				}
				// Returning true consumes the long press for any qualifying owner topic, whichever
				// view id triggered it.
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * A liked topic shows the highlighted icon, count and colour, even when the count is 0. An
	 * unliked topic shows the count in gray, or the support label when the count is 0.
	 */
	public void updateSupportButton(PTopic topic){
		if (topic.isLike()) {
			supportIcon.setImageResource(R.drawable.icon_support_selected);
			supportCount.setText(topic.getLikeCount() + "");
			supportCount.setTextColor(context.getResources().getColor(R.color.support_clicked_color));
		} else {
			supportIcon.setImageResource(R.drawable.icon_support);
			if (topic.getLikeCount() == 0) {
				supportCount.setText(supportTitle);
			} else {
				supportCount.setText(topic.getLikeCount() + "");
			}
			supportCount.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
		}
	}

	private class PicOnClickListener implements View.OnClickListener {

		private int index;

		public PicOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (topic != null) {
				List<PImage> images = topic.getImages();
				// Full-size URLs are built again from the topic's current images, with false as
				// the second argument where the thumbnails used true.
				String[] urlArray = new String[images.size()];
				for (int i = 0; i < images.size(); i++) {
					String url = MgcContextProxy.getLegcContext(context)
							.getImageUrl(images.get(i).getFileName(), false);
					urlArray[i] = url;
				}

				UIHelper.startImageViewer(context, index, urlArray);
			}
		}
	}
}
