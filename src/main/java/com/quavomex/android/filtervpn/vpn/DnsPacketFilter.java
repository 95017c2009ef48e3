/*
 * Handles DNS traffic taken from the VPN interface. handleDnsRequest parses each IP/UDP query and
 * picks an upstream server from its destination address. It then answers the query from the packet
 * cache, or hands it to the DnsPacketThread for forwarding, starting a filter lookup for hosts the
 * local lists do not settle. Answers come back through handleDnsResponse, which caches them by
 * host and query type and wraps them in a reply packet with source and destination swapped, queued
 * for the device. initialize must run before requests so the upstream server list is set.
 */
package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.util.Log;

import com.android.arsnova.utils.storage.Local;
import com.quavomex.android.filtervpn.model.Website;
import com.quavomex.android.filtervpn.utils.SmallSiteHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.IpSelector;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV6Packet;
import org.pcap4j.packet.UdpPacket;
import org.pcap4j.packet.UnknownPacket;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Section;

/**
 * Takes apart the DNS requests read from the VPN interface, forwards them to the upstream DNS
 * servers and builds the answers written back to the device.
 */
public class DnsPacketFilter {

    private static final String TAG = "DnsPacketFilter";

    /**
     * Results of getLocalWebsiteStatus; UNKNOWN means the host is not in the stored list.
     */
    public static final int ALLOWED = 0;
    public static final int FORBIDDEN = 1;
    public static final int UNKNOWN = 2;


    /**
     * Always returns null.
     */
    public String getFilterId() {
        return null;
    }


    /**
     * Reads the stored JSON list of local websites on every call and returns the status of the
     * first entry whose host equals siteHost exactly. A missing or empty string, the string
     * "null", or no match gives UNKNOWN. The comparison is case-sensitive, so callers pass the
     * lowercased host.
     */
    public int getLocalWebsiteStatus(Context context, String siteHost) {
        // Check if it's in the local website
        List<Website> localWebsites = new ArrayList<>();

        String websitesString = Local.loadString(context,
                "vpn_service", "LOCAL_WEBSITES");
        if (websitesString != null && !websitesString.isEmpty() && !"null".equals(websitesString))
            localWebsites = Website.loadListFromJson(websitesString);

        for (Website website : localWebsites) {
            if (website.getHost().equals(siteHost)) {
                return (website.isAllowed()) ? ALLOWED : FORBIDDEN;
            }
        }

        return UNKNOWN;
    }


