/*
 * Lets the user pick a person to mention and returns that person's nick name to the caller as
 * result 201 under NICK_NAME_KEY. With a positive group id in the intent, it loads the group's
 * admins from the server and lists only them. Otherwise it lists locally saved recent picks
 * followed by the app's contacts. contactList backs the adapter, datasForBackup holds the
 * searchable contacts and atUserHistoryList the recent picks; filterData rebuilds the adapter from
 * the last two as the search text changes. A pick is recorded in the recent-pick history before
 * the screen closes.
 */
package com.lenovo.mgc.ui.atmsg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.user.PUser;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.adapter.ContactAdapter;
import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.AtUserHistoryManager;
import com.lenovo.mgc.db.table.TAtUserHistory;
import com.lenovo.mgc.domain.User;
import com.lenovo.mgc.legcdb.LegcDB;
import com.lenovo.mgc.ui.chat.widget.Sidebar;
import com.lenovo.mgc.ui.personal.MyGroupsActivity;
import com.lenovo.mgc.utils.ConstantUtils;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AtMsgActivity extends BaseFragmentActivity implements View.OnClickListener,
                                                                  DefaultMgcAsyncHttpClient.ResponseListener {
    public static final String FROM_AT_PAGE = "from_at_page";
    /**
     * 用户昵称
     */
    public static final String NICK_NAME_KEY = "nickName";

    private TextView                title;

    // 搜索框
    private EditText                query;
    // 搜索框清除按钮
    private ImageButton             clearSearch;
    // 侧边栏
    private Sidebar                 sidebar;
    private ListView                listView;
    private LinearLayout            loading;
    private RelativeLayout          searchBar;
    private RelativeLayout          adminUsersTv;
    private TextView                atUserHistoryTv;
    private View                    headView;
    private ContactAdapter          adapter;
    private List<User>              contactList;
    // 近期@信息列表
    private List<User>              atUserHistoryList;

    private InputMethodManager      inputMethodManager;

    // 本地保存的近期@联系人记录
    private List<TAtUserHistory>    atUsersHistory;

    private boolean                 hidden;

    private List<User>              datasForBackup;

    private Gson                    gson        = new Gson();

    private long                    groupId;

    /**
     * Path of the pending admin request. onSuccess and onFailure compare handleURI with it, so
     * responses for other paths are ignored; it stays empty in contacts mode.
     */
    private String                  url         = "";

    private DefaultMgcAsyncHttpClient asyncHttpClient;

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        setContentView(R.layout.atmsg_main);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.name);
        searchBar = (RelativeLayout) findViewById(R.id.search_bar);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        loading = (LinearLayout) findViewById(R.id.ll_loading);

        sidebar.setListView(listView);
        sidebar.setFlag(true);
        contactList = new ArrayList<User>();
        atUserHistoryList = new ArrayList<User>();
        datasForBackup = new ArrayList<User>();
        // The header is added before setAdapter, because ListView on older platform versions
        // rejects header views added after an adapter is set.
        initHeader();
        adapter = new ContactAdapter(this, R.layout.row_contact, contactList, sidebar);
        listView.setAdapter(adapter);

        // Zero when the extra is absent, which selects contacts mode below; any positive id
        // selects admin mode.
        groupId = getIntent().getLongExtra(ConstantUtils.GROUP_ID_KEY, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored. The -1 below skips the single header added in
                // initHeader, e.g. list position 3 reads adapter item 2.
                if (position < listView.getHeaderViewsCount()) return;
                // A separate User copies the clicked contact's fields, and that copy, not the list
                // item, is what gets saved to history.
                User atHistoryUser = new User();
                User clickUser = (User) adapter.getItem(position - 1);
                atHistoryUser.setAvatarFileName(clickUser.getAvatarFileName());
                atHistoryUser.setEid(clickUser.getEid());
                atHistoryUser.setHeader("");
                atHistoryUser.setSortLetters("");
                atHistoryUser.setLevel(clickUser.getLevel());
                atHistoryUser.setNick(clickUser.getNick());
                atHistoryUser.setSortLetters(clickUser.getSortLetters());
                atHistoryUser.setUnreadMsgCount(clickUser.getUnreadMsgCount());
                atHistoryUser.setUsername(clickUser.getUsername());
                AtUserHistoryManager manager = AtUserHistoryManager.getInstance(view.getContext());
                // In contacts mode atUsersHistory was already loaded by getAtHistoryList; admin
                // mode loads it here.
                if (groupId > 0) {
                    atUsersHistory = manager.getHistoryData("user");
                }
                // The set is seeded with the clicked username, so the first history entry whose
                // username fails to add is a match, or repeats an earlier entry; its index is kept
                // in location.
                if (atUsersHistory != null) {
                    Boolean isHave = false;
                    int location = 0;
                    Set<String> set = new HashSet<String>();
                    set.add(atHistoryUser.getUsername());
                    for (int i = 0; i < atUsersHistory.size(); i++) {
                        User user1 = gson.fromJson(atUsersHistory.get(i).getJson(), User.class);
                        if (!set.add(user1.getUsername())) {
                            isHave = true;
                            location = i;
                            break;
                        }
                    }
                    // A matching entry is deleted so the save below does not store the user twice.
                    // Otherwise, when three entries are stored, the one at index 0 is removed
                    // first, e.g. three stored entries plus a new pick deletes index 0, then saves
                    // the pick.
                    if (isHave) {
                        manager.deleteOneHistoryData(atUsersHistory.get(location));
                    }
                    else {
                        if (atUsersHistory.size() == 3) {
                            manager.deleteOneHistoryData(atUsersHistory.get(0));
                        }
                    }
                }
                MgcApplication.getInstance().saveOneAtHistory(atHistoryUser);
                Intent intent = new Intent();
                intent.putExtra(NICK_NAME_KEY,
                        ((User) adapter.getItem(position - 1)).getNick());
                // Result code 201 with NICK_NAME_KEY is the same pair that onActivityResult
                // forwards from the groups screen.
                setResult(201, intent);
                hideImm();
                finish();
            }
        });
        // 点击任意地方关闭软键盘
        listView.setOnTouchListener(new View.OnTouchListener() {

            // Returning false leaves the touch to the list, so scrolling and item clicks still
            // work after the keyboard is hidden.
            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        // 如果是check管理员信息，则去掉搜索框
        if (groupId > 0) {
            // The request is async. Search and the admins header are hidden, and loading stays
            // visible until onSuccess or onFailure.
            getUserAdmins(groupId);
            title.setText("选择管理员");
            searchBar.setVisibility(View.GONE);
            adminUsersTv.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        }
        else {
            // 不在群组内时显示近期@联系人和好友列表
            loading.setVisibility(View.GONE);
            title.setText("我的好友");
            getAtHistoryList();
            getContactList();
        }

        // In admin mode contactList is still empty here because the request has not returned. So
        // the sidebar stays hidden until onSuccess shows it, and the search listeners are never
        // attached; the search bar is hidden anyway. Contacts mode attaches them only if something
        // was loaded.
        if (contactList.size() == 0) {
            if (sidebar != null) sidebar.setVisibility(View.GONE);
        }
        else {
            // 搜索框
            query = (EditText) findViewById(R.id.query);
            // 搜索框中清除按钮
            clearSearch = (ImageButton) findViewById(R.id.search_clear);
            query.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering runs on every change. While text is present, the sidebar is
                    // hidden; an empty query shows it again and restores the full list.
                    filterData(s.toString());
                    if (s.length() > 0) {
                        clearSearch.setVisibility(View.VISIBLE);
                        if (sidebar != null) {
                            sidebar.setVisibility(View.GONE);
                        }
                    }
                    else {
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
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                        if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Clearing the text fires onTextChanged with an empty string, which restores
                    // the unfiltered list.
                    query.getText().clear();
                }
            });
        }

    }

    /**
     * 添加头部
     */
    private void initHeader() {
        headView = getViewByLayoutInflater(R.layout.atmsg_head, null);
        adminUsersTv = (RelativeLayout) headView.findViewById(R.id.adminUsersTv);
        adminUsersTv.setOnClickListener(this);
        atUserHistoryTv = (TextView) headView.findViewById(R.id.atUserHistoryTv);
        listView.addHeaderView(headView);

    }

    /**
     * 获取群组管理员
     * 
     * @param groupId
     */
    private void getUserAdmins(long groupId) {
        // The path is stored in url before the request is sent, so the callbacks can recognise its
        // response.
        url = "/hunter/group/adminUsers";
        asyncHttpClient = new DefaultMgcAsyncHttpClient(this, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId + "");
        asyncHttpClient.get(url, params, false);
    }

    /**
     * 获取近期@联系人
     */
    private void getAtHistoryList() {
        // 先清空之前的数据
        atUserHistoryList.clear();
        atUsersHistory = AtUserHistoryManager.getInstance(this).getHistoryData("user");
        if (atUsersHistory == null || atUsersHistory.size() <= 0) {
            return;
        }
        // The recent-picks label is shown only when at least one entry is stored.
        atUserHistoryTv.setVisibility(View.VISIBLE);
        int size = atUsersHistory.size();
        // Entries are read back to front, e.g. with 3 stored entries the order is index 2, 1, 0.
        for (int i = 0; i < size; i++) {
            Gson gson = new Gson();
            User user = gson.fromJson(atUsersHistory.get(size - i - 1).getJson(),
                    User.class);
            // "" compares below "#" and every letter, so after the sort in getContactList these
            // recent picks stay at the top, ahead of all contacts.
            user.setSortLetters("");
            atUserHistoryList.add(user);
        }
    }

    /**
     * 获取联系人列表
     */
    private void getContactList() {
        // 清空列表
        contactList.clear();
        // Recent picks go into contactList only, not datasForBackup, so a typed search never
        // matches them; filterData adds them back only for an empty query.
        if (atUserHistoryList != null && atUserHistoryList.size() > 0) {
            contactList.addAll(atUserHistoryList);
        }
        Map<String, User> users = MgcApplication.getInstance().getContactList();
        // 跳过"申请与通知"和群组条目
        Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            if (!entry.getKey().equals("item_new_friends")
                && !entry.getKey().equals("item_groups")) {
                // 给__Contact赋SortLetters值
                setUserSortLetter(entry.getValue());
                contactList.add(entry.getValue());
                datasForBackup.add(entry.getValue());
            }
        }
        // 排序
        Collections.sort(contactList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                // String comparison puts "#" before "A" to "Z". Collections.sort is stable, so
                // users with the same letter keep their insertion order.
                return lhs.getSortLetters().compareTo(rhs.getSortLetters());
            }
        });
    }

    /**
     * title左侧返回键监听方法
     * 
     * @param view
     */
    public void back(View view) {
        // Hides the keyboard and closes without setting a result.
        hideImm();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.adminUsersTv:
                Intent intent = new Intent(this, MyGroupsActivity.class);
                intent.putExtra(FROM_AT_PAGE, true);
                // The logged-in user's id goes along with FROM_AT_PAGE, and the pick comes back
                // through onActivityResult under request code 409.
                long currUserId = MgcContextProxy.getLegcContext(this).getLoginUserId();
                intent.putExtra("userId", currUserId);
                startActivityForResult(intent, 409);
                break;

        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick returned by the groups screen launched in onClick, request 409 with result
        // 201, is forwarded. Its nick name passes through unchanged, and this screen closes too.
        if (requestCode == 409 && resultCode == 201) {
            // 接受返回过来的user，返回给发布页面显示昵称
            Intent intent = new Intent();
            String nickName = data.getStringExtra(NICK_NAME_KEY);
            intent.putExtra(NICK_NAME_KEY, nickName);
            setResult(201, intent);
            hideImm();
            finish();
        }
    }

    @Override
    public void onSuccess(int resultCode, PDataResponse response, String handleURI,
            DefaultMgcAsyncHttpClient.RequestMode httpMode) {
        if (url.equals(handleURI)) {
            List<IData> datas = response.getData();
            // An empty response leaves the loading view shown.
            if (datas.size() > 0) {
                // Admins replace whatever contactList held. They get sort letters and are sorted
                // like contacts; then the adapter is refreshed and the loading view is swapped for
                // the sidebar.
                contactList.clear();
                for (IData iData : datas) {
                    PUser pUser = (PUser) iData;
                    User user = LegcDB.translatePUser(pUser);
                    setUserSortLetter(user);
                    contactList.add(user);
                    datasForBackup.add(user);
                }
                // 排序
                Collections.sort(contactList, new Comparator<User>() {
                    @Override
                    public int compare(User lhs, User rhs) {
                        return lhs.getSortLetters().compareTo(rhs.getSortLetters());
                    }
                });
                adapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
                sidebar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFailure(int resultCode, MgcException e, String handleURI) {
        if (url.equals(handleURI)) {
            // On failure the loading view is removed and a toast shown, leaving the list empty.
            loading.setVisibility(View.GONE);
            Toast.makeText(this, "获取管理员失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideImm() {
        // The keyboard is hidden only when the window's soft input mode is not STATE_HIDDEN and
        // some view has focus to supply a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 为User对象的sortLetters字段赋值
     * 
     * @param user
     */
    private void setUserSortLetter(User user) {
        String s = user.getNick();
        // If cn2FirstSpell returns "zs", the letter is "Z"; a result starting with a digit gives
        // "#". An empty result falls back to the nick itself, so a nick of "K" gets "K" and a
        // longer nick gets "#".
        String pinyin = PinyinToolkit.cn2FirstSpell(s);
        String sortString = s;
        if (StringUtils.isNotEmpty(pinyin)) {
            sortString = pinyin.substring(0, 1).toUpperCase();
        }
        if (sortString.matches("[A-Z]")) {
            user.setSortLetters(sortString.toUpperCase());
        }
        else {
            user.setSortLetters("#");
        }
    }

    /**
     * 搜索联系人
     * 
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // An empty query lists recent picks followed by all backed-up contacts. Otherwise only
        // backed-up contacts are checked, matching either a case-sensitive substring of the nick
        // or a case-insensitive substring of cn2Spell's lower-cased result.
        List<User> filterDateList = new ArrayList<User>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList.addAll(atUserHistoryList);
            filterDateList.addAll(datasForBackup);
        }
        else {
            filterDateList.clear();
            for (User user : datasForBackup) {
                String name = user.getNick() == null ? "" : user.getNick();
                String pingyin = PinyinToolkit.cn2Spell(name).toLowerCase();
                if (name.indexOf(filterStr.toString()) != -1 || pingyin.contains(filterStr.toLowerCase()) == true) {
                    filterDateList.add(user);
                }
            }
        }
        Collections.sort(filterDateList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getSortLetters().compareTo(rhs.getSortLetters());
            }
        });
        // The adapter's contents are replaced wholesale with the sorted result rather than merged.
        adapter.clear();
        adapter.addAll(filterDateList);
    }

}
