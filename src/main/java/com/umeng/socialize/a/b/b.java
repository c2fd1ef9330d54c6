/*
 * Resolves a folder named umeng_cache, hands out fresh empty files in it and reads whole files
 * into memory. One shared instance records the app cache directory when the class loads. c() uses
 * external storage when DeviceConfig.b() is true and that recorded path otherwise. b() first runs
 * the clearing in class a, then creates a file named by d(), so each name depends on the current
 * millisecond.
 */
package com.umeng.socialize.a.b;

import android.os.Environment;
import android.text.TextUtils;

import com.umeng.socialize.net.utils.AesHelper;
import com.umeng.socialize.utils.ContextUtil;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.UmengText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class b {
    private static b b = new b();
    private String cacheDirPath = "";

    private b() {
        try {
            // If this fails, cacheDirPath stays empty and c() throws unless DeviceConfig.b() is true.
            this.cacheDirPath = ContextUtil.a().getCacheDir().getCanonicalPath();
        } catch (IOException e) {
            Log.c(UmengText.f + e.getMessage());
        }
    }

    public static b a() {
        if (b == null) {
            return new b();
        }
        return b;
    }

    public File b()
            throws IOException {
        a.b();
        File file = new File(c(), d());
        // Deleting first means createNewFile always starts from an empty file, even if the same
        // name comes up twice within one millisecond.
        if (file.exists())
            file.delete();
        file.createNewFile();
        return file;
    }

    public File c()
            throws IOException {
        String dirPath;
        if (DeviceConfig.b())
            dirPath = Environment.getExternalStorageDirectory().getCanonicalPath();
        else if (!(TextUtils.isEmpty(this.cacheDirPath)))
            dirPath = this.cacheDirPath;
        else {
            throw new IOException("dirpath is unknow");
        }
        File cacheDir = new File(dirPath + "/umeng_cache/");
        if ((cacheDir != null) && (!(cacheDir.exists()))) {
            // mkdirs also creates any missing parent folders.
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public byte[] a(File file) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] bytes = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int read;
            // Copies the file in 4096-byte chunks until read returns -1 at the end of the file.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            bytes = outputStream.toByteArray();
        } catch (Exception e) {
            Log.c(UmengText.g + e.getMessage());
        } finally {
            if (inputStream != null)
                try {
                    inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (IOException e) {
                    Log.c(UmengText.g + e.getMessage());
                }
        }
        // Returns null when opening or reading fails, because bytes is only set after the whole
        // file has been copied.
        return bytes;
    }

    public String d() {
        return AesHelper.c(String.valueOf(System.currentTimeMillis()));
    }
}
