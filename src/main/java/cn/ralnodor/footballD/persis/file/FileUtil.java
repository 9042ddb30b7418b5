/*
 * Builds paths under a root directory for head images, installer packages, cached images and
 * temporary files, and creates each subdirectory on demand before returning a path or File.
 * initRootDir sets the shared static rootDir, and every path helper joins its subdirectory
 * straight onto that value, so initRootDir has to succeed before any of them is called. The delete
 * helpers either report whether a file was removed or ignore the outcome.
 */
package cn.ralnodor.footballD.persis.file;

import android.os.Environment;

import cn.ralnodor.footballD.util.Logger;

import java.io.File;
import java.io.IOException;

public class FileUtil {

	public static String dirSuffix = ".dir";
	public static String appDirName = "/FootballD/";
	public static String defaultRoot = Environment.getExternalStorageDirectory()
			+ appDirName;
	/**
	 * Set only by initRootDir, and always ending in "/" there, because the helpers append
	 * subdirectory names directly after it.
	 */
	public static String rootDir;
	public static String crashLogPattern = "sample-crash-%s-%d.log";

	public static String imageCacheDir = rootDir + "img_caches/";

	public static FileInfo getHeadImage(String uid) {
		FileInfo info = new FileInfo();
		File dir = new File(rootDir + "head_image/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// For uid "42" this is rootDir + "head_image/42"; exists reflects the disk at this moment
		// only.
		info.path = rootDir + "head_image/" + uid;
		info.exists = new File(info.path).exists();
		return info;
	}

	public static FileInfo getHeadImageBg(String uid) {
		FileInfo info = new FileInfo();
		File dir = new File(rootDir + "head_image/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Same directory as getHeadImage with "_bg" appended, so uid "42" gives
		// "head_image/42_bg".
		info.path = rootDir + "head_image/" + uid + "_bg";
		info.exists = new File(info.path).exists();
		return info;
	}

	public static FileInfo getApkInfo(String name) {
		FileInfo info = new FileInfo();
		File dir = new File(rootDir + "app/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A name of "update" yields rootDir + "app/update.apk".
		info.path = rootDir + "app/" + name + ".apk";
		info.exists = new File(info.path).exists();
		return info;
	}

	public static File getImageCacheFile(String url) {
		File cacheDir = new File(rootDir + "img_caches/");
		if (cacheDir != null && !cacheDir.exists()) {
			try {
				cacheDir.mkdirs();
			} catch (Exception e) {
				Logger.logError("mkdirs error:" + e.getMessage());
			}

		}
		// The file is named by the URL's String.hashCode in decimal, which can be negative, so
		// distinct URLs with equal hashes share one cache file.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		return f;
	}

	public static File fileAt(String filePath) {
		return new File(filePath);
	}

	/**
	 * Returns false for a null argument as well as for a delete that fails.
	 */
	public static boolean deleteFile(File f) {
		if (f != null) {
			return f.delete();
		}
		return false;
	}

	public static boolean deleteIfExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * The Java library puts random characters between prefix and suffix, and it rejects a prefix
	 * shorter than three characters.
	 */
	public static File createTempFile(String prefix, String suffix)
			throws Exception {
		File transitDir = new File(rootDir + "transit/");
		if (!transitDir.exists()) {
			transitDir.mkdirs();
		}
		return File.createTempFile(prefix, suffix, transitDir);
	}

	/**
	 * Returns appRootDir + separator + "FootballD/", so "/sdcard" gives "/sdcard/FootballD/". If
	 * exec throws, it returns null and leaves rootDir unchanged.
	 */
	public static String initRootDir(String appRootDir) {
		File file = new File(appRootDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Attempt to open up the permissions of the directory
		String cmd = "chmod " + appRootDir + " 777 && busybox chmod "
				+ appRootDir + " 777";
		String result = null;
		try {
			Runtime.getRuntime().exec(cmd);
			result = appRootDir + File.separator + "FootballD" + "/";
			file = new File(result);
			if (!file.exists()) {
				file.mkdirs();
			}
			rootDir = result;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void deleteFileAt(String path) {
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
		
	}
}
