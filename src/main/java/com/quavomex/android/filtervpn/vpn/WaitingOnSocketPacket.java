/*
 * Pairs a forwarded DNS query's socket with the original IP packet and hostname, so a reply read
 * from that socket can be matched back. It also stamps the creation time in milliseconds for age
 * checks.
 */
package com.quavomex.android.filtervpn.vpn;

import java.net.DatagramSocket;

import org.pcap4j.packet.IpPacket;

/**
 * Links an outstanding UDP packet to the socket
 */
public class WaitingOnSocketPacket {
    protected static final String TAG = "WaitingOnSocketPacket";

    private final long time;
    final DatagramSocket socketUDP;
    final IpPacket packet;
    final String host;

    WaitingOnSocketPacket(DatagramSocket mSocketUDP, IpPacket mPacket) {
        socketUDP = mSocketUDP;
        packet = mPacket;
        host = "";
        time = System.currentTimeMillis();
    }

    WaitingOnSocketPacket(DatagramSocket mSocketUDP, IpPacket mPacket, String hostname) {
        socketUDP = mSocketUDP;
        packet = mPacket;
        host = hostname;
        time = System.currentTimeMillis();
    }

    /**
     * Return the age of the UDP query in seconds
     */
    long ageSeconds() {
        long now = System.currentTimeMillis();
        // Whole seconds by integer division, so a query 10,999 ms old gives 10.
        return (now - time) / 1000;
    }
}
