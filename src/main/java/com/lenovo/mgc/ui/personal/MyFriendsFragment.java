/*
 * Lists the user's friends from the application's cached contact map, sorted by an upper-case
 * initial letter. A sidebar jumps by letter, and a search box filters by nickname or its pinyin
 * spelling. contactList is the sorted list the adapter shows, and datasForBackup keeps every entry
 * so each search starts from the full set. Tapping the new-friends entry opens the new-friends
 * screen, whose result can reload the list; other entries open a personal detail page. A
 * deleteFriends reply removes a row locally only if that row still holds the user being deleted.
 */
package com.lenovo.mgc.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.legc.protocolv4.user.PNewFriendsInfo;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.adapter.ContactAdapter;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.ui.atmsg.PinyinToolkit;
import com.lenovo.mgc.ui.chat.widget.Sidebar;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MyFriendsFragment
 */
public class MyFriendsFragment extends BaseFragment implements DefaultMgcAsyncHttpClient.ResponseListener{

	private Map<String, String> map = new HashMap<String, String>();
    private DefaultMgcAsyncHttpClient asyncHttpClient;
    private long userId;
    private String protocol;
    private PUser pUser;
    private LinearLayout emptyTip;
    /**
     * delPosition and deleteUserId must refer to the same row for a deleteFriends reply to remove
     * anything.
     */
    private int delPosition;
    private long newFriendUserId;
    private long deleteUserId;

	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * contactList is given to the adapter. datasForBackup is the unfiltered copy that filterData
	 * searches.
	 */
	private List<User> contactList;
	private List<User> datasForBackup;
	private Sidebar sidebar;
	private InputMethodManager inputMethodManager;
	private ImageView level;
    private ImageButton clearSearch;
    private EditText query;
    
	/**
	 * 联系人列表页面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mgc_fragment_my_friends, null);
		listView = (ListView) findViewById(v, R.id.listView);
		listView.setDivider(null);
		sidebar = (Sidebar) findViewById(v, R.id.sidebar);
		sidebar.setListView(listView);
		emptyTip = (LinearLayout) findViewById(v, R.id.friends_empty_tip);
		inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		level = (ImageView) findViewById(v, R.id.level);
		
		// Both lists are created here, so getContactList can only run after onCreateView.
		contactList = new ArrayList<User>();
		datasForBackup = new ArrayList<User>();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is loaded before any adapter exists. With no contacts, the sidebar is hidden
		// and no adapter, click, touch or search listener is set up.
		getContactList();
		if (contactList.size() == 0) {
			if (sidebar != null) {
				sidebar.setVisibility(View.GONE);
			}
		}else{
		// 设置adapter
        adapter = new ContactAdapter(getActivity(), R.layout.row_contact, contactList, sidebar);
		listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String username = adapter.getItem(position).getUsername();
                // The "item_new_friends" entry opens the new-friends screen with request 304.
                // Every other entry's eid is parsed as a long user id.
                if ("item_new_friends".equals(username)) {
                    Intent intent = new Intent (getActivity(), MyNewFriendsActivity.class);
                    intent.putExtra("userId", MgcContextProxy.getLegcContext(getActivity()).getLoginUserId());
                    startActivityForResult(intent, 304);
                } else {
                    // 进入个人详情页面
                	UIHelper.startPersonalDetailActivity(getActivity(), Long.parseLong(adapter.getItem(position).getEid()) );
                }
            }
        });
        //隐藏软键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Returns false so the list still gets the touch for scrolling and clicks after
                // the keyboard is hidden.
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { 
                	if(getActivity().getCurrentFocus() != null){
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),  
                                InputMethodManager.HIDE_NOT_ALWAYS);
                	}
                }
                return false;
            }
        });

        // The search box and clear button are looked up in the host activity's layout, not in this
        // fragment's view.
        query = (EditText) getActivity().findViewById(R.id.query);
        clearSearch = (ImageButton) getActivity().findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change refilters. Non-empty text shows the clear button and hides the
                // letter sidebar; empty text hides the button and shows the sidebar again.
                filterData(s.toString());
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                    if (sidebar != null) {
                        sidebar.setVisibility(View.GONE);
                    }
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                    if (sidebar != null) {
                        sidebar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) { 
                	if(getActivity().getCurrentFocus() != null){
                        manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),  
                                InputMethodManager.HIDE_NOT_ALWAYS);
                	}
                }
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and the sidebar.
                query.getText().clear();
            }
        });
		}
	}
	
	/**
	 * 获取联系人列表并排序
	 */
	private void getContactList() { 
	    contactList.clear();
	    datasForBackup.clear();
		// The empty tip shows only when the map has no entries at all, counting the special item
		// keys.
		Map<String, User> users = MgcApplication.getInstance().getContactList();
		if (users.size() == 0) {
			emptyTip.setVisibility(View.VISIBLE);
		}else{
			emptyTip.setVisibility(View.GONE);
		}
		Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, User> entry = iterator.next();
			// Only the next line is guarded. The item_new_friends and item_groups entries get no
			// letter from a nickname, but every entry, special ones included, is added to both
			// lists.
			if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups"))
				setUserSortLetter(entry.getValue());
            contactList.add(entry.getValue());
            datasForBackup.add(entry.getValue());
		}

