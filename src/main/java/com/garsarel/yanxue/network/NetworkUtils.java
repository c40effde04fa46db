/*
 * Collects the network constants and helpers. It holds the endpoint URLs, each built by appending
 * a path to the release host, the err_code values with a table of user-facing messages keyed by
 * them, the request headers, and the parsing of server timestamps. getHeader reads the saved token
 * on every call, so requests built after login carry it.
 */
package com.garsarel.yanxue.network;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.TimeUtils;
import com.garsarel.yanxue.utils.UserInfoSP;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    private static final String DEBUG_HOST   = "http://test-service.example:80";
    private static final String RELEASE_HOST = "https://service.example";

    /**
     * Every API_ constant is RELEASE_HOST plus "/api/" plus a path ending in a slash. For example,
     * API_LEAVE is RELEASE_HOST + "/api/leave/".
     */
    private static final String API = RELEASE_HOST + "/api/";
    public static final String API_AGENCY_SEARCH      = API + "agency_search/";
    public static final String API_ADD_MATERIAL       = API + "add_material/";
    public static final String API_DEVICE_CONTEXT     = API + "device_context/";
    public static final String API_GUIDE_SEARCH       = API + "guide_search/";
    public static final String API_HOME_PAGE          = API + "home_page/";
    public static final String API_INCIDENTS          = API + "incidents/";
    public static final String API_INCIDENT_COUNT     = API + "incident_count/";
    public static final String API_INCIDENT_DEAL      = API + "incident_deal/";
    public static final String API_LEAVE              = API + "leave/";
    public static final String API_STUDENT_SEARCH     = API + "student_search/";
    public static final String API_TOURGROUP          = API + "tourgroup/";
    public static final String API_USER_EDIT          = API + "user_edit/";
    public static final String API_CREATE_TOUR        = API + "create_tour/";
    public static final String API_SMALLGROUP_DEL     = API + "smallgroup_del/";
    public static final String API_TOUR_TRANSFER      = API + "tour_transfer/";
    public static final String API_SMALLGROUP_ADD     = API + "smallgroup_add/";
    public static final String API_POSTGPS            = API + "postgps/";
    public static final String API_GET_CAPTCHA        = API + "get_captcha/";
    public static final String API_UPDATE_TOUR        = API + "update_tour/";
    public static final String API_POST_MESSAGE       = API + "PostMessage/";
    public static final String API_UPLOAD             = API + "upload/";
    public static final String API_STUDENT_ADD        = API + "student_add/";
    public static final String API_MATERIALS          = API + "materials/";
    public static final String API_LOGIN              = API + "login_back/";
    public static final String API_STUDENT            = API + "student/";
    public static final String API_GUIDE              = API + "guide/";
    public static final String API_GUIDE_TOURGROUPS   = API + "guide_tourgroups/";
    public static final String API_RESET_PASSWORD     = API + "reset_password/";
    public static final String API_SET_DEFAULT_TOUR   = API + "set_default_tour/";

    /**
     * The background endpoints sit under a separate "/background/" path on the same host.
     */
    private static final String BACKGROUND = RELEASE_HOST + "/background/";
    public static final String BACKGROUND_END_TOURGROUP = BACKGROUND + "end_tourgroup/";

    /**
     * The models use ERROR_CODE_ERROR when a request fails or yields no body. ERROR_CODE_SUCCESS
     * is compared with the server's err_code to detect success, and other codes are passed through
     * from the server.
     */
    public static final int ERROR_CODE_ERROR = -1;
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_NO_LOGIN = 1007;

    /**
     * Maps err_code values to the messages shown to the user. Map.get returns null for any code
     * not listed here.
     */
    public static final Map<Integer, String> ERROR_CODE = new HashMap<Integer, String>() {{
        put(ERROR_CODE_ERROR, "网络异常");

        put(ERROR_CODE_NO_LOGIN, "登录超时，请重新登录");

        put(1001, "请输入正确的手机号");
        put(1002, "验证码发送失败");
        put(1008, "必须填写手机号");
        put(1009, "操作频繁");
        put(1021, "验证码错误");
        put(1023, "没有操作权限");
        put(1029, "用户名或密码错误");

        put(2023, "剩余小组不能没有学生或导游");
        put(2025, "设备不存在");
        put(2026, "该设备已关联其他团员");
        put(2027, "该设备已在其他团使用");
    }};

    /**
     * Builds a new map for every request, with JSON Accept and Content-Type headers. Authorization
     * "Token <token>" is added only when a non-empty token is stored, so calls made before login
     * go out without it. The log records only whether a token exists, not its value.
     */
    public static HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=UTF-8");

        String token = UserInfoSP.getInstance(App.getInstance()).getToken();
        LogUtils.d(TAG, "token present = " + (token != null && !token.isEmpty()));
        if (token != null && !token.isEmpty()) {
            header.put("Authorization", "Token " + token);
        }
        return header;
    }

    /**
     * Converts the server's yyyy-MM-dd'T'HH:mm:ss'Z' form into yyyy-MM-dd HH:mm:ss by replacing T
     * with a space and removing Z, then parses it. Null input returns null. The removed Z is not
     * applied as a time zone anywhere in this method.
     */
    public static Date getNetworkTime(String networkTime) {
        Date date = null;
        if (networkTime != null) {
            // server sends ISO form with 'T' separator and trailing 'Z'
            networkTime = networkTime.replace("T", " ").replace("Z", "");
            date = TimeUtils.getTime(networkTime, "yyyy-MM-dd HH:mm:ss");
        }
        return date;
    }
}