    /**
     * Parses a packet read from the VPN interface and forwards its DNS query, answering from the
     * cache when possible.
     *
     * @throws MyVpnThread.VpnNetworkException
     */
    void handleDnsRequest(Context ctx, byte[] packetData, FileOutputStream outputStream, PacketCache
            cache) throws MyVpnThread.VpnNetworkException {
        IpPacket parsedPacket = null;
        try {
            // Any parse failure drops the packet with no reply.
            parsedPacket = (IpPacket) IpSelector.newPacket(packetData, 0, packetData.length);
        } catch (Exception e) {
            return;
        }
        if (!(parsedPacket.getPayload() instanceof UdpPacket)) {
            return;
        }

        // Packets whose destination cannot be mapped to an upstream server are dropped.
        InetAddress dstAddress = translateDestinationAdress(parsedPacket);
        if (dstAddress == null) {
            return;
        }
        UdpPacket parsedUdp = (UdpPacket) parsedPacket.getPayload();
        if (parsedUdp.getPayload() == null) {
            //If no payload
            DatagramPacket outPacket = new DatagramPacket(new byte[]{}, 0, 0, dstAddress,
                    parsedUdp.getHeader().getDstPort().valueAsInt());
            // With a null request packet the forwarder closes the socket after sending, so no
            // reply is produced.
            dnsPacketThread.forwardPacket(outPacket, null, "");
            return;
        }

        byte[] dnsRawData = parsedUdp.getPayload().getRawData();

        Message dnsMsg = null;
        try {
            dnsMsg = new Message(dnsRawData);
        } catch (IOException e) {
            return;
        }
        if (dnsMsg.getQuestion() == null)
            return;

        // toString(true) omits the trailing dot, and lowercasing makes later comparisons and cache
        // keys case-insensitive, e.g. "Example.COM." becomes "example.com".
        String siteHost = dnsMsg.getQuestion().getName().toString(true).toLowerCase(Locale
                .ENGLISH);

        // These Log.e calls only record timestamps for two fixed hosts and do not change the flow.
        if ("example.com".equals(siteHost)) {
            Log.e("TIME1", String.valueOf(System.currentTimeMillis()));
        }
        if ("lookup.webguard.example".equals(siteHost)) {
            Log.e("FILTER1", String.valueOf(System.currentTimeMillis()));
        }

        parsedPacket.getHeader().getSrcAddr();

        if (!siteHost.isEmpty()) {
            if (siteHost.contains("pdlpdnstest")) {
                // Test query: answer it directly with 1.1.1.1 instead of forwarding it
                redirectPacket(parsedPacket, "1.1.1.1", null);
                return;
            }
        }

        if ("lookup.webguard.example".equals(siteHost)) {
            Log.e("FILTER2", String.valueOf(System.currentTimeMillis()));
        }

        if ("lookup.webguard.example".equals(siteHost)) {
            // do not process the filter host
            DatagramPacket outPacket = new DatagramPacket(dnsRawData, 0, dnsRawData.length,
                    dstAddress, parsedUdp.getHeader().getDstPort().valueAsInt());
            dnsPacketThread.forwardPacket(outPacket, parsedPacket, siteHost);
            return;
        }


        if ("lookup.webguard.example".equals(siteHost)) {
            Log.e("FILTER3", String.valueOf(System.currentTimeMillis()));
        }

        // Small websites are forwarded without asking the filter
        if (SmallSiteHelper.isInSmallSite(ctx, siteHost)) {
            DatagramPacket outPacket = new DatagramPacket(dnsRawData, 0, dnsRawData.length,
                    dstAddress, parsedUdp.getHeader().getDstPort().valueAsInt());
            dnsPacketThread.forwardPacket(outPacket, parsedPacket, siteHost);
            return;
        }

        // Hosts the local list allows skip the filter lookup and are forwarded as is. A forbidden
        // host is still forwarded, but a filter request flagged forbidden is started first, so the
        // response handler can redirect it to the address that request publishes.
        if (getLocalWebsiteStatus(ctx, siteHost) == ALLOWED) {
            DatagramPacket outPacket = new DatagramPacket(dnsRawData, 0, dnsRawData.length,
                    dstAddress, parsedUdp.getHeader().getDstPort().valueAsInt());
            dnsPacketThread.forwardPacket(outPacket, parsedPacket, siteHost);
            return;
        } else if (getLocalWebsiteStatus(ctx, siteHost) == FORBIDDEN) {
            startRequestHostFiltered(siteHost, true);
            DatagramPacket outPacket = new DatagramPacket(dnsRawData, 0, dnsRawData.length,
                    dstAddress, parsedUdp.getHeader().getDstPort().valueAsInt());
            dnsPacketThread.forwardPacket(outPacket, parsedPacket, siteHost);
            return;
        }
        // The cache key is the host, "/", and the numeric query type, e.g. "example.com/28". A hit
        // needs the key present and both the stored request and the stored response non-null.
        if (cache.isInCache(siteHost + "/" + dnsMsg.getQuestion().getType())
                && cache.getRequestFromCache(siteHost + "/" + dnsMsg.getQuestion().getType()) != null
                && cache.getResponseFromCache(siteHost + "/" + dnsMsg.getQuestion().getType()) != null) {
            byte[] responseFromCache = cache.getResponseFromCache(siteHost + "/" + dnsMsg
                    .getQuestion().getType());
            Message msgCache = null;
            try {
                msgCache = new Message(responseFromCache);
            } catch (IOException e) {
                return;
            }
            if (dnsMsg.getQuestion() == null)
                return;
            //Send the response with the cache
            msgCache.getHeader().setID(dnsMsg.getHeader().getID());
            // The ID is copied from the new query just above because the client matches replies to
            // queries by ID. This overload passes no cache, so the cached answer is not stored
            // again.
            handleDnsResponse(parsedPacket, msgCache.toWire());
            return;
        }

        if ("example.com".equals(siteHost)) {
            Log.e("TIME2", String.valueOf(System.currentTimeMillis()));
        }

        // The filter lookup is started before the query is forwarded, so it is under way while the
        // upstream answer is pending.
        startRequestHostFiltered(siteHost);
        if ("example.com".equals(siteHost)) {
            Log.e("TIME3", String.valueOf(System.currentTimeMillis()));
        }
        DatagramPacket outPacket = new DatagramPacket(dnsRawData, 0, dnsRawData.length,
                dstAddress, parsedUdp.getHeader().getDstPort().valueAsInt());

        DnsPacketFilter.this.dnsPacketThread.forwardPacket(outPacket, parsedPacket, siteHost);

    }

