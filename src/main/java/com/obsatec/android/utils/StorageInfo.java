/*
 * Builds a list of storage mount points: the primary external storage comes first when it is
 * mounted read-write or read-only, followed by extra mounts parsed from /proc/mounts. A shared set
 * of seen paths keeps each mount point in the list once. Each entry keeps only its path. While
 * reading, every mount line is also copied to a log file in the Downloads directory when that file
 * can be opened.
 */
package com.obsatec.android.utils;

import android.os.Build;
import android.os.Environment;

import com.calvotor.common_lib.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class StorageInfo {
	public final String path;

	private StorageInfo(String path, boolean readonly, boolean asecPath, int index) {
		this.path = path;
	}

	/**
	 * Linear scan comparing paths with equals; an empty list gives false.
	 */
	public static boolean containsPath(List<StorageInfo> storageInfoList, String path){
		boolean result = false;
		for (StorageInfo storageInfo : storageInfoList) {
			if (storageInfo.path.equals(path)){
				result = true;
				break;
			}
		}
		return result;
	}

	public static List<StorageInfo> listStorages() {
		List<StorageInfo> list = new ArrayList<StorageInfo>();
		/*
		    ("Environment.MEDIA_MOUNTED" == "mounted")
		    ("Environment.MEDIA_MOUNTED_READ_ONLY" == "mounted_ro")
		 */

		String rawExternaleStorage = Environment.getExternalStorageDirectory().getPath();
		boolean externalStorageRemovable = Environment.isExternalStorageRemovable();
		String extStorageState = Environment.getExternalStorageState();
		boolean externalStorageAvailable = extStorageState.equals("mounted") || extStorageState.equals("mounted_ro");
		boolean externalStorageReadOnly = Environment.getExternalStorageState().equals("mounted_ro");
		BufferedReader reader = null;
		HashSet<String> paths = new HashSet<String>();

		// Removable storages are numbered from 1 upward; the primary entry takes 1 only when it is
		// removable and otherwise gets -1, in which case the first extra mount gets 1.
		int curIndex = 1;
		if (externalStorageAvailable) {
			// Recording the primary path here makes a /proc/mounts line for the same mount point
			// be skipped below.
			paths.add(rawExternaleStorage);
			list.add(0, new StorageInfo(
					rawExternaleStorage,
					externalStorageReadOnly,
					externalStorageRemovable,
					externalStorageRemovable ? curIndex++ : -1));
		}

		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));

			// The copy of the mount table is optional: without a writable log file it goes nowhere.
			Writer fileWriter = new StringWriter();
			try {
				File logFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/MGlog.txt");
				if( !logFile.exists() ) {
					logFile.createNewFile();
				}
				fileWriter = new FileWriter(logFile.getPath());
			} catch (Exception logFailure) {
				Utils.onError();
			}

			String line;
			while ((line = reader.readLine()) != null) {
				fileWriter.write(line + '\n');
				// Fields are space separated: device, mount point, file system, then
				// comma-separated options. A line with fewer than four fields throws on the
				// tokenizer, which ends the scan through the outer catch and keeps the entries
				// found so far.
				if (line.contains("vfat") || line.contains("/mnt")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					String unused = tokens.nextToken(); //device

					String mountPoint = tokens.nextToken(); //mount point
					if (paths.contains(mountPoint)) {
						continue;
					}
					unused = tokens.nextToken(); //file system
					List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
					// Only the exact option "ro" counts: options "ro,nosuid" give true,
					// "rw,nosuid" give false.
					boolean readonly = flags.contains("ro");

					// Before KitKat, vold block devices count unless they are secure, asec, obb,
					// device-mapper or tmpfs mounts; from KitKat on, only sdcardfs mounts count,
					// and not those mentioning /data/media, vold or /mnt/shell.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						if (line.contains("/dev/block/vold")
							&& !line.contains("/mnt/secure")
							&& !line.contains("/mnt/asec")
							&& !line.contains("/mnt/obb")
							&& !line.contains("/dev/mapper")
							&& !line.contains("tmpfs")) {
							paths.add(mountPoint);
							list.add(new StorageInfo(mountPoint, readonly, true, curIndex++));
						}
					} else {
						if (line.contains("sdcardfs")
							&& !line.contains("/data/media")
							&& !line.contains("/dev/block/vold")
							&& !line.contains("/mnt/shell")) {
							paths.add(mountPoint);
							list.add(new StorageInfo(mountPoint, readonly, true, curIndex++));
						}
					}
				}
			}
			// A separator line closes this scan's copy of the mount table.
			fileWriter.write( "=======================================================\n" );
			fileWriter.close();
		} catch (Exception ex) {
			// On any failure Utils.onError is called and the list built so far is still returned.
			Utils.onError();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {}
			}
		}

		return list;
	}
}
