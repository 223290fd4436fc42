/*
 * Binds a PAnnouncement into a detail header, showing its title, owner nickname, trimmed content,
 * formatted creation time, comment count, a ROM download link and a strip of pictures. updateView
 * stores the announcement in a field that both click paths read, so taps do nothing until a
 * PAnnouncement has been bound. Tapping the download link opens the ROM URL through an ACTION_VIEW
 * intent. Tapping a picture opens the image viewer at that picture's position, with a URL list
 * rebuilt from the bound announcement.
 */
package com.lenovo.mgc.ui.detail.items;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.List;

public class GroupAnnouncementDetailHeaderViewHolder extends ViewHolder implements
		View.OnClickListener {
	
	private TextView titleTv;
	private TextView nicknameTv;
	private TextView dateTv;
	private TextView contentTv;
	private RelativeLayout commentTitleLayout;
	private TextView commentCount;
	private LinearLayout pics;
	private TextView vRomDownload;
	private PAnnouncement announcement;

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

		// Any input that is not a PAnnouncement is logged and ignored, which leaves the views and
		// the stored announcement from the previous bind in place.
		if (!(iData instanceof PAnnouncement) || iData == null) {
			LogHelper.w("GroupAnnouncementDetailHeaderViewHolder iData error");
			return;
		}
		announcement = (PAnnouncement) iData;
		titleTv.setText(announcement.getTitle());
		// The owner and the content are dereferenced directly, so both must be non-null.
		nicknameTv.setText(announcement.getOwner().getNickname());
		contentTv.setText(announcement.getContent().trim());
		String createTime = DateUtil.getDateTimeString(announcement.getCreateTime());
		dateTv.setText(createTime);
		
		// The layout is hidden first and shown again only for a positive count, so a reused holder
		// never keeps an older announcement's count.
		commentTitleLayout.setVisibility(View.GONE);
		if (announcement.getCommentsCount() > 0) {
			String count = context.getString(R.string.comment_count, announcement.getCommentsCount());
			commentTitleLayout.setVisibility(View.VISIBLE);
			commentCount.setText(count);
		}
		
		if (TextUtils.isEmpty(announcement.getRomUrl())) {
			vRomDownload.setVisibility(View.GONE);
		} else {
			vRomDownload.setVisibility(View.VISIBLE);
		}
		
		List<PImage> images = announcement.getImgs();
		if (images != null && !images.isEmpty()) {
			pics.setVisibility(View.VISIBLE);
			// Old picture views are cleared before new ones are inflated, so rebinding the same
			// holder does not stack duplicate pictures.
			pics.removeAllViews();
			int picsNumber = images.size();
			for (int i = 0; i < picsNumber; i++) {
				PImage image = images.get(i);
				View selectedPic = LayoutInflater.from(context).inflate(R.layout.mgc_item_topic_picture, null);
				ImageView vPic = (ImageView) selectedPic.findViewById(R.id.pic);
				// Each listener keeps its loop index, so tapping the third picture opens the
				// viewer at index 2.
				vPic.setOnClickListener(new PicOnClickListener(i));
				pics.addView(selectedPic);
				// The URL is built with the flag set to true here, while the viewer's list at tap
				// time is built with false.
				String url = MgcContextProxy.getLegcContext(context).getImageUrl(image.getFileName(), true);
				ImageUtils.displayImage(url, vPic);
			}
		} else {
			pics.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		int vId = v.getId();
		switch (vId) {
		case R.id.romDownload:
			if (announcement != null) {
				downloadFromExproler(announcement.getRomUrl());
			}
			break;
		}
	}
	
	// Opens the ROM url in an external browser to download it
	private void downloadFromExproler(String url) {
		
		if (url != null) {
			Uri content_url = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(content_url);
			// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity; without it
			// startActivity would throw.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// If no app can handle the URL, the exception is logged and a toast is shown
				// instead of crashing.
				context.startActivity(intent);
			} catch (Exception e) {
				LogHelper.d("Facade: start download fail!", e);
				Toast.makeText(context, "无法使用浏览器下载！", 0).show();
			}
		}
	}
	
	private class PicOnClickListener implements View.OnClickListener {

		private int index;
		
		public PicOnClickListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			
			if (announcement != null) {
				List<PImage> images = announcement.getImgs();
				// The array follows the announcement's image order, so the stored index points at
				// the tapped picture as long as the list is unchanged since binding.
				String[] urlArray = new String[images.size()];
				for (int i = 0; i < images.size(); i++) {
					String url = MgcContextProxy.getLegcContext(context).getImageUrl(images.get(i).getFileName(), false);
					urlArray[i] = url;
				}
				UIHelper.startImageViewer(context, index, urlArray);
			}
		}
	}
}
