/*
 * Shows a ranking board for the group in ConstantUtils.GROUPID. A header describes the logged-in
 * user: avatar, name, level, rank and influence score. Below it is a list of PGroupBoard rows that
 * ends with a blank row. Views are bound in onCreateView and the adapter is made in
 * onActivityCreated. The request is sent in every onResume, so the board reloads each time the
 * fragment comes back to the foreground. onSuccess clears the list, fills the header from locally
 * stored login info, and takes the user's own rank and score from a leading PGroup record when one
 * is present.
 */
package com.lenovo.mgc.ui.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv4.group.PGroupBoard;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.ui.groups.items.GroupUserRankViewHolder;
import com.lenovo.mgc.ui.groups.items.UserRankBlank;
import com.lenovo.mgc.ui.groups.items.UserRankBlankViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UserLevel;
import com.lenovonc.mgc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupRankFragment extends BaseFragment implements DefaultMgcAsyncHttpClient.ResponseListener {

	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private MgcMultiListAdapter adapter;
	private ListView listView;
	private LinearLayout loading;
	private LinearLayout emptyTip;
	private ImageView tipPic;
	private TextView tipText;
	private ImageView myMedal;
	private ImageView myRankIv;
	private TextView myRankTv;
	private ImageView myAvatar;
	private TextView myInflucenScore;
	private TextView myUserName;
	private ImageView myLevel;
	private RelativeLayout myRankLayout;
	private PGroup pGroup;
	private LoginManager loginManager;
	/**
	 * onSuccess compares the response url against this same literal, so a change here must be
	 * matched there.
	 */
	private String protocol = "/k9/group/getGroupBoard";
	/**
	 * One map is kept for the fragment's lifetime; each onResume overwrites its "groupId" entry
	 * instead of adding a new one.
	 */
	private Map<String,String> map = new HashMap<String, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_fragment_user_rank, null);
		listView = (ListView) findViewById(v, R.id.listView);
		emptyTip = (LinearLayout) findViewById(v, R.id.empty_tip);
		tipPic = (ImageView) findViewById(v, R.id.tip_pic);
	    tipText = (TextView) findViewById(v, R.id.tip_text);
	    loading = (LinearLayout) findViewById(v, R.id.loading);
	    myMedal = (ImageView) findViewById(v, R.id.medal);
	    myRankIv = (ImageView) findViewById(v, R.id.rankIv);
	    myRankTv = (TextView) findViewById(v, R.id.rankTv);
	    myAvatar = (ImageView) findViewById(v, R.id.avatar);
	    myInflucenScore = (TextView) findViewById(v, R.id.influenceScore);
	    myUserName = (TextView) findViewById(v, R.id.user_name);
	    myLevel = (ImageView) findViewById(v, R.id.level);
	    myRankLayout = (RelativeLayout) findViewById(v, R.id.my_rank_layout);
	    
	    // The loading view stays visible until a board response arrives.
	    loading.setVisibility(View.VISIBLE);
	    listView.setDivider(null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping vMapping;
		vMapping = new ViewTypeMapping(0, R.layout.mgc_item_group_user_rank, GroupUserRankViewHolder.class);
		viewTypeMappings.put(PGroupBoard.class.getName(), vMapping);
	    // View type 1 is the UserRankBlank row that onSuccess appends after the real rows.
	    vMapping = new ViewTypeMapping(1, R.layout.mgc_item_user_rank_blank, UserRankBlankViewHolder.class);
		viewTypeMappings.put(UserRankBlank.class.getName(), vMapping);
		adapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, null);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// GROUPID is read again on each resume, so the request uses whatever value it holds at
		// that moment.
		map.put("groupId", ConstantUtils.GROUPID + "");
		asyncHttpClient.get(protocol, map, false);
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData,
			String url, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		// Responses for any other url are ignored.
		if("/k9/group/getGroupBoard".equals(url)){
			loading.setVisibility(View.GONE);
			// Clearing first means a reload replaces the rows instead of adding to them; an empty
			// response leaves the list empty.
			adapter.getItems().clear();
			List<IData> iDatas = responseData.getData();
			// The header and rows are filled only for a non-empty response; otherwise the empty
			// tip is shown instead.
			if(iDatas.size() > 0){
				loginManager = new LoginManager(getActivity()
						.getApplicationContext());
				TLoginInfo tLoginInfo = loginManager.getLoginInfo();
				String avatarUrl = MgcContextProxy.getLegcContext(getActivity())
						.getImageUrl(tLoginInfo.getAvatarFilename(), false);
				ImageUtils.displayImage(avatarUrl, myAvatar);

				myUserName.setText(tLoginInfo.getNickname());
				int levelResId = UserLevel.getLevelResourceId(tLoginInfo
						.getLevel());
				// A result of -1 means no level image exists, and the level view keeps whatever it
				// showed before.
				if (levelResId != -1) {
					myLevel.setImageResource(levelResId);
				}
				// A leading PGroup is not a row but the current user's own standing; it is removed
				// at the end of this branch because the adapter has no mapping for PGroup.
				if(iDatas.get(0) != null && iDatas.get(0) instanceof PGroup){
					pGroup = (PGroup) iDatas.get(0);
					int rank = pGroup.getUserRanking();
					// Ranks 1 to 3 show a medal image instead of text. For example, rank 2 shows
					// icon_grade_second and hides the text view, while rank 7 hides the image and
					// shows "7".
					if (rank == 1) {
						myRankIv.setVisibility(View.VISIBLE);
						myRankIv.setImageResource(R.drawable.icon_grade_first);
						myRankTv.setVisibility(View.GONE);
					} else if (rank == 2) {
						myRankIv.setVisibility(View.VISIBLE);
						myRankIv.setImageResource(R.drawable.icon_grade_second);
						myRankTv.setVisibility(View.GONE);
					} else if (rank == 3) {
						myRankIv.setVisibility(View.VISIBLE);
						myRankIv.setImageResource(R.drawable.icon_grade_third);
						myRankTv.setVisibility(View.GONE);
					} else {
						myRankIv.setVisibility(View.GONE);
						myRankTv.setVisibility(View.VISIBLE);
						myRankTv.setText(rank + "");
					}
					String influnceScore = getResources().getString(
							R.string.influnce_rank_score,
							pGroup.getUserInfluence());
					myInflucenScore.setText(influnceScore);
					iDatas.remove(0);
				}else{
					// With no leading PGroup the score reads as "0" and the rank views are left
					// untouched.
					String influnceScore = getResources().getString(
							R.string.influnce_rank_score,"0");
					myInflucenScore.setText(influnceScore);
				}
				
				adapter.addAll(iDatas);
				// The blank row is added after the board rows so it always sits at the end of a
				// non-empty list.
				adapter.add(new UserRankBlank());
				adapter.notifyDataSetChanged();
				emptyTip.setVisibility(View.GONE);
			}else{
				adapter.notifyDataSetChanged();
				emptyTip.setVisibility(View.VISIBLE);
				tipPic.setImageResource(R.drawable.icon_bg_friend_request);
		        tipText.setText(getString(R.string.tip_title));
			}
		}
	}

	/**
	 * Failures are not acted on, so the loading view and list stay as they were.
	 */
	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {

	}

}
