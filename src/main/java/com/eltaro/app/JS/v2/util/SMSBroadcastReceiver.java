/*
 * Joins the parts of an incoming SMS, finds a code in the text and passes it to the listener set
 * by setOnReceivedMessageListener.
 */
package com.eltaro.app.JS.v2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS and hands the first run of 4 to 6 digits in it, the verification code, to
 * the listener. Messages without such a run are ignored.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface MessageListener {
        void onReceived(String message);
    }

    private MessageListener mMessageListener;

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        mMessageListener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        // A long SMS arrives split into several SmsMessage parts; joining them first keeps a code
        // that falls across a split.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(sms.getMessageBody());
        }
        // The search takes the first match and reads up to 6 digits. "order 88 code 123456" yields
        // "123456" because 88 is too short, and "1234567" yields its first six digits.
        Matcher m = Pattern.compile("\\d{4,6}").matcher(body);
        if (m.find() && mMessageListener != null) {
            mMessageListener.onReceived(m.group());
        }
    }
}
