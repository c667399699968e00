/*
 * Shows a long toast telling the user to take their medication each time the scheduled broadcast
 * arrives; it does no other work.
 */
package com.dalvoria.phr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Receives the daily reminder that AddCurrentMedications schedules and tells the user to take the
 * medication.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Time to take your medication", Toast.LENGTH_LONG).show();
	}
}
