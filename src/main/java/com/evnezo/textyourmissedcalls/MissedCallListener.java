package com.evnezo.textyourmissedcalls;

import android.telephony.PhoneStateListener;

/**
 * Phone state listener that ServiceReceiver creates for each broadcast; the call states themselves
 * come through the broadcasts.
 */
public class MissedCallListener extends PhoneStateListener {
}
