package com.dorvevio.applock.storage.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for serializing/deserializing data
 * 
 */
public interface Serializer {

	/**
	 * Serializes data to the given output stream.
	 */
	void serialize(OutputStream outputStream, Object data) throws IOException;

	/**
	 * Deserializes data from the given input stream
	 * 
	 * @return data from deserialized object, or null if deserialization
	 *         failed
	 */
	Object deserialize(InputStream inputStream) throws IOException;

}
