/*
 * Keeps app settings as key/value properties in one private file, with no copy in memory. Every
 * read loads the file anew, and every change loads it, edits the loaded copy and stores all keys
 * back. A missing file reads as empty, so the first set creates it holding just that key.
 */
package cn.weldaren.app.application;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 应用程序配置类：用于保存用户相关信息及设置.
 * The properties live in the file "config" of the app's private "config" folder; each call reads
 * the file again, and each change writes it whole.
 */
public class AppConfig {

    private static final String APP_CONFIG = "config";

    private Context context;

    private AppConfig(Context context) {
        this.context = context;
    }

    /**
     * Holds no state besides the context, so a new one per call is cheap and always reads the
     * given application's own file.
     */
    public static AppConfig getAppConfig(Context context) {
        return new AppConfig(context.getApplicationContext());
    }

    private File getConfigFile() {
        // getDir creates the folder when it is missing, so the first save can open the file for
        // writing.
        File dir = context.getDir(APP_CONFIG, Context.MODE_PRIVATE);
        return new File(dir, APP_CONFIG);
    }

    /**
     * An absent or unreadable file gives empty properties.
     */
    public Properties get() {
        Properties props = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(getConfigFile());
            props.load(fis);
        } catch (IOException e) {
            // no config saved yet
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    public String get(String key) {
        // Null when the key was never set or the file could not be read.
        return get().getProperty(key);
    }

    private void setProps(Properties props) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getConfigFile());
            // Properties.store escapes characters outside Latin-1 and load turns the escapes back,
            // so Chinese values survive the round trip.
            props.store(fos, null);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds or replaces the given keys and keeps the others.
     */
    public void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    public void remove(String... keys) {
        Properties props = get();
        // A key that is not present is skipped; with no keys at all the file is rewritten
        // unchanged.
        for (String key : keys) {
            props.remove(key);
        }
        setProps(props);
    }
}
