package com.android.arsnova.utils.communication;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.security.KeyPair;

import javax.crypto.Cipher;

/**
 * Asks another app for a secret value. The public key (X.509 encoded) and the reply action are
 * broadcast to the target receiver; the other app answers with a broadcast of the reply action
 * carrying the value encrypted with that key (RSA, PKCS#1 padding) in EXTRA_DATA. The value is
 * decrypted with the private key, stored in the given preferences under the given key, and passed
 * to the consumer.
 */
public class CommunicationRequest {

    public static final String EXTRA_PUBLIC_KEY = "public_key";
    public static final String EXTRA_REPLY_ACTION = "reply_action";
    public static final String EXTRA_DATA = "data";

    public CommunicationRequest(final KeyPair keyPair, ComponentName target, final String prefsName,
                                final String key, String replyAction, Context context,
                                final StringConsumer consumer) {
        final Context appContext = context.getApplicationContext();

        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
                if (data == null) {
                    return;
                }
                try {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
                    String value = new String(cipher.doFinal(data), "UTF-8");
                    appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                            .edit().putString(key, value).apply();
                    // One answer is enough.
                    appContext.unregisterReceiver(this);
                    consumer.call(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter(replyAction));

        Intent request = new Intent();
        request.setComponent(target);
        request.putExtra(EXTRA_PUBLIC_KEY, keyPair.getPublic().getEncoded());
        request.putExtra(EXTRA_REPLY_ACTION, replyAction);
        appContext.sendBroadcast(request);
    }
}
