/*
 * Shows a list of photo albums above a dimmed area and returns the user's choice to the caller.
 * onCreate reads a map from album directory to image paths, cached as JSON in the album table. It
 * marks albums that hold any selected or already-edited image and builds the rows: a fixed
 * recent-pictures entry first, then one row for each non-empty album. A row tap returns its path
 * and the confirm button returns a confirm marker, both with result code 206. A tap on the dimmed
 * area closes the screen without a result.
 */
package com.lenovo.mgc.ui.image;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.mgc.base.app.MgcFragmentActivity;
import com.lenovo.mgc.db.manager.AlbumDataManager;
import com.lenovo.mgc.db.table.TAlbumData;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.ui.list.LeListItem;
import com.lenovo.mgc.framework.ui.list.McListAdapter;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.ui.editor3.SelectImageActivity;
import com.lenovo.mgc.ui.image.items.AlbumItemRawData;
import com.lenovonc.mgc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册选择器
 */
public class AlbumFiltrateActivity extends MgcFragmentActivity implements View.OnClickListener {

    //受监听ListView
    private ListView listView;

    //相册列表数据LeListItem类型集合
    private List<LeListItem> items = new ArrayList<LeListItem>();;

    //相册目录map集合存储图片位置
    private Map<String, ArrayList<String>> album = new HashMap<String, ArrayList<String>>();;

    //相册UI条目绑定适配器
    private McListAdapter mAdapter;

    //相册选择器周边透明View
    private View transparentArea;

    //相册选择器封面相册名称或封面类型
    private String albumCategory;

    //相册选择器头部相册封面
    private TextView albumName;

    //Activity事件传递管理器
    protected EventManager currEventManager;

    //确认添加图片
    private Button confirmButton;

    //已选择的图片文件路径ArrayList
    private ArrayList<String> selectedPicFilePaths = new ArrayList<String>();

    //用于存储已选择的图片所在的目录
    private ArrayList<String> selectedAlbum = new ArrayList<String>();

    //已操作的图片文件路径ArrayList
    private ArrayList<String> picsForCompressedOrEdit = new ArrayList<String>();

    //已操作图片返回路径
    private ArrayList<String> picsAfterCompressedOrEdit = new ArrayList<String>();

    //获取相册数据库DAO
    private AlbumDataManager albumDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event manager must exist before the adapter is built, because McListAdapter receives
        // it.
        initCurrEventManager();
        setContentView(R.layout.activity_album_filtrate);
        listView = (ListView) findViewByResId(R.id.list);
        transparentArea = findViewByResId(R.id.TransparentArea);
        albumName = (TextView) findViewByResId(R.id.albumName);
        confirmButton = (Button) findViewByResId(R.id.confirmPicsButton);

        albumDataManager = AlbumDataManager.getInstance(this);
        Intent intent = getIntent();
        // The album map comes from the cached row keyed "album"; when that row is missing, the
        // screen stays empty, with no adapter and no click handlers.
        final TAlbumData albumData = albumDataManager.getAlbumData("album");

