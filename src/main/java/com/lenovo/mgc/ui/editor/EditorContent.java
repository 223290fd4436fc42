/*
 * A fragment that backs a post editor for either a new topic or a comment, chosen by the
 * "protocol" string in the host activity's intent. Pictures are picked in a selector activity and
 * shrunk when over 200 KB. They are then handed to an EditorController and shown as tiles whose
 * taps open an image editor, and the results come back through onActivityResult keyed by result
 * code. selectedPics, picForCompressedOrEdit and picForEditFilePath are state shared by these
 * handlers and the tile listeners, so a tile click must set picForEditFilePath before result 204
 * is handled. Submission, product choice and face input travel as events on the host's bus, to
 * which the fragment subscribes from onResume until onDestroy.
 */
package com.lenovo.mgc.ui.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.LoginManager;
import com.lenovo.mgc.db.table.TLoginInfo;
import com.lenovo.mgc.dialog.MsgDialog;
import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.ui.atmsg.AtMsgActivity;
import com.lenovo.mgc.ui.atmsg.UserInfoUtil;
import com.lenovo.mgc.ui.editor3.FaceViewPageContent;
import com.lenovo.mgc.ui.editor3.SelectImageActivity;
import com.lenovo.mgc.ui.editor3.SelectedPicture;
import com.lenovo.mgc.ui.editor3.apapter.GridViewFaceAdapter;
import com.lenovo.mgc.ui.editor3.apapter.ProductCenterAdapter;
import com.lenovo.mgc.ui.editor3.controller.EditorController;
import com.lenovo.mgc.ui.editor3.event.FaceDeleteEvent;
import com.lenovo.mgc.ui.editor3.event.FaceEvent;
import com.lenovo.mgc.ui.editor3.event.RemoveAttEvent;
import com.lenovo.mgc.ui.editor3.event.RemovePicEvent;
import com.lenovo.mgc.ui.editor3.event.SelectAttEvent;
import com.lenovo.mgc.ui.editor3.event.SelectPicEvent;
import com.lenovo.mgc.ui.editor3.event.SelectProductEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitCommentFinishEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitFinishEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitStartEvent;
import com.lenovo.mgc.ui.image.ImageEditorActivity;
import com.lenovo.mgc.utils.DimeTypeConvert;
import com.lenovo.mgc.utils.FileUtils;
import com.lenovo.mgc.utils.GuideFlagUtils;
import com.lenovo.mgc.utils.LocalImageLoader;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovo.mgc.widget.FixGridLayout;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Views are bound in onCreateView, while the controller, dialogs and intent values are set up in
 * onActivityCreated and the bus is attached in onResume. Any handler that touches editorController
 * therefore assumes onActivityCreated has already run.
 */
public class EditorContent extends BaseFragment
{
    /**
     * The what value of the Message posted to handler when a comment is too long; handleMessage
     * matches on it.
     */
    private static final int COMMENT_FLAG = 1;
    
    /**
     * Absolute paths of the chosen pictures. They are sent to and received back from the selector,
     * and entries the controller rejects are removed after each result.
     */
    private ArrayList<String> selectedPics = new ArrayList<String>();
    /**
     * Original paths of pictures that have a shrunk or edited copy. The copy path is saved with
     * SaveFilePathForCompressed and read back by LoadFilePathForCompressed keyed by the original.
     * A tile click may also add a path here for the length of one editor round trip.
     */
    private ArrayList<String> picForCompressedOrEdit = new ArrayList<String>();
    private EventManager currEventManager;
    /**
     * Request path from the host intent. It selects topic versus comment submission and filters
     * RequestFailEvent.
     */
    protected String protocol;
    /**
     * Read from the intent and parsed with Long.parseLong at submit time; replyTo is forced to "0"
     * when absent, which means no reply target.
     */
    private String refId, replyTo;
    private String replyToNickname;
    private String strSendSuccess;
    private String strSendFail;
    private String strNotSelectGroup;
    private String strNoContent;
    private String strReply;
    /**
     * Path of the tile last opened in the image editor. ImageOnClickListener sets it and both
     * result-204 handlers read it.
     */
    private String picForEditFilePath;

    private ViewPager facesViewPager;
    private ProductCenterAdapter centerAdapter = null;

    /**
     * Tab indexes for setMenuTitle; INDEX_NULL clears every tab highlight.
     */
    private static final int INDEX_NULL = 0;
    private static final int INDEX_PRODUCT = 1;
    private static final int INDEX_PIC = 2;
    private static final int INDEX_ATT = 3;
    
    /**
     * Page indicator views for the face pager, filled in initFragments; oldPosition is the page
     * last highlighted.
     */
    private ArrayList<View> dots = new ArrayList<View>();
    private int oldPosition = 0;
    private LoginManager loginManager;
    /**
     * Intent extra read in onActivityCreated. checkSubmitContent demands a product group when it
     * is null or the topic path, and it is passed on to submitComment.
     */
    private String type;

