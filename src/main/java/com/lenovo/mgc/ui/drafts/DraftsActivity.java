/*
 * Shows the saved drafts and lets the user delete one draft or all of them through a context menu.
 * The manager's "draft" list is read again on each action, and its positions are used directly as
 * indexes into the displayed list, so the two lists must stay in the same order. Results from a
 * launched screen either refresh one row from its stored JSON or pass a refresh flag back to the
 * caller and close this screen.
 */
package com.lenovo.mgc.ui.drafts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.db.manager.DraftListManager;
import com.lenovo.mgc.db.table.TDraftList;
import com.lenovonc.mgc.R;

import java.util.ArrayList;

/**
 * Activity -- 草稿箱
 */
public class DraftsActivity extends MgcFragmentActivity {

    /**
     * Singleton store of draft rows, queried with the "draft" key for both deletion and reload.
     */
    private DraftListManager    draftListManager;
    private DraftContent        content;
    private Gson                gson;

    /**
     * 菜单项未携带菜单信息时使用的备用值。
     */
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;

    /**
     * Menu ids compared in onContextItemSelected; any id other than ITEM_DELETE falls through to
     * the delete-all branch.
     */
    private static final int ITEM_DELETE = 1; // 删除当前一条草稿
    private static final int ITEMS_ALL_DELETE = 2; // 删除当前所有草稿
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        draftListManager = DraftListManager.getInstance(this);
        content = new DraftContent();
        gson = new Gson();
        // 初始化title
        DraftActionBar actionBar = new DraftActionBar();
        actionBar.setBackClickEnabled(true);
        actionBar.setShowBackEnabled(true);
        actionBar.setShowTitleNameEnabled(true);
        actionBar.setActionBarTitle(getString(R.string.draft));
        setMgcActionBar(actionBar);
        
        // 初始化内容部分
        setMgcContent(content);
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    // 删除指定一个草稿或全部草稿
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item may carry no info, in which case selectedMenuInfo is used; if both are
        // null nothing is deleted.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // 找到当前选中项的位置
        if (item.getItemId() == ITEM_DELETE){
            if (info == null) {
                info = selectedMenuInfo;
            }
            if (info == null) {
                return false;
            }
            // The adapter position doubles as the index into the stored list, e.g. long-pressing
            // row 2 deletes dl.get(2).
            int currSelected = info.position;
            ArrayList<TDraftList> dl = (ArrayList<TDraftList>) draftListManager.getDraftsData("draft");
            int dele =  draftListManager.deleteOneDraftData(dl.get(currSelected));
            // The row is removed from the screen only when the store reports at least one deleted
            // row.
            if (dele > 0) {
                content.getItems().remove(currSelected);
                content.getAdapter().notifyDataSetChanged();
                // dl was read before the delete, so a size of 1 means the list is now empty and
                // the empty tip is shown.
                if (dl.size() == 1) {
                    content.getView().findViewById(R.id.draft_empty_tip).setVisibility(View.VISIBLE);
                }
            }
        } else { // item_delete_all
            // Clears the store and the displayed items, then always shows the empty tip.
            draftListManager.clearAllData();
            content.getItems().clear();
            content.getAdapter().notifyDataSetChanged();
            content.getView().findViewById(R.id.draft_empty_tip).setVisibility(View.VISIBLE);
        }
        
        // Returns false in every branch.
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 802 is handled; other results are ignored.
        if (resultCode == 802) {
            boolean isDraftUpdate = data.getBooleanExtra("isDraftUpdate", false);
            if (isDraftUpdate) { // 默认为false
                // -1 is the default when no position was sent, and then no row is refreshed.
                int position = data.getIntExtra("draftPosition", -1);
                if (position != -1) {
                    // Re-reads the stored draft at that position and parses its JSON cache, so the
                    // row reflects the edited draft.
                    TDraftList dl = ((ArrayList<TDraftList>) draftListManager.getDraftsData("draft")).get(position);
                    DraftItemData rawData = gson.fromJson(dl.getJsonCache(), DraftItemData.class);
                    content.getAdapter().getItems().set(position, rawData);
                    content.getAdapter().notifyDataSetChanged();
                }
            } else { // 把刷新标记返回给上一页并关闭
                // Forwards the is_refresh flag as "mainref" with result 801 and closes this
                // screen.
                Intent intent = new Intent();
                intent.putExtra("mainref", data.getBooleanExtra("is_refresh", false));
                setResult(801, intent);
                finish();
            }
        }
    }
    
}
