/*
 * Row for a single file in a list. After onCreate finds the views, updateView stores matching data
 * and calls refresh. refresh draws an icon chosen by file extension, the name, a formatted size,
 * the modification time and a selection mark. refresh reads the stored data, so it must not run
 * before a successful updateView.
 */
package com.lenovo.mgc.ui.editor3.menuitems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.mgc.framework.ui.list.LeViewHolder;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.utils.DateUtil;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;

public class AttFileItemViewHolder extends LeViewHolder {

	private ImageView vIcon;
	private TextView vFileName;
	private TextView vSize;
	private TextView vDate;
	private ImageView vSelector;

	private AttFileItemRawData rawData;

	public void onCreate(View v) {
		vIcon = (ImageView) v.findViewById(R.id.icon);
		vFileName = (TextView) v.findViewById(R.id.filename);
		vSize = (TextView) v.findViewById(R.id.size);
		vDate = (TextView) v.findViewById(R.id.date);
		vSelector = (ImageView) v.findViewById(R.id.selector);
	}

	public void updateView(RawData rawData) {
		if (!(rawData instanceof AttFileItemRawData)) {
			LogHelper.e("AttFileItemViewHolder::updateView unmatch type ["+rawData.getClass().getSimpleName()+"]");
			return;
		}

		this.rawData = (AttFileItemRawData) rawData;
		refresh();
	}

	public void refresh() {
		// The name is lowercased only for the extension test, so "NOTES.TXT" still gets the text
		// icon, while the name shown below keeps its original case.
		String filename = rawData.getFile().getName().toLowerCase();
		if (filename.endsWith(".txt") || filename.endsWith(".log"))
			vIcon.setImageResource(R.drawable.icon_filetype_txt);
		else if (filename.endsWith(".apk"))
			vIcon.setImageResource(R.drawable.icon_filetype_apk);
		else if (filename.endsWith(".rar") || filename.endsWith(".zip")
				|| filename.endsWith(".7z"))
			vIcon.setImageResource(R.drawable.icon_filetype_zip);
		else
			vIcon.setImageResource(R.drawable.icon_filetype_unknown);

		vFileName.setText(rawData.getFile().getName());

		// The raw length from the file is formatted by FileUtils.transforSize, and lastModified is
		// formatted by DateUtil.
		vSize.setText(FileUtils.transforSize(rawData.getFile().length()));
		vDate.setText(DateUtil.getDateTimeString(rawData.getFile()
				.lastModified()));

		// The mark reflects the stored selected flag at the time of the call, so refresh must run
		// again after that flag changes.
		if (rawData.isSelected())
			vSelector.setImageResource(R.drawable.icon_discussion_user_selected);
		else
			vSelector.setImageResource(R.drawable.icon_discussion_user_normal);
	}

}