    void handleDnsResponse(IpPacket requestPacket, byte[] dnsRawData) {
        handleDnsResponse(requestPacket, dnsRawData, null);
    }

    void handleDnsResponse(IpPacket requestPacket, byte[] dnsRawData, PacketCache cache) {
        handleDnsResponse(requestPacket, dnsRawData, cache, false);
    }

    /**
     * Parses the answer only to get the host and type for the cache key, and stores the raw bytes
     * under that key if it is not yet present, so the first answer wins. It then builds a reply
     * addressed back to the client, with UDP ports and IP addresses swapped and lengths and
     * checksums recomputed at build time. A null cache skips storing; unparsable data or a message
     * with no question is dropped.
     */
    void handleDnsResponse(IpPacket requestPacket, byte[] dnsRawData, PacketCache cache,
                           boolean forbidden) {
        Message dnsMsg = null;
        try {
            dnsMsg = new Message(dnsRawData);
        } catch (IOException e) {
            Log.e(TAG, "handleDnsResponse: Discarding non-DNS or invalid packet", e);
            return;
        }
        if (dnsMsg.getQuestion() == null) {
            Log.e(TAG, "handleDnsResponse: Discarding DNS packet with no query " + dnsMsg);
            return;
        }
        String siteHost = dnsMsg.getQuestion().getName().toString(true).toLowerCase(Locale
                .ENGLISH);


        if ("example.com".equals(siteHost)) {
            Log.e("TIME14", String.valueOf(System.currentTimeMillis()));
        }
        if ("lookup.webguard.example".equals(siteHost)) {
            Log.e("FILTER14", String.valueOf(System.currentTimeMillis()));
        }
        if (cache != null) {
            if (!cache.isInCache(siteHost + "/" + dnsMsg.getQuestion().getType())) {
                cache.addTocache(siteHost + "/" + dnsMsg.getQuestion().getType(), requestPacket, dnsRawData, forbidden);
            }
        }
        UdpPacket udpOutBound = (UdpPacket) requestPacket.getPayload();
        UdpPacket.Builder payLoadBuilder = new UdpPacket.Builder(udpOutBound)
                .srcPort(udpOutBound.getHeader().getDstPort())
                .dstPort(udpOutBound.getHeader().getSrcPort())
                .srcAddr(requestPacket.getHeader().getDstAddr())
                .dstAddr(requestPacket.getHeader().getSrcAddr())
                .correctChecksumAtBuild(true)
                .correctLengthAtBuild(true)
                .payloadBuilder(
                        new UnknownPacket.Builder()
                                .rawData(dnsRawData)
                );

        IpPacket ipOutPacket = null;
        // The request's IP version decides the reply's. Anything not IPv4 is treated as IPv6,
        // which has no header checksum to correct.
        if (requestPacket instanceof IpV4Packet) {
            ipOutPacket = new IpV4Packet.Builder((IpV4Packet) requestPacket)
                    .srcAddr((Inet4Address) requestPacket.getHeader().getDstAddr())
                    .dstAddr((Inet4Address) requestPacket.getHeader().getSrcAddr())
                    .correctChecksumAtBuild(true)
                    .correctLengthAtBuild(true)
                    .payloadBuilder(
                            payLoadBuilder
                    )
                    .build();
        } else {
            ipOutPacket = new IpV6Packet.Builder((IpV6Packet) requestPacket)
                    .srcAddr((Inet6Address) requestPacket.getHeader().getDstAddr())
                    .dstAddr((Inet6Address) requestPacket.getHeader().getSrcAddr())
                    .correctLengthAtBuild(true)
                    .payloadBuilder(
                            payLoadBuilder
                    )
                    .build();
        }

        if ("lookup.webguard.example".equals(siteHost)) {
            Log.e("FILTER15", String.valueOf(System.currentTimeMillis()));
        }
        if ("example.com".equals(siteHost)) {
            Log.e("TIME15", String.valueOf(System.currentTimeMillis()));
        }

        // Sending is left to the packet thread, which writes the queued packets to the interface.
        dnsPacketThread.queueDeviceWrite(ipOutPacket);
    }