		// 排序
		Collections.sort(contactList, new Comparator<User>() {

			// Compares sortLetters as strings, so "#" sorts before "A" to "Z". Entries with equal
			// letters keep the map's iteration order because the sort is stable.
			@Override
			public int compare(final User lhs, final User rhs) {
				return lhs.getSortLetters().compareTo(rhs.getSortLetters());
			}
		});
		
	}
	@Override
	public void onSuccess(int statusCode, PDataResponse response,String protocol, DefaultMgcAsyncHttpClient.RequestMode requestMode) {
		if ("/hunter/profile/getNewFriendsInfo".equals(protocol)) {
			List<IData> iDatas = response.getData();
			if (iDatas.size()>0) {
				PNewFriendsInfo info = (PNewFriendsInfo)iDatas.get(0);
			}
		}else if ("/hunter/profile/deleteFriends".equals(protocol)) {
			// The row at delPosition is removed from the application cache and the adapter only
			// when its eid, parsed as a long, equals deleteUserId.
			User user = adapter.getItem(delPosition);
			if (user != null && Long.parseLong(user.getEid()) == deleteUserId) {
				MgcApplication.getInstance().deletContact(user);
				adapter.notifyDataSetChanged();
				adapter.remove(user);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, MgcException error, String protocol) {
		// While protocol is null, the failure of any request is toasted. isAdded keeps it from
		// toasting without an attached activity.
		if ((this.protocol == null || this.protocol.equals(protocol)) && isAdded()) {
			error.makeToast(getActivity());
		}
	}
	
	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        if (304 == requestCode) {
            //把好友请求的新消息计数设置为0
            User user = adapter.getItem(0);
            if(user!=null){
                user.setUnreadMsgCount(0);
            }
            boolean isDataChanged = false;
            // The contact list is reloaded only when the result intent carries isDataChanged=true.
            // Otherwise the adapter just redraws the reset unread count.
            if(data!=null){
                isDataChanged = data.getBooleanExtra("isDataChanged", false);
            }
            if(isDataChanged){
                getContactList();
            }
            adapter.notifyDataSetChanged();
        }
    }
	
	/**
	 * 根据昵称拼音的首字母设置排序字母
	 * 
	 * @param user
	 */
	private void setUserSortLetter(User user) {
		// Takes the first character of cn2FirstSpell's result, upper-cased; if cn2FirstSpell
		// returned "zs", the letter would be "Z". When that result is empty, the whole nickname is
		// tested instead, so only a one-letter A to Z nickname keeps its letter. Any other value,
		// including a null or empty nickname, becomes "#".
		String nickName = user.getNick();
		String lowerNickName = PinyinToolkit.cn2FirstSpell(nickName);
		String sortLetters =  nickName == null ? "" : nickName;
		if (StringUtils.isNotEmpty(lowerNickName))
			sortLetters = lowerNickName.substring(0, 1).toUpperCase();

		if (sortLetters.matches("[A-Z]")) {
			user.setSortLetters(sortLetters.toUpperCase());
		} else {
			user.setSortLetters("#");
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
	    List<User> filterDateList = new ArrayList<User>();
	    
	    // Empty text brings back every backed-up entry. Otherwise a user matches when the raw
	    // nickname contains the text as typed, or when the lower-cased full spelling contains the
	    // lower-cased text; "zh" would match a spelling of "zhangsan".
	    if (TextUtils.isEmpty(filterStr)) {
	        filterDateList.addAll(datasForBackup);
	    } else {
	        filterDateList.clear();
	        for (User sortModel : datasForBackup) {
	            String name = sortModel.getNick() == null ? "" : sortModel.getNick();
	            String lowerName = PinyinToolkit.cn2Spell(name).toLowerCase();
                if (name.indexOf(filterStr.toString()) != -1 
                        || lowerName.contains(filterStr.toLowerCase())) {
                    filterDateList.add(sortModel);
                }
	        }
	    }
	    
	    // 根据a-z进行排序
	    Collections.sort(filterDateList, new Comparator<User>() {

	          @Override
	          public int compare(final User lhs, final User rhs) {
	               return lhs.getSortLetters().compareTo(rhs.getSortLetters());
	          }
	    });
	    
	    // The adapter's contents are replaced with the filtered list, re-sorted by letter.
	    adapter.clear();
	    adapter.addAll(filterDateList);
	}
}
