/*
 * This fragment shows one local picture for editing, lets the user mark it selected within a limit
 * of four pictures, and hands a SelectedPicture back to the calling activity under result code
 * 204. onActivityCreated reads the picture and count from the activity intent, registers on an
 * EventManager and loads the file into the editable view. An EditBeginEvent from that bus marks
 * the picture as selected and makes the back button ask before dropping the edits; a
 * SaveCancelEvent then returns the raw picture. The confirm button writes the view's cached bitmap
 * to a new JPEG on a background task and returns its path instead.
 */
package com.lenovo.mgc.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.dialog.WaitingDialog;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.ui.editor3.SaveAlertDialog;
import com.lenovo.mgc.ui.editor3.SelectedPicture;
import com.lenovo.mgc.ui.editor3.event.EditBeginEvent;
import com.lenovo.mgc.ui.editor3.event.SaveCancelEvent;
import com.lenovo.mgc.ui.editor3.event.SaveConfirmEvent;
import com.lenovo.mgc.utils.LocalImageLoader;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class ImageEditorContent extends BaseFragment implements View.OnClickListener{
	private static final int JPEG_QUALITY = 80;
	private EventManager currEventManager;
	private File rawImage;
	/**
	 * Set by SaveImageFileTask on the background thread and read in onPostExecute; it is null when
	 * the write failed.
	 */
	private File editedImage;
	private EditableImageView editableImageView;
	/**
	 * Created only when the raw file exists, so onSubmit checks it for null before showing it.
	 */
	private WaitingDialog waitingDialog;
	
	private View vBack;
	private Button vConfirmButton;
	
	/**
	 * Number of pictures selected, counting this one when isSelected; the clicks and edit events
	 * keep raising it only while it is below 4.
	 */
	private int selectedPicCount;
	private String picForEditFilePath;
	private boolean isSelected;
	private int picPosition;
	private View vUnSelect;
	private View vSelect;
	private SelectedPicture selectedPicture;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check means onDestroy only unregisters when registration actually happened in
		// onActivityCreated.
		if(currEventManager != null){
			currEventManager.unregister(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.content_image_editor, null);
		editableImageView = (EditableImageView) findViewById(v, R.id.editableImageView);
		vBack = findViewById(v, R.id.back);
		vConfirmButton = (Button) findViewById(v, R.id.confirmPicsButton);
		vUnSelect = findViewById(v, R.id.unSelected);
		vSelect = findViewById(v, R.id.selected);
		return v;
	}
	

	/**
	 * Shows the waiting dialog if there is one and starts the save; the activity is finished
	 * later, in the task's onPostExecute.
	 */
	public void onSubmit(){
		if(waitingDialog != null){
			waitingDialog.showAsFullScreen(getActivity());
		}
		new SaveImageFileTask().execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		// The guard and the one inside initCurrEventManager keep the fragment from being
		// registered on a second manager.
		if(currEventManager == null){
			initCurrEventManager();
		}
		
        
        // A missing extra gives a count of 0.
        selectedPicCount = getActivity().getIntent().getIntExtra("selected_picture_count", 0);
        selectedPicture = (SelectedPicture) getActivity().getIntent().getSerializableExtra("picture_for_edited");
        picForEditFilePath = selectedPicture.getFilePath();
        isSelected = selectedPicture.isSelected();
        picPosition = selectedPicture.getPostion();
        vBack.setOnClickListener(this);
        vUnSelect.setOnClickListener(this);
        vSelect.setOnClickListener(this);
        vConfirmButton.setOnClickListener(this);
        if(selectedPicture != null){
        	// Only the selected case changes visibility here; otherwise both toggle views keep the
        	// state set by the layout.
        	if(isSelected){
        		vSelect.setVisibility(View.VISIBLE);
        		vUnSelect.setVisibility(View.GONE);
        	}
            // The label shows the count out of four, e.g. a count of 2 gives "确认(2/4)".
            vConfirmButton.setText("确认("+selectedPicCount+"/4)");
            rawImage = new File(selectedPicture.getFilePath());
            // The event manager, the waiting dialog and the image are set up only when the file
            // exists on disk.
            if(rawImage.exists()){
            	editableImageView.setCurrEventManager(currEventManager);
                waitingDialog = new WaitingDialog(getActivity());
                LocalImageLoader.load(rawImage.getAbsolutePath(), editableImageView);
            }
        }
	}
	
	public void initCurrEventManager(){
		if(currEventManager == null){
    		currEventManager = new EventManager(getActivity());
    		currEventManager.register(this);
    	}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// showAlertDialog becomes true once an edit has begun; the dialog's cancel event then
			// ends in onCancelSaveDraftEvent instead of returning here.
			if(showAlertDialog){
				SaveAlertDialog popupWindow = new SaveAlertDialog(getActivity(), currEventManager);
    			String alertTitle = getActivity().getString(R.string.drop_edited_image);
				popupWindow.show(alertTitle);
			}else{
				// Unedited result: the back key carries the raw path, selection and position, the
				// editor key is explicitly null, and the original path goes under the return key.
				Intent intent = new Intent();
				SelectedPicture selectedPicture = new SelectedPicture();
				selectedPicture.setFilePath(rawImage.getAbsolutePath());
				selectedPicture.setSelected(isSelected);
				selectedPicture.setPostion(picPosition);
				intent.putExtra("IAMGE_EDITOR_BACK_KEY", selectedPicture);
				SelectedPicture resultPicture = null;
				intent.putExtra("IAMGE_EDITOR_KEY", resultPicture);
				intent.putExtra("IAMGE_EDITOR_FILEPATH_RETURN_KEY", picForEditFilePath);
        		getActivity().setResult(204, intent);
        		getActivity().finish();
			}
			break;
		case R.id.confirmPicsButton:
			onSubmit();
			break;
		case R.id.unSelected:
			// With a count of 4 only the toast is shown; with 3 the count becomes 4 and the
			// selected view replaces the unselected one.
			if(selectedPicCount >= 4){
				Toast.makeText(getActivity(), "最多选择4张照片", Toast.LENGTH_SHORT).show();
				break;
			}else{
				selectedPicCount++;
				vConfirmButton.setText("确认("+selectedPicCount+"/4)");
				vSelect.setVisibility(View.VISIBLE);
				vUnSelect.setVisibility(View.GONE);
				if(isSelected == false){
					isSelected = true;
				}
			}
			break;
		case R.id.selected:
			// Deselecting swaps the views back and lowers the count, e.g. from 3 to 2.
			vUnSelect.setVisibility(View.VISIBLE);
			vSelect.setVisibility(View.GONE);
			selectedPicCount--;
			vConfirmButton.setText("确认("+selectedPicCount+"/4)");
			if(isSelected == true){
				isSelected = false;
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Set only by onEditBeginEvent and read by the back click to choose between the alert and
	 * returning at once.
	 */
	private boolean showAlertDialog = false;
	
	/**
	 * At a count of 4 or more an unselected picture only gets a toast and the flag stays false; a
	 * selected one sets the flag and hides both toggles when the count is exactly 4. Below 4 the
	 * flag is set, both toggles are hidden and an unselected picture is counted, e.g. 2 becomes 3.
	 */
	@Subscribe
	public void onEditBeginEvent(EditBeginEvent editEvent){

		if(selectedPicCount >= 4){
			if(isSelected == false){
				Toast.makeText(getActivity(), "最多选择4张照片", Toast.LENGTH_SHORT).show();
			}else{
				//弹出保存草稿对话框
				showAlertDialog = true;
				if(selectedPicCount == 4){
					vSelect.setVisibility(View.GONE);
					vUnSelect.setVisibility(View.GONE);
				}
			}
		}else{
			showAlertDialog = true;
			vSelect.setVisibility(View.GONE);
			vUnSelect.setVisibility(View.GONE);
			if(isSelected == false){
				isSelected = true;
				selectedPicCount ++;
			}
			vConfirmButton.setText("确认("+selectedPicCount+"/4)");
		}
	}
	
	@Subscribe
	public void onSaveDraftEvent(SaveConfirmEvent event){
	}
	
	@Subscribe
	public void onCancelSaveDraftEvent(SaveCancelEvent event){
		// Builds the same result as the unedited back path, but without putting a null editor key.
		Intent intent = new Intent();
		SelectedPicture selectedPicture = new SelectedPicture();
		selectedPicture.setFilePath(rawImage.getAbsolutePath());
		selectedPicture.setSelected(isSelected);
		selectedPicture.setPostion(picPosition);
		intent.putExtra("IAMGE_EDITOR_BACK_KEY", selectedPicture);
		intent.putExtra("IAMGE_EDITOR_FILEPATH_RETURN_KEY", picForEditFilePath);
		getActivity().setResult(204, intent);
		getActivity().finish();
	}
	
	/**
	 * Writes the edited bitmap off the main thread, then returns the result and finishes the
	 * activity on the main thread.
	 */
	private class SaveImageFileTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			final Bitmap image = editableImageView.getCache();
			if (rawImage != null) {
				String name = FilenameUtils.getBaseName(rawImage.getName());
				// The name keeps the raw base name and adds the current time, e.g. "IMG_1.jpg"
				// becomes "IMG_1_<millis>.jpeg" in the legc folder of external storage, so
				// repeated saves do not collide.
				editedImage = new File(Environment.getExternalStorageDirectory()+"/legc", name+"_"+System.currentTimeMillis()+".jpeg");
				if (!editedImage.exists()) {
					// A failure here is ignored; opening the FileOutputStream below then tries to
					// create the file itself.
					try {
						editedImage.createNewFile();
					} catch (IOException e) {
					}
				}
				FileOutputStream fOut = null;
				try {
					// false makes the stream overwrite rather than append.
					fOut = new FileOutputStream(editedImage,false);
					image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fOut);
					fOut.close();
					long length = editedImage.length();
				} catch (Exception e) {
					// Any failure while writing removes the partial file and clears editedImage,
					// so onPostExecute returns no picture.
					editedImage.delete();
					editedImage = null;
				} finally {
					if (fOut != null) {
						try {
							// Closing a FileOutputStream that is already closed has no effect, so
							// this second close after a successful write is harmless.
							fOut.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Activity activity = getActivity();
			// getActivity() is null once the fragment is detached, and then no result is set.
			if(activity != null){
				Intent intent = new Intent();
				// editedImage is null when rawImage was null or writing the copy failed, and then
				// the intent carries no extras.
				if (editedImage != null) {
					SelectedPicture selectedPicture = new SelectedPicture();
					selectedPicture.setFilePath(editedImage.getAbsolutePath());
					selectedPicture.setSelected(isSelected);
					selectedPicture.setPostion(picPosition);
					// Edited result: the editor key carries the new file's path, and the back key
					// is explicitly null.
					intent.putExtra("IAMGE_EDITOR_KEY", selectedPicture);
					SelectedPicture resultPicture = null;
					intent.putExtra("IAMGE_EDITOR_BACK_KEY", resultPicture);
					intent.putExtra("IAMGE_EDITOR_FILEPATH_RETURN_KEY", picForEditFilePath);
				}
				getActivity().setResult(204, intent);
				activity.finish();
			}
		}	
	}

	/**
	 * Describes the raw file, never the edited copy, so rawImage must already be set by
	 * onActivityCreated.
	 */
	public SelectedPicture getSelectedPicture() {
		SelectedPicture selectedPicture = new SelectedPicture();
		selectedPicture.setFilePath(rawImage.getAbsolutePath());
		selectedPicture.setSelected(isSelected);
		selectedPicture.setPostion(picPosition);
		return selectedPicture;
	}

	/**
	 * Returns the path read from the intent in onActivityCreated, which stays the original path
	 * even after a save.
	 */
	public String getPicForEditFilePath() {
		return picForEditFilePath;
	}

}
