/*
 * Builds the body of a binary request for the command id given at construction. Each write method
 * appends one value, big-endian, to an in-memory stream, so calls must follow the field order the
 * receiver expects. toByteArray returns only the appended values, not the command id. The formats
 * match the Response readers: single bytes, 2- and 4-byte integers, 8-byte doubles,
 * zero-terminated UTF-8 strings and 4-byte dates.
 */
package ru.ralladex.client.core.motor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class Request
{
	private ByteArrayOutputStream m_output;
	/**
	 * Scratch space reused by every multi-byte write; eight bytes fits the widest value, a double.
	 */
	private byte[] m_buffer;
	
	private int m_commandId;
	
	public Request(int commandId)
	{
		this.m_buffer = new byte[8];
		this.m_output = new ByteArrayOutputStream();
		this.m_commandId = commandId;
	}
	
	public int getCommandId()
	{
		return m_commandId;
	}
	
	public void writeByte(int btValue)
	{
		m_output.write(btValue);
	}
	
	public void writeBoolean(boolean bValue)
	{
		m_output.write(bValue ? 1 : 0);
	}
	
	public void writeInteger(int iValue)
	{
		// Keeps only the low 16 bits, so 300 is written as 0x01, 0x2C, and Response.asInteger
		// reads any written value back as 0 to 65535.
		m_buffer[0] = (byte) (iValue >> 8);
		m_buffer[1] = (byte) (iValue & 0xFF);
		m_output.write(m_buffer, 0, 2);
	}
	
	public void writeBigInteger(int iValue)
	{
		m_buffer[0] = (byte) (iValue >> 24);
		m_buffer[1] = (byte) (iValue >> 16 & 0xFF);
		m_buffer[2] = (byte) (iValue >> 8 & 0xFF);
		m_buffer[3] = (byte) (iValue & 0xFF);
		m_output.write(m_buffer, 0, 4);
	}
	
	public void writeDouble(double fValue)
	{
		long dataLong = Double.doubleToLongBits(fValue);
		
		m_buffer[0] = (byte) (dataLong >> 56);
		m_buffer[1] = (byte) (dataLong >> 48 & 0xFF);
		m_buffer[2] = (byte) (dataLong >> 40 & 0xFF);
		m_buffer[3] = (byte) (dataLong >> 32 & 0xFF);
		m_buffer[4] = (byte) (dataLong >> 24 & 0xFF);
		m_buffer[5] = (byte) (dataLong >> 16 & 0xFF);
		m_buffer[6] = (byte) (dataLong >> 8 & 0xFF);
		m_buffer[7] = (byte) (dataLong & 0xFF);
		m_output.write(m_buffer, 0, 8);
	}
	
	public void writeString(String strValue)
	{
		// A null string is sent the same way as an empty one, as a lone zero byte.
		if (strValue == null)
		{
			strValue = "";
		}
		
		byte[] stringBytes = null;
		try { stringBytes = strValue.getBytes("UTF-8"); } catch (UnsupportedEncodingException ignored) {}
		byte[] bytes = new byte[stringBytes.length + 1];
		System.arraycopy(stringBytes, 0, bytes, 0, stringBytes.length);
		// Response.asString stops at the first zero byte, so a string containing one would be read
		// back cut short.
		bytes[stringBytes.length] = 0;
		m_output.write(bytes, 0, bytes.length);
	}
	
	public void writeDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		
		m_buffer[0] = (byte)(year >> 8);
		m_buffer[1] = (byte) (year & 0xFF);
		// The month is Calendar's zero-based value, and asDate passes it straight back to
		// Calendar.set.
		m_buffer[2] = (byte) calendar.get(Calendar.MONTH);
		m_buffer[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		m_output.write(m_buffer, 0, 4);
	}
	
	public byte[] toByteArray()
	{
		return m_output.toByteArray();
	}
}
