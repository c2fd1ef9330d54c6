/*
 * Sets up a cache folder on external storage when it is mounted, or under the data directory
 * otherwise, and stores its path in c.d. It then empties that folder. clearDir adds up the file
 * sizes and deletes every file, oldest modification first, when that sum is positive or free space
 * is below 40 MB. Failures while clearing are logged, not thrown.
 */
package com.umeng.socialize.a.b;

import android.os.Environment;
import android.os.StatFs;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class a {

    private static void clearDir(String path) {
        int fileSize = 0;
        int files_count = 0;
        File dir = new File(path);
        File[] files = dir.listFiles();
        if ((files == null) || (files.length == 0)) {
            return;
        }

        for (File item : files) {
            // The running total is cast back to int after each addition, so it only holds sums up
            // to about 2 GB.
            fileSize = (int) (fileSize + item.length());
        }

        // Any file with content makes the sum positive, so the free-space check only decides the
        // case where every file has zero length. When the check passes, all files are removed, not
        // just enough to reach a limit.
        if ((fileSize > 0) || (40 > getFreeSpaceMb())) {
            files_count = files.length;

            Arrays.sort(files, new LastModifiedComparator());
            for (int i = 0; i < files_count; i++) {
                files[i].delete();
            }
        }
    }

    // Free space on external storage in megabytes
    private static int getFreeSpaceMb() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdAvailSize = (double) stat.getAvailableBlocks() * stat.getBlockSize();
        // 1048576 is the number of bytes in a MB. For example, 10240 free blocks of 4096 bytes
        // give 41943040 bytes, which is 40 MB.
        double freeSpaceMb = sdAvailSize / 1048576.0D;
        return (int) freeSpaceMb;
    }

    public static void a() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            c.d = Environment.getExternalStorageDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        else {
            c.d = Environment.getDataDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        }
        File f = new File(c.d);
        if (!(f.exists())) {
            // mkdir creates only the last folder, so this needs the parent directory to exist
            // already.
            f.mkdir();
        }
        try {
            clearDir(c.d);
        } catch (Exception e) {
            Log.c(UmengText.e + e.toString());
        }
        System.gc();
    }

    public static void b() {
        a();
    }

    private static class LastModifiedComparator
            implements Comparator {
        public int compare(Object object1, Object object2) {
            return a((File) object1, (File) object2);
        }

        public int a(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            }
            if (file1.lastModified() == file2.lastModified()) {
                return 0;
            }
            return -1;
        }
    }
}
