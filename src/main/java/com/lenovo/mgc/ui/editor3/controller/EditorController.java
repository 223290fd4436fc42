/*
 * Keeps the pictures, attachments and group of the topic or comment being written. It sends that
 * content, or asks for the user's groups, through an async HTTP client that calls back onSuccess
 * or onFailure. The lists and the group are static, so every controller instance sees the same
 * selection until clearCache empties it. setContext must be called before any request, since it
 * creates the client and supplies the session id and stores. Results become events only once
 * setEventManager has given a bus.
 */
package com.lenovo.mgc.ui.editor3.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.legc.protocolv3.topic.PComment;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.base.http.DefaultMgcAsyncHttpClient;
import com.lenovo.mgc.base.http.MultiFileParams;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.ProductMenuManager;
import com.lenovo.mgc.db.table.TEditorProductMenu;
import com.lenovo.mgc.events.EventManager;
import com.lenovo.mgc.framework.controller.event.RequestFailEvent;
import com.lenovo.mgc.framework.ui.list.LeListItem;
import com.lenovo.mgc.framework.ui.list.ViewTypes;
import com.lenovo.mgc.ui.editor3.event.RemoveAttEvent;
import com.lenovo.mgc.ui.editor3.event.RemovePicEvent;
import com.lenovo.mgc.ui.editor3.event.SelectAttEvent;
import com.lenovo.mgc.ui.editor3.event.SelectPicEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitCommentFinishEvent;
import com.lenovo.mgc.ui.editor3.event.SubmitFinishEvent;
import com.lenovo.mgc.ui.editor3.event.UpdateGroupsEvent;
import com.lenovo.mgc.ui.editor3.menuitems.ProductItemRawData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The topic or comment being written: its pictures, attachments and group, shared by the editor
 * and its menus, and the requests that send it. Its events go to the bus it is given, if any.
 */
public class EditorController implements DefaultMgcAsyncHttpClient.ResponseListener {

	/** At most this many pictures and attachments go with one topic. */
	public static final int MAX_PICS = 9;
	public static final int MAX_ATTS = 5;

	private static final String SUBMIT_TOPIC = "/legc3/index/submitTopic";
	private static final String SUBMIT_COMMENT = "/legc3/comment/submitComment";
	private static final String MY_GROUPS = "/legc3/group/getMyGroups";

	private static final List<File> pics = new ArrayList<File>();
	private static final List<File> atts = new ArrayList<File>();
	private static PGroup selectedGroup;

	private Context context;
	private EventManager eventManager;
	private DefaultMgcAsyncHttpClient asyncHttpClient;

