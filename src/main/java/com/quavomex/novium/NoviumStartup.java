/*
 * Sets up an exchange for the filter identifier. The constructor generates a 2048-bit RSA key pair
 * and builds a CommunicationRequest naming a receiver component, an action and a label. It also
 * passes a consumer that hands any string it receives to FilterUrl.setFilterID. If RSA is
 * unavailable, it logs the error and returns without building the request.
 */
package com.quavomex.novium;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.android.arsnova.utils.communication.CommunicationRequest;
import com.android.arsnova.utils.communication.StringConsumer;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class NoviumStartup {
    public NoviumStartup(Context context) {
        KeyPair pair;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            pair = generator.generateKeyPair();
        }catch(NoSuchAlgorithmException e){
            Log.e("NoviumStartup", "No such algorithm, could not establish communication", e);
            return;
        }
        CommunicationRequest request = new CommunicationRequest(pair,
                new ComponentName("com.example.filteridsetter", "com.example.filteridsetter.FilterIDPublicKeyReceiver"),
                "TinyMDM", "filterID",
                "com.quavomex.novium.RECEIVE_FILTERID_ACTION", context, new StringConsumer() {
            @Override
            public void call(String s) {
                FilterUrl.setFilterID(s);
            }
        });
    }

}
