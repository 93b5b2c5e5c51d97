/*
 * Stores each resource as a file named by its decimal key under one directory, and subclasses
 * supply serialize and deserialize. A static index maps each directory's absolute path to the keys
 * known to exist there. The constructor seeds it from the numeric file names already present,
 * store adds a key only after serialize returns, and contains, get and getSize consult this index
 * rather than the disk. Instances that share a directory share its index, and every index access
 * is synchronized on the map.
 */
package ru.ralladex.client.core.datamodels.impl.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ru.ralladex.client.core.datamodels.impl.AbstractResourceModel;
import ru.ralladex.client.core.utils.IntToObjectHashMap;
import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

public abstract class FileSystemResourceStorage<R> implements AbstractResourceModel.IResourceStorage<R> {

	/**
	 * Keyed by absolute path, so instances built from different relative File objects for one
	 * directory share a single entry.
	 */
	private static final Map<String, IntToObjectHashMap<Boolean>> cacheIds = new HashMap<String, IntToObjectHashMap<Boolean>>();

	private final File storageDir;
	/**
	 * The absolute path is computed once, at construction, and used as the index key for the
	 * lifetime of the instance.
	 */
	private final String cachePath;

	public FileSystemResourceStorage(File storageDir) {
		this.storageDir = storageDir;
		this.cachePath = this.storageDir.getAbsolutePath();
		globalInit(this.storageDir);
	}

	@Override
	public boolean contains(int key) {
		return globalContains(cachePath, key);
	}

	@Override
	public void store(int key, R resource) {
		// Every failure here is logged and swallowed, so callers get no error back; a key is
		// indexed only if serialize completes, and the stream is closed in either case.
		OutputStream os = null;
		try {
			// try to create specified directory
			if (!storageDir.isDirectory()) {
				storageDir.mkdirs();
			}
			// try to store resource
			os = new BufferedOutputStream(new FileOutputStream(new File(storageDir, Integer.toString(key))));
			try {
				serialize(os, resource);
				globalPut(cachePath, key);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Logger.log(LoggerCategories.RUNTIME, LogLevel.ERROR, e);
		}
	}

	@Override
	public R get(int key) {
		if (globalContains(cachePath, key)) {
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(new File(storageDir, Integer.toString(key))));
				try {
					return deserialize(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				// Any read or deserialize failure empties the index for every directory and
				// returns null; contains then reports false for all keys until a store or a new
				// instance adds them back.
				clearCache();
			}
		}
		return null;
	}

	@Override
	public R get(int key, R defaultValue) {
		R value = get(key);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Neither files nor index entries are removed.
	 */
	@Override
	public void clean() {
	}

	/**
	 * Returns -1 when the key is not indexed or its path is not a regular file.
	 */
	public long getSize(int key) {
		if (contains(key)) {
			File f = new File(storageDir, Integer.toString(key));
			if (f.isFile()) {
				return f.length();
			}
		}
		return -1L;
	}

	private static boolean globalContains(String storageDir, int key) {
		synchronized (cacheIds) {
			boolean value = false;
			IntToObjectHashMap<Boolean> gmap = cacheIds.get(storageDir);
			if (gmap != null) {
				value = gmap.containsKey(key);
			}
			return value;
		}
	}

	private static void globalPut(String storageDir, int... keys) {
		synchronized (cacheIds) {
			IntToObjectHashMap<Boolean> gmap = cacheIds.get(storageDir);
			if (gmap == null) {
				gmap = new IntToObjectHashMap<Boolean>();
				cacheIds.put(storageDir, gmap);
			}
			for (int key : keys) {
				gmap.put(key, true);
			}
		}
	}

	/**
	 * A missing directory is created with no index entry; for an existing one, names like "12" are
	 * indexed and names that Integer.valueOf rejects, such as "12.tmp", are skipped.
	 */
	private static void globalInit(File storageDir) {
		synchronized (cacheIds) {
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			} else {
				File[] files = storageDir.listFiles();
				if (files.length > 0) {
					IntToObjectHashMap<Boolean> gmap = cacheIds.get(storageDir.getAbsolutePath());
					if (gmap == null) {
						gmap = new IntToObjectHashMap<Boolean>();
						cacheIds.put(storageDir.getAbsolutePath(), gmap);
					}
					for (File file : files) {
						try {
							int id = Integer.valueOf(file.getName());
							gmap.put(id, true);
						} catch (NumberFormatException e) {
							// do nothing
						}
					}
				}
			}
		}
	}

	public static void clearCache() {
		synchronized (cacheIds) {
			cacheIds.clear();
		}
	}

	protected abstract void serialize(OutputStream os, R resource) throws Exception;

	protected abstract R deserialize(InputStream is) throws Exception;

}