        //相册数据为空时不加载相册列表
        if (albumData != null) {
            try {
                //从数据库获取相册Map存储数据
                album = DataHelper.fromDataMap(albumData.getJsonCache());
            } catch (DataDeserializeException e) {
                // If the JSON cache cannot be read, onCreate returns here, and the list, button
                // and dimmed area get no listeners.
                return;
            }

            //获取传递过来的相册封面类型
            albumCategory = intent.getStringExtra("ALBUM_CATEGORY_KEY");
            // Both lists are iterated below with no null check, so callers must pass these extras.
            selectedPicFilePaths = (ArrayList<String>) intent.getSerializableExtra("IMAGE_SELECT_KEY");
            picsForCompressedOrEdit = (ArrayList<String>) intent.getSerializableExtra("Picture_For_Compressed_Or_Edit");
            String imagePath = intent.getStringExtra("DEFAULT_ALBUM_IMAGE_PATH");

            for (String selectedFilePath : selectedPicFilePaths) {
                // This is the directory part of the path, so /sdcard/DCIM/a.jpg gives
                // /sdcard/DCIM, which must equal an album key exactly. A path with no slash makes
                // lastIndexOf return -1 and substring throw.
                String befSlashPath = selectedFilePath.substring(0, selectedFilePath.lastIndexOf("/"));
                ArrayList<String> picPathInAlbum = album.get(befSlashPath);
                if (picPathInAlbum != null) {
                    if (picPathInAlbum.contains(selectedFilePath)) {
                        // An album is added once for each matching image, so it can appear several
                        // times; only contains() is used later, so duplicates do not change which
                        // rows are marked.
                        selectedAlbum.add(befSlashPath);
                    }
                }
            }

            // Images already compressed or edited mark their album in the same way as the selected
            // ones.
            for (String selectedFilePath : picsForCompressedOrEdit) {
                String befSlashPath = selectedFilePath.substring(0, selectedFilePath.lastIndexOf("/"));
                ArrayList<String> picPathInAlbum = album.get(befSlashPath);
                if (picPathInAlbum != null) {
                    if (picPathInAlbum.contains(selectedFilePath)) {
                        selectedAlbum.add(befSlashPath);
                    }
                }
            }


            //相册封面数据
            Iterator<Map.Entry<String, ArrayList<String>>> iter = album.entrySet().iterator();
            //默认相册（最近图片）
            AlbumItemRawData defaultAlbum = new AlbumItemRawData();
            // The recent-pictures entry always comes first and is never marked selected. Its path
            // is a marker string rather than a directory, so tapping it returns that marker to the
            // caller.
            defaultAlbum.setAlbumName("最近图片");
            defaultAlbum.setPicsCount(50);
            defaultAlbum.setSelected(false);
            defaultAlbum.setAlbumPath("DEFALUT_ALBUM");
            if (imagePath != null) {
                defaultAlbum.setImage(new File(imagePath));
            } else {
                defaultAlbum.setImage(new File(""));
            }

            LeListItem defaultAlbumListItem = new LeListItem(Integer.valueOf(0), 5, defaultAlbum);
            items.add(defaultAlbumListItem);

            //遍历相册数据并显示在相册选择器UI
            while (iter.hasNext()) {
                // The rows after the default entry follow the HashMap's iteration order, not any
                // sorted order.
                AlbumItemRawData rawData = new AlbumItemRawData();
                Map.Entry<String, ArrayList<String>> entry = iter.next();
                String albumPath = entry.getKey();
                if (selectedAlbum.contains(albumPath)) {
                    rawData.setSelected(true);
                } else {
                    rawData.setSelected(false);
                }
                // The last path segment names the album, so /sdcard/DCIM/Camera shows as Camera.
                String albumName = albumPath.split("/")[albumPath.split("/").length - 1];
                ArrayList<String> filePaths = entry.getValue();
                rawData.setAlbumPath(albumPath);
                if (albumName != null) {
                    rawData.setAlbumName(albumName);
                }
                // Albums with a null or empty list get no row; otherwise the list size is the
                // count and its first path is the cover image.
                if (filePaths != null) {
                    if (filePaths.size() > 0) {
                        rawData.setPicsCount(filePaths.size());
                        File image = new File(filePaths.get(0));
                        rawData.setImage(image);
                        LeListItem albumListItem = new LeListItem(Integer.valueOf(0), 5, rawData);
                        items.add(albumListItem);
                    }
                }
            }
            // The adapter is created once, on the same items list, which lets the item click
            // handler index items by position.
            if (mAdapter == null) {
                mAdapter = new McListAdapter(this, currEventManager, items);
            }
            listView.setAdapter(mAdapter);
            albumName.setText(albumCategory);
            // Shows the selected count against a fixed total of 4, so two selected paths read
            // 确认(2/4).
            confirmButton.setText("确认(" + selectedPicFilePaths.size() + "/4)");
            confirmButton.setOnClickListener(this);

            //透明区域淡入动画
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
            //设置透明区域OnClick消失监听并开启淡入动画
            transparentArea.setOnClickListener(this);
            transparentArea.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Once the fade begins, the area turns half-transparent black (alpha 0x80).
                    transparentArea.setBackgroundColor(Color.argb(0x80, 0x00, 0x00, 0x00));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            //ListView Item OnClick监听
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes items directly, which lines up with the adapter because the
                    // adapter was built on this same list.
                    RawData iData = items.get(position).getRawData();
                    if (iData instanceof AlbumItemRawData) {
                        AlbumItemRawData albumItemRawData = (AlbumItemRawData) iData;
                        String currAlbumPath = albumItemRawData.getAlbumPath();
                        Intent intent = new Intent(view.getContext(), SelectImageActivity.class);
                        intent.putExtra("ALBUM_CATEGORY_KEY", currAlbumPath);
                        // The chosen album path goes back under ALBUM_CATEGORY_KEY. The intent's
                        // target class is only carried along, because setResult does not start
                        // anything.
                        setResult(206, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Creates and registers the manager at most once, so calling this again does not register the
     * activity twice.
     */
    public void initCurrEventManager() {
        if (currEventManager == null) {
            currEventManager = new EventManager(this);
            currEventManager.register(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes without calling setResult, after clearing the dim background.
            case R.id.TransparentArea: {
                //清除透明区域背景
                transparentArea.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
                finish();
            }
            break;
            case R.id.confirmPicsButton: {
                Intent intent = new Intent(v.getContext(), SelectImageActivity.class);
                // The confirm marker takes the place of an album path under the same key, so the
                // caller must tell the two apart by value.
                intent.putExtra("ALBUM_CATEGORY_KEY", "ALBUM_CONFIRM_KEY");
                setResult(206, intent);
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Every close path, including a row tap and the confirm button, goes through here, so each one
     * gets the top-to-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        // 关闭窗体动画显示
        overridePendingTransition(R.anim.activity_close_from_top_to_bottom, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currEventManager != null) {
            // This undoes the registration made in initCurrEventManager, so events no longer reach
            // the finished activity.
            currEventManager.unregister(this);
        }
    }
}
