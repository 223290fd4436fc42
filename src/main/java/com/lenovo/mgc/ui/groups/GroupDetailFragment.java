/*
 * Fills a detail screen from the group held by GroupDetailActivity. The layout is inflated in
 * onCreateView, and every field is filled in onActivityCreated, once the host activity exists. The
 * members line opens GroupMemberActivity with the group id and type 1. A versions row is shown and
 * wired to GroupHisVersionActivity only when the group has a non-blank package name.
 */
package com.lenovo.mgc.ui.groups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.ui.versionpublish.GroupHisVersionActivity;
import com.lenovonc.mgc.R;

/**
 * A group's logo, name, members and description: the group that the host activity holds; its
 * members count opens the group's followers, and a group of an app lists the app's versions.
 */
public class GroupDetailFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false, since the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.mgc_fragment_group_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a GroupDetailActivity holding a non-null group, or this cast or the
		// calls after it throw.
		PGroup group = ((GroupDetailActivity) getActivity()).getGroup();
		View view = getView();
		// Without a logo the image view keeps whatever the layout gives it.
		if (group.getLogo() != null) {
			ImageUtils.displayImage(MgcContextProxy.getLegcContext(getActivity()).getImageUrl(group.getLogo().getFileName(), false),
					(ImageView) findViewById(view, R.id.group_detail_logo));
		}
		((TextView) findViewById(view, R.id.group_detail_name)).setText(group.getName());
		TextView users = (TextView) findViewById(view, R.id.group_detail_users);
		users.setText(getString(R.string.group_users, group.getUserCount()));
		// Copied into a final local so the click listener can use it.
		final long groupId = group.getId();
		users.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GroupMemberActivity.class)
						.putExtra(ConstantUtils.GROUP_ID_KEY, groupId).putExtra("type", 1));
			}
		});
		((TextView) findViewById(view, R.id.group_detail_description)).setText(group.getDescription());
		if (!StringUtils.isBlank(group.getPackageName())) {
			final PGroup versionsOf = group;
			View versions = findViewById(view, R.id.group_detail_versions);
			versions.setVisibility(View.VISIBLE);
			versions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), GroupHisVersionActivity.class)
							.putExtra(ConstantUtils.GROUP_PARAMS_KEY, versionsOf));
				}
			});
		}
	}
}
