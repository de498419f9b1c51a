/*
 * Reports whether the free space on one storage volume, in whole megabytes, meets a caller-given
 * minimum. CheckRemainingStorage picks the volume: external storage when it is mounted and the
 * current Unity activity holds write permission, otherwise the internal data directory.
 * checkRemainingStorageSize then measures that path with StatFs and compares.
 */
package jp.zenberio.minibito;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class StorageChecker {
	private static final String TAG = "Unity";

	public static boolean CheckRemainingStorage(int minSizeMb)
	{
		boolean result = false;
		Activity activity = UnityPlayer.currentActivity;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
				activity.checkCallingOrSelfPermission ("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
			Log.d("Unity", "write external available");
			result = checkRemainingStorageSize(Environment.getExternalStorageDirectory().getPath(), minSizeMb);
		}
		else {
			result = checkRemainingStorageSize(Environment.getDataDirectory().getPath(), minSizeMb);
		}
		return result;
	}

	private static boolean checkRemainingStorageSize(String path, int minSizeMb) {
		StatFs stat = new StatFs(path);
		// Multiplies in long before dividing by 1048576 (bytes per MB) so large volumes do not
		// overflow int; the result truncates, e.g. 5 blocks of 4096 bytes is 20480 bytes, which
		// gives 0 MB.
		int availableSizeMb = (int)(stat.getAvailableBlocks() * (long)stat.getBlockSize() / 1048576L);

		Log.d(TAG, "remaining storage size=" + availableSizeMb + "MB");
		// The comparison is inclusive, so exactly minSizeMb of free space passes.
		return availableSizeMb >= minSizeMb;
	}

}
