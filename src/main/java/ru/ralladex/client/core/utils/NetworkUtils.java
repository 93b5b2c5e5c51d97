/*
 * Picks the hardware address with the most non-zero bytes among all network interfaces and builds
 * an uppercase hex string from it. Returns an empty string when no interface has a non-zero byte
 * or when the interfaces cannot be listed.
 */
package ru.ralladex.client.core.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import ru.ralladex.client.core.utils.logger.LogLevel;
import ru.ralladex.client.core.utils.logger.Logger;
import ru.ralladex.client.core.utils.logger.LoggerCategories;

/**
 * Network utilities.
 */
public class NetworkUtils
{
	/**
	 * Returns a readable MAC address of the most suitable network device
	 */
	public static String getHardwareAddress()
	{
		byte[] result = null;
		int maxNonZero = 0;
		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface netint : interfaces)
			{
				byte[] mac = netint.getHardwareAddress();
				int nonZero = getNonZero(mac);
				// The strict comparison keeps the first interface on ties, and an interface with
				// no address (null counts as 0) never wins.
				if( nonZero > maxNonZero )
				{
					maxNonZero = nonZero;
					result = mac;
				}
			}
			if (result != null)
			{
				StringBuilder out = new StringBuilder(result.length * 2);
				for (byte b : result)
					out.append(String.format("%02X", b));
				return out.toString();
			}
		}
		catch (SocketException ex)
		{
			Logger.log(LoggerCategories.RUNTIME, LogLevel.WARNING, ex);
		}
		return "";
	}
	
	/**
	 * Returns the number of non-zero bytes in the array
	 */
	private static int getNonZero(byte[] barr)
	{
		int count = 0;
		if( barr != null )
		{
			for( byte i: barr )
			{
				if( i != 0 )
				{
					count++;
				}
			}
		}
		return count;
	}
}
