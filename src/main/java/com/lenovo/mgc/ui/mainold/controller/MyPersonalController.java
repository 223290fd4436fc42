/*
 * Sends a GET for the given protocol carrying the session id, the app version code and any caller
 * parameters, and turns the first item of a successful response into a PMyPersonalEvent, the type
 * that MainMenuFragment.onRefreshEvent subscribes to, when it is a PUserSimpleProfile. doGet and
 * post come from the base controller; the tag sent is currentTag, which this class never changes
 * from 0.
 */
package com.lenovo.mgc.ui.mainold.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.legc.protocolv4.user.PUserSimpleProfile;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.framework.controller.HandleResposeHttpController;
import com.lenovo.mgc.ui.mainold.event.PMyPersonalEvent;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个人简介的Controller
 */
public class MyPersonalController extends HandleResposeHttpController {

	/**
	 * 本次提交TAG(不能用于服务器端应答的TAG)
	 */
	protected long currentTag=0;


	public MyPersonalController(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	public void refresh(String protocol,Map<String,String> paramsMap){
		RequestParams mParams = new RequestParams();
		mParams.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
		// Stays "0" when the package lookup throws NameNotFoundException.
		String versionCode="0";
		try {
			versionCode ="" +  PackageInfoUtils.getAppInfo(context, context.getPackageName()).getVersionCode();
		} catch (PackageManager.NameNotFoundException e) {
		}
		mParams.put("legcVersionCode", versionCode);
		// A null map sends only the session id and version code; caller entries are put after
		// those two.
		if(paramsMap != null){
			//form 提交
			Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				mParams.put(entry.getKey(), entry.getValue());
			}
		}
		doGet(currentTag,protocol, mParams);
	}

	@Override
	public void onReponseOk(String protocol, long tag, PDataResponse response) {
		List<IData> data = response.getData();
		// Only the first element is examined; a null or empty list, or a first item that is not a
		// profile, posts nothing.
		if(data != null && data.size() > 0){
			IData iData = data.get(0);
			if(iData instanceof PUserSimpleProfile){
				PMyPersonalEvent profileEvent = new PMyPersonalEvent(protocol, tag, (PUserSimpleProfile) iData);
				post(profileEvent);
			}
		}
	}
}
