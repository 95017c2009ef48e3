package com.quavomex.android.filtervpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.arsnova.utils.storage.Local;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.IpSelector;
import org.pcap4j.packet.IpV4Packet;
import org.pcap4j.packet.IpV4Rfc791Tos;
import org.pcap4j.packet.TcpPacket;
import org.pcap4j.packet.UdpPacket;
import org.pcap4j.packet.UnknownPacket;
import org.pcap4j.packet.namednumber.IpNumber;
import org.pcap4j.packet.namednumber.IpVersion;
import org.pcap4j.packet.namednumber.UdpPort;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;


/**
 * DNS queries read from the tun device, as the VPN threads hand them to DnsPacketFilter: a host the
 * child may not visit is answered with the block address, an allowed one gets the upstream answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsPacketFilterTest {

    private static final String DEVICE = MyVpnThread.VIRTUAL_PREFIX + "1";
    /** The first virtual DNS server, routed to upstream server 0. */
    private static final String VIRTUAL_DNS = MyVpnThread.VIRTUAL_PREFIX + "2";

    private Application app;
    private RecordingThread thread;
    private DnsPacketFilter filter;
    private PacketCache cache;
    private InetAddress upstream;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Local.saveString(app, "smallSite", "[]");
        Local.saveString(app, "vpn_service", "LOCAL_WEBSITES",
                "[{\"host\":\"casino.example\",\"allowed\":false},{\"host\":\"school.example\",\"allowed\":true}]");
        MyVpnService.vpnHost = "127.0.0.1";

        upstream = InetAddress.getByAddress(new byte[]{10, 0, 0, 53});
        ArrayList<InetAddress> upstreamServers = new ArrayList<>();
        upstreamServers.add(upstream);

        thread = new RecordingThread();
        filter = new DnsPacketFilter(thread);
        filter.initialize(app, upstreamServers);
        cache = new PacketCache();
    }

    @Test
    public void forbiddenHostIsAnsweredWithTheBlockAddress() throws Exception {
        filter.handleDnsRequest(app, query("casino.example", 7), null, cache);

        // the query still goes upstream, and the filter's verdict is waiting for its answer
        assertEquals("casino.example", thread.forwardedHost);
        assertTrue(thread.waiting.isForbidden("casino.example"));

        // the answer comes back as InputDnsPacketThread hands it over
        String newIp = thread.waiting.getNewIp("casino.example");
        filter.redirectPacket(thread.forwardedRequest, newIp, cache, thread.waiting.isForbidden("casino.example"));

        Message answer = deviceAnswer();
        assertEquals(7, answer.getHeader().getID());
        assertEquals(InetAddress.getByName("127.0.0.1"), ((ARecord) answer.getSection(Section.ANSWER).get(0)).getAddress());
        assertTrue(cache.isForbidden("casino.example/" + Type.A));
    }

    @Test
    public void allowedHostGoesUpstreamAndItsAnswerPassesUnchanged() throws Exception {
        filter.handleDnsRequest(app, query("school.example", 9), null, cache);

        // forwarded to the upstream server behind the virtual DNS address, with no filter request
        assertEquals(upstream, thread.forwarded.getAddress());
        assertEquals(53, thread.forwarded.getPort());
        assertNull(thread.filterRequestHost);

        Message upstreamAnswer = new Message(thread.forwarded.getData());
        upstreamAnswer.getHeader().setFlag(org.xbill.DNS.Flags.QR);
        upstreamAnswer.addRecord(new ARecord(Name.fromString("school.example."), DClass.IN, 300,
                InetAddress.getByAddress(new byte[]{10, 1, 2, 3})), Section.ANSWER);
        filter.handleDnsResponse(thread.forwardedRequest, upstreamAnswer.toWire(), cache);

        Message answer = deviceAnswer();
        assertEquals(9, answer.getHeader().getID());
        assertEquals(InetAddress.getByAddress(new byte[]{10, 1, 2, 3}),
                ((ARecord) answer.getSection(Section.ANSWER).get(0)).getAddress());
    }

    @Test
    public void beforeTheSmallSiteListIsFetchedQueriesStillGoUpstream() throws Exception {
        Local.saveString(app, "smallSite", null);
        filter.handleDnsRequest(app, query("school.example", 11), null, cache);

        assertEquals(upstream, thread.forwarded.getAddress());
    }

    /** The packet written back to the device: from the virtual DNS server to the device. */
    private Message deviceAnswer() throws Exception {
        assertNotNull(thread.written);
        IpV4Packet ip = (IpV4Packet) IpSelector.newPacket(thread.written, 0, thread.written.length);
        assertEquals(InetAddress.getByName(VIRTUAL_DNS), ip.getHeader().getSrcAddr());
        assertEquals(InetAddress.getByName(DEVICE), ip.getHeader().getDstAddr());
        UdpPacket udp = (UdpPacket) ip.getPayload();
        return new Message(udp.getPayload().getRawData());
    }

    /** An A query for host, in a UDP/IPv4 packet from the device to the virtual DNS server. */
    private static byte[] query(String host, int id) throws Exception {
        Message message = Message.newQuery(Record.newRecord(Name.fromString(host + "."), Type.A, DClass.IN));
        message.getHeader().setID(id);
        byte[] dns = message.toWire();

        Inet4Address device = (Inet4Address) InetAddress.getByName(DEVICE);
        Inet4Address dns4 = (Inet4Address) InetAddress.getByName(VIRTUAL_DNS);
        UdpPacket.Builder udp = new UdpPacket.Builder()
                .srcPort(UdpPort.getInstance((short) 40000))
                .dstPort(UdpPort.DOMAIN)
                .srcAddr(device)
                .dstAddr(dns4)
                .correctChecksumAtBuild(true)
                .correctLengthAtBuild(true)
                .payloadBuilder(new UnknownPacket.Builder().rawData(dns));
        return new IpV4Packet.Builder()
                .version(IpVersion.IPV4)
                .tos(IpV4Rfc791Tos.newInstance((byte) 0))
                .ttl((byte) 64)
                .protocol(IpNumber.UDP)
                .srcAddr(device)
                .dstAddr(dns4)
                .correctChecksumAtBuild(true)
                .correctLengthAtBuild(true)
                .payloadBuilder(udp)
                .build()
                .getRawData();
    }

    /** Stands for the VPN threads: keeps what the filter forwards and writes, asks the filter in line. */
    private class RecordingThread implements DnsPacketThread {
        final WaitingOnFilter waiting = new WaitingOnFilter();
        DatagramPacket forwarded;
        IpPacket forwardedRequest;
        String forwardedHost;
        String filterRequestHost;
        byte[] written;

        @Override
        public void queueDeviceWrite(IpPacket ipOutPacket) {
            written = ipOutPacket.getRawData();
        }

        @Override
        public void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String siteHost) {
            forwarded = outPacket;
            forwardedRequest = parsedPacket;
            forwardedHost = siteHost;
        }

        @Override
        public void forwardTCPPacket(TcpPacket tcpPacket, IpPacket parsedPacket, String siteHost) {
        }

        @Override
        public WaitingOnFilter getWaitingOnFilter() {
            return waiting;
        }

        @Override
        public void addFilterRequest(String siteHost) {
        }

        @Override
        public void startFilterRequestThread(String siteHost) {
            startFilterRequestThread(siteHost, false);
        }

        @Override
        public void startFilterRequestThread(String siteHost, boolean forbidden) {
            filterRequestHost = siteHost;
            new FilterRequestThread(app, siteHost, waiting, forbidden).run();
        }
    }
}