    /**
     * Only binds views; nothing is configured here because the controller and strings are created
     * later in onActivityCreated. Inflating with a null parent means the root's layout params are
     * not resolved against a container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        View v = inflater.inflate(R.layout.content_topic_editor, null);

        btnAtFollow = findViewById(v, R.id.btn_at_follow);
        btnProduct = findViewById(v, R.id.btn_product);
        btnPic = findViewById(v, R.id.btn_pic);
        btnAtt = findViewById(v, R.id.btn_att);
        bgProduct = findViewById(v, R.id.bg_product);
        bgPic = findViewById(v, R.id.bg_pic);
        bgAtt = findViewById(v, R.id.bg_att);
        btnFaces = findViewById(v, R.id.btn_faces);
        btnFacesIcon = (ImageView) findViewById(v, R.id.btn_faces_icon);
        vSelectedProduct = (ImageView) findViewById(v, R.id.icon_selected_product);
        inputbox = (EditText) findViewById(v, R.id.inputbox);
        imageLayout = (FixGridLayout) findViewById(v, R.id.image_layout);
        attLayout = (LinearLayout) findViewById(v, R.id.att_layout);
        editorHintImage = findViewById(v, R.id.editor_hint_image);

        mGridView = findViewById(v, R.id.faces_layout);
        facesViewPager = (ViewPager) findViewById(v, R.id.faceViewPager);
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The branch is chosen by the result code the returned activity set, not by the request
        // code. Codes 0, 201, 203 and 204 are handled, and any other code does nothing.
        switch (resultCode) {
        case 0: {

            // The controller list is emptied and rebuilt from selectedPics, so a picture survives
            // only if addPic accepts it again.
            editorController.clearPics();

            // Every rejected path is collected here and dropped from selectedPics after the loop.
            ArrayList<String> removeFilePaths = new ArrayList<String>();
            for (String filePath : selectedPics) {
                String removeFilePath = null;
                File pic = new File(filePath);
                // Files above 200 * 1024 = 204800 bytes are replaced by a resized copy. A 300 KB
                // original (307200 bytes) takes this path; a 150 KB one is added as it is.
                if(pic.length() > (200 * 1024))
                {
                    String prefix_name = FilenameUtils.getBaseName(pic.getName());
                    // The copy goes under external storage in "legc", named from the base name
                    // plus the current milliseconds. For example, "photo.jpg" becomes
                    // "photo_<millis>.jpeg", so copies made at different milliseconds get
                    // different names.
                    File datafile = new File(Environment.getExternalStorageDirectory() + "/legc", prefix_name + "_"
                            + System.currentTimeMillis() + ".jpeg");
                    Bitmap bitAdd = FileUtils.getSmallBitmap(pic.getAbsolutePath(), true);
                    if(datafile != null)
                    {
                        boolean finishFlag = FileUtils.saveBitmap2File(bitAdd, datafile.getAbsolutePath());
                        // If saving fails or the file is missing, nothing is added to the
                        // controller and the path stays in selectedPics, because removeFilePath
                        // remains null.
                        if(finishFlag && datafile.exists())
                        {
                            int resultAddNew = editorController.addPic(datafile);
                            // Any of the results 1, 2 or 3 rejects the picture. The original path
                            // is marked for removal, and the fresh copy is deleted so it does not
                            // stay on disk.
                            switch (resultAddNew) {
                            case 0:
                                break;
                            case 1: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            case 2: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            case 3: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            }
                            // For an accepted copy, the original goes into picForCompressedOrEdit
                            // and the original-to-copy pair is saved. Later lookups from the
                            // original then find the copy path that the tile shows.
                            if (!(resultAddNew == 1 || resultAddNew == 2 || resultAddNew == 3) && picForCompressedOrEdit != null) {
                                picForCompressedOrEdit.add(pic.getAbsolutePath());
                                GuideFlagUtils.SaveFilePathForCompressed(getActivity(), pic.getAbsolutePath(), datafile
                                        .getAbsolutePath());
                            }
                        }
                    }
                    
                }else{
                    // Small files are added directly. A rejection only marks the path, since there
                    // is no copy to delete.
                    int result = editorController.addPic(pic);
                    switch (result) {
                    case 0:
                        break;
                    case 1: {
                        removeFilePath = filePath;
                        break;
                    }
                    case 2: {
                        removeFilePath = filePath;
                        break;
                    }
                    case 3: {
                        removeFilePath = filePath;
                        break;
                    }
                    }
                }
                if (removeFilePath != null) {
                    removeFilePaths.add(removeFilePath);
                }
            }
            selectedPics.removeAll(removeFilePaths);
            // The grid is rebuilt from the controller, not from selectedPics, so only accepted
            // pictures get tiles.
            updateSelectedPics();
            break;
        }
        // Result from the mention picker opened by startAtFollowSelectPage. A nickname "nick"
        // appends "@nick " to the current text and puts the cursor after it. The window's soft
        // input mode is then set, and any exception from that is ignored.
        case 201: {
            if (data != null) {
                String nickName = data.getStringExtra("nickName");
                if (StringUtils.isNotEmpty(nickName)) {
                    String atStr = inputbox.getText().toString() + "@" + nickName + " ";
                    inputbox.setText(atStr);

                    inputbox.setSelection(atStr.length());
                }
                try {
                    getActivity().getWindow().setSoftInputMode(5);
                } catch (Exception e) {
                }
            }
            break;
        }
        case 203: {
            // Both lists are replaced by those the selector returns, under the same keys
            // startImageSelectPage sent them with. This branch reads data without a null check, so
            // it relies on the selector always attaching an intent to result 203.
            selectedPics = (ArrayList<String>) data.getSerializableExtra("IMAGE_SELECT_KEY");
            picForCompressedOrEdit = (ArrayList<String>) data.getSerializableExtra("Picture_For_Compressed");
            editorController.clearPics();

            ArrayList<String> removeFilePaths = new ArrayList<String>();
            for (String filePath : selectedPics) {
                String removeFilePath = null;
                File pic = new File(filePath);
                if(pic.length() > (200 * 1024))
                {
                    String prefix_name = FilenameUtils.getBaseName(pic.getName());
                    
                    File datafile = new File(Environment.getExternalStorageDirectory() + "/legc", prefix_name + "_"
                            + System.currentTimeMillis() + ".jpeg");
                    // Same flow as result 0, except getSmallBitmap receives false instead of true.
                    Bitmap bitAdd = FileUtils.getSmallBitmap(pic.getAbsolutePath(), false);
                    if(datafile != null)
                    {
                        boolean finishFlag = FileUtils.saveBitmap2File(bitAdd, datafile.getAbsolutePath());
                        long size = datafile.length();
                        if(finishFlag && datafile.exists())
                        {
                            int resultAddNew = editorController.addPic(datafile);
                            switch (resultAddNew) {
                            case 0:
                                break;
                            case 1: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            case 2: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            case 3: {
                                removeFilePath = filePath;
                                datafile.delete();
                                break;
                            }
                            }
                            // For an accepted picture, the original joins picForCompressedOrEdit
                            // if the selector returned a list, and the original-to-copy pair is
                            // saved.
                            if (!(resultAddNew == 1 || resultAddNew == 2 || resultAddNew == 3)) {
                                if (picForCompressedOrEdit != null) {
                                    picForCompressedOrEdit.add(pic.getAbsolutePath());
                                    GuideFlagUtils.SaveFilePathForCompressed(getActivity(), pic.getAbsolutePath(), datafile
                                            .getAbsolutePath());
                                }
                                
                            }
                        }
                    }
                    
                }else{
                    int result = editorController.addPic(pic);
                    switch (result) {
                    case 0:
                        break;
                    case 1: {
                        removeFilePath = filePath;
                        break;
                    }
                    case 2: {
                        removeFilePath = filePath;
                        break;
                    }
                    case 3: {
                        removeFilePath = filePath;
                        break;
                    }
                    }
                }
                if (removeFilePath != null) {
                    removeFilePaths.add(removeFilePath);
                }
            }
            selectedPics.removeAll(removeFilePaths);
            updateSelectedPics();
            break;
        }
        // Result from the image editor opened by a tile. A confirmed edit arrives under
        // "IAMGE_EDITOR_KEY" and takes priority; otherwise a back-out arrives under
        // "IAMGE_EDITOR_BACK_KEY". With no data the branch falls into default, which also does
        // nothing.
        case 204:
        {          
            if(data != null)
            {
                SelectedPicture sPic = (SelectedPicture) data.getSerializableExtra("IAMGE_EDITOR_KEY");
                SelectedPicture sPicBack = (SelectedPicture) data.getSerializableExtra("IAMGE_EDITOR_BACK_KEY");
                if(sPic != null)
                {
                    onAddEditedImageConfirm(sPic, true);
                }else if(sPicBack != null)
                {
                    onAddEditedImageBack(sPicBack, false);
                }
                break;
            }
            
        }
        default:
            break;
        }

    }

    /**
     * Handles leaving the image editor without confirming. A deselected picture loses its tile
     * path from the controller and selectedPics. Its entry in picForCompressedOrEdit goes too,
     * either directly or, when the path is a copy, through the original that maps to it; in that
     * case the copy file is deleted.
     */
    private void onAddEditedImageBack(SelectedPicture selectedPic, boolean deleteImage) {
        if(!selectedPic.isSelected())
        {
            editorController.removePic(new File(picForEditFilePath));
            if(picForCompressedOrEdit.contains(picForEditFilePath))
            {
               picForCompressedOrEdit.remove(picForEditFilePath);
            }
            else
            {
                String orgFilePath = null;
                if(picForCompressedOrEdit.size() > 0)
                {
                    // Each original's saved copy path is loaded and compared with the tile path;
                    // the first match wins and ends the loop.
                    for(String file_path : picForCompressedOrEdit)
                    {
                        String file_path_edit = GuideFlagUtils.LoadFilePathForCompressed(getActivity(), file_path);
                        if(file_path_edit.equals(picForEditFilePath))
                        {
                            orgFilePath = file_path;
                            File fileEdit = new File(picForEditFilePath);
                            fileEdit.delete();
                            break;
                        }
                    }
                }
                if(orgFilePath != null){
                    picForCompressedOrEdit.remove(orgFilePath);
                }
            }
            // The grid is rebuilt only after both the controller and selectedPics have lost the
            // path.
            selectedPics.remove(picForEditFilePath);
            updateSelectedPics();
        }else{
            // Still selected: if the editor returned the same path, the entry ImageOnClickListener
            // added for this round trip is removed. A different returned path changes nothing
            // here.
            if(selectedPic.getFilePath().equals(picForEditFilePath))
            {
               picForCompressedOrEdit.remove(picForEditFilePath);
            }
        }
        
    }

