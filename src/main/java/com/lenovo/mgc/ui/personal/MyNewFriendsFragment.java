/*
 * Lists pending friend requests for a user and lets each row accept or ignore one. The list is
 * fetched on every resume, and row buttons call back into onCallBackItem. That method queues the
 * user and sends an accept or delete request. Replies are matched by URL to the oldest queued user
 * of that kind. An accepted user is marked with follow status 2, saved as a local contact and
 * removed from the chat SDK's blacklist. An ignored user is removed from the list. isDataChanged
 * tells the host activity whether any accept succeeded.
 */
package com.lenovo.mgc.ui.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.base.adapter.MgcMultiListAdapter;
import com.lenovo.mgc.base.adapter.params.CallbackItemListener;
import com.lenovo.mgc.base.adapter.params.ViewTypeMapping;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.ui.personal.items.NewFriendViewHolder;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewFriendsFragment extends BaseFragment implements
		DefaultMgcAsyncHttpClient.ResponseListener, CallbackItemListener {

	private ListView listView;
	private MgcMultiListAdapter adapter;
	/**
	 * Shared by every request. Accept and ignore clear it and put the target user's id, and
	 * onResume puts the viewer's id back before each list fetch.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private DefaultMgcAsyncHttpClient asyncHttpClient;
	private LinearLayout emptyTip;
	private ImageView tipPic;
	private TextView tipText;
	private String protocol;

	private long userId;
	/**
	 * The users of the accept and ignore requests sent and not yet answered, oldest first. Each
	 * answer takes the oldest of its kind.
	 */
	private List<PUser> accepting = new ArrayList<PUser>(), deleting = new ArrayList<PUser>();
	private boolean isDataChanged = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the groups layout. Its loading view is not looked up here.
		View v = inflater.inflate(R.layout.mgc_fragment_my_groups, null);
		listView = (ListView) findViewById(v, R.id.listView);
		emptyTip = (LinearLayout) findViewById(v, R.id.empty_tip);
		tipPic = (ImageView) findViewById(v, R.id.tip_pic);
		tipText = (TextView) findViewById(v, R.id.tip_text);
		// 取消分割线
		listView.setDivider(null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the list endpoint is kept here. onFailure uses it to tell list failures from accept
		// or ignore failures.
		protocol = "/hunter/profile/getFriendsRequest";

		asyncHttpClient = new DefaultMgcAsyncHttpClient(getActivity(), this);

		Map<String, ViewTypeMapping> viewTypeMappings = new HashMap<String, ViewTypeMapping>();
		ViewTypeMapping vMapping = new ViewTypeMapping(0,
				R.layout.mgc_item_new_frineds, NewFriendViewHolder.class);
		viewTypeMappings.put(PUser.class.getName(), vMapping);

		// Passing this fragment as the callback routes row button presses to onCallBackItem.
		adapter = new MgcMultiListAdapter(getActivity(), viewTypeMappings, this);
		listView.setAdapter(adapter);

		if (userId == 0) {
			userId = getActivity().getIntent().getLongExtra("userId", 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		map.put("userId", userId + "");
		asyncHttpClient.get(protocol, map, false);
	}

	@Override
	public void onSuccess(int statusCode, PDataResponse responseData, String url,
			DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		if ("/hunter/profile/getFriendsRequest".equals(url)) {
			adapter.getItems().clear();
			List<IData> iDatas = responseData.getData();
			// Both branches notify the adapter after the clear, so rows from an earlier fetch
			// disappear even when the reply is empty.
			if (iDatas.size() > 0) {
				adapter.addAll(iDatas);
				adapter.notifyDataSetChanged();
				emptyTip.setVisibility(View.GONE);
			} else {
				emptyTip.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				tipPic.setImageResource(R.drawable.icon_bg_friend_request);
				tipText.setText("您目前还没有新的朋友");
			}
		} else if ("/hunter/profile/acceptFriendRequest".equals(url)) {
			// The accepted user stays in the list. Only its follow status changes, and the notify
			// redraws its row.
			PUser pUser = accepting.remove(0);
			pUser.setFollowStatus(2);

			adapter.notifyDataSetChanged();

			// The user is translated to the local User type and saved as a contact.
			User user = LegcDB.translatePUser(pUser);
			MgcApplication.getInstance().saveContact(user);
			// A failure to remove the user from the chat SDK's blacklist is only printed. The
			// accept still counts as a data change.
			try {
				EMContactManager.getInstance().deleteUserFromBlackList(
						user.getUsername());
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			isDataChanged = true;

		} else if ("/hunter/profile/deleteFriendRequest".equals(url)) {
			// The ignored user is removed from the list by the same object that was queued when
			// the button was pressed.
			adapter.getItems().remove(deleting.remove(0));
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onFailure(int errorCode, MgcException exception, String url) {
		if (protocol.equals(url)) {
			if (isAdded()) {
				exception.makeToast(getActivity());
			}
		} else if ("/hunter/profile/acceptFriendRequest".equals(url)) {
			// A failed reply still drops the oldest queued user of its kind, so each queue keeps
			// one entry per outstanding request.
			accepting.remove(0);
		} else if ("/hunter/profile/deleteFriendRequest".equals(url)) {
			deleting.remove(0);
		}
	}

	@Override
	public void onCallBackItem(int position, View view,
			Map<String, Object> params) {
		// The user comes from the first parameter. The action comes from the second, whose string
		// form must parse as an int or parseInt throws.
		PUser pUser = (PUser) params.get(ConstantUtils.CALLITEMPARAMKEY_1);
		int type = Integer.parseInt(params.get(ConstantUtils.CALLITEMPARAMKEY_2)
				.toString());

		switch (type) {
		// Action 2 ignores the request, and action 10 below accepts it. Any other value is
		// ignored.
		case 2:
			// 忽略请求
			deleting.add(pUser);
			String deleteUrl = "/hunter/profile/deleteFriendRequest";
			long delUserId = pUser.getUserId();
			map.clear();
			map.put("userId", delUserId + "");
			asyncHttpClient.get(deleteUrl, map, false);
			break;
		case 10:
			// 同意请求
			accepting.add(pUser);
			String acceptUrl = "/hunter/profile/acceptFriendRequest";
			long userId = pUser.getUserId();
			map.clear();
			map.put("userId", userId + "");
			asyncHttpClient.get(acceptUrl, map, false);
			break;
		default:
			break;
		}

	}

	/**
	 * True only after at least one accept reply succeeded during this fragment's life.
	 */
	public boolean isDataChanged() {
		return isDataChanged;
	}

}
