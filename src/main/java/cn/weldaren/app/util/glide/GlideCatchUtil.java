/*
 * Measures, formats and clears Glide's image caches. Size and deletion work on the folder under
 * the app cache dir named by GlideConfiguration.CACHE_NAME, the name Glide's disk cache is given.
 * The two clear methods go through Glide itself and pick the thread each call needs. Failures are
 * printed and turned into 0 or false, not thrown.
 */
package cn.weldaren.app.util.glide;

import android.os.Looper;

import cn.weldaren.app.application.AppContext;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class GlideCatchUtil {

	private static GlideCatchUtil instance;

	public static GlideCatchUtil getInstance(){
		if(instance == null){
			instance = new GlideCatchUtil();
		}
		return instance;
	}

	public long getCacheSize() {
		File file = null;
		try {
			file = new File(AppContext.getInstance()
					.getCacheDir() + "/" + GlideConfiguration.CACHE_NAME);
			// A missing folder makes listFiles return null; getFileSize catches the resulting
			// exception and reports 0.
			return getFileSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getCacheSizeText() {
		return formatSize(getCacheSize());
	}

	public boolean deleteCacheFiles() {
		String cacheDir = AppContext.getInstance().getCacheDir()
				+ "/" + GlideConfiguration.CACHE_NAME;
		return deleteFile(cacheDir, true);
	}

	public boolean clearDiskCache() {
		try {
			// Glide refuses to clear the disk cache on the main thread, so there the work goes to
			// a new thread and true returns before the clear has finished.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						Glide.get(AppContext.getInstance()).clearDiskCache();
					}
				}).start();
			} else {
				Glide.get(AppContext.getInstance()).clearDiskCache();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean clearMemoryCache() {
		try {
			//只能在主线程调用
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(AppContext.getInstance()).clearMemory();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * 获取文件夹下所有文件的总大小
	 */
	private long getFileSize(File file) throws Exception {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			// Recurses into subfolders and adds up file lengths; an exception part-way keeps the
			// sum reached so far.
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFileSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	private static String formatSize(double size) {
		String suffix = null;

		// Divides by 1024 per step: 1536 bytes gives 1.5, printed as 1.50KB; below 1024 the double
		// prints as is, so 500 gives 500.0Byte.
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
			if (size >= 1024) {
				suffix = "GB";
				size /= 1024;
			}
			if (size >= 1024) {
				suffix = "TB";
				size /= 1024;
				return new BigDecimal(size)
						.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "" + suffix;
			}
			return new BigDecimal(Double.toString(size))
					.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "" + suffix;
		} else {
			suffix = "Byte";
		}
		return size + "" + suffix;
	}

	/**
	 * 1.删除文件 若为文件夹 删除文件夹下的所有文件<br>
	 * 2.若 deleteSelf 则删除当前文件 反之 若为文件 无不同
	 *
	 * @param path       文件的绝对路径
	 * @param deleteSelf 是否删除当前文件/文件夹
	 */
	private boolean deleteFile(String path, boolean deleteSelf) {
		try {
			final File file = new File(path);
			if (file.isDirectory()) {
				final File[] files = file.listFiles();
				for (File eachFile : files) {
					deleteFile(eachFile.getAbsolutePath(), true);
				}
			}
			if (deleteSelf) {
				if (!file.isDirectory()) {
					// Files go at once and folders only once empty; delete results are unchecked,
					// so true means only that no exception was thrown.
					file.delete();
				} else if (file.listFiles().length == 0) {
					file.delete();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
