/*
 * Binds one comment row: avatar, nickname, level icon, picture strip, time, and content with
 * emoticons parsed. It also shows a thank button whose state depends on the topic owner and the
 * logged-in user. Taps open the author's profile, send a thank callback, or open the editor to
 * reply. A long press on the row offers to copy the text. The comment saved by updateView is
 * shared by every handler, so they all act on the last bound comment.
 */
package com.lenovo.mgc.ui.detail.items;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.dialog.DialogOnClickListener;
import com.lenovo.mgc.ui.detail.CopyDialog;
import com.lenovo.mgc.ui.editor.EditorActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentViewHolder extends ViewHolder implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Set in updateView and read by every click handler, so updateView must run before any tap is
	 * handled.
	 */
	private PComment pComment;
	private ImageView avatar;
	private TextView userName;
	private TextView date;
	private TextView content;
	private RelativeLayout comment;
	private ImageView thank;
	private RelativeLayout thank_layout;
	private LinearLayout pics;
	private ImageView level;
	/**
	 * The row's root view, passed to the callback when thank is tapped.
	 */
	private View v;
	private RelativeLayout root;

	@Override
	public void onCreate(View v) {
		this.v = v;
		avatar = (ImageView) findViewById(v, R.id.avatar);
		level = (ImageView) findViewById(v, R.id.level);
		userName = (TextView) findViewById(v, R.id.user_name);
		date = (TextView) findViewById(v, R.id.time);
		content = (TextView) findViewById(v, R.id.comment_content);
		thank = (ImageView) findViewById(v, R.id.thank);
		thank_layout = (RelativeLayout) findViewById(v, R.id.thank_layout);
		comment = (RelativeLayout) findViewById(v, R.id.comment_comment);
		pics = (LinearLayout) findViewById(v, R.id.pics);
		root = (RelativeLayout) findViewById(v, R.id.root);
		// This listener is reset by thankCheck on every bind.
		thank_layout.setOnClickListener(this);
		comment.setOnClickListener(this);
		avatar.setOnClickListener(this);
		userName.setOnClickListener(this);
		root.setOnLongClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		if (iData instanceof PComment) {
			pComment = (PComment) iData;
			String url = MgcContextProxy.getLegcContext(context).getImageUrl(
					pComment.getOwner().getAvatar().getFileName(), true);
			ImageUtils.displayImage(url, avatar);
			String userNameString = pComment.getOwner().getNickname();
			userName.setText(userNameString.trim());
			int resId = UserLevel.getLevelResourceId(pComment.getOwner()
					.getLevel());
			// -1 means there is no icon for this level, so the image is cleared.
			if (resId != -1) {
				level.setImageResource(resId);
			} else {
				level.setImageDrawable(null);
			}
			List<PImage> images = pComment.getImages();
			if (images == null || images.isEmpty()) {
				pics.setVisibility(View.GONE);
			} else {
				pics.setVisibility(View.VISIBLE);
				// Old pictures are removed first, so a recycled row does not keep the previous
				// comment's images.
				pics.removeAllViews();
				for (int i = 0; i < images.size(); i++) {
					PImage iamge = images.get(i);
					View selectedPic = LayoutInflater.from(context).inflate(
							R.layout.mgc_item_comment_picture, null);
					ImageView vPic = (ImageView) selectedPic
							.findViewById(R.id.pic);
					// Each picture's listener keeps its own index, so the viewer opens at the
					// tapped picture.
					vPic.setOnClickListener(new PicOnClickListener(i));
					pics.addView(selectedPic);
					String imageUrl = MgcContextProxy.getLegcContext(context)
							.getImageUrl(iamge.getFileName(), true);
					ImageUtils.displayImage(imageUrl, vPic);
				}
			}
			date.setText(DateUtil.getDateTimeString(pComment.getCreateTime()));
			// HTML content is flattened to plain text with toString, which drops its spans, before
			// emoticons are parsed into new spans.
			String cString = StringUtils.fromHtml(context,
					pComment.getContent()).toString();
			SpannableStringBuilder sp = UIHelper.parseFaceByText(context,
					cString);
			content.setText(sp);

			thankCheck(pComment);
		}
	}

	private class PicOnClickListener implements View.OnClickListener {
		private int index;

		public PicOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (pComment != null) {
				List<PImage> images = pComment.getImages();
				// The URL list is rebuilt from the current comment at tap time. For example, with
				// three images, tapping the second opens the viewer at index 1 with 3 URLs.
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

	/**
	 * Starts by hiding the button with no listener, so a recycled row cannot keep a clickable
	 * thank. A topic user id of 0 leaves it hidden. An already thanked comment shows the selected
	 * icon but is not clickable. Otherwise the button is clickable only when the logged-in user
	 * owns the topic and did not write the comment.
	 */
	public void thankCheck(PComment pComment) {
		thank_layout.setVisibility(View.GONE);
		thank_layout.setOnClickListener(null);
		long topicuserId = pComment.getTopicUserId();
		if (topicuserId == 0) {
			return;
		}
		boolean isThank = pComment.isThanked();
		if (isThank) {
			thank_layout.setVisibility(View.VISIBLE);
			thank.setImageResource(R.drawable.icon_thank_selected);
			thank_layout.setOnClickListener(null);
		} else {
			long loginUserId = MgcContextProxy.getLegcContext(context)
					.getLoginUserId();
			if (topicuserId == loginUserId
					&& pComment.getOwner().getUserId() != loginUserId) { // User
																			// is
																			// the
																			// theme
																			// master
																			// (security)
																			// is
																			// not
																			// thank
																			// for
																			// their
																			// own
																			// reviews
				thank_layout.setVisibility(View.VISIBLE);
				thank.setImageResource(R.drawable.icon_thank);

				thank_layout.setOnClickListener(this);
			} else {
				thank_layout.setVisibility(View.GONE);
				thank_layout.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The author id is read before the switch, so it is used by both the avatar case and the
		// name case.
		long userId = pComment.getOwner().getUserId();
		switch (v.getId()) {
		case R.id.avatar:
			UIHelper.startPersonalDetailActivity(context, userId);
			break;
		case R.id.user_name:
			UIHelper.startPersonalDetailActivity(context, userId);
			break;
		case R.id.thank_layout:
			if (callbackListener != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The comment is marked thanked before the callback, so the next bind shows the
				// selected, non-clickable state. The callback receives code 7 and the comment.
				pComment.setThanked(true);
				map.put(ConstantUtils.CALLITEMPARAMKEY_1, pComment);
				map.put(ConstantUtils.CALLITEMPARAMKEY_2, 7);
				callbackListener.onCallBackItem(position, this.v, map);
			}
			break;
		case R.id.comment_comment:
			// Opens the editor as a reply, passing ref type, ref id and reply target as strings.
			// Request code 301 goes to the host activity, so the context must be a
			// FragmentActivity or the cast fails.
			Intent intent = new Intent(context, EditorActivity.class);
			intent.putExtra("protocol", "/legc3/comment/submitComment");
			intent.putExtra("type", "" + pComment.getRefType());
			intent.putExtra("refId", "" + pComment.getRefId());
			intent.putExtra("replyTo", "" + pComment.getOwner().getUserId());
			intent.putExtra("replyToNickname", pComment.getOwner()
					.getNickname());
			((FragmentActivity) context).startActivityForResult(intent, 301);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long press on the root shows a copy dialog. Confirming copies the trimmed content only
		// when it is non-empty. Returning true consumes the event.
		if (v.getId() == R.id.root) {
			CopyDialog copyDialog = new CopyDialog(context,
					new DialogOnClickListener() {
						@Override
						public void onClickAlertDialog(View vId, Object object) {
							if (!StringUtils.isEmpty(pComment.getContent())) {
								ClipboardManager cmb = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(pComment.getContent().trim());
								Toast.makeText(context, "\u5185\u5bb9\u5df2\u590d\u5236", 0).show();
							}
						}
					});
			copyDialog.show();
			return true;
		}
		return false;
	}
}
