/*
 * Contract for the thread that moves DNS packets. DnsPacketFilter calls forwardPacket to send
 * queries upstream, queueDeviceWrite to return built replies to the interface, and
 * startFilterRequestThread to ask the filter about a host.
 */
package com.quavomex.android.filtervpn.vpn;

import java.net.DatagramPacket;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.TcpPacket;

public interface DnsPacketThread {

    void queueDeviceWrite(IpPacket ipOutPacket);

    void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String siteHost) throws MyVpnThread.VpnNetworkException;

    void forwardTCPPacket(TcpPacket tcpPacket, IpPacket parsedPacket, String siteHost);

    WaitingOnFilter getWaitingOnFilter();

    void addFilterRequest(String siteHost);

    void startFilterRequestThread(String siteHost);

    void startFilterRequestThread(String siteHost, boolean forbidden);
}
