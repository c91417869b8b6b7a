/*
 * Wraps the device NFC adapter for one activity. init stores the adapter, activity and listener;
 * enableForeground routes discovered tags to that activity; disableForeground releases it.
 * getNdefMessages is static, uses none of that state, and turns a received NDEF intent into
 * strings. init must run before the instance methods, otherwise the adapter stays null and they do
 * nothing.
 */
package jalverex.casinoselfscanningframework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import java.util.ArrayList;

public final class NfcHelper {


	private NfcAdapter nfcAdapter = null;
	private NfcStateListener listener = null;
	private Context context = null;
	private Activity activity = null;
	public void init(Context context,Activity activity, NfcStateListener listener) {
	
			this.context = context;
			// This is null on devices without NFC, and each method below checks it.
			nfcAdapter = NfcAdapter.getDefaultAdapter(context);
			this.listener = listener;
			this.activity = activity;
	} 
	
	/**
	 * Returns the payload of the first record of each message as a string in the platform default
	 * charset, in message order. It returns null for any other action, for missing extras or for
	 * an empty array.
	 */
	public static ArrayList<String> getNdefMessages(Intent intent)
	{
			// Check that the intent carries discovered NDEF messages
		    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {    
		        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
		                NfcAdapter.EXTRA_NDEF_MESSAGES);
		        if(rawMsgs!=null)
		        {
			    		NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
			    		for (int i = 0; i < rawMsgs.length; i++) {
			    		    msgs[i] = (NdefMessage) rawMsgs[i]; 
			    		} 
				    	if(rawMsgs.length > 0) 
				    	{ 
					        ArrayList<String> userInfosEncrypted = new ArrayList<String>();
					        for (int i = 0 ; i < rawMsgs.length ; i++)
					        {
					        		// The first record of message i is read.
					        		NdefRecord currentRecord = msgs[i].getRecords()[0];
					        		userInfosEncrypted.add(new String(currentRecord.getPayload()));
					        } 
					        return userInfosEncrypted;
				        
				    	} 
			    	}
		    }
		    return null;
	} 
	public void enableForeground() {
		
		// Initialisation de l'état
				if(this.nfcAdapter != null)
				{
						if (nfcAdapter.isEnabled() == false) {
						
							if(this.listener!=null)
							{
								NfcStateListener listener = this.listener;
							}
						}
						
						// Activation du foreground dispatch
						PendingIntent pendingIntent =  PendingIntent.getActivity(this.context, 0, new Intent(this.activity, this.activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
						// Null filters and tech lists send every tag to the activity while it is
						// in the foreground. The pending intent targets the same activity class
						// with SINGLE_TOP, so the tag reaches the existing instance.
						nfcAdapter.enableForegroundDispatch(this.activity,pendingIntent,null,null);
				}
				else
				{
						if(this.listener!=null)
						{
								NfcStateListener listener = this.listener;
						}
				} 
	} 
	
	/**
	 * Pairs with enableForeground; the platform requires foreground dispatch to be disabled before
	 * the activity is paused.
	 */
	public void disableForeground() {
		if(nfcAdapter != null)
		{
		// Release the foreground dispatch
			nfcAdapter.disableForegroundDispatch(this.activity);
		}
	} 
	
}
