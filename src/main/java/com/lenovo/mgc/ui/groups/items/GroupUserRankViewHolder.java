/*
 * Binds one row of a group score leaderboard. onCreate looks up every view and registers the row
 * root for clicks, so it must run before updateView. updateView casts the item to a PGroupBoard
 * and shows a medal image for ranks 1 to 3 or the plain number otherwise. It also loads the avatar
 * and fills in the score, nickname and level icon. The bound board is kept so that a tap on the
 * row opens that user's detail screen.
 */
package com.lenovo.mgc.ui.groups.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv4.group.PGroupBoard;
import com.lenovo.mgc.base.adapter.params.ViewHolder;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

/**
 * 积分排行版
 */
public class GroupUserRankViewHolder extends ViewHolder implements View.OnClickListener{

	private ImageView avatar ;
	private ImageView rankIv ;
	private TextView rankTv ;
	private TextView influcenScore ;
	private View rootView ;
	/**
	 * Set only by updateView; onClick reads its user with no check, so a row must be bound before
	 * it can be tapped.
	 */
	private PGroupBoard pGroupBoard ;
	private TextView userName ;
	private ImageView level ;
	
	@Override
	public void onCreate(View view) {
		rootView = findViewById(view, R.id.root) ;
		rankIv = (ImageView) findViewById(view, R.id.rankIv) ;
		rankTv = (TextView) findViewById(view, R.id.rankTv) ;
		avatar = (ImageView) findViewById(view, R.id.avatar) ;
		influcenScore = (TextView) findViewById(view, R.id.influenceScore) ;
		userName = (TextView) findViewById(view, R.id.user_name) ;
		level = (ImageView) findViewById(view, R.id.level) ;
		rootView.setOnClickListener(this);
	}

	@Override
	public void updateView(Object iData) {
		pGroupBoard = (PGroupBoard) iData ;
		// Ranks 1, 2 and 3 each get their own medal drawable with the number text hidden; any
		// other value, including 0 or a negative, takes the text branch.
		int rank = pGroupBoard.getRanking() ;
		if(rank == 1){
			rankIv.setVisibility(View.VISIBLE);
			rankIv.setImageResource(R.drawable.icon_grade_first);
			rankTv.setVisibility(View.GONE) ;
		}else if(rank == 2){
			rankIv.setVisibility(View.VISIBLE);
			rankIv.setImageResource(R.drawable.icon_grade_second);
			rankTv.setVisibility(View.GONE) ;
		}else if(rank == 3){
			rankIv.setVisibility(View.VISIBLE);
			rankIv.setImageResource(R.drawable.icon_grade_third);
			rankTv.setVisibility(View.GONE) ;
		}else{
			rankIv.setVisibility(View.GONE);
			rankTv.setVisibility(View.VISIBLE) ;
			// Concatenating with an empty string turns the int into text, so rank 12 shows "12";
			// passing the int straight to setText would be read as a string resource id.
			rankTv.setText(rank + "") ;
		}
		// The avatar file name is resolved to a full image URL through the shared context before
		// the image loader fetches it into the avatar view.
		String avatarUrl = MgcContextProxy.getLegcContext(context).getImageUrl(pGroupBoard.getpUser().getAvatar().getFileName(), true);
		ImageUtils.displayImage(avatarUrl, avatar);
		
		// The grade is formatted into the influnce_rank_score resource string, so its wording
		// comes from resources and not from code.
		String influnceScore = context.getResources().getString(R.string.influnce_rank_score, pGroupBoard.getGrade());
		influcenScore.setText(influnceScore);
		userName.setText(pGroupBoard.getpUser().getNickname()) ;
		int levelResId = UserLevel.getLevelResourceId(pGroupBoard.getpUser().getLevel()) ;
		// -1 means the level has no icon, so the image is cleared.
		if(levelResId != -1){
			level.setImageResource(levelResId) ;
		}else{
			level.setImageDrawable(null) ;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the row root is given this listener in onCreate, so this check matches every click
		// that arrives here.
		if (v.getId() == R.id.root) {
			UIHelper.startPersonalDetailActivity(context, pGroupBoard.getpUser().getUserId());
		}
	}

}
