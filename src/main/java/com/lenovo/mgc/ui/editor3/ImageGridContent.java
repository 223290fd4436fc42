/*
 * Shows local JPEG and PNG images in a grid, lets the user pick up to four, and hands the picks
 * back to the calling activity. onActivityCreated reads the earlier selection and album key from
 * the launching intent, wires the adapter and starts the media loader. ImagesCallback collects
 * image paths newest first, fills the recent-images view, and passes the paths to GetPicsFolder,
 * which groups them by folder into album and stores that map as JSON. Taps open
 * ImageEditorActivity (code 204) or AlbumFiltrateActivity (code 206). onActivityResult and the two
 * event handlers keep the path lists, item flags, visible cells and confirm label in step, and
 * each confirm path finishes with result code 203.
 */
package com.lenovo.mgc.ui.editor3;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.db.manager.AlbumDataManager;
import com.lenovo.mgc.db.table.TAlbumData;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.ui.list.LeListItem;
import com.lenovo.mgc.framework.ui.list.McListAdapter;
import com.lenovo.mgc.ui.editor3.controller.EditorController;
import com.lenovo.mgc.ui.editor3.event.SelectedPicEvent;
import com.lenovo.mgc.ui.editor3.event.UnSelectedPicEvent;
import com.lenovo.mgc.ui.editor3.menuitems.ImageSelectorItemRawData;
import com.lenovo.mgc.ui.image.AlbumFiltrateActivity;
import com.lenovo.mgc.ui.image.ImageEditorActivity;
import com.lenovo.mgc.utils.GuideFlagUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * 类描述：列表显示本地图片的界面
 *
 */
