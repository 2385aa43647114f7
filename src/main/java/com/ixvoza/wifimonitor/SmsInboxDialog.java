/*
 * Shows one SMS, or a bare prompt when none was set. The close and okay buttons only dismiss,
 * while view-inbox tells the observer first. setDetails must be called before onCreate, because
 * the text views are filled or hidden only there.
 */
package com.ixvoza.wifimonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SmsInboxDialog extends BaseDialog
{
	public interface IObserver
	{
		void userPressedViewInbox();
	}
	
	IObserver observer;
	private SmsWrapper sms;

	public SmsInboxDialog(IObserver observer, Context appContext)
	{
		super(appContext, R.style.Dialog);
		this.observer = observer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_inbox_dialog);

		// sms is read only here, so a setDetails call made after the dialog is created changes
		// nothing on screen.
		if(sms != null)
			setDetailsText();
		else
			hideDetailsLabels();
		
		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SmsInboxDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SmsInboxDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.view_inbox).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The observer is told before the dialog dismisses.
				observer.userPressedViewInbox();
				SmsInboxDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Used when no sms was set, so that no detail views show empty.
	 */
	private void hideDetailsLabels(){
		findViewById(R.id.sms_sender).setVisibility( View.GONE );
		findViewById(R.id.sms_message).setVisibility( View.GONE );		
		findViewById(R.id.sms_received).setVisibility( View.GONE );
		findViewById(R.id.other_unread_sms).setVisibility( View.GONE );
	}
	
	public void setDetails(SmsWrapper sms)
	{
		this.sms = sms;
	}
	
	private void setDetailsText(){
		((TextView) findViewById(R.id.sms_sender)).setText( sms.sender() );
		((TextView) findViewById(R.id.sms_received)).setText( sms.dateTimeStr() );
		((TextView) findViewById(R.id.sms_message)).setText( sms.message() );
		// Counts the others besides this one: totalUnread 3 shows 2 in the other_unread_sms
		// template, while 1, or an unparsable count read as 0, hides the line.
		if ( sms.totalUnread() > 1 ){
			String templateText  = AppFactory.instance().createTextResourcer().getString(R.string.other_unread_sms);
			String otherUnreadMessage = String.format(templateText, sms.totalUnread() - 1 );
			((TextView) findViewById(R.id.other_unread_sms)).setText(otherUnreadMessage);
		} else {
			findViewById(R.id.other_unread_sms).setVisibility( View.GONE );
		}
	}

}
