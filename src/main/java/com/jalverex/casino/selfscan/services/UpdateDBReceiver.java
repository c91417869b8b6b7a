package com.jalverex.casino.selfscan.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the update DB receiver.
 */
public class UpdateDBReceiver extends BroadcastReceiver {
	
	//This attribute stores the current activities launched in the application.
	public static List<Activity> openActivities = new ArrayList<Activity>();
	
	//This static function finishes all stored activities and clears the list.
	public static void finishActivities() {
		
		// Every stored activity is finished, and the list is only emptied after the loop, so it is
		// never modified while being iterated.
		for (Activity newActivity : UpdateDBReceiver.openActivities) {
			newActivity.finish();
		}
		// Clearing the list drops the references, so a second broadcast finds it empty and
		// finishes nothing again.
		UpdateDBReceiver.openActivities.clear(); 
	}
	
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		Log.i("UpdateDataReceiver", "onReceive");
		// With no stored activities the broadcast is logged and nothing else happens.
		if (openActivities.size() > 0) {
			
			finishActivities();
		}
	}
}
