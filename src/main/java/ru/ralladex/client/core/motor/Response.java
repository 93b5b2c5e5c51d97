/*
 * Decodes a byte array written in the Request formats by reading values in sequence from a cursor.
 * Each read method advances the cursor by the size of the value it consumed. The static as*
 * methods do the decoding at an explicit position and need no cursor. Values must be read in the
 * order they were written, because nothing in the data marks their types.
 */
package ru.ralladex.client.core.motor;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class Response
{
	public static final int BOOLEAN_SIZE = 1;
	public static final int INTEGER_SIZE = 2;
	public static final int BIG_INTEGER_SIZE = 4;
	public static final int DOUBLE_SIZE = 8;
	
	
	/**
	 * Shared with asString, which moves it itself; the other readers use getAndAdd, so each
	 * decodes at the position it had before the read.
	 */
	private final AtomicInteger m_offset = new AtomicInteger();
	private byte[] m_buffer;
	
	public Response(byte[] buffer)
	{
		m_buffer = buffer;
	}
	
	public Response(byte[] buffer, int offset)
	{
		this(buffer);
		this.checkOffset(offset);
		this.m_offset.set(offset);
	}
	
	public byte readByte()
	{
		return m_buffer[m_offset.getAndIncrement()];
	}
	
	public byte[] readByteArray()
	{
		return this.readByteArray(m_buffer.length - this.m_offset.get());
	}
	
	public byte[] readByteArray(int length)
	{
		// A request for more than remains is clamped: with 10 bytes and the cursor at 7,
		// readByteArray(5) returns 3 bytes and leaves the cursor at 10.
		if (m_buffer.length - m_offset.get() < length)
		{
			length = m_buffer.length - m_offset.get();
		}
		
		byte[] array = new byte[length];
		System.arraycopy(m_buffer, m_offset.getAndAdd(length), array, 0, array.length);
		
		return array;
	}
	
	public boolean readBoolean()
	{
		return asBoolean(m_buffer, m_offset.getAndIncrement());
	}
	
	public int readInteger()
	{
		return asInteger(m_buffer, m_offset.getAndAdd(INTEGER_SIZE));
	}
	
	public int readBigInteger()
	{
		return asBigInteger(m_buffer, m_offset.getAndAdd(BIG_INTEGER_SIZE));
	}
	
	public double readDouble()
	{
		return asDoube(m_buffer, m_offset.getAndAdd(DOUBLE_SIZE));
	}
	
	public String readString()
	{
		return asString(m_buffer, m_offset);
	}
	
	public boolean hasBytes()
	{
		return m_buffer.length > m_offset.get();
	}
	
	public void skip(int count)
	{
		m_offset.addAndGet(count);
	}
	
	public void setOffset(int offset)
	{
		checkOffset(offset);
		m_offset.set(offset);
	}
	
	private void checkOffset(int offset)
	{
		if (offset < 0)
		{
			throw new IllegalArgumentException("Offset cannot be less than 0");
		}
		// An offset equal to the array length is rejected here, although reading can leave the
		// cursor at that position.
		if (offset >= m_buffer.length)
		{
			throw new ArrayIndexOutOfBoundsException("Offset cannot be more than bytes array size");
		}
	}
	
	public static final boolean asBoolean(byte[] array, int offset)
	{
		return array[offset] == 1;
	}
	
	public static final int asInteger(byte[] array, int offset)
	{
		return ((array[offset] & 0xFF) << 8) | (array[offset + 1] & 0xFF);
	}
	
	public static final int asBigInteger(byte[] array, int offset)
	{
		return ((array[offset] & 0xFF) << 24) | ((array[offset + 1] & 0xFF) << 16) | ((array[offset + 2] & 0xFF) << 8) | (array[offset + 3] & 0xFF);
	}
	
	public static final double asDoube(byte[] array, int offset)
	{
		// The first byte is sign-extended, but those extra high bits are shifted out by the seven
		// 8-bit shifts below, leaving exactly the 64 written bits.
		long value = array[offset];
		value = (value << 8) | (array[offset + 1] & 0xFFL);
		value = (value << 8) | (array[offset + 2] & 0xFFL);
		value = (value << 8) | (array[offset + 3] & 0xFFL);
		value = (value << 8) | (array[offset + 4] & 0xFFL);
		value = (value << 8) | (array[offset + 5] & 0xFFL);
		value = (value << 8) | (array[offset + 6] & 0xFFL);
		value = (value << 8) | (array[offset + 7] & 0xFFL);

		return Double.longBitsToDouble(value);
	}
	
	public static final String asString(byte[] array, int offset)
	{
		String value = "";
		
		for (int i = offset; i < array.length; i++)
		{
			if (array[i] == 0)
			{
				if (offset != i)
				{
					try { value = new String(array, offset, i - offset, "UTF-8"); } catch (UnsupportedEncodingException ignored) {}
				}
				break;
			}
		}
		
		return value;
	}
	
	public static final String asString(byte[] array, AtomicInteger offset)
	{
		for (int i = offset.get(); i < array.length; i++)
		{
			if (array[i] == 0)
			{
				if (offset.get() != i)
				{
					// moves the offset past the terminating zero
					try { return new String(array, offset.get(), i - offset.getAndSet(i + 1), "UTF-8"); } catch (UnsupportedEncodingException ignored) {}
				}
				break;
			}
		}
		// Reached for an empty string, whose terminator sits at the cursor, and also when no zero
		// byte remains; in both cases the cursor moves forward by one.
		offset.getAndAdd(1);

		return "";
	}
	
	public static final Date asDate(byte[] array, int offset)
	{
		int year = asInteger(array, offset);
		int month = array[offset + 2];
		int date = array[offset + 3];
		
		Calendar calendar = Calendar.getInstance();
		// The time is set to midnight in the default time zone with milliseconds cleared, so only
		// the year, zero-based month and day carry over.
		calendar.set(year, month, date, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}
}