public class ImageGridContent extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Backing list shared with the adapter; the two onLoad methods refill it in place, and event
	 * and click positions index straight into it.
	 */
	private List<LeListItem> items = new ArrayList<LeListItem>();
	private GridView gridView;
	private McListAdapter adapter;
	private Button confirmButton;
	private ImagesCallback imagesCallback = new ImagesCallback();
	/**
	 * Paths currently chosen, capped at four by onSelectedPicEvent and returned under
	 * IMAGE_SELECT_KEY; after an edit it holds the edited file's path in place of the original.
	 */
	private ArrayList<String> selectedPicFilePaths = new ArrayList<String>();
	/**
	 * Original paths of images that went through the editor; a grid row whose path is here is
	 * drawn as selected even when the path is not in selectedPicFilePaths.
	 */
	private ArrayList<String> picsForCompressedOrEdit = new ArrayList<String>();
	/**
	 * Null until the loader first finishes, so onClick may pass a null DEFAULT_ALBUM_IMAGE_PATH.
	 */
	private List<String> imagePaths; //从媒体库中抓取出来的图片
	private View picsCategoryArea;
	private TextView albumCategory;
	/**
	 * Folder path to image paths, swapped in on the main thread by GetPicsFolder.onPostExecute; it
	 * stays empty until that task has run once.
	 */
	private Map<String, ArrayList<String>> album = new HashMap<String, ArrayList<String>>();
	private Gson gson;
	private AlbumDataManager albumDataManager;
	private SelectedPicture selectedPicFromConfirmKey;
	private SelectedPicture selectedPicFromBackKey;
	/**
	 * Holds DEFAULT_ALBUM, ALBUM_CONFIRM_KEY or a folder path; only DEFAULT_ALBUM makes
	 * onLoadFinished refill the grid.
	 */
	private String albumKey;
	public static final String DEFAULT_ALBUM = "DEFALUT_ALBUM";
	public static final String PICTURES_COUNT = "PICTURES_COUNT";
	public static final String ALBUM_CONFIRM_KEY = "ALBUM_CONFIRM_KEY";
	private EditorController editorController;
	private EventManager currEventManager;
	/**
	 * Absolute path of the image last sent to the editor, compared with the path the editor
	 * returns to tell whether a new file was made.
	 */
	private String picForEditFilePath;

	/**
	 * 按钮点击事件响应
	 * @param v 被点击的子view
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmPicsButton:
			Intent intent = new Intent();
			// The same three extras are what the calling activity reads on result 203.
			intent.putExtra("IMAGE_SELECT_KEY", selectedPicFilePaths);
			intent.putExtra("Picture_For_Compressed", picsForCompressedOrEdit);
			intent.putExtra("ALBUM_CATEGORY_KEY", DEFAULT_ALBUM);
			//设置结果并退出
			getActivity().setResult(203, intent);
			getActivity().finish();
			break;
		case R.id.picsCategoryArea:
			String path = null;
			Intent intent2 = new Intent(v.getContext(),
					AlbumFiltrateActivity.class);
			intent2.putExtra("ALBUM_CATEGORY_KEY",
					albumCategory.getText());
			intent2.putExtra("IMAGE_SELECT_KEY",
					selectedPicFilePaths);
			intent2.putExtra("Picture_For_Compressed_Or_Edit", picsForCompressedOrEdit);
			// Only the first path is taken, which is the newest image given the loader's sort
			// order.
			if (imagePaths != null && imagePaths.size() > 0) {
				for (String p : imagePaths) {
					path = p;
					break;
				}
			}
			
			intent2.putExtra("DEFAULT_ALBUM_IMAGE_PATH",
					path);
			// The album screen's answer comes back through the 206 branch of onActivityResult.
			startActivityForResult(intent2, 206);
			break;
		default:
			break;
		}
	}

	/**
	 * Fragment的创建函数，用来初始化layout中的控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_menu_image_picker, null);
		gridView = (GridView) findViewById(view, R.id.grid);
		confirmButton = (Button) findViewById(view, R.id.confirmPicsButton);
		picsCategoryArea = findViewById(view, R.id.picsCategoryArea);
		albumCategory = (TextView) findViewById(view, R.id.picsCategory);
		
		
		return view;
	}

	/**
	 * 初始化Fragment用到的所有数据变量及变量实例
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The manager is made once and registers this fragment for its @Subscribe handlers; it
		// must exist before the controller and adapter receive it below.
		if (currEventManager == null) {
			initCurrEventManager();
		}
		
		gson = new Gson();
		
		albumDataManager = AlbumDataManager.getInstance(getActivity());
		
		editorController = new EditorController();
		editorController.setEventManager(currEventManager);
		
		Intent intent = getActivity().getIntent(); 
		if (intent != null) {
			// These extras replace the empty lists created at field init, and either falls back to
			// an empty list if the caller did not send it.
			selectedPicFilePaths = (ArrayList<String>) intent.getSerializableExtra("IMAGE_SELECT_KEY");
			if (selectedPicFilePaths == null) {
				selectedPicFilePaths = new ArrayList<String>();
			}
			//用来保存压缩图片的路径
			picsForCompressedOrEdit = (ArrayList<String>) intent.getSerializableExtra("Picture_For_Compressed");
			if (picsForCompressedOrEdit == null) {
				picsForCompressedOrEdit = new ArrayList<String>();
			}
			// The label shows the count against the cap of four; for example two incoming paths
			// give "确认(2/4)".
			if (selectedPicFilePaths != null && selectedPicFilePaths.size() > 0) {
				GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, selectedPicFilePaths.size());
				confirmButton.setText("确认(" + selectedPicFilePaths.size() + "/4)");
			}else {
				GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, 0);
				confirmButton.setText("确认(0/4)");
			}
			// Expects the caller to send ALBUM_CATEGORY_KEY; a folder key shows only its last
			// segment, so "/sdcard/DCIM/Camera" shows "Camera".
			albumKey = intent.getStringExtra("ALBUM_CATEGORY_KEY");
			if (albumKey.equals(DEFAULT_ALBUM)) {
				albumCategory.setText("最近图片");
			}else {
				String[] albumKeyTemp = albumKey.split("/");
				albumCategory.setText(albumKeyTemp[albumKeyTemp.length - 1]);
			}
		}
		// The adapter survives view recreation, so it is reused rather than rebuilt over the same
		// items list.
		if (adapter == null) {
			adapter = new McListAdapter(getActivity(), currEventManager, items);
		}
		gridView.setAdapter(adapter);
		// Loader id 0 delivers its cursor to imagesCallback, which fills the grid asynchronously.
		getLoaderManager().initLoader(0, null, imagesCallback);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (items != null && items.size() > 0) {
					LeListItem leListItem = items.get(position);
					ImageSelectorItemRawData rawData = (ImageSelectorItemRawData) leListItem.getRawData();
					// Deleted rows only come from onLoadAlbumImages, for album files that no
					// longer exist.
					if (rawData.isDeleted()) {
						Toast.makeText(getActivity(), "图片已删除", Toast.LENGTH_SHORT).show();
					}else {
						File file = rawData.getImage();
						//启动图片编辑器界面
						onSelectPic(file, position);
					}
				}
			}
		});
		picsCategoryArea.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * Safe to call repeatedly; only the first call creates and registers the manager.
	 */
	public void initCurrEventManager() {
		if (currEventManager == null) {
			currEventManager = new EventManager(getActivity());
			currEventManager.register(this);
		}
	}

	/**
	 * Records the path in picForEditFilePath so the 204 result can be matched to it, and tells the
	 * editor whether the image is already picked and how many are picked.
	 */
	private void onSelectPic(File f, int pos) {
		Intent intent = new Intent(getActivity(), ImageEditorActivity.class);
		SelectedPicture selectedPicture = new SelectedPicture();
		selectedPicture.setFilePath(f.getAbsolutePath());
		picForEditFilePath = f.getAbsolutePath();
		selectedPicture.setPostion(pos);//选中图片在列表中的位置
		selectedPicture.setSelected(selectedPicFilePaths.contains(f
				.getAbsolutePath()));
		intent.putExtra("selected_picture_count",
				selectedPicFilePaths.size());
		intent.putExtra("picture_for_edited",
				selectedPicture);
		startActivityForResult(intent, 204);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code the child activity sets: 204 from the image editor, 206 from
		// the album screen.
		switch (resultCode) {
		case 204:
			if (data != null) {
				// A confirm-key picture means finish with the updated selection; a back-key
				// picture means update the grid in place and stay.
				selectedPicFromConfirmKey = (SelectedPicture) data.getSerializableExtra("IAMGE_EDITOR_KEY");
				selectedPicFromBackKey = (SelectedPicture) data.getSerializableExtra("IAMGE_EDITOR_BACK_KEY");
				
				/*
				 * 确定键返回的图片实体不为空时，把它的路径与被编辑的图片路径做比较，
				 * 更新选中列表后设置结果并退出
				 */
				if (selectedPicFromConfirmKey != null) {
					int pos = selectedPicFromConfirmKey.getPostion();
					String fileP = selectedPicFromConfirmKey.getFilePath();
					boolean selected = selectedPicFromConfirmKey.isSelected();
					if (selected) {
						/*
						 * 1、如果现在选中此图片，首先要比较此图片和原图路径是否相同
						 * 2、如果路径相同，只需把图片路径添加到选中列表
						 * 3、如果不相同，记录原图与新图的路径对应关系，把原图片从
						 *    选中列表中删除，然后把新图片添加到选中列表中
						 */
						if (TextUtils.isEmpty(picForEditFilePath)) {
							// Falls back to the path the editor returns when no path was recorded
							// before launching it.
							picForEditFilePath = data.getStringExtra("IAMGE_EDITOR_FILEPATH_RETURN_KEY");
						}
						// When the editor wrote a new file, the pair is stored and the new path
						// replaces the original; for example editing a.jpg into b.jpg turns
						// [a.jpg] into [b.jpg] and adds a.jpg to picsForCompressedOrEdit.
						if (!picForEditFilePath.equals(fileP)) {
							//将生成的图片路径保存到本地
							GuideFlagUtils.SaveFilePathForCompressed(getActivity(), picForEditFilePath, fileP);
							selectedPicFilePaths.remove(picForEditFilePath);
							selectedPicFilePaths.add(fileP);
						}else {
							selectedPicFilePaths.add(fileP);
						}
						//将被编辑的图片路径存储到数据集中，用来保存相册状态
						picsForCompressedOrEdit.add(picForEditFilePath);
						
					}else {
						// An unselected result drops the original path; the result is still
						// returned below.
						selectedPicFilePaths.remove(picForEditFilePath);
					}
					Intent intent = new Intent();
					intent.putExtra("IMAGE_SELECT_KEY", selectedPicFilePaths);
					//存储用户编辑图片路径的集合
					intent.putExtra("Picture_For_Compressed", picsForCompressedOrEdit);
					//设置结果并退出
					getActivity().setResult(203, intent);
					getActivity().finish();
				}
				
				/*
				 * 返回键带回的图片实体不为空时，按它的选中状态更新GridView中
				 * 对应Item的显示，并把它添加到选中列表或从选中列表中移除
				 */
				if (selectedPicFromBackKey != null) {
					String fileP = selectedPicFromBackKey.getFilePath();
					int pos = selectedPicFromBackKey.getPostion();
					boolean selected = selectedPicFromBackKey.isSelected();
					// Grid children cover only visible cells, so the index is position minus the
					// first visible one, e.g. position 10 with first visible 8 gives child 2;
					// off-screen rows yield null and only the data is updated.
					View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
					View vUnSelect = view != null ? view.findViewById(R.id.unselectedArea) : null;
					View vSelect = view != null ? view.findViewById(R.id.selectedArea) : null;
					if (selected) {
						// The contains checks keep the list free of duplicates and leave the count
						// unchanged when nothing changes.
						if (!selectedPicFilePaths.contains(selectedPicFromBackKey.getFilePath())) {
							if (view != null) {
								vSelect.setVisibility(View.VISIBLE);
								vUnSelect.setVisibility(View.GONE);
							}
							LeListItem leListItem = items.get(pos);
							ImageSelectorItemRawData rawData = (ImageSelectorItemRawData) leListItem.getRawData();
							rawData.setSelected(true);
							selectedPicFilePaths.add(selectedPicFromBackKey.getFilePath());
							GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, selectedPicFilePaths.size());
							confirmButton.setText("确认(" + selectedPicFilePaths.size() + "/4)");
						}
					}else {
						if (selectedPicFilePaths.contains(selectedPicFromBackKey.getFilePath())) {
							if (view != null) {
								vSelect.setVisibility(View.GONE);
								vUnSelect.setVisibility(View.VISIBLE);
							}
							LeListItem leListItem = items.get(pos);
							ImageSelectorItemRawData rawData = (ImageSelectorItemRawData) leListItem.getRawData();
							rawData.setSelected(false);
							adapter.notifyDataSetChanged();
							selectedPicFilePaths.remove(selectedPicFromBackKey.getFilePath());
							GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, selectedPicFilePaths.size());
							confirmButton.setText("确认(" + selectedPicFilePaths.size() + "/4)");
						}
					}
				}
			}
			break;
		case 206:
			if (data != null) {
				// ALBUM_CONFIRM_KEY means the user confirmed on the album screen, so this fragment
				// returns the current selection and finishes.
				albumKey = data.getStringExtra("ALBUM_CATEGORY_KEY");
				if (albumKey.equals(DEFAULT_ALBUM)) {
					// Reuses the paths from the last media load instead of querying again.
					onLoadDefaultImages(imagePaths);
					albumCategory.setText("最近图片");
				}else if (albumKey.equals(ALBUM_CONFIRM_KEY)) {
					Intent intent = new Intent();
					intent.putExtra("IMAGE_SELECT_KEY", selectedPicFilePaths);
					intent.putExtra("Picture_For_Compressed", picsForCompressedOrEdit);
					//设置结果并退出
					getActivity().setResult(203, intent);
					getActivity().finish();
				}else {
					// Looks up the folder key in the map built by GetPicsFolder; this local list
					// hides the field of the same name.
					ArrayList<String> imagePaths = album.get(albumKey);
					onLoadAlbumImages(imagePaths);
					String[] albumKeyTemp = albumKey.split("/");
					albumCategory.setText(albumKeyTemp[albumKeyTemp.length - 1]);
				}
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so the event bus stops calling this fragment once it is destroyed.
		if (currEventManager != null) {
			currEventManager.unregister(this);
		}
	}
	
	/**
	 * 
	 * 类描述：按目录抓取所有的相册信息保存到album中，并写入数据库
	 *
	 */
	private class GetPicsFolder extends AsyncTask<String, Integer, String> {
		/**
		 * This groups every path by its parent directory into a new map that replaces album. For example,
		 * "/sdcard/DCIM/a.jpg" goes under "/sdcard/DCIM". Duplicate paths, paths without "/", and
		 * a path equal to <external storage>/legc are skipped.
		 */
		private List<String> paths = new ArrayList<String>();
		/**
		 * Built on the background thread and only published to album in onPostExecute, so album is
		 * replaced on the main thread.
		 */
		private Map<String, ArrayList<String>> folders = new HashMap<String, ArrayList<String>>();
 		public GetPicsFolder(List<String> paths) {
			this.paths = paths;
		}
 		
		@Override
		protected String doInBackground(String... params) {
			// Tracks paths already seen so repeated paths are grouped once.
			Set<String> pathSet = new HashSet<String>();
			for (String path : paths) {
				String defaultPath = Environment.getExternalStorageDirectory() + "/legc";
				if (pathSet.add(path)) {
					if (path.contains("/") && !path.equals(defaultPath)) {
						//取图片所在的目录路径
						String directoryPath = path.substring(0, path.lastIndexOf("/"));
						// The first path of a folder creates its list; later ones append to it.
						if (!folders.containsKey(directoryPath)) {
							folders.put(directoryPath, new ArrayList<String>());
							folders.get(directoryPath).add(path);
						}else {
							folders.get(directoryPath).add(path);
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The whole map is replaced and written as one JSON cache row named "album".
			album = folders;
			TAlbumData albumData = new TAlbumData();
			albumData.setAlbum("album");
			albumData.setJsonCache(gson.toJson(album));
			albumDataManager.updateAlbumData(albumData);
			return;
		}
	}
	
	/**
	 * 
	 * 类描述：从媒体库中读取所有jpeg和png图片，并保存到集合中
	 *
	 */
	private class ImagesCallback implements
			LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Only the DATA column is read below; the selection binds its two placeholders to the
			// JPEG and PNG MIME types.
			String[] proj = { Media._ID, Media.MIME_TYPE, Media.DATA, Media.SIZE };
			String select = Media.MIME_TYPE + " in (?,?)";
			String[] selectArgs = { "image/jpeg", "image/png" };
			// 时间排序查询的
			String sortOrder = Media.DATE_MODIFIED + " desc";

			return new CursorLoader(getActivity(),
					Media.EXTERNAL_CONTENT_URI, proj, select, selectArgs,
					sortOrder);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if (cursor != null) {
				// Each load rebuilds the path list from scratch, in the cursor's
				// newest-modified-first order.
				imagePaths = new ArrayList<String>();
				int count = cursor.getCount();
				LogHelper.i("ImageLoader cursor count = " + count);
				// Moves to the first row, then reads count rows, advancing after each.
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					String path = cursor.getString(cursor
							.getColumnIndex(Media.DATA));
					imagePaths.add(path);
					cursor.moveToNext();
				}
				// A folder view keeps its items; only the recent view is refilled from a fresh
				// load.
				if (albumKey.equals(DEFAULT_ALBUM)) {
					onLoadDefaultImages(imagePaths);
				}
				// The folder grouping is rebuilt on every load so album matches the current media
				// store.
				new GetPicsFolder(imagePaths).execute();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}
	
	/**
	 * 展示最近图片
	 * @param paths
	 */
	public void onLoadDefaultImages(List<String> paths) {
		// Rebuilds items in place so the adapter's list reference stays valid.
		items.clear();
		Set<String> recentImagePaths = new HashSet<String>();
		ArrayList<String> alImages = new ArrayList<String>();
		for (String path : paths) {
            String defaultPath = Environment.getExternalStorageDirectory() + "/legc";
			// Skips empty paths and images stored directly in the external-storage legc folder.
			if (path.length() > 0 && !path.substring(0, path.lastIndexOf("/")).equals(defaultPath)) {
				File file = new File(path);
				if (file.exists()) {
					// Existing files are added once each; duplicates and missing files are
					// dropped.
					if (recentImagePaths.add(path)) {
                        alImages.add(path);
						ImageSelectorItemRawData rawData = new ImageSelectorItemRawData();
						File file2 = new File(path);
						rawData.setImage(file2);
                        // A row is selected if its path is picked or is an edited original; when
                        // it is neither and no edits exist, no flag is set.
                        if (selectedPicFilePaths.contains(path)) {
                            rawData.setSelected(true);
                        }else if (picsForCompressedOrEdit != null && picsForCompressedOrEdit.size() > 0) {
                            if (picsForCompressedOrEdit.contains(path)) {
                                rawData.setSelected(true);
                            } else {
                                rawData.setSelected(false);
                            }
                        }
						rawData.setController(editorController);
						items.add(new LeListItem(0, 1, rawData));
					}
				}
			}
			// Checked after each path, so the view stops once 50 distinct existing images have
			// been added.
			if (alImages.size() >= 50) {
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 展示相册数据
	 * @param paths
	 */
	public void onLoadAlbumImages(List<String> paths) {
		// Unlike the recent view there is no 50-image cap or duplicate check, and missing files
		// stay as deleted rows with an empty File, so rows line up with the album list.
		items.clear();
		for (String p : paths) {
			String defaultPath = Environment.getExternalStorageDirectory() + "/legc";
			if (!p.substring(0, p.lastIndexOf("/")).equals(defaultPath)) {
				ImageSelectorItemRawData rawData = new ImageSelectorItemRawData();
				File file = new File(p);
				if (file.exists()) {
					rawData.setImage(file);
					if (selectedPicFilePaths.contains(p)) {
						rawData.setSelected(true);
					}else if (picsForCompressedOrEdit.contains(p)) {
						rawData.setSelected(true);
					}else {
						rawData.setSelected(false);
					}
				}else {
					rawData.setImage(new File(""));
					rawData.setSelected(false);
					rawData.setDeleted(true);
				}
				rawData.setController(editorController);
				items.add(new LeListItem(0, 1, rawData));
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 选中图片
	 * @param event
	 */
	@Subscribe
	public void onSelectedPicEvent(SelectedPicEvent event) {
		boolean isSelected = event.isSelected();
		if (isSelected) {
			// The cap is checked before anything changes; with four already picked only the toast
			// appears.
			if (selectedPicFilePaths.size() >= 4) {
				Toast.makeText(getActivity(), "最多选择4张照片", Toast.LENGTH_SHORT).show();
			}else {
				File file = event.getRawData().getImage();
				int position = event.getPosition();
				View view = null;
				// Position 0 uses child 0 directly; other positions are offset by the first
				// visible position.
				if (position == 0) {
					view = gridView.getChildAt(0);
				}else {
					view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
				}
				if (view != null) {
					View tvSelected = view.findViewById(R.id.selectedArea);
					View tvUnSelect = view.findViewById(R.id.unselectedArea);
					tvSelected.setVisibility(View.VISIBLE);
					tvUnSelect.setVisibility(View.GONE);
				}
				LeListItem leListItem = items.get(position);
				ImageSelectorItemRawData rawData = (ImageSelectorItemRawData) leListItem.getRawData();
				rawData.setSelected(true);
				// An edited original is shown as selected but not added, since its edited copy
				// already stands for it in selectedPicFilePaths.
				if (!selectedPicFilePaths.contains(file.getAbsolutePath())) {
					if (picsForCompressedOrEdit != null ) {
						if (!picsForCompressedOrEdit.contains(file.getAbsolutePath())) {
							selectedPicFilePaths.add(file.getAbsolutePath());
						}
						GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, selectedPicFilePaths.size());
					}
					
				}
				int count = selectedPicFilePaths.size();
				confirmButton.setText("确认(" + count + "/4)");
			}
		}
	}
	
	/**
	 * 取消选中
	 * @param event
	 */
	@Subscribe
	public void onUnSelectedPicEvent(UnSelectedPicEvent event) {
		File file = event.getRawData().getImage();
		int position = event.getPosition();
		View view = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		if (view != null) {
			View tvSelected = view.findViewById(R.id.selectedArea);
			View tvUnSelect = view.findViewById(R.id.unselectedArea);
			tvSelected.setVisibility(View.GONE);
			tvUnSelect.setVisibility(View.VISIBLE);
		}
		LeListItem leListItem = items.get(position);
		ImageSelectorItemRawData RawData = (ImageSelectorItemRawData) leListItem.getRawData();
		RawData.setSelected(false);
		String path = file.getAbsolutePath();
		// A directly picked path is simply removed; an edited original is removed from
		// picsForCompressedOrEdit, and the path GuideFlagUtils returns for it, if picked, is
		// removed and its file deleted.
		if (selectedPicFilePaths.contains(path)) {
			selectedPicFilePaths.remove(path);
		}else if (picsForCompressedOrEdit.contains(path)) {
			picsForCompressedOrEdit.remove(path);
			String pathTemp = GuideFlagUtils.LoadFilePathForCompressed(getActivity(), path);
			if (selectedPicFilePaths.contains(pathTemp)) {
				selectedPicFilePaths.remove(pathTemp);
				new File(pathTemp).delete();
			}
		}
		// The stored count and label are refreshed even when no list changed.
		GuideFlagUtils.SaveData(getActivity(), PICTURES_COUNT, selectedPicFilePaths.size());
		int count = selectedPicFilePaths.size();
		confirmButton.setText("确认(" + count + "/4)");
	}
}
