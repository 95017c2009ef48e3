package com.android.arsnova.utils.communication;

/**
 * Receives the text a CommunicationRequest got back.
 */
public interface StringConsumer {
    void call(String s);
}
