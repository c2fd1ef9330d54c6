/*
 * Works on two folders: the app's internal cache, and its external cache only while external
 * storage is mounted. getTotalCacheSize walks both recursively and adds up the file lengths before
 * formatting, while the clean methods empty each folder depth first. Both walks treat a null or
 * non-folder path as empty.
 */
package cn.weldaren.app.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本应用数据清除管理器: measures and empties the app's internal and external cache folders.
 */
public class DataCleanManager {

    /**
     * Size of both cache folders as text, e.g. "1.50MB"; "0K" when they are empty.
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (isExternalMounted()) {
            // getExternalCacheDir can return null; getFolderSize then adds 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除本应用内部缓存(/data/data/包名/cache)
     */
    public static void cleanInternalCache(Context context) {
        deleteFolderFiles(context.getCacheDir());
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/包名/cache)
     */
    public static void cleanExternalCache(Context context) {
        if (isExternalMounted()) {
            deleteFolderFiles(context.getExternalCacheDir());
        }
    }

    private static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Deletes what the folder holds, sub folders included; the folder itself stays.
     */
    private static void deleteFolderFiles(File folder) {
        // Also returns at once for a cache folder not created yet.
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                // A folder is emptied before its own delete, because File.delete fails on a
                // non-empty folder.
                deleteFolderFiles(file);
            }
            file.delete();
        }
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        if (folder == null || !folder.isDirectory()) {
            return size;
        }
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Bytes below 1K give "0K"; above that two decimals with K, MB, GB or TB.
     */
    private static String getFormatSize(double size) {
        // For 1,572,864 bytes, kiloByte is 1536 and megaByte is 1.5, so both pass their checks;
        // gigaByte is about 0.0015, so megaByte is printed as "1.50MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString gives the shortest decimal text, so half-up rounding works on the
            // digits as printed: 1.005 KB becomes "1.01KB".
            return new BigDecimal(Double.toString(kiloByte))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte))
                    .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes)
                .setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
