/*
 * Shows contacts in rows that carry an optional letter header, an avatar loaded through ImageUtils
 * and the nickname. The row headers and the section methods both work from each User's header,
 * matched against a fixed list of 27 letters. A row shows its header only where the header differs
 * from the row above, so the list must already be sorted by header for groups to appear once.
 */
package com.lenovo.mgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.ui.chat.widget.Sidebar;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovonc.mgc.R;

import java.util.List;

/**
 * Contacts in rows of R.layout.row_contact: the index letter where a letter begins, the avatar
 * and the nickname. Its sections are the sidebar's letters.
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {

	/**
	 * Index 0 is '#', then A through Z at 1 to 26; section numbers are positions in this string.
	 */
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final int rowLayout;

	public ContactAdapter(Context context, int rowLayout, List<User> users, Sidebar sidebar) {
		super(context, rowLayout, users);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one, so every view below is reset on each call and
		// nothing from an earlier contact remains.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		User user = getItem(position);
		TextView header = (TextView) row.findViewById(R.id.contact_header);
		String letter = user.getHeader();
		// Example with headers A, A, B: rows 0 and 2 are first, row 1 is not; a null header counts
		// as first but is hidden by the next check.
		boolean first = position == 0 || letter == null || !letter.equals(getItem(position - 1).getHeader());
		// An empty or null header is hidden even on the first row, and the text is still set so a
		// recycled row never shows a stale letter.
		header.setVisibility(first && letter != null && letter.length() > 0 ? View.VISIBLE : View.GONE);
		header.setText(letter);
		ImageUtils.displayImage(MgcContextProxy.getLegcContext(getContext()).getImageUrl(user.getAvatarFileName(), true),
				(ImageView) row.findViewById(R.id.contact_avatar));
		((TextView) row.findViewById(R.id.contact_name)).setText(user.getNick());
		return row;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[LETTERS.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(LETTERS.charAt(i));
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// A section outside 0 to 26 makes charAt throw; the scan returns the first matching row,
		// or -1 when no contact has that letter.
		String letter = String.valueOf(LETTERS.charAt(section));
		for (int i = 0; i < getCount(); i++) {
			if (letter.equals(getItem(i).getHeader())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		String header = getItem(position).getHeader();
		// A header missing from LETTERS gives indexOf -1 and falls back to section 0, '#'; for
		// example "C" gives 3.
		return header == null ? 0 : Math.max(0, LETTERS.indexOf(header));
	}
}
