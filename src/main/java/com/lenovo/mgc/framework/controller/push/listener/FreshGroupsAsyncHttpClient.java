/*
 * Fetches the user's groups over HTTP and subscribes to one push topic for each group. fresh sends
 * a GET carrying the session id; onSuccess serializes the response with Gson, saves that JSON as
 * the product menu, then parses the same JSON back into "mgc/group/<id>" topics that it passes to
 * Entrance.subscribe. The error callbacks are empty, so a failed request leaves the stored menu
 * and the subscriptions unchanged.
 */
package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;

import com.google.gson.Gson;
import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv3.group.PGroup;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.ProductMenuManager;
import com.lenovo.mgc.db.table.TEditorProductMenu;
import com.lenovo.mgc.framework.controller.HttpController;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;
import com.lenovo.mgc.utils.LogHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FreshGroupsAsyncHttpClient extends HttpController {

	/**
	 * Private, so callers must use the constructor that takes a context.
	 */
	private FreshGroupsAsyncHttpClient() {

	}

	public FreshGroupsAsyncHttpClient(Context context) {
		super(context);
	}

	public void fresh() {
		
		RequestParams params = new RequestParams();
		params.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
		String protocol = "/legc3/group/getMyGroups";
		// Protocol id 0 is passed with the group-list path.
		doGet(0, protocol, params);	
	}
	
	@Override
	protected void onLocalException(String url, long protocolId, Throwable e) {
		
	}

	@Override
	protected void onNetworkException(String url, long protocolId, Throwable e) {
		
	}

	@Override
	protected void onServerException(String url, long protocolId,
			int serverCode, String serverDescription) {
		
	}

	@Override
	protected void onDataDeserializeException(String url, long protocolId,
			String dataDescription, String content) {
		
	}

	@Override
	protected void onSuccess(String url, long protocolId,
			PDataResponse responseData) {
		Gson gson = new Gson();
		// The stored JSON and the topic list both come from this one Gson string, so the parse
		// below must be able to read Gson's output of PDataResponse.
		String json = gson.toJson(responseData);
		TEditorProductMenu productMenu = new TEditorProductMenu();
		productMenu.setJson(json);
		ProductMenuManager.getInstance(context).setProductMenu(productMenu);
		Entrance.getInstance(context).subscribe(getMyPgroups(json));
	}
	
	/**
	 * 解析返回的消息
	 */
	public List<String> getMyPgroups(String msg) {
		List<String> myPgroups = new ArrayList<String>();
		try {
			// When the JSON cannot be deserialized, or is not a PDataResponse, the result is an
			// empty list and subscribe gets no topics.
			IData iData = DataHelper.fromData(msg);
			if (iData instanceof PDataResponse) {
				List<IData> datas = ((PDataResponse) iData).getData();
				// Only PGroup items become topics, e.g. id 42 gives "mgc/group/42"; an exception
				// for one item is logged and the loop goes on.
				for (IData mGroupInfo : datas) {
					try {
						if (mGroupInfo instanceof PGroup) {
							String pGroup = "mgc/group/"
									+ ((PGroup) mGroupInfo).getId();
							myPgroups.add(pGroup);
						}
					} catch (Exception e) {
						LogHelper.e("");
					}
				}
			}
		} catch (DataDeserializeException e) {
		}
		return myPgroups;
	}
}
