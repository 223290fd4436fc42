/*
 * Binds one system-notification object into a detail row. onCreate must run first: it looks up the
 * child views once and wires the download label's click. updateView then fills the title,
 * nickname, content and date, an optional comment-count header and a strip of thumbnails. The
 * bound notification is kept in a field, so each thumbnail listener stores only its position and
 * builds the full image URL list at click time before opening the image viewer there.
 */
package com.lenovo.mgc.ui.detail.items;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv4.notification.PSystemNotify;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.List;

public class SystemNotificationContentViewHolder extends ViewHolder implements View.OnClickListener {

	private TextView titleTv;
	private TextView nicknameTv;
	private TextView dateTv;
	private TextView contentTv;
	private LinearLayout pics;

	private RelativeLayout commentTitleLayout;
	private TextView commentCount;

	/**
	 * Last notification passed to updateView; the thumbnail listeners read it when clicked, so a
	 * click always reflects the most recent bind.
	 */
	private PSystemNotify notification;
	private TextView vRomDownload;

	@Override
	public void onCreate(View view) {
		titleTv = (TextView) findViewById(view, R.id.title_tv);
		nicknameTv = (TextView) findViewById(view, R.id.nickname_tv);
		dateTv = (TextView) findViewById(view, R.id.date_tv);
		contentTv = (TextView) findViewById(view, R.id.content_tv);
		commentTitleLayout = (RelativeLayout) findViewById(view, R.id.comment_title_layout);
		commentCount = (TextView) findViewById(view, R.id.comment_count);
		pics = (LinearLayout) findViewById(view, R.id.pics);

		vRomDownload = (TextView) findViewById(view, R.id.romDownload);
		vRomDownload.setOnClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		if (!(iData instanceof PSystemNotify) || iData == null) {
			LogHelper.w("GroupAnnouncementDetailHeaderViewHolder iData error");
		}
		notification = (PSystemNotify) iData;
		titleTv.setText(notification.getTitle());
		nicknameTv.setText(notification.getUser().getNickname());
		contentTv.setText(notification.getContent());
		dateTv.setText(DateUtil.getDateTimeString(notification.getCreateTime()));

		// The header is hidden first so that a reused view which showed a count for an earlier
		// notification does not keep it when this one has zero comments.
		commentTitleLayout.setVisibility(View.GONE);
		if (notification.getCommentsCount() > 0) {
			// The count is the format argument of the comment_count string resource, so a count of
			// 3 is formatted by that resource's pattern.
			String count = context.getString(R.string.comment_count, notification.getCommentsCount());
			commentTitleLayout.setVisibility(View.VISIBLE);
			commentCount.setText(count);
		}

		final List<PImage> images = notification.getImages();
		if (images != null && !images.isEmpty()) {
			pics.setVisibility(View.VISIBLE);
			// Clearing the container first keeps a rebind from appending new thumbnails after the
			// ones from the previous notification.
			pics.removeAllViews();
			int picsNumber = images.size();
			for (int i = 0; i < picsNumber; i++) {
				final PImage image = images.get(i);
				View selectedPic = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
				ImageView vPic = (ImageView) selectedPic.findViewById(R.id.pic);
				vPic.setOnClickListener(new PicOnClickListener(i));
				pics.addView(selectedPic);
				// Thumbnails request their URL with the flag set to true, while the viewer's list
				// in PicOnClickListener asks for the same file names with false.
				String url = MgcContextProxy.getLegcContext(context)
						.getImageUrl(image.getFileName(), true);
				ImageUtils.displayImage(url, vPic);
			}
		} else {
			pics.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds only the thumbnail's position; the URL array is rebuilt from the current notification
	 * on each click, so position i in the viewer matches thumbnail i.
	 */
	private class PicOnClickListener implements View.OnClickListener {

		private int index;

		public PicOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if (notification != null) {
				List<PImage> images = notification.getImages();
				// The array is sized from the image list at click time, so index stays valid only
				// while that list matches the thumbnails drawn by the last bind.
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.romDownload:
			break;
		default:
			break;
		}
	}
}
