/*
 * Binds the comment-count row. It shows the formatted count and user names when the flag reports
 * at least one comment with names, and hides the row otherwise. A tap on the row is reported to
 * the list's callback with code 16 and no payload.
 */
package com.lenovo.mgc.ui.detail.items;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.ui.announcement.items.CommentCountFlag;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.Map;

public class CommentCountViewHolder extends ViewHolder implements
		View.OnClickListener {
	private TextView commentCount;
	private RelativeLayout commentTitleLayout;
	private TextView comment;

	@Override
	public void onCreate(View view) {
		commentTitleLayout = (RelativeLayout) findViewById(view,
				R.id.comment_title_layout);
		commentTitleLayout.setOnClickListener(this);
		commentCount = (TextView) findViewById(view, R.id.comment_count);
		comment = (TextView) findViewById(view, R.id.comment);
	}

	@Override
	public void updateView(Object iData) {
		// Any other item type leaves the views as they are.
		if (iData instanceof CommentCountFlag) {
			CommentCountFlag mcCommentFlag = (CommentCountFlag) iData;
			// 判断评论数量是否大于0
			if (mcCommentFlag.getCommentCount() > 0
					&& !TextUtils.isEmpty(mcCommentFlag.getUsersName())) {
				// The count is formatted through the comment_count string resource; for example, a
				// count of 3 fills that format with 3.
				String commentCountString = context.getString(
						R.string.comment_count,
						mcCommentFlag.getCommentCount());
				comment.setText(mcCommentFlag.getUsersName());
				commentCount.setText(commentCountString);
				commentTitleLayout.setVisibility(View.VISIBLE);
			} else {
				commentTitleLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_title_layout) {// to cmt
			if (callbackListener != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				// No data item is sent; the listener tells this tap apart only by code 16 under
				// key 2.
				map.put(ConstantUtils.CALLITEMPARAMKEY_1, null);
				map.put(ConstantUtils.CALLITEMPARAMKEY_2, 16);
				callbackListener.onCallBackItem(position, null, map);
			}
		}
	}
}
