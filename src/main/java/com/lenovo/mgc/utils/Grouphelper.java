/*
 * Maintains home-screen messages held in MgcApplication's in-memory map and mirrored in storage
 * through MainFactoryManager. groupTop and groupCancelTop change the pinned state of one message,
 * shift the ranks of other pinned messages in memory, and then write the change. The loaders turn
 * TMainFactoryCache rows into PHomeMessage through getPhomHomeMessage. They keep either group rows
 * or notify and resource rows and store them back in the matching application cache, and
 * loadDataParser2 also sorts with order. getPhomeMessageByResourceMsg summarizes a resource
 * message through GroupVersionFilterUtils.getNewGroupVersion.
 */
package com.lenovo.mgc.utils;

import android.content.Context;

import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.resource.PImage;
import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.legc.protocolv4.home.PResourceMessage;
import com.lenovo.legc.protocolv4.resource.PResourceDistribute;
import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.manager.MainFactoryManager;
import com.lenovo.mgc.db.table.TMainFactoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Grouphelper {

	/**
	 * The target gets rank 0, and every other pinned message with rank 0 or more moves down one.
	 * Example: ranks 0 and 1 become 1 and 2. Every cached message must have a non-null
	 * setToTopKey, or equals throws.
	 */
	public static void groupTop (PHomeMessage topMsg,MgcApplication mgcApplication){
		MainFactoryManager mainFactoryManager = MainFactoryManager.getInstance(mgcApplication);
		String userId =  MgcContextProxy.getLegcContext(mgcApplication).getLoginUserId()+"";
		List<PHomeMessage> listAll = getGroupByCache(mgcApplication);
		for(PHomeMessage message : listAll){
			if(message.getSetToTopKey().equals(topMsg.getSetToTopKey())){
				message.setSetToTop(true);
				message.setSetToTopRank(0);
				mainFactoryManager.updateRankAndTopByGroupKey("0","1", topMsg.getSetToTopKey(), userId);
				mgcApplication.setMainPhomeMessaes(message);
			}else{
				if (message.isSetToTop() && message.getSetToTopRank()>=0) {
					message.setSetToTopRank(message.getSetToTopRank() + 1);
				}
				
			}
		}
		mainFactoryManager.updateAddOrder(topMsg.getSetToTopKey(), userId);
		
	}
	
	/**
	 * The list is a fresh copy, but its elements are the same objects held in the map, so rank
	 * edits on them are seen through the map.
	 */
	public static List<PHomeMessage> getGroupByCache(MgcApplication mgcApplication){
		List<PHomeMessage> listAll = new ArrayList<PHomeMessage>();
		Map<String,PHomeMessage> groupMsgMap = mgcApplication.getMainPhomeMessaes();
		List<PHomeMessage> groupMsgs = new ArrayList<PHomeMessage>(groupMsgMap.values());
		listAll.addAll(groupMsgs);
		return listAll;
	}
	
	/**
	 * The rank is read before the loop, and only pinned messages ranked below it move up. Example:
	 * canceling rank 1 among ranks 0, 1 and 2 leaves 0 and 1.
	 */
	public static void groupCancelTop(PHomeMessage cancelTopMsg,MgcApplication mgcApplication){
		MainFactoryManager mainFactoryManager = MainFactoryManager.getInstance(mgcApplication);
		long rank = cancelTopMsg.getSetToTopRank();
		String userId = MgcContextProxy.getLegcContext(mgcApplication).getLoginUserId()+"";
		List<PHomeMessage> idatas = getGroupByCache(mgcApplication);
		for(PHomeMessage message : idatas){
			if(message.getSetToTopKey().equals(cancelTopMsg.getSetToTopKey())){
				message.setSetToTop(false);
				message.setSetToTopRank(-1);
				mainFactoryManager.updateRankAndTopByGroupKey("-1","0", cancelTopMsg.getSetToTopKey(), userId);
				mgcApplication.setMainPhomeMessaes(message);
			}else{
				if (message.isSetToTop() && message.getSetToTopRank()>rank) {
					message.setSetToTopRank(message.getSetToTopRank() - 1);
				}
			}
		}
		mainFactoryManager.updateMinusOrder(rank+"", cancelTopMsg.getSetToTopKey(), userId);
	}
	
	public static PHomeMessage getPhomeMessageByResourceMsg(PResourceMessage pResourceMessage,Context context) {
		PHomeMessage pMessage = new PHomeMessage();
		// 公共参数
		pMessage.setName(pResourceMessage.getName());
		// The type is fixed at 1 for every message built from a resource message.
		pMessage.setType(1);
		pMessage.setSetToTop(pResourceMessage.isSetToTop());
		pMessage.setSetToTopRank(pResourceMessage.getSetToTopRank());

		// 动态设置
		long lastTime = System.currentTimeMillis();
		String content = "";
		String contentPre = "";
		long msgNum = 0;
		if (pResourceMessage.isUnread()) {
			List<PResourceDistribute> listDistributes = pResourceMessage.getResList();
			PHomeMessage pHomeMessageResult = GroupVersionFilterUtils.getNewGroupVersion(context, listDistributes);
			if (pHomeMessageResult != null) {
				msgNum = pHomeMessageResult.getMsgNum();
				lastTime = pHomeMessageResult.getLastTime();
				content = pHomeMessageResult.getLastContent();
				contentPre = pHomeMessageResult.getContentPre();
			}
		}

		pMessage.setMsgNum(msgNum);
		pMessage.setLastTime(lastTime);
		pMessage.setLastContent(content);
		pMessage.setContentPre(contentPre);
		
		return pMessage;
	}
	
	
	
	/** 切换当前选中的 */
	public static void changeCurrClickHomeMessage(PHomeMessage params,MgcApplication mgcApplication,String userId){
		// The key of params must be present in the cache, or the lookup returns null and setMsgNum
		// throws. Counts are cleared, and the client max id catches up to the server's before the
		// record is persisted.
		MainFactoryManager mainFactoryManager = MainFactoryManager.getInstance(mgcApplication);
		Map<String,PHomeMessage> homeMessageMap = mgcApplication.getMainPhomeMessaes();
		PHomeMessage homeMessage = homeMessageMap.get(params.getSetToTopKey());
		homeMessage.setMsgNum(0);
		homeMessage.setAnnouncementNum(0);
		homeMessage.setClientMaxId(params.getServerMaxId());
		mainFactoryManager.update(userId, homeMessage);
	}
	
	/**
	 * Only group rows are kept and cached, in input order.
	 */
	public static List<IData> loadDataParser(List<TMainFactoryCache> factoryCaches,MgcApplication mgcApplication){
		List<IData> list = new ArrayList<IData>();
		for(TMainFactoryCache tMainFactoryCache : factoryCaches){
			PHomeMessage homeMessage = getPhomHomeMessage(tMainFactoryCache);
			if(homeMessage.isGroup()){
				mgcApplication.setMainPhomeMessaes(homeMessage);
				list.add(homeMessage);
			}
		}
		return list;
	}
	
	/**
	 * Same as loadDataParser, but the result is sorted with order.
	 */
	public static List<IData> loadDataParser2(List<TMainFactoryCache> factoryCaches,MgcApplication mgcApplication){
		List<IData> list = new ArrayList<IData>();
		for(TMainFactoryCache tMainFactoryCache : factoryCaches){
			PHomeMessage homeMessage = getPhomHomeMessage(tMainFactoryCache);
			if(homeMessage.isGroup()){
				mgcApplication.setMainPhomeMessaes(homeMessage);
				list.add(homeMessage);
			}
		}
		Grouphelper.order(list);
		return list;
	}
	
	/**
	 * Notify and resource rows go to a separate application cache; group rows are ignored.
	 */
	public static List<PHomeMessage> getResourceAndNotify(List<TMainFactoryCache> factoryCaches,MgcApplication mgcApplication){
		List<PHomeMessage> list = new ArrayList<PHomeMessage>();
		for(TMainFactoryCache tMainFactoryCache : factoryCaches){
			PHomeMessage homeMessage = getPhomHomeMessage(tMainFactoryCache);
			if(homeMessage.isMyNotify() || homeMessage.isResource()){
				mgcApplication.setResourceAndMyNotifyCache(homeMessage);
				list.add(homeMessage);
			}
		}
		return list;
	}
	
	/** 由缓存表记录构造首页消息 */
	private static PHomeMessage getPhomHomeMessage(
			TMainFactoryCache tMainFactoryCache) {
		PHomeMessage homeMessage = new PHomeMessage();
		int assistantStatus = tMainFactoryCache.getGroupAssistantStatus();
		// Any nonzero flag in the stored row means true.
		boolean assistant = assistantStatus == 0 ? false
				: true;
		boolean z = tMainFactoryCache.getSetToTop() == 0 ? false : true;
		
		homeMessage.setAnnouncementNum(tMainFactoryCache.getAnnouncementNum());
		PImage avatar = new PImage(tMainFactoryCache.getAvatarUrl());
		homeMessage.setAvatar(avatar);
		// Both max ids come from the stored client max id, so a loaded message starts with them
		// equal.
		homeMessage.setServerMaxId(tMainFactoryCache.getClientMaxId());
		homeMessage.setClientMaxId(tMainFactoryCache.getClientMaxId());
		homeMessage.setContentPre(tMainFactoryCache.getContentPre());
		homeMessage.setGroupId(tMainFactoryCache.getGroupId());
		homeMessage.setInGroupAssistant(assistant);
		homeMessage.setLastContent(tMainFactoryCache.getLastContent());
		homeMessage.setLastTime(tMainFactoryCache.getLastTime());
		homeMessage.setMsgNum(tMainFactoryCache.getMsgNum());
		homeMessage.setName(tMainFactoryCache.getName());
		homeMessage.setPackageName(tMainFactoryCache.getPackageName());
		homeMessage.setSetToTop(z);
		homeMessage.setSetToTopRank(tMainFactoryCache.getSetToTopRank());
		homeMessage.setType(tMainFactoryCache.getType());
		homeMessage.setAnnouncementId(tMainFactoryCache.getAnnouncementId());
		homeMessage.setAnnouncementTitle(tMainFactoryCache.getAnnouncementTitle());
		homeMessage.setAnnouncementPicFile(tMainFactoryCache.getAnnouncementPicFile());
		homeMessage.setAnnouncementUserName(tMainFactoryCache.getAnnouncementUserName());
		homeMessage.setLastTopicUserPic(tMainFactoryCache.getLastTopicUserPic());
		return homeMessage;
	}

	/**
	 * Sorts in place by PHomeMessage.compareTo, and every element must be a PHomeMessage or the
	 * cast throws.
	 */
	public static void order(List<IData> idatas) {
		Collections.sort(idatas, new Comparator<IData>() {
			@Override
			public int compare(IData lhs, IData rhs) {
				PHomeMessage homeMessage = (PHomeMessage) lhs;
				PHomeMessage homeMessage2 = (PHomeMessage) rhs;
				return homeMessage.compareTo(homeMessage2);
			}
		});
	}
	
	
}