    /**
     * Applies a confirmed edit. First the tile's old path leaves the controller. Next
     * picForCompressedOrEdit and the saved pairs are updated so the original maps to the new
     * edited path. Last, the new file is added back if it is still selected. The 204 handler
     * passes deleteImage as true, which lets an intermediate copy be removed from disk.
     */
    private void onAddEditedImageConfirm(SelectedPicture selectedPic, boolean deleteImage) {
        editorController.removePic(new File(picForEditFilePath));//remove the original image file.
        File pic = new File(selectedPic.getFilePath());
        // With no originals recorded, the tile path itself is treated as the original, and a
        // changed path is saved as its copy.
        if(picForCompressedOrEdit != null && picForCompressedOrEdit.size() == 0)
        {
            if(!picForEditFilePath.equals(selectedPic.getFilePath()))
            {
                GuideFlagUtils.SaveFilePathForCompressed(getActivity(), picForEditFilePath, selectedPic.getFilePath());
            }
        }else if(picForCompressedOrEdit != null && picForCompressedOrEdit.size() > 0)
        {
            // The tile path is not an original, so the code looks for the original whose saved
            // copy equals it. Example: A maps to copy C, the tile shows C and the editor returns
            // E; then C is deleted and A is remapped to E.
            if(!picForCompressedOrEdit.contains(picForEditFilePath))
            {
                boolean bFind = false;
                String filePath_tempString = null;
                for(String file_path_temp : picForCompressedOrEdit)
                {
                    String file_path_edit = GuideFlagUtils.LoadFilePathForCompressed(getActivity(), file_path_temp);
                    if(file_path_edit.equals(picForEditFilePath))
                    {
                        bFind = true;
                        filePath_tempString = file_path_temp;
                        break;
                    }
                }
                if(bFind)
                {
                    if(deleteImage)
                    {
                        File fileEdit = new File(picForEditFilePath);
                        fileEdit.delete();
                    }
                    GuideFlagUtils.SaveFilePathForCompressed(getActivity(), filePath_tempString, selectedPic.getFilePath());
                }
            }else{
                // The tile path is itself an original, usually because the tile click just added
                // it. A new path is saved as its copy; an unchanged path means no edit, so the
                // temporary entry is removed.
                if(!picForEditFilePath.equals(selectedPic.getFilePath()))
                {
                    GuideFlagUtils.SaveFilePathForCompressed(getActivity(), picForEditFilePath, selectedPic.getFilePath());
                }else{
                    picForCompressedOrEdit.remove(picForEditFilePath);
                }
            }
        }
        
        // Only an accepted or deselected file (0) changes the grid. On 1, 2 or 3 the old file has
        // already left the controller and the grid is left as it was.
        int result = selectedPic.isSelected() ? editorController.addPic(pic) : 0;
        switch (result) {
        case 0: {
            updateSingleEditedPicConfirm(selectedPic);
            break;
        }
        case 1:
            break;
        case 2:
            break;
        case 3:
            break;
        default:
            break;
        }
    }

