/*
 * Stores raw byte arrays through the file-system base storage, writing the bytes unchanged and
 * reading a whole stream back into a new array.
 */
package ru.ralladex.client.android.datamodels.impl.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import ru.ralladex.client.core.datamodels.impl.storage.FileSystemResourceStorage;
import ru.ralladex.client.core.utils.StreamUtils;

public class ByteArrayDiskStorage extends FileSystemResourceStorage<byte[]> {

	public ByteArrayDiskStorage(File storageDir) {
		super(storageDir);
	}

	@Override
	protected void serialize(OutputStream os, byte[] resource) throws Exception {
		os.write(resource);
	}

	@Override
	protected byte[] deserialize(InputStream is) throws Exception {
		// available() serves only as the starting capacity; the buffer grows as the copy proceeds,
		// so a low estimate still yields every byte.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(is.available());
		StreamUtils.copy(is, bos);
		bos.close();

		return bos.toByteArray();
	}


}
