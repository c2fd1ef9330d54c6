/*
 * Manages one crop folder under the app's files directory, building file names for crops and
 * deleting them all.
 */
package cn.weldaren.app.util;

import android.content.Context;
import android.net.Uri;

import cn.weldaren.app.application.AppContext;

import java.io.File;

/**
 * Cropped photos are kept in the app's own "crop" folder until the order holding them is created.
 */
public class FileUtils {

    private static final String CROP_FOLDER = "crop";

    private static File getCropFolder(Context context) {
        return new File(context.getFilesDir(), CROP_FOLDER);
    }

    /**
     * The crop file for an original photo, named after the MD5 of its path. With timestamped
     * true every call gives a new name, so a photo cropped again by the user does not show the
     * image loaded for its earlier crop. The folder is created; the file is written by the caller.
     */
    public static File createCropFile(Context context, String originalPath, boolean timestamped) {
        File folder = getCropFolder(context);
        folder.mkdirs();
        // Without the timestamp the same original always maps to the same name, so a second crop
        // overwrites the first file.
        String name = CyptoUtils.md5(originalPath);
        if (timestamped) {
            name += "_" + System.currentTimeMillis();
        }
        return new File(folder, name + ".jpg");
    }

    public static Uri getUriForPath(Context context, String path) {
        // The context is not used; the Uri is a plain file one for the path.
        return Uri.fromFile(new File(path));
    }

    /**
     * Deletes all crop files.
     */
    public static void clearImageCache() {
        // listFiles gives null when the folder was never created, and that case is skipped; only
        // files directly in the folder are deleted.
        File[] files = getCropFolder(AppContext.getInstance()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
