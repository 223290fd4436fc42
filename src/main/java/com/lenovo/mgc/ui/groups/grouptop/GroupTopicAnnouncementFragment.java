/*
 * Shows one announcement header and opens its detail screen when tapped. On each resume it reads
 * the announcement from the fragment arguments and fills in the title, a relative creation time,
 * the formatted content and an optional cover image. getAnnouncement both returns the announcement
 * and stores it in a field, and fillData and onClick read that field right after calling it.
 */
package com.lenovo.mgc.ui.groups.grouptop;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.productstatus.PAnnouncement;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.io.Serializable;

public class GroupTopicAnnouncementFragment extends BaseFragment implements View.OnClickListener {

	private TextView announcementDate;
	private TextView announcementName;
	private ImageView announcementPic;
	private LinearLayout announcementRoot;
	private TextView content1;
	private TextView content;
	private PAnnouncement announcement;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mgc_item_group_top_announcement_header, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Filling runs on every resume rather than once, so the views are rebuilt from the
		// arguments each time the fragment comes back to the foreground.
		fillData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public PAnnouncement getAnnouncement() {
		// The fragment must be created with arguments; getArguments returns null otherwise and the
		// read below throws.
		Bundle bundle = getArguments();
		Serializable temp = bundle.getSerializable("pAnnouncements");
		// A missing or wrongly typed value returns null and leaves any announcement cached earlier
		// in the field untouched.
		if (temp != null && temp instanceof PAnnouncement) {
			announcement = (PAnnouncement) temp;
			return announcement;
		}
		return null;
	}

	private void fillData() {

		if (getAnnouncement() != null) {
			String annTitle = announcement.getTitle();
			String lastTime = DateUtil.friendlyTime2(announcement.getCreateTime());
			String contentStr = announcement.getContent();
			String picFile = announcement.getCoverUrl();

			// The HTML content is turned into plain text first, then passed to parseFaceByText,
			// whose span result is what the content view shows.
			String message = StringUtils.fromHtml(getActivity(), contentStr).toString();
			SpannableStringBuilder sBuilder = UIHelper.parseFaceByText(getActivity(), message);
			
			// The cover is hidden first so that a repeat fill without a cover URL does not keep
			// showing an earlier image.
			announcementPic.setVisibility(View.GONE);
			if (StringUtils.isNotEmpty(picFile)) {
				announcementPic.setVisibility(View.VISIBLE);
				ImageUtils.displayImage(picFile, announcementPic);
			}
			content.setText(sBuilder);
			announcementName.setText(annTitle);
			announcementDate.setText(lastTime);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The whole root view also opens the detail screen, in addition to announcementRoot wired
		// in initView.
		getView().setOnClickListener(this);
	}

	private void initView(View view) {
		announcementDate = (TextView) findViewById(view, R.id.announcement_date);
		announcementName = (TextView) findViewById(view, R.id.announcement_name);
		announcementPic = (ImageView) findViewById(view, R.id.announcement_iv);
		content = (TextView) findViewById(view, R.id.content_tv);
		announcementRoot = (LinearLayout) findViewById(view, R.id.announcement_root);
		announcementRoot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Nothing happens without an announcement; otherwise its id goes to the detail screen with
		// a fixed request path, an empty string and -1.
		if (getAnnouncement() != null) {
			UIHelper.startDetailActivity(getActivity(), announcement.getId(), "/legc3/product/getAnnoucementDetail", "",
					-1l);
		}
	}

}
