/*
 * Wraps the platform NFC adapter so callers can enable and disable foreground dispatch without
 * checking for null on devices that have no adapter. getDefaultAdapter wraps whatever the platform
 * returns, including null, and isNotNullInstance lets callers test for that. Static helpers supply
 * the tech list for dispatch and read text from NDEF messages.
 */
package fr.valtavik.mcasino.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Parcelable;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class WrapNfcAdapter
{
	NfcAdapter instance;

	public WrapNfcAdapter(NfcAdapter defaultAdapter)
	{
		instance = defaultAdapter;
	}

	public static WrapNfcAdapter getDefaultAdapter(Context ctx)
	{
		return new WrapNfcAdapter( NfcAdapter.getDefaultAdapter(ctx) );
	}

	/**
	 * One tech list with a single entry, so dispatch matches tags that expose NfcF.
	 */
	public static String[][] getCasinoTechLists()
	{
		return new String[][] {
				new String[] { NfcF.class.getName() }
		};
	}

	public void enableForegroundDispatch(Activity activity, PendingIntent intent, IntentFilter[] filters, String[][] techLists)
	{
		if (instance != null)
			instance.enableForegroundDispatch(activity, intent, filters, techLists);
	}

	public void disableForegroundDispatch(Activity activity)
	{
		if (instance != null)
			instance.disableForegroundDispatch(activity);
	}

	/**
	 * Joins the first record's payload of each message in array order, decoded with the platform
	 * default charset. An empty array yields an empty string, a null array throws, and a
	 * non-NdefMessage element fails the cast.
	 */
	public static String getCasinoContent(Parcelable[] rawMsgs)
	{
		String urlString = "";
		NdefMessage[] msgs = new NdefMessage[rawMsgs.length];

		for (int i = 0; i < rawMsgs.length; i++)
		{
			msgs[i] = (NdefMessage)rawMsgs[i];

			byte[] value = msgs[i].getRecords()[0].getPayload();

			urlString += new String(value);
		}

		return urlString;
	}

	public boolean isNotNullInstance()
	{
		return (instance != null);
	}
}
