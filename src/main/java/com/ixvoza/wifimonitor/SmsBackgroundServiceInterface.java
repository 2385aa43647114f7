/*
 * Callback that a bound client registers to receive each new unread SMS from the background
 * service.
 */
package com.ixvoza.wifimonitor;

public interface SmsBackgroundServiceInterface
{
	public void smsReceived(SmsWrapper sms);
}
