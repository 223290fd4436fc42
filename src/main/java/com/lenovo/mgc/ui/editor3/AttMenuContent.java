/*
 * File browser for choosing one attachment, starting at external storage. update rebuilds the
 * shared item list for a directory: a back row when below root, then visible folders, then visible
 * files. Folder changes arrive as ChangeFolderEvent on this fragment's own EventManager. Selecting
 * a file adds it to the EditorController, which was seeded with any preselected files, and on
 * success returns every selected attachment with result 205 and finishes the activity.
 */
package com.lenovo.mgc.ui.editor3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.ui.list.LeListItem;
import com.lenovo.mgc.framework.ui.list.McListAdapter;
import com.lenovo.mgc.framework.ui.list.RawData;
import com.lenovo.mgc.ui.editor3.controller.EditorController;
import com.lenovo.mgc.ui.editor3.event.ChangeFolderEvent;
import com.lenovo.mgc.ui.editor3.menuitems.AttBackToParentItemRawData;
import com.lenovo.mgc.ui.editor3.menuitems.AttFileItemRawData;
import com.lenovo.mgc.ui.editor3.menuitems.AttFolderItemRawData;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttMenuContent extends BaseFragment {
    /**
     * Top of browsing; no back row is shown while this directory is listed.
     */
    private File root;
    private ListView listView;
    /**
     * Backing list of the adapter; update clears and refills it in place.
     */
    private List<LeListItem> items = new ArrayList<LeListItem>();
    private McListAdapter adapter;
    private EventManager currEventManager;
    private EditorController editorController;
    /**
     * Attachments already chosen; each element is cast to File, so any other type throws.
     */
    private Object[] objectFiles = null;
    
    public AttMenuContent(Object[] objectFiles) {
		this.objectFiles = objectFiles;
	}

    public AttMenuContent() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_editor_menu_attlist, null);
        listView = (ListView) findViewById(v, R.id.list);
        return v;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currEventManager != null) {
            currEventManager.unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Holds the selection state for this screen; file rows share this same controller.
        editorController = new EditorController();
        editorController.setContext(getActivity());

        // Registered so onChangeFolderEvent receives folder changes; unregistered in onDestroy.
        currEventManager = new EventManager(getActivity());
        currEventManager.register(this);
        
        if (objectFiles != null) {
        	for (int i = 0; i < objectFiles.length; i++) {
        		File attFile = (File)objectFiles[i];
        		editorController.addAtt(attFile);
			}
		}

        // Built once over the same items list, so later updates only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new McListAdapter(getActivity(), currEventManager, items);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only file rows react here; clicks on back and folder rows do nothing in this
                // listener.
                LeListItem leListItem = items.get(position);
                RawData rawData = leListItem.getRawData();
                if (rawData instanceof AttFileItemRawData) {
                    selectAtt((AttFileItemRawData) rawData);
                }
            }
        });

        root = Environment.getExternalStorageDirectory();
        update(root);
    }

    /**
     * Toggles a file: a selected file is removed, otherwise it is added, and an add result of 0
     * marks it selected, returns the controller's full selection, including preselected files, as
     * result 205, and closes. Any other result leaves the row unselected.
     */
    public void selectAtt(AttFileItemRawData attFileItemRawData) {

        if (attFileItemRawData.isSelected()) {
            attFileItemRawData.getEditorController().removeAtt(attFileItemRawData.getFile());
            attFileItemRawData.setSelected(false);
        } else {
            int addResult = attFileItemRawData.getEditorController().addAtt(
                    attFileItemRawData.getFile());
            switch (addResult) {
                case 0: // 添加成功
                    attFileItemRawData.setSelected(true);
                	Intent resultIntent = new Intent();  
                	
                	resultIntent.putExtra("ATT_RETURN_KEY", editorController.getSelectedAtts());
                	
                	this.getActivity().setResult(205, resultIntent);
                	this.getActivity().finish();
                    break;
                default:
                	break;
            }
        }

        // Redraws the rows so they show the new selection state.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onChangeFolderEvent(ChangeFolderEvent event) {
        File folder = event.getFolder();
	    update(folder);
    }

    /**
     * Does nothing for a null or missing directory, so the current list stays on screen.
     */
    private void update(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }

        items.clear();

        // The back row points at the parent of the listed directory.
        if (!dir.equals(root)) {
	        AttBackToParentItemRawData data = new AttBackToParentItemRawData();
	        data.setParent(dir.getParentFile());
	        LeListItem item = new LeListItem(0, 2,
	                data);
	        items.add(item);
        }

        File[] files = FileUtils.listSortedByName(dir);

        // Directories with more than 1500 entries show only the back row (nothing at root), e.g. a
        // folder of 2000 files lists no entries.
        if (files.length > 1500) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Folders are added as they are met, while files are held back and appended after, so all
        // folders come before all files, each group in name order; hidden entries are skipped.
        List<File> allFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                AttFolderItemRawData folderData = new AttFolderItemRawData(file);
                LeListItem item = new LeListItem(0, 3,
                        folderData);
                items.add(item);
            } else {
                allFiles.add(file);
            }
        }

        for (File file : allFiles) {
            AttFileItemRawData fileData = new AttFileItemRawData();
            fileData.setEditorController(editorController);
            fileData.setFile(file);
            // Selection comes from the controller, so files stay marked when the user leaves a
            // folder and comes back.
            fileData.setSelected(editorController.isSelectedAtt(file));
            // file is not hidden and is a file
            LeListItem item = new LeListItem(0, 4,
                    fileData);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
