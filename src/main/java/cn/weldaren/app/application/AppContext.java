/*
 * Application object that, on start, publishes itself as a static instance, sets up crash
 * reporting and the shared HTTP client, then restores any saved login from stored properties. All
 * property reads and writes go through AppConfig. Login state lives in three fields (loggedIn,
 * userId, user) and is mirrored in "user.*" properties: setUser writes them, getLoginUser rebuilds
 * a User from them, and clearUser wipes both. logout also sends the LOGOUT broadcast, which
 * BaseActivity receivers turn into onLogout calls. A small flag array records per-index "data
 * updated" states.
 */
package cn.weldaren.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import cn.weldaren.app.api.ApiClientHelper;
import cn.weldaren.app.api.ApiHttpClient;
import cn.weldaren.app.base.BaseApplication;
import cn.weldaren.app.bean.Db;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.cache.DataCleanManager;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.CyptoUtils;
import cn.weldaren.app.util.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Properties;
import java.util.UUID;

/**
 * 全局应用程序类、
 * 用于保存和调用全局应用配置及访问网络数据
 */
public class AppContext extends BaseApplication {

	private boolean loggedIn;
	private User user;
	private int userId;

	private Db db;
	/**
	 * One flag per index; valid indexes are 0 to 8, and setDataUpdated/isDataUpdated index the
	 * array directly, so anything else throws ArrayIndexOutOfBoundsException.
	 */
	private boolean [] dataUpdatedFlags = new boolean[9];
	private int pendingCount;

	public void setDataUpdated(int index, boolean updated){
		AppLog.logDebug("setDataUpdated index:" + index + " status: "+updated);
		dataUpdatedFlags[index] = updated;
	}

	public boolean isDataUpdated(int index){
		AppLog.logDebug("isDataUpdated index:" + index + "status: "+dataUpdatedFlags[index]);
		return dataUpdatedFlags[index];
	}

    public static final int DATA_TYPE_0 = 0;
	public static final int DATA_TYPE_1 = 1;
	public static final int DATA_TYPE_2 = 2;
	public static final int DATA_TYPE_3 = 3;
	public static final int DATA_TYPE_4 = 4;
	public static final int DATA_TYPE_5 = 5;
	public static final int DATA_TYPE_6 = 6;
	public static final int DATA_TYPE_7 = 7;
	public static final int DATA_TYPE_8 = 8;
	public static final int DATA_TYPE_9 = 9;

	public static final int DEFAULT_LIMIT = 15;

	private static AppContext instance;



	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this object during the setup steps below; before
		// onCreate it returns null.
		instance = this;
        initCrashReport();
        initHttpClient();

