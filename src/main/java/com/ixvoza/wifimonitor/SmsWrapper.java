/*
 * Holds one SMS as the raw strings received: a hex-encoded body, a date-time text, a sender and an
 * unread count. The accessors decode them on demand and return null or 0 when they cannot.
 */
package com.ixvoza.wifimonitor;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsWrapper implements Serializable
{
	private String hexMessage;
	private String dateTime;
	private String sender;
	private String totalUnread;

	public SmsWrapper(String hexMessage, String dateTime, String sender, String totalUnread)
	{
		this.hexMessage = hexMessage;
		this.dateTime = dateTime;
		this.sender = sender;
		this.totalUnread = totalUnread;
	}

	public String message()
	{
		// Hex pairs become bytes read as UTF-8; for example, "4869" gives "Hi".
		byte[] b = hexStringToByteArray(hexMessage);
		String retVal = null;

		try
		{
			retVal = new String(b, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		return retVal;
	}

	public Boolean newerThan(SmsWrapper another)
	{
		// Newer when the other is null, or has no parseable date while this one has. If this date
		// is null, compareTo throws, which is logged and returns false.
		if (another == null || another.dateTime() == null && this.dateTime() != null)
		{
			return true;
		}

		try
		{
			return (this.dateTime().compareTo(another.dateTime()) > 0);
		}
		catch (Exception exception)
		{
			Log.d("SmsWrapper", exception.getMessage());
		}
		return false;
	}

	public String sender()
	{
		return this.sender;
	}

	public int totalUnread()
	{
		int retVal = 0;
		try
		{
			// A null or non-numeric count reads as 0.
			retVal = Integer.parseInt(totalUnread);
		}
		catch (Exception e)
		{
		}
		return retVal;
	}

	public Date dateTime()
	{
		Date retVal = null;
		// Parses day, UK month abbreviation, year and a 1-24 hour; returns null when parsing
		// fails.
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy kk:mm:ss", Locale.UK);
		try
		{
			retVal = format.parse(dateTime);
		}
		catch (Exception e)
		{
		}
		return retVal;
	}

	public String dateTimeStr()
	{
		return this.dateTime;
	}

	/**
	 * Needs an even-length string of hex digits; each pair becomes one byte, with the high digit
	 * first.
	 */
	private byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
					s.charAt(i + 1), 16));
		}
		return data;
	}
}
