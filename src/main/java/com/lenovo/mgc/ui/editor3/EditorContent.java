/*
 * Turns the reply editor into a topic editor. It reads an optional group (JSON in the group extra)
 * and an optional draft position from the starting intent, wires the product and attachment
 * buttons to their pickers, and listens on the host activity's event bus. Saving, dropping or
 * submitting each ends in leave, which sets a result code and finishes the activity. The code is
 * 401 for leaving without a topic or saving a new draft, and 802 for an updated or sent draft.
 */
package com.lenovo.mgc.ui.editor3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.db.manager.DraftListManager;
import com.lenovo.mgc.db.table.TDraftList;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.ui.drafts.DraftItemData;
import com.lenovo.mgc.ui.editor3.event.FaceDeleteEvent;
import com.lenovo.mgc.ui.editor3.event.FaceEvent;
import com.lenovo.mgc.ui.editor3.event.RemoveAttEvent;
import com.lenovo.mgc.ui.editor3.event.RemovePicEvent;
import com.lenovo.mgc.ui.editor3.event.SaveCancelEvent;
import com.lenovo.mgc.ui.editor3.event.SaveConfirmEvent;
import com.lenovo.mgc.ui.editor3.event.SelectAttEvent;
import com.lenovo.mgc.ui.editor3.event.SelectPicEvent;
import com.lenovo.mgc.ui.editor3.event.SelectProductEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitCancleEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitCommentFinishEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitFinishEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitStartEvent;
import com.lenovonc.mgc.R;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The new editor's content: the reply editor's text, faces, @, pictures, products, attachments
 * and submit, with the group its caller gives or the product picker chooses, the file picker, drafts, and the results its callers read: 301 with
 * "mainref" and "groupId" for a topic, 802 for a draft. Otto finds only a class's own
 * subscribers, so the reply editor's are declared again here.
 */
public class EditorContent extends com.lenovo.mgc.ui.editor.EditorContent {

	/**
	 * Must match the tag the drafts screen reads, or a position passed from it would index a
	 * different list.
	 */
	private static final String DRAFT_TAG = "draft";

