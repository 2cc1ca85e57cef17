/*
 * Listens for telephony broadcasts and forwards the current call state to a callback given at
 * construction. On each broadcast it stores the dialed number for an outgoing call, or the
 * caller's number while ringing, in a static field. It then reads the call state from
 * TelephonyManager and calls onCallIdle, onCallRing or onCallOffhook. If the callback is null, no
 * method is called and only the numbers and log lines are produced.
 */
package com.yk2020.rbtuser.main.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.yk2020.common.logger.Logger;

public class InCommingCallReceiver extends BroadcastReceiver {

    /**
     * Static, so the last stored number is shared by every instance of this receiver and is kept
     * from one broadcast to the next.
     */
    private static String inComingNumber = null;

    private PhoneStateCallback mPhoneStateCallback;

    public InCommingCallReceiver(PhoneStateCallback callback) {
        mPhoneStateCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("call_", "action  : "
                + intent.getAction());

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 如果是拨打电话
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            inComingNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Logger.d("inComingNumber : "
                    + inComingNumber);
        }

        // The state comes from the system rather than from the intent. An outgoing-call broadcast
        // therefore also fires whichever callback matches the state at that moment, and any state
        // outside these three fires nothing.
        switch (tm.getCallState()) {
            case TelephonyManager.CALL_STATE_IDLE:
                //挂掉电话时
                if (mPhoneStateCallback != null) {
                    mPhoneStateCallback.onCallIdle();
                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电响铃时

                inComingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (mPhoneStateCallback != null) {
                    mPhoneStateCallback.onCallRing();
                }

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //通话时
                if (mPhoneStateCallback != null) {
                    mPhoneStateCallback.onCallOffhook();
                }
                break;
        }

    }

    /**
     * Implemented by the owner of the receiver. At most one of these methods runs per broadcast,
     * chosen by the call state read at that time.
     */
    public interface PhoneStateCallback {

        void onCallOffhook();

        void onCallIdle();

        void onCallRing();
    }

}
