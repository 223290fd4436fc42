/*
 * Holds the integer request codes and string keys that screens pass when they start one another
 * and read back results; the class has no behaviour. Request codes are grouped by hundreds, from
 * the 200s up to the 900s.
 */
package com.lenovo.mgc.utils;

/**
 * Each key's string value can differ from its field name: IAMGE_EDITOR_RETURN_KEY holds
 * "IAMGE_EDITOR_KEY" and NEW_USER_TASK_UPGRADES_TATUS_KEY holds "newUserTaskUpgrade". Match on the
 * value, not the name.
 */
public class ActivityCodeUtils {
	//***************创作请求CODE码**********************
	public static  final  int CODE=200;
	public static  final  int  AT_CODE=201;
	public static  final int  PRODUCT_CODE=202;
	public static  final int IMAGE_SELECT_CODE=203;
	public static  final int  IMAGE_EDITOR_CODE=204;
	public static  final int  ATT_SELECT_CODE=205;
	public static  final int  ALBUM_FILTRATE_CODE=206;
	/**
	 * ConstantUtils also uses 401 and 402, for DETAIL_TOPIC_COMMENT_CANCEL_CODE and
	 * NEW_FRIENDS_RESULT_CODE. So the number alone does not show which class a code came from.
	 */
	public static  final int RECOMMEND_CODE=401;
	public static final int FILTRATE_CODE=402;
	public static  final int EDITOR_CODE=501;
	public static  final int PERSONAL_CODE=502;
	/**
	 * The guide codes are not in page order: second is 601, fifth is 602, third is 603 and fourth
	 * is 604.
	 */
	public static final  int  GUIDE_CODE_SECOND=601;
	public static final int  GUIDE_CODE_FIFTH=602;
	public static final int  GUIDE_CODE_THIRD=603;
	public static final int  GUIDE_CODE_FOUTH=604;
	public static final int  DRAFT_BOX_CODE=801;
	public static final int  DRAFT_BOX_TO_EDITOR_CODE=802;
	public static final int  MAIN_EDITOR_CODE=301;
	public static final int  MAIN_TOPIC_COMMEND_CODE=302;
	/**
	 * ConstantUtils has a field with this same name set to 301, so the class a caller imports
	 * decides the number.
	 */
	public static final int  DETAIL_TOPIC_COMMEND_CODE=303;
	public static final int  NEW_USER_UPGRADE_CODE=701;
	public static final int	 PERSON_TOPIC_CODE=901;
	//****************创作返回的KEY*********************
	//图片选择页面返回KEY
	public static final String  IMAGE_SELECT_RETURN_KEY="IMAGE_SELECT_KEY";
	//图片编辑页面返回KEY
	public static final String  IAMGE_EDITOR_RETURN_KEY="IAMGE_EDITOR_KEY";
	//图片编辑页面返回KEY
	public static final String  IAMGE_EDITOR_RETURN_BACK_KEY="IAMGE_EDITOR_BACK_KEY";
	//选择的产品model返回KEY
	public static final String  PRODUCT_RETURN_KEY="PRODUCT_KEY";
	//选择@好友的请求key
	public static final String  ATT_REQUEST_KEY="ATT_REQUEST_KEY";
	//选择的@好友返回key
	public static final String  ATT_RETURN_KEY="ATT_RETURN_KEY";
	//滤镜返回的KEY
	public static final String  FILTRATE_RETURN_KEY="FILTRATE_RETURN_KEY";
	//用户推荐页面返回的Key
	public static final String  RECOMMEND_RETURN_KEY="RECOMMEND_RETURN_KEY";
	//默认相册页面返回key
	public static final String  DEFAULT_ALBUM_IMAGE_PATH="DEFAULT_ALBUM_IMAGE_PATH";
	//图片编辑页面返回图片路径key
	public static final String  IAMGE_EDITOR_FILEPATH_RETURN_KEY="IAMGE_EDITOR_FILEPATH_RETURN_KEY";
	//编辑页面请求相册分类
	public static final String  ALBUM_FITRATE_KEY="ALBUM_FILTRATE_KEY";
	//编辑页面请求相册分类返回
	public static final String  ALBUM_CATEGORY_KEY="ALBUM_CATEGORY_KEY";
	//指引页面第二页面的返回key
	public static final String  GUIDE_SECONDE_RETURN_KEY="GUIDE_SECOND_RETURN_KEY";
	//指引页面第五页面的返回key
	public static final String  GUIDE_FIFTH_RETURN_KEY="GUIDE_FIFTH_RETURN_KEY";
	//NEW_USER_TASK_UPGRADES_TATUS_KEY新手任务升级结果KEY
	public static final String  NEW_USER_TASK_UPGRADES_TATUS_KEY="newUserTaskUpgrade";
	//删除话题结果KEY
	public static final String PERSON_TOPIC_RESULT_KEY="delTopicStatus";
}