	/** The position of the draft this editor was opened with, or -1. */
	private int draftPosition = -1;
	private long groupId;

	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		Intent intent = getActivity().getIntent();
		String group = intent.getStringExtra("group");
		if (group != null) {
			// The group extra is parsed as a PGroup and preselected, so the user need not open the
			// product picker.
			editorController.setSelectedGroup(new Gson().fromJson(group, PGroup.class));
		}
		getView().findViewById(R.id.btn_product).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SelectProductActivity.class), 202);
			}
		});
		getView().findViewById(R.id.btn_att).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), SelectAttActivity.class), 205);
			}
		});
		draftPosition = intent.getIntExtra(EditorActivity.EXTRA_DRAFT, -1);
		if (draftPosition != -1) {
			// Only the text is restored; the draft's JSON holds content and createTime, as written
			// in onSaveConfirmEvent.
			TDraftList draft = drafts().get(draftPosition);
			inputbox.setText(new Gson().fromJson(draft.getJsonCache(), DraftItemData.class).getContent());
		}
	}

	/**
	 * The product picker answers 202 with the chosen group; the file picker 205, its choice being
	 * in the controller's attachments.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 202) {
			// The picker returns the group as a Serializable extra, which is cast back to PGroup
			// and posted so the inherited subscriber updates the selection.
			hostEventManager().post(new SelectProductEvent((PGroup) data.getSerializableExtra("PRODUCT_KEY")));
		} else if (resultCode == 205) {
			hostEventManager().post(new SelectAttEvent());
		}
	}

	@Override
	protected EventManager hostEventManager() {
		// Events go through the EditorActivity's current event manager, so the host activity must
		// be an EditorActivity.
		return ((EditorActivity) getActivity()).getCurrEventManager();
	}

	/** Leaving with text asks whether to keep it as a draft. */
	@Subscribe
	public void onSubmitCancleEvent(SubmitCancleEvent event) {
		// Text that is only whitespace counts as empty, so the editor leaves at once with 401 and
		// no extras.
		if (inputbox.getText().toString().trim().isEmpty()) {
			leave(401, new Intent());
		} else {
			new SaveAlertDialog(getActivity(), hostEventManager()).show(getString(R.string.save_draft_ask));
		}
	}

	@Subscribe
	public void onSaveConfirmEvent(SaveConfirmEvent event) {
		// When opened from a draft, the stored record is reused and overwritten; otherwise a new
		// one is made. Position -1 saves a new draft and returns 401, while position 3 rewrites
		// the fourth stored draft and returns 802.
		TDraftList draft = draftPosition == -1 ? new TDraftList() : drafts().get(draftPosition);
		JsonObject data = new JsonObject();
		data.addProperty("content", inputbox.getText().toString());
		data.addProperty("createTime", System.currentTimeMillis());
		draft.setTag(DRAFT_TAG);
		draft.setJsonCache(data.toString());
		DraftListManager.getInstance(getActivity()).saveDraftData(draft);
		// The extras report that a draft was saved and at which position, with -1 for a new one.
		leave(draftPosition == -1 ? 401 : 802, new Intent().putExtra("isDraftUpdate", true)
				.putExtra("draftPosition", draftPosition));
	}

	@Subscribe
	public void onSaveCancelEvent(SaveCancelEvent event) {
		leave(401, new Intent());
	}

	@Subscribe
	@Override
	public void onSubmitStartEvent(SubmitStartEvent event) {
		// The group id is read before the submit starts, so the 301 result can still carry it
		// after the topic is sent; it is 0 when no group is selected.
		groupId = editorController.isSelectedGroup() ? editorController.getSelectedGroup().getId() : 0;
		super.onSubmitStartEvent(event);
	}

	/** A topic went out: its draft goes, and the caller refreshes. */
	@Subscribe
	@Override
	public void onSubmitFinishEvent(SubmitFinishEvent event) {
		waitingDialog.dismiss();
		if (draftPosition != -1) {
			// The sent draft is found again by its position, so the stored order must not change
			// while editing.
			DraftListManager.getInstance(getActivity()).deleteOneDraftData(drafts().get(draftPosition));
			leave(802, new Intent().putExtra("isDraftUpdate", false).putExtra("is_refresh", true));
		} else {
			leave(301, new Intent().putExtra("mainref", true).putExtra("groupId", groupId));
		}
	}

	@Subscribe
	@Override
	public void onSubmitCommentFinishEvent(SubmitCommentFinishEvent event) {
		super.onSubmitCommentFinishEvent(event);
	}

	@Subscribe
	@Override
	public void onRequestFailEvent(RequestFailEvent event) {
		super.onRequestFailEvent(event);
	}

	@Subscribe
	@Override
	public void onSelectPicEvent(SelectPicEvent event) {
		super.onSelectPicEvent(event);
	}

	@Subscribe
	@Override
	public void onRemovePicEvent(RemovePicEvent event) {
		super.onRemovePicEvent(event);
	}

	@Subscribe
	@Override
	public void onSelectAttEvent(SelectAttEvent event) {
		super.onSelectAttEvent(event);
	}

	@Subscribe
	@Override
	public void onRemoveAttEvent(RemoveAttEvent event) {
		super.onRemoveAttEvent(event);
	}

	@Subscribe
	@Override
	public void onSelectProductEvent(SelectProductEvent event) {
		super.onSelectProductEvent(event);
	}

	@Subscribe
	@Override
	public void onFaceEvent(FaceEvent event) {
		super.onFaceEvent(event);
	}

	@Subscribe
	@Override
	public void onDeleteFaceEvent(FaceDeleteEvent event) {
		super.onDeleteFaceEvent(event);
	}

	private List<TDraftList> drafts() {
		return DraftListManager.getInstance(getActivity()).getDraftsData(DRAFT_TAG);
	}

	private void leave(int resultCode, Intent data) {
		// The result is set before finish so that the caller receives it.
		getActivity().setResult(resultCode, data);
		getActivity().finish();
	}
}
