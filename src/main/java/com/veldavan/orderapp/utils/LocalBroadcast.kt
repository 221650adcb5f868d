/*
 * Sends intents through the app-local LocalBroadcastManager, which is where CommonReceiver listens
 * for ACTION_ONLINE_ORDER.
 */
package com.veldavan.orderapp.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class LocalBroadcast {
    companion object {

        const val ACTION_ONLINE_ORDER = "ACTION_ONLINE_ORDER"

        fun send(context: Context, action: String){
            send(context, action, null)
        }

        /**
         * Extras are copied only when a bundle is given, and the two-argument form passes null, so
         * its intent carries just the action.
         */
        fun send(context: Context, action: String, args: Bundle?) {
            val intent = Intent(action)
            if(args != null) {
                intent.putExtras(args)
            }
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent)
        }
    }
}
