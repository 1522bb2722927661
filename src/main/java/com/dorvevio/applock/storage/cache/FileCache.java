package com.dorvevio.applock.storage.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Simple implementation of a file-based cache
 * 
 */
public class FileCache extends Cache {

	/**
	 * Absolute path of the cache folder. Keys are file names inside it.
	 */
	protected String directory;

	public FileCache(Context context, String dir) {
		this.directory = resolveDirectory(context, dir);
	}


	/**
	 * Builds the cache directory path inside the app's files dir, creating it
	 * if it does not exist.
	 */
	protected String resolveDirectory(Context context, String dir) {
		// dir is appended after a "/" as given. mkdirs also creates any missing parent folders.
		String dirPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + dir;
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		return dirPath;
	}

	public String getDirectory() {
		return this.directory;
	}

	/**
	 * Stores given data into the cache as a file while serializing the data
	 * using the given serializer.
	 * 
	 * @param key Key to be appended to file name
	 * @param data Data to store
	 * @param serializer Serializer used to store data
	 */
	public synchronized void write(String key, Object data, Serializer serializer) {

		// The key is used as the file name as it stands, so a key containing "/" points into a
		// subfolder.
		File file = new File(directory + "/" + key);

		BufferedOutputStream outputStream = null;
		try {
			// createNewFile does nothing if the file exists. FileOutputStream then truncates it,
			// so a write replaces the earlier value.
			file.createNewFile();
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			serializer.serialize(outputStream, data);
		} catch (FileNotFoundException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads data from a file using the provided serializer and key.
	 * 
	 * @param key Key to append to file name
	 * @param serializer Serializer used to retrieve data
	 * @return data from old stored file
	 */
	public synchronized Object read(String key, Serializer serializer) {
		// Returns null if the file is missing, if reading fails, or if the serializer returns
		// null.
		File file = new File(directory + "/" + key);

		Object deserialzedObj = null;
		BufferedInputStream inputStream = null;

		try {
			if (!file.exists()) {
				return null;
			}

			inputStream = new BufferedInputStream(new FileInputStream(file));
			deserialzedObj = serializer.deserialize(inputStream);
		} catch (FileNotFoundException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException exc) {
				}
			}
		}

		return deserialzedObj;
	}
}
