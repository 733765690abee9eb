/*
 * Receives the ring-tone service's RINGTONE_SET and ERROR broadcasts, which onStart registers it
 * for, and keeps the activity from its constructor; onReceive compares the action with both names
 * and changes no activity or screen state.
 */
package com.ZenvaVex.rokya_chamila;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio69928$SetRingtoneReceiver extends BroadcastReceiver {

        final Audio69928 activity;
        
        public Audio69928$SetRingtoneReceiver(final Audio69928 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            
            final String action = intent.getAction();
            
            if (!"com.sampledev.rokya_chamila.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.sampledev.rokya_chamila.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
