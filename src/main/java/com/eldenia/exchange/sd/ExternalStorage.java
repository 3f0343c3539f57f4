package com.eldenia.exchange.sd;

import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the storage roots a user can exchange files through: the primary external storage and any
 * removable volume mounted under /storage.
 */
public class ExternalStorage {
	public static final String SD_CARD = "sdCard";
	public static final String EXTERNAL_SD_CARD = "externalSdCard";

	/**
	 * Map from a storage name to its root folder, primary storage first. Removable volumes are
	 * named externalSdCard, externalSdCard2, ... in the order the system lists them.
	 */
	public static Map<String, File> getAllStorageLocations() {
		Map<String, File> map = new LinkedHashMap<>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null && primary.exists())
			map.put(SD_CARD, primary);

		File storage = new File("/storage");
		File[] volumes = storage.listFiles();
		if (volumes == null)
			return map;
		int count = 0;
		for (File volume : volumes) {
			// "emulated" and "self" are views of the primary storage, not other volumes.
			String name = volume.getName();
			if (name.equals("emulated") || name.equals("self"))
				continue;
			if (!volume.isDirectory() || !volume.canRead() || map.containsValue(volume))
				continue;
			count++;
			map.put(count == 1 ? EXTERNAL_SD_CARD : EXTERNAL_SD_CARD + count, volume);
		}
		return map;
	}
}
