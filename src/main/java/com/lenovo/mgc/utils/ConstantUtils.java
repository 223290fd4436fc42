/*
 * Collects numeric operation types, request and result codes, and string keys for the group, topic
 * and notification screens. The TYPE_ values 1 through 16 are all distinct. GROUPID and most
 * String fields are static but not final, so they are process-wide values that any caller can
 * reassign.
 */
package com.lenovo.mgc.utils;

public class ConstantUtils {
	 public static final int TYPE_REFRESH = 1;
	 public static final int TYPE_DEL= 2;
	 public static final int TYPE_TOP = 3;
	 public static final int TYPE_CANCEL_TOP = 4;
	 public static final int TYPE_NOTIFY = 5;
	 public static final  int TYPE_OPEN=6 ;
	 public static final  int TYPE_THANK=7 ;
	 public static final int TYPE_COMMENT = 8;
	 public static final int TYPE_SUPPORT = 9;
	 public static final int TYPE_ACCEPT = 10;
	 //公告助手
	 public static final int TYPE_GROUP_ASSISTANT = 11;
	 public static final int TYPE_LOCAL_LOAD = 12;
	 public static final int TYPE_LOAD_BEFORE = 13;
	 public static final int TYPE_NOTIFICATION_ACCESS = 14;
	 public static final int TYPE_FOLLOW_TOPIC = 15;
	 public static final int TYPE_SUPPORT_USERS = 16;
	 
	 
	 
	 /**
	  * Not final, so 336 holds only until some code assigns a new value.
	  */
	 public static  long GROUPID=336;
	 public static String sessionInvalid="session_invalid";
	 //"IData"
	 public static String CALLITEMPARAMKEY_1="IData";
	 //"type"
	 public static String CALLITEMPARAMKEY_2="type";
	 public static String GROUP_ID_KEY = "groupId";
	 public static String REF_ID_KEY = "refId";
	 public static String REF_TYPE_KEY = "refType";
	 public static String DOWNLOAD_INFO_KEY = "downloadInfo";
	 
	 /**
	  * Unlike its non-final neighbours, this is a compile-time constant, so the compiler inlines
	  * it into the code that uses it.
	  */
	 public static final String CHECK_UPDATE_RESULT = "checkUpdateResult";
	 public static String NOTIFY_KEY = "notifyKey";
	 
	 public static String COMMENT_ID = "commentId";
	 public static String PNOTIFICATION_KEY = "pnotification";
	 
	 public static String FOLLOW_TOPIC_KEY = "follow_topic";
	 public static String FOLLOW_TOPIC_CHANGED = "follow_topic_changed";
	 public static String FOLLOW_GROUP_CHANGED = "follow_group_changed";
	 public static String FOLLOW_TOPIC_OPERATION = "follow_topic_operation";
	 public static String FOLLOW_GROUP_OPERATION = "follow_group_operation";

	 public static String MAINREF_KEY = "mainref";
	 
	 public static String TOPIC_STATUS = "topic_status";
	 public static String PTOPIC = "pTopic";
	 public static String POSITION = "position";
	 
	//*******************专属账号标识
	public static final  int OPEN_GROUP_MEMBER=0;
	/**
	 * These flags, MALE/FEMALE and the DIALOG_SHOW_TYPE pair reuse small numbers that the TYPE_
	 * values already take. Each set means something only where its own kind of value is expected.
	 */
	public static final  int OPEN_GROUP_ADMIN_MEMBER=1;
	//******************专属账号标识
	public static final String  GROUP_PARAMS_KEY="group";
	//*****性别
	public static final int MALE =1;
	public static final int FEMALE =2;
	//************Requestcode***************
	public static final  int MAIN_REQUEST_CODE=101;
	/**
	 * Request codes in this class are 101, 301–304 and 401–417, with no repeats inside the class.
	 * However, 301–303, 401 and 402 also appear in ActivityCodeUtils under other names.
	 */
	public static final int GROUPTOPIC_TO_EDITOR_CODE=404;
	//公告话题转发
	public static final int ANNOUNCEMENT_SHARE_CODE=403;
	//点公告助手中@用户进入个人中心页面
	public static final int AT_USER_TO_ADMIN_USER_CODE = 409;
	
	public static final int DETAIL_TOPIC_COMMENT_CANCEL_CODE=401;
	
	public static final int GROUP_TOPIC_COMMEND_CODE=302;
	public static final int DETAIL_TOPIC_COMMEND_CODE=301;
	public static final int EDITOR_PROFILE_CODE=303;
	public static final int REQUEST_MY_NEW_FRIENDS_CODE=304;
	public static final int  NEW_FRIENDS_RESULT_CODE=402;
	public static final int  MYPERSONAL_TO_FOLLOWING_TOPIC_CODE=406;
	public static final int MYPERSONAL_TO_PERSONAL_DETAIL_CODE=405;
	public static final int  FOLLOWING_TOPIC_RESULT_CODE=407;
	public static final int GROUP_TOPIC_TO_TOPIC_DETAIL_CODE=408;
	//公告助手跳转到我的群用来取消或添加关注时重新设置标识
	public static final int MYPERSONAL_TO_MY_GROUPS=410;
	public static final int FOLLOWING_GROUP_RESULT_CODE=411;
	public static final int GROUP_ANNOUNCEMENT_COMMEND_CODE=412;
	
	//****对话框的显示类型*****
	public static final int DIALOG_SHOW_TYPE_TOP=1;
	public static final int DIALOG_SHOW_TYPE_CANCEL_TOP=2;
	//***********标签返回到话题详情跳转的cod
	public static final int TOPIC_LIST_TO_TOPIC_DETAIL_CODE=416;
	public static final int TOPIC_DETAIL_TO_TOPIC_LIST_RESULT_CODE=417;
	

	
	
}
