/*
 * Application base that keeps the application context and resources in static fields after
 * onCreate and sets up the share SDK. Its static helpers read and write one private preferences
 * file, picking apply or commit by SDK level, and store screen size for later reads. Every static
 * helper depends on appContext, so none works before onCreate has run.
 */
package cn.weldaren.app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class BaseApplication  extends Application {

  /**
   * Editor.apply exists from SDK 9; applyEditor uses it when available and falls back to the
   * synchronous commit.
   */
  private static boolean sdkAtLeast9 = false;
  static {
    if (Build.VERSION.SDK_INT >= 9) {
      sdkAtLeast9 = true;
    }
  }

  private static String prefName = "creativelocker.pref";

  static Resources resources = null;
  /**
   * Null until onCreate; getInstance then returns null, and the preference helpers throw
   * NullPointerException.
   */
  static Context appContext = null;

  public BaseApplication() {
    // Registers the WeChat keys with the share SDK at construction, before onCreate calls
    // UMShareAPI.get.
    PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = getApplicationContext();
    resources = appContext.getResources();

    UMShareAPI.get(this);

  }

  synchronized public static BaseApplication getInstance() {
    // The cast holds because an Application's application context is the Application itself.
    return (BaseApplication) appContext;
  }

  public static Resources getAppResources() {
    return resources;
  }


  public static void putStringToPreferences(String prefName, String key, String value) {
    SharedPreferences preferences = getPreferences(prefName);
    int size = preferences.getAll().size();
    SharedPreferences.Editor editor = preferences.edit();
    // Caps a file at about 100 entries: at 100 or more, everything is cleared and only the new key
    // remains, since Editor applies clear before the puts.
    if (size >= 100) {
      editor.clear();
    }
    editor.putString(key, value);
    applyEditor(editor);
  }

  @TargetApi(9)
  public static void applyEditor(SharedPreferences.Editor editor) {
    if (sdkAtLeast9) {
      editor.apply();
    } else {
      editor.commit();
    }
  }

  public static void putBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = getDefaultPreferences().edit();
    editor.putBoolean(key, value);
    applyEditor(editor);
  }

  public static void putString(String key, String value) {
    SharedPreferences.Editor editor = getDefaultPreferences().edit();
    editor.putString(key, value);
    applyEditor(editor);
  }

  public static boolean getBoolean(String key, boolean defValue) {
    return getDefaultPreferences().getBoolean(key, defValue);
  }

  public static String getString(String key, String defValue) {
    return getDefaultPreferences().getString(key, defValue);
  }

  public static int getInt(String key, int defValue) {
    return getDefaultPreferences().getInt(key, defValue);
  }

  public static long getLong(String key, long defValue) {
    return getDefaultPreferences().getLong(key, defValue);
  }

  public static float getFloat(String key, float defValue) {
    return getDefaultPreferences().getFloat(key, defValue);
  }

  public static SharedPreferences getDefaultPreferences() {
    return getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  public static SharedPreferences getPreferences(String prefName) {
    return getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  public static int[] getScreenSize() {
    // Defaults of 480 by 854 apply until saveScreenMetrics has stored real values.
    return new int[] {
            getDefaultPreferences().getInt("screen_width", 480),
            getDefaultPreferences().getInt("screen_height", 854)
    };
  }

  public static void saveScreenMetrics(Activity activity) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    SharedPreferences.Editor editor = getDefaultPreferences().edit();
    editor.putInt("screen_width", displayMetrics.widthPixels);
    editor.putInt("screen_height", displayMetrics.heightPixels);
    editor.putFloat("density", displayMetrics.density);
    // Written synchronously with commit; density is stored, but getScreenSize reads only width and
    // height.
    editor.commit();
  }

  public static String getStringRes(int resId) {
    // resources is set in onCreate, so this throws NullPointerException before then.
    return resources.getString(resId);
  }

  public static String getStringRes(int resId, Object... formatArgs) {
    return resources.getString(resId, formatArgs);
  }

}