        // Runs after initHttpClient, so the token it passes to ApiHttpClient.setAuthorization goes
        // to the client configured there.
        restoreUser();
    }

	private void initCrashReport() {
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	private void initHttpClient() {
		// loopj arguments: no NoHttpResponseException workaround, HTTP on port 80, HTTPS on port
		// 443.
		AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
		// Cookies are persisted through SharedPreferences, so sessions survive restarts until
		// logout calls ApiHttpClient.clearCookie.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		httpClient.setCookieStore(cookieStore);
		ApiHttpClient.init(httpClient);
		ApiHttpClient.setUserAgent(ApiClientHelper.buildUserAgent(this));
		// Backend setting, read before Db asks for product info; unset keeps the built-in host.
		ApiHttpClient.setBaseUrl(System.getProperty("weldaren.api.base", ApiHttpClient.getBaseUrl()));
		db = new Db();

		AppLog.debugEnabled = false;
	}

    private void restoreUser() {
		User user = getLoginUser();
		// A login counts only with an id above 0; getLoginUser defaults a missing id to 0, so with
		// nothing stored clearUser runs and removes any leftover user keys.
		if (user != null && user.getId() > 0) {
			loggedIn = true;
			userId = user.getId();
			ApiHttpClient.setAuthorization(user.getToken());
		} else {
			clearUser();
		}
	}

    /**
     * 获取App实例
     */
    public static AppContext getInstance() {
        return instance;
    }

	public Db getDb() {
		return db;
	}

	public boolean hasProperty(String key){
		return getProperties().containsKey(key);
	}

	public void setProperties(Properties ps) {
        AppConfig.getAppConfig(this).set(ps);
	}

	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	public void removeProperties(String... key) {
        AppConfig.getAppConfig(this).remove(key);
	}

	public String getUniqueId(){
		// Generated once and persisted; later calls return the stored value, and a blank stored
		// value causes a new UUID.
		String id = getProperty("APP_UNIQUEID");
		if(StringUtils.isBlank(id)){
			id = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID",id);
		}
		return id;
	}

    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // Returns an empty PackageInfo instead of null when the lookup fails, so callers get null
        // or 0 fields rather than a NullPointerException.
        if (info == null) {
            info = new PackageInfo();
        }
        return info;
    }

	/** return application name
     * @param con
     */
    public String getAppName(Context con){
    	PackageManager pm = con.getPackageManager();
    	ApplicationInfo info = null;
    	try {
			info = pm.getApplicationInfo(con.getApplicationInfo().packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return (String) (info != null ? pm.getApplicationLabel(info) : "Unknown");
    }
    
	/**
	 * 保存登录信息
	 * 
	 * @param user
	 */
	public void setUser(final User user) {
		// Only the cached user, the authorization header and the stored properties change;
		// loggedIn and userId must be set separately, e.g. through setUserId.
		this.user = user;
		ApiHttpClient.setAuthorization(user.getToken());
		// Anonymous Properties subclass filled by an instance initializer; the token is skipped
		// when null because Properties rejects null values.
		Properties properties = new Properties() {
			{
				setProperty("user.id", String.valueOf(user.getId()));
				setProperty("user.name", user.getUserName());
                // The vcode is stored encrypted and is decrypted again in getLoginUser.
                setProperty("user.vcode", CyptoUtils.encrypt("YOUR_CRYPTO_KEY", user.getVcode()));
				if (user.getToken() != null) {
					setProperty("user.token", user.getToken());
				}
			}
		};
		setProperties(properties);
	}

	public void updateUserInfo(User user) {
		AppLog.logError("function updateUserInfo() not implemented called in AppContext");
	}

	/**
	 * 获得用户信息
	 */
	public User getLoginUser() {

		// Built lazily and cached until clearUser resets it; the result is never null, and with
		// nothing stored it has id 0 and null fields.
		if (user == null) {
			user = new User();
			user.setId(StringUtils.parseIntOrDefault(getProperty("user.id"), 0));
			user.setToken(getProperty("user.token"));
			user.setVcode(CyptoUtils.decrypt("YOUR_CRYPTO_KEY", getProperty("user.vcode")));
			user.setUserName(getProperty("user.name"));
		}
		return user;
	}

	/**
	 * 
	 * Clean all user related properties
	 */
	public void clearUser(){
		userId = 0;
		loggedIn = false;
		user = null;
		ApiHttpClient.clearAuthorization();
		// Also removes keys that setUser does not write, so every user entry is cleared.
		removeProperties("user.id","user.token","user.name","user.vcode"
				,"user.nickName","user.realName", "user.location");

	}
	/**
	 * 获取用户id
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Set logged-in user
	 * @param userId
	 */
	public void setUserId(int userId) {
		// Any id, including 0, marks the user as logged in.
		this.userId = userId;
		loggedIn = true;
	}

	/**
	 * 用户注销
	 */
	public void logout() {
		clearUser();
		ApiHttpClient.clearCookie();
		onLogout();
		loggedIn = false;
		userId = 0;
		// Every BaseActivity still alive receives this and calls its onLogout hook.
		sendBroadcast(new Intent("cn.weldaren.action.LOGOUT"));
	}

    /**
     * Perform necessary tasks after logging out
     */
    public void onLogout(){

    }

	/**
	 * 获取App缓存
	 */
	public String getCacheSize()
	{
		return DataCleanManager.getTotalCacheSize(this);
	}
	/**
	 * 清除App缓存
	 */
	public void clearCache(){
		DataCleanManager.cleanInternalCache(this);
		DataCleanManager.cleanExternalCache(this);
	}

	public static void setDebugMode(boolean debug){
	}
	
	/**
	 * 是否第一次启动
	 */
	public static boolean isFirstStart() {
		// Defaults to true, so the first launch reports true until setFirstStart(false) is stored.
		return getDefaultPreferences().getBoolean("KEY_FRIST_START",true);
	}
	
	/**
	 * 设置第一次启动
	 */
	public static void setFirstStart(boolean isFirstStart) {
		putBoolean("KEY_FRIST_START", isFirstStart);
	}

	public int getPhotoBorderType(){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultPhotoBorderType = preference.getString("default_photo_border_type","1");
		// Read from the platform default preferences, a different file from getDefaultPreferences;
		// a non-numeric stored value makes parseInt throw NumberFormatException.
		return Integer.parseInt(defaultPhotoBorderType);
	}

	public boolean isOnlyWifiUpload(){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		return preference.getBoolean("only_wifi_upload_photo",false);

	}

	public boolean isFilterLowResolution(){
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		return preference.getBoolean("filter_low_resolution_photo",false);
	}
}
