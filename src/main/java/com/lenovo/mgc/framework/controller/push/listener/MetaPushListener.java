/*
 * Reacts to "message" property changes that carry a push payload and adjusts topic subscriptions
 * through Entrance. Only type -1 meta objects are acted on; payloads that fail to parse or cast
 * are dropped without notice.
 */
package com.lenovo.mgc.framework.controller.push.listener;

import android.content.Context;

import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv4.push.PushMetaObject;
import com.lenovo.legc.protocolv4.push.PushObject;
import com.lenovo.mgc.framework.controller.push.peer.Entrance;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 处理订阅数据
 */
public class MetaPushListener implements PropertyChangeListener {
	private Context context;
	private Entrance entrance;
	
	
	public MetaPushListener(Context context) {
		entrance=Entrance.getInstance(context);
		this.context = context;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events for any other property name are ignored.
		if(evt.getPropertyName().equals("message")){
			Object payload=evt.getNewValue();
			PushObject pushObject;
			try {
				pushObject = (PushObject)DataHelper.fromData(payload.toString());
			} catch (Exception e) {
				return;
			}
			if(pushObject.getType()==-1){
				PushMetaObject sub;
				try {
					sub=(PushMetaObject)pushObject;
				} catch (Exception e) {
					return;
				}
				List<String> topics = sub.getSubscriptions();//新增的群
				// Mode 1 hands the topics to fullSubscribe and ignores the unsubscription list;
				// any other mode unsubscribes first and then subscribes, skipping null or empty
				// lists.
				if(sub.getMode() == 1){
				    if(topics == null || topics.size()==0) return;
				    entrance.fullSubscribe(topics);
				}else{
				    List<String> untopics = sub.getUnsubscriptions();
				    if(untopics != null && untopics.size() > 0){
				    	entrance.unsubscribe(untopics);
				    }
				    
				    if(topics != null && topics.size() > 0){
					  entrance.subscribe(topics);
				    }
				}
			}
			
		}
	}

}
