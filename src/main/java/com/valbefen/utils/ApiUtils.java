package com.valbefen.utils;

/**
 * Server addresses and the fixed request values. The server address is a setting: the system
 * property "valbefen.server" overrides the local default. Every API endpoint is a POST to
 * BASE_URL + "api/&lt;name&gt;"; the manage pages are opened in a WebView.
 */
public class ApiUtils {

    public static final String BASE_URL = System.getProperty("valbefen.server", "http://localhost:8089/");

    private static final String API_URL = BASE_URL + "api/";

    /* Values sent with every request */
    public static final String API_ID = "valbefen-android-2";
    public static final String FROM_APP = "1";
    public static final String DEVICE_TYPE = "android";

    /* Endpoints */
    public static final String LOGIN = API_URL + "login";
    public static final String FORGOT_PASSWORD = API_URL + "forgot_password";
    public static final String REGISTER = API_URL + "register";
    public static final String STATES = API_URL + "states";
    public static final String DISTRICTS = API_URL + "districts";
    public static final String SUGGESTION = API_URL + "suggestion";
    public static final String GET_APP_VERSION = API_URL + "get_app_version";
    public static final String DEVICE_TOKENS = API_URL + "device_tokens";
    public static final String USER_CONTACT_INFO = API_URL + "user_contact_info";
    public static final String CATEGORIES = API_URL + "categories";
    public static final String SPOKES_PERSONS = API_URL + "spokes_persons";
    public static final String FOLDERS = API_URL + "folders";
    public static final String SUB_FOLDERS = API_URL + "sub_folders";
    public static final String NOTIFICATION = API_URL + "notification";
    public static final String UPDATE_PROFILE = API_URL + "update_profile";
    public static final String CHANGE_PASSWORD = API_URL + "change_password";
    public static final String UPDATE_CONTACT_INFO = API_URL + "update_contact_info";

    /* Web pages */
    public static final String MANAGE_USER = BASE_URL + "manage/users";
    public static final String MANAGE_SUGGESTIONS = BASE_URL + "manage/suggestions";

    /* Twitter profiles shown from the dashboard */
    public static final String RAHULGANDHI_TWITTER = "https://twitter.com/RahulGandhi";
    public static final String RANDEEPSINGH_TWITTER = "https://twitter.com/rssurjewala";
    public static final String INC_TWITTER = "https://twitter.com/INCIndia";
    public static final String AIC_TWITTER = "https://twitter.com/INCSandesh";
}
