/*
 * Collects shared keys, message and request codes, retry limits and user-facing text as interface
 * fields, which Java makes implicitly public static final. Primitive and String values here are
 * compile-time constants, so they are copied into the classes that use them, and a changed value
 * takes effect there only after those classes are recompiled.
 */
package com.alvotro;

public interface Constants {
	/**
	 * 版本相关
	 */
	String APP_VER_KEY = "app_ver_key";
	String APP_VER_CANCEL_KEY = "app_ver_cancel_key";
	String WEB_VER_CANCEL_KEY = "web_ver_cancel_key";
	String WEB_VER = "0.0";

	/**
	 * 分享渠道
	 */
	 int SHARE_ID_ALVOTRO = 0;
	 int SHARE_ID_WB_SINA = 1;
	 int SHARE_ID_WX = 2;
	 int SHARE_ID_WX_CIRCLE= 3;
	 int SHARE_ID_QQ= 4;
	 int SHARE_ID_QQZONE= 5;
	 int SHARE_ID_LINK= 6;

	/**
	 * 常量
	 */
	String CODE_NOT_EXIST = "800";
	int START_LIVE_REQUEST_CODE = 10;
	String LIVE_IS_STOP = "主播结束了直播";
	String LIVER_ON = "主播回来啦，视频即将恢复";
	String LIVER_LEAVE = "主播离开一下，不要离开哦～";
	String OUT_LIVE = "离开了";
	String ADD_LIVE = "来了";
	String LIKES_LIVE = "点赞了";
	String IS_THUMB_UP = "is_thumb_up";
	String FRIEND = "FRIEND";

	// 孪生签到相关常量
	int TWINS_GROUP_FLAG = 3;
	int NEW_TWINS_GROUP = 4;
	int DEFAULT_TWINS_GID = -1;
	
	String PREFERENCE_PASS_INDEX_KEY = "passIndex";
	String PREFERENCE_VCM_URL = "vcmUrl";
	String PREFERENCE_VCM_IMEI = "vcmImei";

	// 常量 - 分享
	String DEFAULT_WELCOM_ICON = "http://static.app-host.example/img/home_web/welcome_icon.png";
	String TAGS = "tags";
	int SHARE_IMPUT_ALL_NUM = 70;

	// 常量 - 首页
	String PLAYER_DATA = "player_data";
	String LIVE_ID = "LIVE_ID";
	String RESOURCE_ID = "RESOURCE_ID";
	String PUBLIC_GROUP = "PUBLIC_GROUP";
	String PRIVATE_GROUP = "PRIVATE_GROUP";
	String TAG = "TAG";
	String TITLE = "TITLE";
	String PERMISSION = "permission";
	String STM_UPLOAD_URL = "upload_file";

	String HIGTH = "higth";
	String WIDTH = "width";
	String INVITECODE = "inviteCode";

	// 常量 - 链接与scheme
	String SCHEME_VCLOUD = "vcloud";
	String INVITESHARE = "s.html";
	String WEBPAGE_LOCAL_PATH = "file:///android_asset/WebContent";
	// scheme
	String NAME_SCHEME = "scheme";
	/**
	 * Each _EQUAL string is the preceding name with '=' appended; keep the pairs in step when
	 * renaming either one.
	 */
	String NAME_SCHEME_EQUAL = "scheme=";
	String NAME_ALVOTRO = "alvotro";
	String NAME_LIVE_VIEWER = "live_viewer";
	String NAME_HOST = "host";
	String NAME_HOST_EQUAL = "host=";
	String NAME_LOCALHOST = "localhost";
	String NAME_TYPE = "type";
	String NAME_TYPE_EQUAL = "type=";
	String NAME_NAME = "name";
	String NAME_NAME_EQUAL = "name=";
	String DESCRIPTOR = "com.alvotro.vcloud";
	String FIRST_OPEN = "firstOpen";
	
	String TITLE_STATUS = "titleStatus";

	// control
	String NAME_CONTROL = "control";
	String NAME_CONTROL_MUTE = "mute";
	String NAME_CONTROL_TOGGLEFULLSCREEN = "togglefullscreen";

	// mobile
	String NAME_MOBILE = "mobile";
	String FILE_SIZE = "file_size";
	int LIVE_SEND_RETRY_TIMES = 20;
	/**
	 * Two days in milliseconds: 1000*60*60*24*2 = 172,800,000, within int range; the same int
	 * arithmetic overflows past about 24 days (2,147,483,647 ms), so longer spans need long math.
	 */
	int TOKEN_PRE_DURATION = 1000*60*60*24*2 ; //2days
	int IMAGEORVIDEO_SEND_RETRY_TIMES = 5;
	int TEXT_SEND_RETRY_TIMES = 2;
	String INTERACTIONMESSAGE = "3";
	int START_INTERACTION = 1;
	int CANCEL_INTERACTION = 2;
	int CanConnectToInteractionPeopleNum = 1;
	/**
	 * Message codes 1000 to 1002, with 1003 further down, are consecutive and must stay distinct
	 * if they are handled by one Handler.
	 */
	int MSG_INFOBAR_SHRINK = 1000;
	int MSG_INFOBAR_EXP = 1001;
	int MSG_SURFACE_CREATED = 1002;
	
	String AEC_DELAY = "aec_delay";
	
	String SHOW_USE_INVITION_UNSUCCESS_DIALOG = "show_use_invition_un_success";
	
	String USE_INVITION_UNSUCCESS_TYPE = "use_invition_un_success_type";
	
	String UNSAVE_INVITIONCODE = "save_un_use_invition_code";
	
	String CREATOR_UID = "creator_uid";
	
	int MSG_SET_BCOULD_CLICK = 1003;
	
	String ISLIVEMESSAGE = "ISLIVEMESSAGE";
	
	String SCREENSHOTLINK = "screenshot_link";
	
	String NEEDGUIDE = "need_guide";

	String CREATOR_NAME = "creator_name";
	
	String CREATOR_AVATAR = "creator_avatar";
	
	String UPLOAD_USER_INFO_APPSTART = "upload_user_info_appstart";
	
	String PLAYURL = "PLAY_URL";
	
	String DISABLEINTERACT = "disable_interact";
	
	int GET_LIVE_ROOM_USERS_COUNT = 10;
	
	String SHOWPCCOMMENT = "1";
	String SHOWCOMMENTTYPE = "2";
	
	boolean isWebviewDebug = false;

	/**
	 * The public modifier changes nothing here; like every interface field this is final, so debug
	 * mode can only be switched by editing the value.
	 */
	public boolean mIsDebug = true;
	
	String SCREEN_MODE = "screen_mode";
	String SCREEN_ORIENTATION = "screen_orientation";
	int LOGIN_FORM_PLAYER = 1;
	
	String DURATION = "duration";

	int TYPE_FROM_ADD = 1;
	int TYPE_FROM_INNER_SHARE = 2;
	int TYPE_FROM_PIC = 3;
	
	//获取直流分辨率
	int alvotroStreamDefWith = 360;
	int alvotroStreamDefHight = 640;
	
	/**
	 * Fixed false: interface fields cannot be assigned, so nothing can set these at runtime.
	 */
	boolean isFirst = false;
	boolean isLoadLocalDefault = false;
}
