/*
 * Writes and reads a single object with Java object serialization, each call closing the stream it
 * was handed once done.
 */
package com.dorvevio.applock.storage.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Simple serializer for serializing arbitrarily complex objects derived from
 * Serializable
 * 
 */
public class ObjectSerializer implements Serializer {
	public ObjectSerializer() {
	}

	@Override
	public Object deserialize(InputStream inputStream) throws IOException {
		// Reads the stream header at once, so an empty or foreign stream throws IOException here,
		// while an unknown class later yields null.
		ObjectInputStream objInputStream = new ObjectInputStream(inputStream);

		Object obj = null;

		try {
			obj = objInputStream.readObject();
		} catch (ClassNotFoundException exc) {
			exc.printStackTrace();
		} finally {
			objInputStream.close();
		}

		return obj;
	}

	@Override
	public void serialize(OutputStream outputStream, Object data)
			throws IOException {
		ObjectOutputStream objOutputStream = new ObjectOutputStream(outputStream);
		objOutputStream.writeObject(data);

		objOutputStream.close();
	}

}