    /**
     * Set once by the constructor; every forward and device write goes through it.
     */
    private DnsPacketThread dnsPacketThread = null;

    /**
     * Replaced by initialize; while the list is empty, queries keep their original destination.
     */
    private ArrayList<InetAddress> upstreamDnsServers = new ArrayList<InetAddress>();

    public DnsPacketFilter(DnsPacketThread dnsPacketThread) {
        this.dnsPacketThread = dnsPacketThread;
    }

    void initialize(Context ctx, ArrayList<InetAddress> upstreamDnsServers) {
        this.upstreamDnsServers = upstreamDnsServers;
    }

    /**
     * Maps the VPN-side DNS address to an upstream server by index, using the last address byte
     * minus 2. For example, a destination ending in .2 selects server 0 and one ending in .3
     * selects server 1. Bytes are signed, so a last octet above 127 gives a negative index. That,
     * or any index past the end of the list, yields null, and the caller drops the packet.
     */
    private InetAddress translateDestinationAdress(IpPacket parsedPacket) {
        int addrCount = this.upstreamDnsServers.size();
        InetAddress dstAddress = parsedPacket.getHeader().getDstAddr();

        if (addrCount > 0) {
            //Forward to different dns
            byte[] dstAddresbyte = dstAddress.getAddress();
            //Decrease the last digit for routing
            int dstAddressInt = ((int) dstAddresbyte[dstAddresbyte.length - 1]) - 2;
            try {
                dstAddress = this.upstreamDnsServers.get(dstAddressInt);
            } catch (Exception e) {
                dstAddress = null;
            }
        }
        return dstAddress;
    }


    /**
     * Uses forbidden = false.
     */
    public void redirectPacket(IpPacket inPacket, String siteIp, PacketCache cache) {
        redirectPacket(inPacket, siteIp, cache, false);
    }

    /**
     * Answers the query itself instead of using an upstream reply. It marks the message as a
     * response, clears recursion-desired, sets NOERROR and adds an A record with TTL 100 pointing
     * the question name to siteIp. If siteIp cannot be resolved, the answer goes out with no
     * record. The result passes through handleDnsResponse, so it is cached with the forbidden
     * flag.
     */
    public void redirectPacket(IpPacket inPacket, String siteIp, PacketCache cache, boolean
            forbidden) {
        if (!(inPacket.getPayload() instanceof UdpPacket)) {
            return;
        }
        InetAddress dstAddress = translateDestinationAdress(inPacket);
        if (dstAddress == null)
            return;

        // Precondition: the UDP packet carries a payload.
        byte[] dnsRawData = ((UdpPacket) inPacket.getPayload()).getPayload().getRawData();
        Message dnsMsg = null;
        try {
            dnsMsg = new Message(dnsRawData);
        } catch (IOException e) {
            return;
        }
        if (dnsMsg.getQuestion() == null)
            return;

        // Turn the query into an answer pointing to siteIp
        dnsMsg.getHeader().setFlag(Flags.QR);
        dnsMsg.getHeader().unsetFlag(Flags.RD);
        dnsMsg.getHeader().setRcode(Rcode.NOERROR);
        try {
            InetAddress inetAddress = null;
            inetAddress = InetAddress.getByName(siteIp);
            dnsMsg.addRecord(new ARecord(dnsMsg.getQuestion().getName(), DClass.IN, 100, inetAddress),
                    Section.ANSWER);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        byte[] dataNeedToSend = dnsMsg.toWire();
        handleDnsResponse(inPacket, dataNeedToSend, cache, forbidden);
    }

    protected void startRequestHostFiltered(String siteHost) {
        startRequestHostFiltered(siteHost, false);
    }

    /**
     * Skips the filter host, the VPN host and hosts MyVpnService marks as Chrome fake requests, so
     * none of these starts a filter lookup.
     */
    protected void startRequestHostFiltered(String siteHost, boolean forbidden) {
        if (!siteHost.equals("lookup.webguard.example") && !siteHost.equals(MyVpnService.vpnHost) && !MyVpnService.isHostChromeFakeRequest(siteHost)) {
            // ask the filter about this host
            dnsPacketThread.startFilterRequestThread(siteHost, forbidden);
        }
    }
}
