/*
 * Static helpers that create a directory path and delete a file or a whole directory tree.
 */
package com.valrarix.doctor.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * 创建目录（含上级目录）
	 * 
	 * @return 目录已存在或创建成功返回 true
	 */
	public static boolean makeDirs(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File folder = new File(path);
		if (folder.isDirectory()) {
			return true;
		}
		// Returns false when a regular file already occupies the path or creation fails.
		return folder.mkdirs();
	}

	/**
	 * 删除文件，或连同其中内容删除整个目录
	 * 
	 * @return 删除成功或本来就不存在返回 true
	 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return true;
		}
		return delete(new File(path));
	}

	/**
	 * Removes children depth first and ignores their results. The final answer comes from deleting
	 * this entry, which fails for a directory still holding a child that could not be removed.
	 */
	private static boolean delete(File file) {
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			// listFiles gives null on an I/O error, in which case only the direct delete is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