	public void setContext(Context context) {
		this.context = context;
		// Each call makes a new client bound to this controller as its listener.
		asyncHttpClient = new DefaultMgcAsyncHttpClient(context, this);
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	private void post(Object event) {
		// With no bus set, events are dropped, though the lists still change.
		if (eventManager != null) {
			eventManager.post(event);
		}
	}

	public void clearPics() {
		pics.clear();
	}

	/** 0 added; 1 already there; 2 there are MAX_PICS already. */
	public int addPic(File pic) {
		// The duplicate check comes first, so adding a picture already in a full list of 9 returns
		// 1, not 2; a tenth new picture returns 2 and posts nothing.
		if (pics.contains(pic)) {
			return 1;
		}
		if (pics.size() >= MAX_PICS) {
			return 2;
		}
		pics.add(pic);
		post(new SelectPicEvent());
		return 0;
	}

	public void removePic(File pic) {
		// The event is posted only when the file was actually in the list.
		if (pics.remove(pic)) {
			post(new RemovePicEvent());
		}
	}

	public File[] getSelectedPics() {
		// The pictures are returned as a new array, so callers cannot change the shared list
		// through it.
		return pics.toArray(new File[pics.size()]);
	}

	/** 0 added; 1 already there; 2 there are MAX_ATTS already. */
	public int addAtt(File att) {
		if (atts.contains(att)) {
			return 1;
		}
		if (atts.size() >= MAX_ATTS) {
			return 2;
		}
		atts.add(att);
		post(new SelectAttEvent());
		return 0;
	}

	public void removeAtt(File att) {
		if (atts.remove(att)) {
			post(new RemoveAttEvent());
		}
	}

	public boolean isSelectedAtt(File att) {
		return atts.contains(att);
	}

	public File[] getSelectedAtts() {
		return atts.toArray(new File[atts.size()]);
	}

	public void setSelectedGroup(PGroup group) {
		selectedGroup = group;
	}

	public PGroup getSelectedGroup() {
		return selectedGroup;
	}

	public boolean isSelectedGroup() {
		return selectedGroup != null;
	}

	/** Forgets the pictures, attachments and group of the last topic. */
	public void clearCache() {
		pics.clear();
		atts.clear();
		selectedGroup = null;
	}

	/** Shows the groups stored from the last answer, if any. */
	public void getLocalGroups() {
		// The stored menu is the last groups answer that onSuccess saved as JSON.
		TEditorProductMenu menu = ProductMenuManager.getInstance(context).getProductMenu();
		if (menu == null) {
			return;
		}
		try {
			IData data = DataHelper.fromData(menu.getJson());
			if (data instanceof PDataResponse) {
				post(new UpdateGroupsEvent(groupItems((PDataResponse) data)));
			}
		} catch (DataDeserializeException e) {
			// a stored menu that cannot be read is fetched again by getGroups
		}
	}

	/** Asks the backend for the user's groups. */
	public void getGroups() {
		asyncHttpClient.get(MY_GROUPS, new HashMap<String, String>(), false);
	}

	public void submitTopic(String content) {
		Map<String, String> fields = fields();
		// A group must be selected before this call; its id is sent as groupId.
		fields.put("groupId", String.valueOf(selectedGroup.getId()));
		fields.put("content", content);
		asyncHttpClient.post(SUBMIT_TOPIC, fields, files(), false);
	}

	public void submitComment(String type, long refId, long replyTo, String content) {
		Map<String, String> fields = fields();
		fields.put("type", type);
		fields.put("refId", String.valueOf(refId));
		// refId and replyTo are sent as decimal strings alongside the session id.
		fields.put("replyTo", String.valueOf(replyTo));
		fields.put("content", content);
		asyncHttpClient.post(SUBMIT_COMMENT, fields, files(), false);
	}

	private Map<String, String> fields() {
		Map<String, String> fields = new HashMap<String, String>();
		// Every request form starts with the session id from the app context.
		fields.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
		return fields;
	}

	private MultiFileParams files() {
		MultiFileParams files = new MultiFileParams();
		for (File pic : pics) {
			// All pictures go under the key pics and all attachments under atts, in the order they
			// were added.
			files.put("pics", pic);
		}
		for (File att : atts) {
			files.put("atts", att);
		}
		return files;
	}

	private static List<LeListItem> groupItems(PDataResponse response) {
		List<LeListItem> items = new ArrayList<LeListItem>();
		for (IData data : response.getData()) {
			if (data instanceof PGroup) {
				// Only PGroup entries become product menu rows; any other data in the answer is
				// skipped.
				items.add(new LeListItem(0, ViewTypes.PRODUCT_MENU_ITEM, new ProductItemRawData((PGroup) data)));
			}
		}
		return items;
	}

	@Override
	public void onSuccess(int code, PDataResponse response, String url, DefaultMgcAsyncHttpClient.RequestMode mode) {
		if (SUBMIT_TOPIC.equals(url)) {
			// The cache is cleared before the event is posted, so subscribers see an empty
			// selection and no group when SubmitFinishEvent arrives.
			clearCache();
			post(new SubmitFinishEvent());
		} else if (SUBMIT_COMMENT.equals(url)) {
			PComment comment = null;
			// The new comment is the answer's first item when that item is a PComment; otherwise
			// the event carries null.
			if (!response.getData().isEmpty() && response.getData().get(0) instanceof PComment) {
				comment = (PComment) response.getData().get(0);
			}
			clearCache();
			post(new SubmitCommentFinishEvent(comment));
		} else if (MY_GROUPS.equals(url)) {
			TEditorProductMenu menu = new TEditorProductMenu();
			// The whole answer is saved so that getLocalGroups can show these groups later without
			// a request.
			menu.setJson(new Gson().toJson(response));
			ProductMenuManager.getInstance(context).setProductMenu(menu);
			post(new UpdateGroupsEvent(groupItems(response)));
		}
	}

	@Override
	public void onFailure(int code, MgcException exception, String url) {
		// The failed URL and HTTP code are passed on; an error resource id of -1 means no message
		// text.
		post(new RequestFailEvent(url, 0, code, exception.getErrorResId() == -1 ? ""
				: context.getString(exception.getErrorResId())));
	}
}
