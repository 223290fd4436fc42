/*
 * Binds one topic into the detail header row. onCreate caches the child views and label strings
 * and attaches the click and long-click listeners; updateView fills the status badge, owner
 * avatar, name and level, the emoji-parsed title, thumbnails, device model and app version, the
 * supporters line and the follow icon. All handlers read the topic field set by updateView, so a
 * topic must be bound before they fire. Avatar and name open the owner's profile, the supporters
 * line opens the supporter list, and the follow area passes a follow request to callbackListener.
 * A long press on the root offers to copy the title.
 */
package com.lenovo.mgc.ui.detail.items;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PTopic;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.detail.CopyDialog;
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

public class TopicContentViewHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
	// 机型:
	private TextView model;
	// 版本:
	private TextView version;
	private TextView data;

	private LinearLayout pics;

	private ImageView avatar;
	private TextView userName;
	private ImageView level;

	private TextView content;
	private ImageView vTopicStatus;

	/**
	 * Last topic bound by updateView; read by onClick, onLongClick and every PicOnClickListener.
	 */
	private PTopic topic;

	private RelativeLayout commentTitleLayout;
	private TextView commentCount;
	private TextView commentTv;
	private TextView groupName;
	private String tabModel;
	private String tabVersion;
	private RelativeLayout root;
	private RelativeLayout followLayout;
	private ImageView followImage;
	private String commentStr;
	/**
	 * Kept so the follow request can hand the whole row view to callbackListener.
	 */
	private View rootView;

	@Override
	public void onCreate(View v) {
		rootView = v;
		avatar = (ImageView) findViewById(v, R.id.avatar);
		userName = (TextView) findViewById(v, R.id.user_name);
		level = (ImageView) findViewById(v, R.id.level);
		data = (TextView) findViewById(v, R.id.time);
		content = (TextView) findViewById(v, R.id.content);

		pics = (LinearLayout) findViewById(v, R.id.pics);
		model = (TextView) findViewById(v, R.id.model);

		version = (TextView) findViewById(v, R.id.version);
		vTopicStatus = (ImageView) findViewById(v, R.id.topic_status);
		commentCount = (TextView) findViewById(v, R.id.comment_count);

		// Labels are read once here and reused on every bind as the "label:value" prefix for model
		// and version.
		tabModel = context.getString(R.string.model);
		tabVersion = context.getString(R.string.version);
		commentTitleLayout = (RelativeLayout) findViewById(v, R.id.comment_title_layout);
		commentTv = (TextView) findViewById(v, R.id.commentTv);

		groupName = (TextView) findViewById(v, R.id.groupName);
		root = (RelativeLayout) findViewById(v, R.id.root);
		followLayout = (RelativeLayout) findViewById(v, R.id.followLayout);
		followImage = (ImageView) findViewById(v, R.id.followIcon);

		avatar.setOnClickListener(this);
		userName.setOnClickListener(this);
		commentTitleLayout.setOnClickListener(this);
		root.setOnLongClickListener(this);
		followLayout.setOnClickListener(this);
		commentStr = context.getResources().getString(R.string.comment);
	}

	@Override
	public void updateView(Object iData) {
		// Input that is not a PTopic leaves every view and the topic field as the previous bind
		// set them.
		if (iData instanceof PTopic) {
			topic = (PTopic) iData;
			int status = topic.getStatus();

			// Only status codes 1, 2, 3, 4 and 6 map to a badge image; any other value, including
			// 0 and 5, hides the badge.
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

			String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(
					topic.getOwner().getAvatar().getFileName(), true);
			ImageUtils.displayImage(avatarUrl, avatar);
			String nickname = topic.getOwner().getNickname();
			userName.setText(nickname.trim());
			int levelResId = UserLevel.getLevelResourceId(topic.getOwner().getLevel());
			// A result of -1 means no level image exists; clearing the drawable keeps a reused
			// view from showing the previous owner's level.
			if (levelResId != -1) {
				level.setImageResource(levelResId);
			} else {
				level.setImageDrawable(null);
			}

			// The title, not a body field, is shown: it is rendered from HTML to plain text, and
			// then emoji codes in it become image spans.
			String topicContent = StringUtils.fromHtml(context, topic.getTitle()).toString();
			// 解析内容中的表情
			SpannableStringBuilder builder = UIHelper.parseFaceByText(context, topicContent);
			content.setText(builder);
			// 加载图片
			final List<PImage> images = topic.getImages();
			if (images != null && !images.isEmpty()) {
				pics.setVisibility(View.VISIBLE);
				// Emptying the container first stops a rebind from stacking thumbnails on top of
				// the previous topic's.
				pics.removeAllViews();
				int picsNumber = images.size();
				for (int i = 0; i < picsNumber; i++) {
					final PImage image = images.get(i);
					View selectedPic = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
					ImageView vPic = (ImageView) selectedPic.findViewById(R.id.pic);
					vPic.setOnClickListener(new PicOnClickListener(i));
					pics.addView(selectedPic);
					ImageUtils.displayImage(
							MgcContextProxy.getLegcContext(context).getImageUrl(image.getFileName(), true), vPic);
				}
			} else {
				pics.setVisibility(View.GONE);
			}
			data.setText(DateUtil.getDateTimeString(topic.getCreateTime()));

			String modelString = topic.getDeviceInfo().getModel();
			// With a model label "M" and model "X1", the text becomes "M:X1"; a null or empty
			// model leaves the view blank instead of showing a bare label.
			if (modelString != null && !modelString.isEmpty()) {
				model.setText(new StringBuilder(tabModel).append(":").append(topic.getDeviceInfo().getModel())
						.toString());
			} else {
				model.setText("");
			}
			String versionName = topic.getAppInfo().getVersionName();
			if (versionName != null && !versionName.isEmpty()) {
				version.setText(new StringBuilder(tabVersion).append(":").append(versionName).toString());
			} else {
				version.setText("");
			}
			// 支持数
			if (topic.getLikeCount() > 0) {
				// The number shown comes from the like count, but the names come from the like
				// user list. If the count is positive and the list is null or empty, the line is
				// hidden.
				long supportersCount = topic.getLikeCount();
				List<PUser> supportUsers = topic.getLikeUsers();
				if (supportUsers == null || supportUsers.size() == 0) {
					commentTitleLayout.setVisibility(View.GONE);
				} else {
					// A single supporter shows that nickname followed by a fixed sentence, with no
					// count.
					if (topic.getLikeUsers().size() == 1) {
						String supportersContent = topic.getLikeUsers().get(0).getNickname();
						String supportersContentSecond = " " + "支持"
								+ "了" + "此问题";
						commentTitleLayout.setVisibility(View.VISIBLE);
						commentCount.setText(supportersContent);
						commentTv.setText(supportersContentSecond);
					} else if (topic.getLikeUsers().size() == 2) {
						int size = topic.getLikeUsers().size();
						// Names are taken from the end of the list, last entry first. For users
						// [A, B, C] this gives "C、B", while the count text still uses
						// getLikeCount.
						String supportersContent = topic.getLikeUsers().get(size - 1).getNickname() + "、"
								+ topic.getLikeUsers().get(size - 2).getNickname();
						String supportersContentSecond = supportersCount + "位用户支持";
						commentTitleLayout.setVisibility(View.VISIBLE);
						commentCount.setText(supportersContent);
						commentTv.setText(supportersContentSecond);
					} else if (topic.getLikeUsers().size() > 2) {
						int size = topic.getLikeUsers().size();
						String supportersContent = topic.getLikeUsers().get(size - 1).getNickname() + "、"
								+ topic.getLikeUsers().get(size - 2).getNickname();
						// More than two supporters add a leading prefix to the count, so [A, B, C]
						// with a like count of 10 shows "C、B" beside that prefix and 10.
						String supportersContentSecond = "等" + supportersCount + "位用户支持";
						commentTitleLayout.setVisibility(View.VISIBLE);
						commentCount.setText(supportersContent);
						commentTv.setText(supportersContentSecond);
					}
				}
			} else {
				commentTitleLayout.setVisibility(View.GONE);
			}

			long currUserId = MgcContextProxy.getLegcContext(context).getLoginUserId();
			// Visibility and the listener are restored on every bind because the own-topic branch
			// removes them; without this, a reused row would keep the follow area dead.
			followImage.setVisibility(View.VISIBLE);
			followLayout.setOnClickListener(this);
			// The owner's own topic gets no follow icon and no click handling on the follow area.
			if (currUserId == topic.getOwner().getUserId()) {
				followImage.setVisibility(View.GONE);
				followLayout.setOnClickListener(null);
			} else if (topic.isFollowed()) {
				followImage.setImageResource(R.drawable.icon_following);
			} else {
				followImage.setImageResource(R.drawable.icon_follow);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The branches use topic without a null check, which relies on updateView having bound a
		// topic.
		if (v.getId() == R.id.avatar || v.getId() == R.id.user_name) {
			UIHelper.startPersonalDetailActivity(context, topic.getOwner().getUserId());
		} else if (v.getId() == R.id.comment_title_layout) {
			UIHelper.startFollowTopicUserActivity(context, topic.getLikeUsers());
		} else if (v.getId() == R.id.followLayout) {
			// A request is sent only while isFollowing is false and a network is connected. It is
			// set to true before the callback, so further taps are ignored for as long as it stays
			// true.
			if (!topic.isFollowing() && NetWorkUtils.isNetworkConnected(context)) {
				topic.setFollowing(true);
				if (topic.getFollowCount() < 0) {
				}
				// The requested state is the inverse of the current one: an unfollowed topic asks
				// to become followed.
				boolean isFollowed = !topic.isFollowed();

				if (callbackListener != null) {
					// The receiver gets the topic under the first key, the value 15 under the
					// second and the target state under "isFollowed", along with this row's
					// position and root view.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put(ConstantUtils.CALLITEMPARAMKEY_1, topic);
					params.put(ConstantUtils.CALLITEMPARAMKEY_2, 15);
					params.put("isFollowed", isFollowed);
					callbackListener.onCallBackItem(position, rootView, params);
				}

			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only for the root view, so the long press is consumed there and no click
		// follows it.
		boolean flag = false;
		if (v.getId() == R.id.root) {
			CopyDialog popupWindow = new CopyDialog(context, new DialogOnClickListener() {
				@Override
				public void onClickAlertDialog(View view, Object value) {
					// An empty title copies nothing and shows no toast; otherwise the trimmed
					// title replaces the clipboard text.
					if (!StringUtils.isEmpty(topic.getTitle())) {
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(topic.getTitle().trim());
						Toast.makeText(context, "内容已复制", Toast.LENGTH_SHORT).show();

					}

				}
			});
			popupWindow.show();
			flag = true;
		}
		return flag;
	}

	/**
	 * Stores only the thumbnail's position and rebuilds the viewer URLs from the current topic on
	 * each click, requesting them with the flag false rather than the true used for thumbnails.
	 */
	private class PicOnClickListener implements View.OnClickListener {

		private int index;

		public PicOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (topic != null) {
				List<PImage> images = topic.getImages();
				// Sized from the image list at click time, so index lines up with the thumbnails
				// only while the topic is the one they were drawn from.
				String[] urlArray = new String[images.size()];
				for (int i = 0; i < images.size(); i++) {
					String url = MgcContextProxy.getLegcContext(context).getImageUrl(images.get(i).getFileName(),
							false);
					urlArray[i] = url;
				}
				UIHelper.startImageViewer(context, index, urlArray);
			}
		}
	}
}