    /**
     * Swaps one tile in place instead of rebuilding the grid, so other tiles keep their views and
     * positions. The position must still be a valid child index of imageLayout, or removeViewAt
     * throws; it comes from the index assigned in updateSelectedPics.
     */
    private void updateSingleEditedPicConfirm(SelectedPicture selectedPic) {
        int position = selectedPic.getPostion();
        selectedPics.remove(picForEditFilePath);
        imageLayout.removeViewAt(position);
        if(selectedPic.isSelected())
        {
            // The new tile goes back at the same index, but its path is appended at the end of
            // selectedPics. The resulting count is saved under "PICTURES_COUNT".
            String filePath = selectedPic.getFilePath();
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.editor_content_item_submit_pic, null);
            ImageView vPic = (ImageView) layout.findViewById(R.id.pic);
            View vDelete = layout.findViewById(R.id.delete);

            vPic.setOnClickListener(new ImageOnClickListener(filePath, position, true));
            vDelete.setOnClickListener(new ImageDeleteOnClickListener(new File(filePath)));

            LocalImageLoader.load(filePath, vPic);
            imageLayout.addView(layout, position);
            selectedPics.add(filePath);
            GuideFlagUtils.SaveData(getActivity(), "PICTURES_COUNT", selectedPics.size());
        }else{
            // Deselected: no replacement tile is added. Only when exactly three paths remain is an
            // extra tile appended at the end; it shows the add icon, has no delete button and
            // reopens the picture selector.
            if(selectedPics.size() == 3)
            {
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.editor_content_item_submit_pic, null);
                ImageView vPic = (ImageView) layout.findViewById(R.id.pic);
                View vDelete = layout.findViewById(R.id.delete);
                vDelete.setVisibility(View.GONE);
                vPic.setImageResource(R.drawable.icon_pic_add);

                vPic.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        startImageSelectPage();
                    }
                });
                imageLayout.addView(layout);
                GuideFlagUtils.SaveData(getActivity(), "PICTURES_COUNT", selectedPics.size());
            }
        }
        
    }

    /**
     * Tile click handler that stores its path as picForEditFilePath and opens the image editor
     * with request code 204. position is the tile's index in imageLayout, used later by
     * updateSingleEditedPicConfirm.
     */
    private class ImageOnClickListener implements View.OnClickListener {
        private String filePath;
        private int position;
        private boolean isSelected;
        
        public ImageOnClickListener(String filePath,int position,boolean isSelected)
        {
            this.filePath = filePath;
            this.position = position;
            this.isSelected = isSelected;
        }

        public void onClick(View v) {
            boolean removeFlag = true;
            picForEditFilePath = filePath;
            // If some original's saved copy equals this path, the tile shows a copy and the list
            // already covers it. Otherwise the path itself is added, and the 204 handlers either
            // keep it as an original or remove it again.
            if(picForCompressedOrEdit != null && picForCompressedOrEdit.size() > 0)
            {
                for(String name : picForCompressedOrEdit)
                {
                    String nameEditBefore = GuideFlagUtils.LoadFilePathForCompressed(v.getContext(), name);
                    if(nameEditBefore.equals(filePath))
                    {
                        removeFlag = false;
                        break;
                    }
                }
            }
            if(removeFlag)
            {
                if (picForCompressedOrEdit == null) {
                    picForCompressedOrEdit = new ArrayList<String>();
                }
                picForCompressedOrEdit.add(filePath);
            }
            Intent intent = new Intent(getActivity(), ImageEditorActivity.class);
            SelectedPicture pic = new SelectedPicture();
            pic.setFilePath(filePath);
            pic.setPostion(position);
            pic.setSelected(isSelected);
            // The editor receives the current count of chosen pictures and a SelectedPicture
            // carrying path, position and selected flag.
            intent.putExtra("selected_picture_count", selectedPics.size());
            intent.putExtra("picture_for_edited", pic);
            startActivityForResult(intent, 204);
        }

    }

    /**
     * Delete button on a tile. It drops the file from the controller and selectedPics. If the file
     * is the saved copy of some original, that original leaves picForCompressedOrEdit and the copy
     * is deleted from disk; original files are never deleted here.
     */
    private class ImageDeleteOnClickListener implements View.OnClickListener {
        private File file;

        public ImageDeleteOnClickListener(File file) {
            this.file = file;
        }

        public void onClick(View v) {
            editorController.removePic(file);
            selectedPics.remove(file.getAbsolutePath());
            
            if (picForCompressedOrEdit != null && picForCompressedOrEdit.size() > 0) {

                boolean delete_flag = false;
                String filePath = "",filePathEdit = "";
                for (String fileName : picForCompressedOrEdit) {
                     filePathEdit = GuideFlagUtils.LoadFilePathForCompressed(getActivity(), fileName);
                    if (filePathEdit.equals(file.getAbsolutePath())) {
                        delete_flag = true;
                        filePath = fileName;
                        break;
                    }
                }
                // After a match, filePathEdit holds the loaded value that equalled the tile's own
                // path, so the file deleted is the tile's copy.
                if (delete_flag && !filePath.equals("")) {
                    picForCompressedOrEdit.remove(filePath);
                    File fileDelete = new File(filePathEdit);
                    fileDelete.delete();
                }
            }
            updateSelectedPics();
        }
    }

    /**
     * Opens the mention picker with user id 0 and request code 100. The chosen nickname comes back
     * in onActivityResult under result code 201.
     */
    private void startAtFollowSelectPage() {
        Intent intent = new Intent(getActivity(), AtMsgActivity.class);
        UserInfoUtil.setUserIdToExtar(intent, 0L);
        startActivityForResult(intent, 100);
    }
    
    /**
     * Opens the picture selector with both current lists and the default album key. Its answer is
     * handled under result code 203.
     */
    private void startImageSelectPage()
    {
        Intent intent = new Intent(getActivity(), SelectImageActivity.class);
        intent.putExtra("IMAGE_SELECT_KEY", selectedPics);
        intent.putExtra("Picture_For_Compressed", picForCompressedOrEdit);
        intent.putExtra("ALBUM_CATEGORY_KEY", "DEFALUT_ALBUM");
        startActivityForResult(intent, 203);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        // The controller must exist before anything else here, since event handlers and click
        // listeners call it.
        editorController = new EditorController();
        editorController.setContext(getActivity());
        loginManager = new LoginManager(getActivity());
        strSendSuccess = getString(R.string.toast_send_success);
        strSendFail = getString(R.string.toast_send_fail);
        strNotSelectGroup = getString(R.string.toast_not_select_group);
        strNoContent = getString(R.string.toast_not_content);
        strReply = getString(R.string.reply);

        imageLayout.setmCellHeight(200);
        imageLayout.setmCellWidth(200);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // centerAdapter is null only on the first call for this instance, so the pager and dots
        // are set up once.
        if (centerAdapter == null) {
            initFragments();
        }
        // If the layout starts with the face panel visible, it is hidden and the tag cleared,
        // giving showOrHideIMM its faces-hidden starting state.
        if (mGridView.getVisibility() == View.VISIBLE) {
            hideFace();
        }

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        btnProduct.setOnClickListener(onClickListener);
        btnPic.setOnClickListener(onClickListener);
        btnAtt.setOnClickListener(onClickListener);
        btnAtFollow.setOnClickListener(onClickListener);
        btnFaces.setOnClickListener(onClickListener);
        inputbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showIMM();
            }
        });	

        waitingDialog = new WaitingDialog(getActivity());
        alertDialog = new MsgDialog(getActivity());
        protocol = getActivity().getIntent().getStringExtra("protocol");
        refId = getActivity().getIntent().getStringExtra("refId");
        replyTo = getActivity().getIntent().getStringExtra("replyTo");
        replyToNickname = getActivity().getIntent().getStringExtra("replyToNickname");
        if (replyTo == null)
            replyTo = "0";
        type = getActivity().getIntent().getStringExtra("type");
        // In comment mode the hint is dropped and the attachment and product buttons are hidden.
        // The mention button gets zero weight and an 80 dp minimum width.
        if ("/legc3/comment/submitComment".equals(protocol)) {
            inputbox.setHint("");
        }
        if ("/legc3/comment/submitComment".equals(protocol)) {
            btnAtt.setVisibility(View.INVISIBLE);
            btnProduct.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = btnAtFollow.getLayoutParams();
            btnAtFollow.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, 0));
            int edge = (int)DimeTypeConvert.Dp2Px(getActivity(), 80);
            btnAtFollow.setMinimumWidth(edge);
        }
        editorHintImage.setVisibility(View.GONE);
        editorController.clearCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Registration happens here, and the null check inside keeps repeated resumes from
        // registering twice.
        initCurrEventManager();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard on each resume, using the HIDE_NOT_ALWAYS flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public void initCurrEventManager() {
        if (currEventManager == null) {
            currEventManager = hostEventManager();
            currEventManager.register(this);
            editorController.setEventManager(currEventManager);
        }
    }

    /** The event bus of the host, an EditorActivity. */
    protected EventManager hostEventManager() {
        // The cast throws ClassCastException under any other host activity; subclasses can
        // override this protected method to supply another bus.
        return ((EditorActivity) getActivity()).getEventManager();
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only if onResume registered; the bus stays attached across pause and resume.
        if (currEventManager != null) {
            currEventManager.unregister(this);
        }
    }

    @Subscribe
    public void onSelectPicEvent(SelectPicEvent event) {
        // Picture and attachment events only trigger a redraw from the controller's current lists.
        updateSelectedPics();
    }

    @Subscribe
    public void onRemovePicEvent(RemovePicEvent event) {
        updateSelectedPics();
    }

    @Subscribe
    public void onSelectAttEvent(SelectAttEvent event) {
        updateSelectedAtts();
    }

    @Subscribe
    public void onRemoveAttEvent(RemoveAttEvent event) {
        updateSelectedAtts();
    }

    @Subscribe
    public void onSelectProductEvent(SelectProductEvent event) {
        // Stores the chosen group in the controller, where checkSubmitContent checks for it. The
        // logo is shown from an image URL built from its file name.
        editorController.setSelectedGroup(event.getGroup());

        String productLogoImageUrl = MgcContextProxy.getLegcContext(getActivity()).getImageUrl(
                event.getGroup().getLogo().getFileName(), true);
        ImageLoader.getInstance().displayImage(productLogoImageUrl, vSelectedProduct);
    }
    @Subscribe
    public void onSubmitStartEvent(SubmitStartEvent event) {
        LogHelper.d("EditorContent::onSubmitStartEvent");
        // Nothing happens unless checkSubmitContent passes. Then the waiting dialog shows, and the
        // protocol decides between a topic and a comment.
        if (checkSubmitContent()) {
            showWaitingDialog();
            if ("/legc3/index/submitTopic".equals(protocol)) {
                editorController.submitTopic(inputbox.getText().toString());
            } else if ("/legc3/comment/submitComment".equals(protocol)) {
                // Comments over 2000 characters are not sent: 2000 passes and 2001 does not. The
                // handler message shows a toast and dismisses the waiting dialog.
                if (inputbox.getText().toString().length() > 2000) {
                    handler.sendMessage(handler.obtainMessage(COMMENT_FLAG));
                } else {
                    try {
                        // Analytics only. A login level of "normal" logs "official_reply_topic";
                        // any other level, no login info or an exception logs "reply_topic".
                        TLoginInfo info = loginManager.getLoginInfo();
                        if(info != null)
                        {
                            if("normal".equals(info.getLevel()))
                            {
                                MobclickAgent.onEvent(getActivity(), "official_reply_topic");
                            }
                            else
                            {
                                MobclickAgent.onEvent(getActivity(), "reply_topic");
                            }
                        }
                        else
                        {
                            MobclickAgent.onEvent(getActivity(), "reply_topic");
                        }
                    } catch (Exception e) {
                        MobclickAgent.onEvent(getActivity(), "reply_topic");
                    }
                    // With a reply target, the text gets a prefix: strReply "Reply", nickname
                    // "nick" and text "ok" send "Reply nick:ok". refId and replyTo must parse as
                    // longs, or parseLong throws NumberFormatException.
                    if (replyTo != null && !"0".equals(replyTo)) {
                        editorController.submitComment(type, Long.parseLong(refId), Long.parseLong(replyTo), new StringBuilder(strReply).append(" ").append(replyToNickname).append(":").append(
                                inputbox.getText().toString()).toString());
                    } else {
                        editorController.submitComment(type, Long.parseLong(refId), 0, inputbox.getText().toString());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onSubmitFinishEvent(SubmitFinishEvent event) {
        // Topic submitted: the dialog closes, success is shown and the activity finishes.
        waitingDialog.dismiss();
        LogHelper.d("EditorContent::onSubmitFinishEvent");
        showAlertDialog(strSendSuccess);
        getActivity().finish();

    }

    @Subscribe
    public void onSubmitCommentFinishEvent(SubmitCommentFinishEvent event) {
        waitingDialog.dismiss();
        LogHelper.d("EditorContent::onSubmitCommentFinishEvent");
        PComment pComment = event.getComment();
        // A successful comment goes back to the caller with result code 303 and the comment under
        // "comment", and then the activity closes. A comment with a failure status shows the
        // deleted-topic message and keeps the editor open. A null comment shows the fixed literal
        // message instead.
        if(pComment != null && pComment.isSuccessStatus())
        {
            showAlertDialog(strSendSuccess);
            if(getActivity() != null){
                Intent intent = new Intent();
                Bundle bundle = new Bundle(); 
                bundle.putSerializable("comment", pComment);
                intent.putExtras(bundle);
                getActivity().setResult(303,intent);
            }
            getActivity().finish();
        }else if(pComment!= null && !pComment.isSuccessStatus()){
            String msg = getString(R.string.topic_already_del_nocomment);
            showAlertDialog(msg);
        }else{
            showAlertDialog("重复提交评论");
        }
        
    }

    @Subscribe
    public void onRequestFailEvent(RequestFailEvent event) {
        // The bus is shared, so only failures of this editor's own protocol dismiss the dialog and
        // show strSendFail followed by the server message.
        if (event.getProtocol().equals(protocol)) {
            waitingDialog.dismiss();
            LogHelper.d("EditorContent::onRequestFailEvent " + event.getMessage());
            showAlertDialog(new StringBuilder(strSendFail).append(" ").append(event.getMessage()).toString());
        }
    }

    private boolean checkSubmitContent() {
        // A product group is required when type is the topic path or absent; other types skip this
        // check. Only exactly empty text is refused afterwards, so text of just spaces passes.
        if ("/legc3/index/submitTopic".equals(type) || type == null) {
            if (!editorController.isSelectedGroup()) {
                showAlertDialog(strNotSelectGroup);
                return false;
            }
        }
        if (inputbox.getEditableText().toString().equals("")) {
            showAlertDialog(strNoContent);
            return false;
        }
        return true;
    }

    private void updateSelectedPics() {
        // Rebuilds every tile from the controller's list, which holds what will be sent. index
        // gives each tile its position in imageLayout for the editor round trip. With no pictures
        // the grid is hidden.
        File[] pictures = editorController.getSelectedPics();
        imageLayout.removeAllViews();
        if (pictures != null && pictures.length > 0) {
            imageLayout.setVisibility(View.VISIBLE);

            int index = 0;
            for (File file : pictures) {
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.editor_content_item_submit_pic, null);
                ImageView vPic = (ImageView) layout.findViewById(R.id.pic);
                View vDelete = layout.findViewById(R.id.delete);

                vPic.setOnClickListener(new ImageOnClickListener(file.getAbsolutePath(), index, true));
                vDelete.setOnClickListener(new ImageDeleteOnClickListener(file));

                LocalImageLoader.load(file.getAbsolutePath(), vPic);
                imageLayout.addView(layout);
                index++;
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }

    }

    private void updateSelectedAtts() {
        // Rebuilds the attachment rows. The icon depends on the lower-cased extension, so
        // "Crash.LOG" gets the text icon and "a.tar" the unknown icon.
        File[] atts = editorController.getSelectedAtts();
        attLayout.removeAllViews();
        if (atts != null && atts.length > 0) {
            attLayout.setVisibility(View.VISIBLE);

            for (File file : atts) {
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.editor_content_item_selected_att, null);
                ImageView vIcon = (ImageView) layout.findViewById(R.id.icon);
                TextView vFilename = (TextView) layout.findViewById(R.id.filename);
                TextView vSize = (TextView) layout.findViewById(R.id.size);

                String lName = file.getName().toLowerCase();
                if (lName.endsWith(".apk")) {
                    vIcon.setImageResource(R.drawable.icon_filetype_apk);
                } else if (lName.endsWith(".txt") || lName.endsWith(".log")) {
                    vIcon.setImageResource(R.drawable.icon_filetype_txt);
                } else if (lName.endsWith(".zip") || lName.endsWith(".rar") || lName.endsWith(".7z")) {
                    vIcon.setImageResource(R.drawable.icon_filetype_zip);
                } else {
                    vIcon.setImageResource(R.drawable.icon_filetype_unknown);
                }
                vFilename.setText(file.getName());
                vSize.setText(FileUtils.transforSize(file.length()));
                attLayout.addView(layout);
            }
        } else {
            attLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the tab matching index and resets the other two; an index outside 0 to 3 changes
     * nothing.
     */
    private void setMenuTitle(int index) {

        if (index == INDEX_NULL) {
            bgProduct.setBackgroundColor(android.R.color.transparent);
            bgPic.setBackgroundColor(android.R.color.transparent);
            bgAtt.setBackgroundColor(android.R.color.transparent);
        } else if (index == INDEX_PRODUCT) {
            bgProduct.setBackgroundResource(R.drawable.bg_tab_selected);
            bgPic.setBackgroundResource(R.drawable.bg_tab_normal);
            bgAtt.setBackgroundResource(R.drawable.bg_tab_normal);
        } else if (index == INDEX_PIC) {
            bgProduct.setBackgroundResource(R.drawable.bg_tab_normal);
            bgPic.setBackgroundResource(R.drawable.bg_tab_selected);
            bgAtt.setBackgroundResource(R.drawable.bg_tab_normal);
        } else if (index == INDEX_ATT) {
            bgProduct.setBackgroundResource(R.drawable.bg_tab_normal);
            bgPic.setBackgroundResource(R.drawable.bg_tab_normal);
            bgAtt.setBackgroundResource(R.drawable.bg_tab_selected);
        }
    }
    
    private void showWaitingDialog() {
        // The vertical offset is minus four fifths of the input box height, using integer
        // division. A 101 px box gives -404 / 5 = -80.
        waitingDialog.showAsDropDown(inputbox, 0, (-inputbox.getHeight() * 4) / 5);
    }

    private void showAlertDialog(String msg) {
        alertDialog.showAsDropDown(msg, inputbox, 0, (-inputbox.getHeight() * 4) / 5);
    }

    /**
     * Sets up the face pager with an empty adapter; showFace supplies the pages later. The four
     * dots are looked up in the activity's content, so those views must already exist when this
     * runs.
     */
    private void initFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.clear();
        dots.clear();
        dots.add(getActivity().findViewById(R.id.imageView1));
        dots.add(getActivity().findViewById(R.id.imageView2));
        dots.add(getActivity().findViewById(R.id.imageView3));
        dots.add(getActivity().findViewById(R.id.imageView4));
        centerAdapter = new ProductCenterAdapter(getFragmentManager(), fragments);
        facesViewPager.setAdapter(centerAdapter);
        facesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // The modulo keeps positions beyond the dot count in range: with four dots, page 5
            // lights dot 1.
            public void onPageSelected(int position) {
                if (dots.size() > 1) {
                    dots.get(oldPosition % dots.size()).setBackgroundResource(R.drawable.dot_product_normal);
                    dots.get(position % dots.size()).setBackgroundResource(R.drawable.dot_product_selected);
                    oldPosition = position;
                }
            }
        });
    }

    /**
     * btnFaces' tag holds the toggle state: null means the face panel is hidden, and Integer 1
     * means it is shown.
     */
    private void hideFace() {
        btnFaces.setTag(null);
        mGridView.setVisibility(View.GONE);
        btnFacesIcon.setImageResource(R.drawable.icon_face);
    }

    /**
     * Builds four fresh face pages on every call, numbered 0 to 3 to match the four dots. Each
     * page gets the fragment's bus, so its face events reach onFaceEvent and onDeleteFaceEvent
     * here.
     */
    private void showFace() {
        final List<Fragment> fragments = new ArrayList<Fragment>();
        
        GridViewFaceAdapter adapter = new GridViewFaceAdapter(getActivity());
        adapter.setPagePosition(0);
        FaceViewPageContent pageContent0 = new FaceViewPageContent();
        pageContent0.setCurrEventManager(currEventManager);
        pageContent0.setAdapter(adapter);
        fragments.add(pageContent0);
        
        GridViewFaceAdapter adapter1 = new GridViewFaceAdapter(getActivity());
        adapter1.setPagePosition(1);
        FaceViewPageContent pageContent1 = new FaceViewPageContent();
        pageContent1.setCurrEventManager(currEventManager);
        pageContent1.setAdapter(adapter1);
        fragments.add(pageContent1);

        GridViewFaceAdapter adapter2 = new GridViewFaceAdapter(getActivity());
        adapter2.setPagePosition(2);
        FaceViewPageContent pageContent2 = new FaceViewPageContent();
        pageContent2.setCurrEventManager(currEventManager);
        pageContent2.setAdapter(adapter2);
        fragments.add(pageContent2);
        
        GridViewFaceAdapter adapter3 = new GridViewFaceAdapter(getActivity());
        adapter3.setPagePosition(3);
        FaceViewPageContent pageContent3 = new FaceViewPageContent();
        pageContent3.setCurrEventManager(currEventManager);
        pageContent3.setAdapter(adapter3);
        fragments.add(pageContent3);
        
        centerAdapter.setFragments(fragments);
        btnFaces.setTag(Integer.valueOf(1));
        mGridView.setVisibility(View.VISIBLE);
        btnFacesIcon.setImageResource(R.drawable.icon_keyboard);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Shared click handler for the bottom buttons, dispatched by view id.
            switch (v.getId()) {
            case R.id.btn_product: {
                showIMM();
                break;
            }

            case R.id.btn_pic: {
                showIMM();
                // The controller list is cleared before the selector opens when pictures are
                // already chosen; result 203 refills it.
                if(selectedPics != null && selectedPics.size() > 0)
                {
                    editorController.clearPics();
                }
                startImageSelectPage();
                break;
            }

            case R.id.btn_at_follow: {
                startAtFollowSelectPage();
                break;
            }

            case R.id.btn_faces: {
                // Switches between the keyboard and the face panel according to btnFaces' tag.
                showOrHideIMM();
                break;
            }
            }
        }

    };

    /**
     * Messages are handled on the Looper of the thread that constructed the fragment. The text is
     * a string resource formatted with 2000, and duration 0 is Toast.LENGTH_SHORT.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COMMENT_FLAG:
                String mg = getString(R.string.comment_content_size, 2000);
                Toast.makeText(getActivity(), mg, 0).show();
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                break;
            default:
                break;
            }
        };
    };

    private ImageView btnFacesIcon;

    /**
     * showOrHideIMM uses imm; mInputMethodManager is fetched from the same system service.
     */
    private InputMethodManager imm;
    private FixGridLayout imageLayout;
    private LinearLayout attLayout;
    private View bgProduct, bgPic, bgAtt;
    private View btnAtFollow;
    private View btnProduct;
    private View btnPic;
    private View btnAtt;
    private View btnFaces;
    private ImageView vSelectedProduct;
    protected EditText inputbox;
    protected EditorController editorController;
    protected WaitingDialog waitingDialog;
    private MsgDialog alertDialog;
    private View mGridView;
    private InputMethodManager mInputMethodManager;
    private View editorHintImage;

    private void showIMM() {
        // Setting the tag to 1 before toggling means the result is always the keyboard shown and
        // the face panel hidden.
        btnFaces.setTag(Integer.valueOf(1));
        showOrHideIMM();
    }

    private void showOrHideIMM() {
        // Tag null means faces are hidden, so the keyboard is hidden and the faces are shown.
        // Otherwise the keyboard is shown and the faces are hidden, which clears the tag.
        if (btnFaces.getTag() == null) {
            imm.hideSoftInputFromWindow(inputbox.getWindowToken(), 0);
            showFace();
        } else {
            imm.showSoftInput(inputbox, 0);
            hideFace();
        }
    }

    @Subscribe
    public void onFaceEvent(FaceEvent event) {
        if (event != null) {
            SpannableString ss = event.getSs();
            // Inserts the face text at the selection start; an existing selection is not replaced.
            inputbox.getText().insert(inputbox.getSelectionStart(), ss);
        }
    }

    /**
     * Works as a backspace at the cursor start. When the character before the cursor is ']', the
     * text is scanned back for the nearest '['; the whole bracketed run is deleted if
     * UIHelper.isFace accepts it, otherwise only one character. Shorter text or no ']' deletes one
     * character; at position 0 nothing happens.
     */
    @Subscribe
    public void onDeleteFaceEvent(FaceDeleteEvent event) {

        int index = inputbox.getSelectionStart();
        int len = inputbox.getText().toString().length();

        if (len > 0 && index > 0) {
            if (len >= 3) {
                String json = inputbox.getText().toString();
                // a face code ends with ']'; look back for its opening '['
                if (json.substring(index - 1, index).equals("]")) {
                    // Example: text "ab[x]" with the cursor at 5. i=1 checks index 3, then i=2
                    // finds '[' at index 2, so iterator is 2 and forCheck is substring(2, 5) =
                    // "[x]". With no '[', the loop ends with iterator = index - 1 and forCheck
                    // starting at 0.
                    int iterator = 0;
                    for (int i = 1; i < index; i++) {
                        iterator = i;
                        if (json.substring(index - i - 1, index - i).equals("[")) {
                            break;
                        }
                    }
                    String forCheck = json.substring(index - iterator - 1, index);
                    if (isFace(forCheck)) {
                        inputbox.getText().delete(index - iterator - 1, index);
                    } else {
                        inputbox.getText().delete(index - 1, index);
                    }
                } else {
                    inputbox.getText().delete(index - 1, index);
                }
            } else {
                inputbox.getText().delete(index - 1, index);
            }
        }

    }

    /**
     * Delegates the face check to UIHelper.isFace.
     */
    private boolean isFace(String textForCheck) {
        boolean result = false;

        result = UIHelper.isFace(textForCheck);
        return result;
    }

}
