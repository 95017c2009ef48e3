package com.quavomex.android.filtervpn.vpn;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This is a thread-safe queue of in-flight queries in insertion order. poll() removes the oldest.
 */
public class WospList implements Iterable<WaitingOnSocketPacket> {
    protected static final String TAG = "WospList";
    /**
     * Timeout for a UDP DNS query, in seconds
     */
    public static final long DNS_TIMEOUT_SEC = 10;
    /**
     * Maximum parallel UDP dns requests.
     */

    public static final int DNS_MAXIMUM_WAITING = 1024;
    /**
     * List of in-flight DNS requests
     */
    private final ConcurrentLinkedQueue<WaitingOnSocketPacket> list = new ConcurrentLinkedQueue<>(); // outstanding UDP packets

    void add(WaitingOnSocketPacket wosp) {
        list.add(wosp);
    }

    @Override
    @NonNull
    public Iterator<WaitingOnSocketPacket> iterator() {
        // The iterator is weakly consistent. It never throws ConcurrentModificationException while
        // other threads add or poll.
        return list.iterator();
    }

    public WaitingOnSocketPacket poll() {
        return list.poll();
    }


    /**
     * For this queue, size() walks the whole list. It may be inexact while other threads change
     * it.
     */
    int size() {
        return list.size();
    }
}
