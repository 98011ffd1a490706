/*
 * Holds shared constants: server endpoint prefixes built by concatenation, time spans in
 * milliseconds, intent extra keys, user-trace values, category and list-type strings, and two
 * mutable screen-size fields. The store request classes append relative paths to SERVER_URL_STORE,
 * so changing SERVER_URL moves every endpoint built from it.
 */
package com.evlevio.app.player.advertisement;

public class Constant {

    public static final String SERVER_URL = "https://market.appstore.example/";

    /**
     * CheckUpdateRequest and CheckDataValidityRequest append their paths to this prefix.
     */
    public static final String SERVER_URL_STORE = SERVER_URL + "appstore/m/";

    public static final String SERVER_URL_LOGIN = "https://account.appstore.example/";
    /**
     * Both account pages are built from SERVER_URL_LOGIN and follow any change to it.
     */
    public static final String SERVER_URL_REGISTER = SERVER_URL_LOGIN + "fluffy/signup";
    public static final String SERVER_URL_PASSWORD = SERVER_URL_LOGIN + "fluffy/forget_password";
    public static final boolean NEED_ACCOUNT_TO_DOWNLOAD = false;

    /**
     * The product is computed in int arithmetic and then widened. 86,400,000 fits easily, half a
     * day is 43,200,000 and an hour is 3,600,000.
     */
    public static final long MILLIS_ONE_DAY = 24 * 60 * 60 * 1000;
    public static final long MILLIS_HALF_DAY = MILLIS_ONE_DAY / 2;
    public static final long MILLIS_ONE_HOUR = 60 * 60 * 1000;

    public static final int MAGIC_VERSION_NUMBER = 100;
    /**
     * decrypt multiplies this by the array length to size its StringBuilder; it is a capacity hint
     * only.
     */
    public static final int NB_CHAR = 7;

    public static final String URL_TOS = "http://www.appstore.example/market/policy.html";
    
    public static final String URL_PRIVACY_POLICY = "http://www.appstore.example/policies/#privacy";
    
    public static final String ADDRESS_FEEDBACK = "service@appstore.example";

    public static final int tabCount = 5;

    /**
     * Intent extra keys. Sender and receiver must use the same constant, since the string value is
     * the only link between them.
     */
    public static final String EXTRA_DEFAULT_INDEX = "default_index";
    public static final String EXTRA_LIST_TYPE = "list_type";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_SEARCH_KEYWORD = "search_keyword";
    public static final String EXTRA_HAS_MORE = "has_more";

    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    /**
     * Uses the same string as CheckUpdateResponse.KEY_VERSION_CODE, though the two are separate
     * constants.
     */
    public static final String EXTRA_VERSION_CODE = "versionCode";
    public static final String EXTRA_VERSION_NAME = "versionName";    
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";    
    public static final String EXTRA_UUID = "uuid";
    public static final String EXTRA_REQUEST_INDEX = "request_index";

    public static final String EXTRA_INSTALLATION_STATE = "installation_state";

    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPG = "image/jpeg";
    
    public static final String EXTRA_SINGLE_TAB = "single_tab";
    
	/**
	 * These three extras record where a user came from: the view, a type, and a position index.
	 */
	public static final String EXTRA_USER_TRACE_FROM_VIEW = "from_view";
	public static final String EXTRA_USER_TRACE_FROM_TYPE = "from_type";
	public static final String EXTRA_USER_TRACE_FROM_INDEX = "from_index";
	
	/**
	 * Values for the from_view extra; the promo entry's value is the string "ad".
	 */
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_RANKING = "ranking";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_RECOMMEND = "recommend";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_WALLPAPER = "wallpaper";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_CATEGORY = "category";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_MANAGE = "manage";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_SEARCH = "search";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_DEVELOPER = "developer";	
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_TOPIC = "topic";
	public static final String EXTRA_USER_TRACE_FROM_VIEW_VALUE_PROMO = "ad";
	
	/**
	 * Sentinel for the from_index extra when there is no position.
	 */
	public static final int EXTRA_USER_TRACE_FROM_INDEX_VALUE_UNAVAILABLE = -1;
    
	public static final int COMMENT_MORE_COLUMN = 5;
    
	public static final String SERVER_DEFAULT_CATEGORY_APPLICATION = "application";
    public static final String SERVER_DEFAULT_CATEGORY_GAME = "game";
    public static final String SERVER_DEFAULT_CATEGORY_WALLPAPER = "wallpaper";
    	
    public static final String SERVER_DEFAULT_TOPIC_BASE = "topic";
    
    /**
     * Ranking and essential list types come in application and game pairs whose values differ only
     * in their suffix.
     */
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_APPLICATION_BEST = "best_application";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_APPLICATION_MONTHLY = "monthly_application";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_APPLICATION_WEEKLY = "weekly_application";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_ESSENTIAL_APPLICATION = "essential_application";
    
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_GAME_BEST = "best_game";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_GAME_MONTHLY = "monthly_game";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_RANKING_GAME_WEEKLY = "weekly_game";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_ESSENTIAL_GAME = "essential_game";

    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_NEW = "new";
    public static final String SERVER_DEFAULT_APPLICATION_LIST_TYPE_BEST = "best";

    /**
     * Stored as a string, unlike the numeric constants above.
     */
    public static final String SERVER_DEFAULT_PROMO_INDEX_HOME = "0";

    /**
     * Mutable static fields that stay 0 until some code assigns them, so any earlier reader sees
     * 0.
     */
    public static int screenHeight;
    public static int screenWidth;
}
