/*
 * Keeps Java-serialized objects in the app's private files directory, one per file name, and
 * judges their freshness by each file's last-modified time. saveObject writes a file and
 * loadObject reads it back only when isCached finds it. isExpired compares the file's age with one
 * of two windows, chosen by the reported network type. Failures come back as false or null rather
 * than as exceptions.
 */
package cn.weldaren.app.cache;

import android.content.Context;

import cn.weldaren.app.util.TDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 缓存管理器
 */
public class CacheManager {

 /**
  * The windows are 300,000 ms (5 minutes) and 3,600,000 ms (1 hour), and both fit in int
  * arithmetic before widening; being static and non-final, they are shared by every caller.
  */
 private static long shortExpiryMillis = 1000*60*5;
    private static long longExpiryMillis = 1000*60*60;

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public static boolean isCached(Context context, String cachefile) {
        // A null context gives false instead of throwing; the name is resolved inside the app's
        // private files directory.
        return context != null && context.getFileStreamPath(cachefile).exists();
    }

    /**
     * 判断缓存是否失效
     *
     * @param cachefile
     * @return
     */
    public static boolean isExpired(Context context, String cachefile) {
        // A missing file leaves this false, so absence reports "not expired"; callers must check
        // isCached separately.
        boolean expired = false;
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            // The age in milliseconds since the file was last written, which saveObject refreshes.
            long existTime =  System.currentTimeMillis() -data.lastModified();
            // Example: a file written 10 minutes ago (600,000 ms) is expired when the type is 1,
            // but still fresh under the 1-hour window otherwise.
            if(TDevice.getNetworkType() == 1) {
                if (existTime <= shortExpiryMillis)   //如果文件时间没超过五分钟
                    expired = false;
                else
                    expired = true;
            }else {
                if (existTime <= longExpiryMillis)   //如果文件时间没超过1小时
                    expired = false;
                else
                    expired = true;
            }
        }
        return expired;
    }

    /**
     * 保存Serializable类型的数据到文件中
     *
     * @param data     Serializable类型的数据
     * @param savefile 保存的文件名
     * @return 是否保存成功标记
     */
    public static boolean saveObject(Context context, Serializable data, String savefile) {
        boolean saved = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any earlier file, which also restarts its expiry window.
            fos = context.openFileOutput(savefile, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
            // Set only after write and flush succeed, so any exception leaves false.
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If opening failed this stream is null; the resulting exception is swallowed, and
                // each close has its own try so one failure does not skip the other.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return saved;
    }

    /**
     * 从文件中读取Serializable类型的数据
     *
     * @param cachefile 被读取的文件名
     * @return Serializable类型的数据
     */
    public static Serializable loadObject(Context context, String cachefile) {
        Serializable data = null;
        // if cache is exist
        if (isCached(context, cachefile)) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = context.openFileInput(cachefile);
                ois = new ObjectInputStream(fis);
                data = (Serializable) ois.readObject();
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
                // 反序列化失败 - 删除缓存文件
                if (e instanceof InvalidClassException) {
                    // Only a class mismatch deletes the file, so later loads return null without
                    // retrying; other read errors keep it.
                    File file = context.getFileStreamPath(cachefile);
                    file.delete();
                }
            } finally {
                try {
                    ois.close();
                } catch (Exception e) {
                }
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        // This is null when the file is missing or unreadable.
        return data;
    }

}
