/*
 * Reports and clears the app's caches: Glide's disk and memory caches, and files under the files,
 * cache and external cache directories. One lazily created instance serves all callers.
 * clearAllCache combines Glide's own clears with a recursive delete of an external image folder,
 * while the size methods walk directory trees and format the byte count as a string such as
 * "1.50KB". Glide's disk clear is moved off the main thread and its memory clear runs only on it,
 * so which parts of clearAllCache take effect depends on the calling thread.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

	private static CacheManager instance;

	public static CacheManager getInstance() {
		if (null == instance) {
			instance = new CacheManager();//新建一个缓存管理器，只新建一次
		}
		return instance;
	}

	/**
	 * On the main thread the disk clear runs on a new thread and this method returns before it
	 * finishes; on any other thread it runs synchronously.
	 */
	private void clearGlideDiskCache(Context context) {
		// 清理Glide磁盘
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {//myLooper()返回的是当前正在运行的线程的Looper
				// 磁盘缓存需在后台线程清理
				new Thread(() -> clearDiskCacheOnThread(context)).start();//新建一个只清理磁盘的线程并且启动
			} else {
				Glide.get(context).clearDiskCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void clearDiskCacheOnThread(Context context) {
		Glide.get(context).clearDiskCache();//清理磁盘
	}

	/**
	 * Does nothing off the main thread, so clearAllCache called from a background thread clears
	 * only the disk side.
	 */
	private void clearGlideMemory(Context context) {
		// 清理Glide内存
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Glide.get(context).clearMemory();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When called on the main thread, the recursive delete below can run at the same time as the
	 * Glide disk clear started on the background thread.
	 */
	public void clearAllCache(Context context) {//实现所有内存的清理和磁盘的清理
		clearGlideDiskCache(context);
		clearGlideMemory(context);
		// Passing true lets the folder itself be removed once its contents are gone.
		deleteRecursively(context.getExternalCacheDir() + "/image_manager_disk_cache", true);
	}

	/**
	 * Returns an empty string, not "0Byte", when all directories together sum to zero.
	 */
	public String getTotalCacheSize(Context context) {
		long cacheSize = 0L;
		cacheSize += getFileSize(context.getApplicationContext().getFilesDir());
		cacheSize += getFileSize(context.getCacheDir());
		if (supportsExternalCache()) {
			cacheSize += getFileSize(getExternalCacheDirFile(context));//获取所有的磁盘文件路径，然后对其大小进行累加
		}
		String cacheSizeStr = "";
		if (cacheSize > 0L) {
			cacheSizeStr = formatSize(cacheSize);//对所有的磁盘大小进行格式化
		}
		return cacheSizeStr;
	}

	/**
	 * Each directory adds its own length() as well as its contents; a null or non-directory
	 * argument gives 0.
	 */
	private static long getFileSize(File dir) {
		long size = 0;
		if (dir == null) {
			return size;
		} else {
			if (!dir.isDirectory()) {
				return size;
			}
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				} else if (file.isDirectory()) {
					size += file.length();
					size += getFileSize(file);
				}
			}
		}
		return size;
	}

	//ExternalCacheDir方法只从API版本8开始才可以使用
	private static boolean supportsExternalCache() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	//返回app 文件系统上特定的缓存目录，如果标记外部存储卡不可用，没有提供缓存目录，则返回null
	private static File getExternalCacheDirFile(Context context) {
		return context.getExternalCacheDir();
	}

	/**
	 * Keeps two decimals by cutting the string, not by rounding: 1536 bytes gives 1.5f, which is
	 * padded to "1.5000" and cut at dotIndex 1 + 3 to give "1.50KB". Sizes below 1024 are whole
	 * numbers, e.g. "512Byte".
	 */
	private static String formatSize(long size) {
		String formattedSize = null;
		if (size >= 1024 * 1024 * 1024) {
			float formatSizeNumber = (float) size / (1024 * 1024 * 1024);//以G为单位
			String formatSizeNumberStr = String.valueOf(formatSizeNumber);
			int dotIndex = formatSizeNumberStr.indexOf(".");
			formattedSize = (formatSizeNumberStr + "000").substring(0, dotIndex + 3) + "GB";//只保留两个小数位
		} else if (size >= 1024 * 1024) {
			float formatSizeNumber = (float) size / (1024 * 1024);
			String formatSizeNumberStr = String.valueOf(formatSizeNumber);
			int dotIndex = formatSizeNumberStr.indexOf(".");
			formattedSize = (formatSizeNumberStr + "000").substring(0, dotIndex + 3) + "MB";
		} else if (size >= 1024) {
			float formatSizeNumber = (float) size / 1024;
			String formatSizeNumberStr = String.valueOf(formatSizeNumber);
			int dotIndex = formatSizeNumberStr.indexOf(".");
			formattedSize = (formatSizeNumberStr + "000").substring(0, dotIndex + 3) + "KB";
		} else if (size < 1024) {
			formattedSize = size + "Byte";
		}
		return formattedSize;
	}

	//清理已过期的文件，即缓存
	public void clearExpiredFiles(Context context) {
		// The cutoff is the current time, so any file or emptied folder last modified before this
		// call is deleted.
		deleteFilesOlderThan(context.getFilesDir(), System.currentTimeMillis());//获得系统文件的文件夹
		deleteFilesOlderThan(context.getCacheDir(), System.currentTimeMillis());//获取缓存文件的文件夹
		if (supportsExternalCache()) {
			deleteFilesOlderThan(getExternalCacheDirFile(context), System.currentTimeMillis());
		}
	}

	/**
	 * Children are handled before the directory itself, so a directory the recursion has emptied
	 * can then be deleted. File.delete fails on a non-empty directory, and that failure is not
	 * counted. An exception stops the scan of that directory but keeps the count reached so far.
	 */
	private int deleteFilesOlderThan(File dir, long max_keep) {
		int deletedCount = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File file : dir.listFiles()) {
					if (file.isDirectory()) {//如果是目录，则累加该目录中删除的文件个数
						deletedCount += deleteFilesOlderThan(file, max_keep);
					}
					if (file.lastModified() < max_keep) {//如果文件上次修改的时间小于max_keep，则对file文件进行删除活动
						if (file.delete()) {
							deletedCount++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedCount;
	}

	/**
	 * Measures the folder under the internal cache directory. If the folder is missing, listing it
	 * fails inside computeDirectorySize and the result is formatFileSize(0), i.e. "0.0Byte".
	 */
	public String getGlideCacheSize(Context context) {
		String glideCacheSizeStr = "";
		try {
			File dir = new File(context.getCacheDir() + "/image_manager_disk_cache");
			double glideCacheSize = computeDirectorySize(dir);
			 glideCacheSizeStr = formatFileSize(glideCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return glideCacheSizeStr;
	}

	/**
	 * Unlike getFileSize, only regular files add to the total; a directory counts only through its
	 * contents.
	 */
	private long computeDirectorySize(File dir) throws Exception {
		long dirSize = 0;
		try {
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					dirSize += computeDirectorySize(child);
				} else {
					dirSize += child.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return dirSize;
	}

	/**
	 * Every child is deleted with containFile true, so the whole tree below path is removed. The
	 * root itself is deleted only when containFile is set and it is a file or has become empty.
	 */
	private void deleteRecursively(String path, boolean containFile) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			File rootFile = new File(path);
			if (rootFile.isDirectory()) {
				File[] childrenFiles = rootFile.listFiles();
				for (File child : childrenFiles) {
					deleteRecursively(child.getAbsolutePath(), true);//递归调用路径，每次调用传递参数为文件夹下的每个文件的路径
				}
			}
			if (containFile) {
				if (!rootFile.isDirectory()) {
					rootFile.delete();
				} else if (rootFile.listFiles().length == 0) {//空目录直接删除
					rootFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Each step divides by 1024, and the first unit whose value is below 1 decides the one used.
	 * Results are rounded half up to two decimals, so 1536 gives "1.50KB"; below 1024 bytes the
	 * raw double is printed, e.g. "512.0Byte".
	 */
	private static String formatFileSize(double fileSize) {
		double fileKByteSize = fileSize / 1024;// 转换为k

		if (fileKByteSize < 1) {
			return fileSize + "Byte";
		}
		double fileMByteSize = fileKByteSize / 1024;// 转换成M

		if (fileMByteSize < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(fileKByteSize));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "KB";
		}
		double fileGByteSize = fileMByteSize / 1024;// 转换成G
		if (fileGByteSize < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(fileMByteSize));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "MB";
		}
		double fileTByteSize = fileGByteSize / 1024;// 转换成T
		if (fileTByteSize < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(fileGByteSize));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "GB";
		} else {
			BigDecimal result4 = new BigDecimal(fileTByteSize);
			return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
					+ "TB";
		}

	}

}
