package ru.ralladex.client.core.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Input/Output stream utilities
 */
public class StreamUtils 
{
	/**
	 * Default stream buffer size 
	 */
	private static final int BUFFER_SIZE = 2 << 13;
	
	/**
	 * Copies one file to the other
	 * @param in source file
	 * @param out destination file
	 * @throws IOException if destination file can't be created or opened for write
	 */
	public static void copy(File in, File out)
	throws IOException
	{
		// Opening the destination truncates it, so copying a file onto its own absolute path would
		// empty it; that case is skipped.
		if(!in.getAbsolutePath().equals(out.getAbsolutePath()))
		{
			InputStream is = new BufferedInputStream(new FileInputStream(in));
			try
			{
				// Opened inside the input's try, so the input is closed even if the destination
				// can't be opened.
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try
				{
					copy(is, os);
				}
				finally
				{
					// Closing the buffered stream flushes remaining bytes; any IOException from
					// that propagates.
					os.close();
				}
			}
			finally
			{
				is.close();
			}
		}
	}
	
	/**
	 * Reads data from one stream to another
	 * @param istream input stream
	 * @param ostream output stream
	 * @throws IOException if error occurs during reading or writing
	 */
	public static void copy
	(
		InputStream istream,
		OutputStream ostream
	) 
	throws IOException
	{
		// A 16384-byte buffer (2 << 13). Neither stream is flushed or closed here; the caller owns
		// them.
		byte[] buffer = new byte[BUFFER_SIZE];
		int nRead;
		while ((nRead = istream.read(buffer)) != -1)
		{
			ostream.write(buffer, 0, nRead);
		}
	}
	
	/**
     * Closes object. IOException is automatically ignored
     * @param closeable object to close
     */
    public static void closeWithoutEx(Closeable closeable)
    {
        try
        {
            // Only IOException is swallowed; a null argument still throws NullPointerException.
            closeable.close();
        }
        catch (IOException innerEx)
        { }
    }
}
