package com.quavomex.android.filtervpn.vpn;

import android.net.VpnService;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.TcpPacket;

/**
 * Reads DNS packets from the VPN device without poll(), sleeping between reads.
 */
public class OutputDnsPacketOldDeviceThread implements Runnable, DnsPacketThread {

    /**
     * Size of the buffer that packets are read into.
     */
    protected static final int MAX_PACKET_SIZE = Short.MAX_VALUE;

    /**
     * The loop threads of both classes use this tag, so their log lines share one name.
     */
    protected static final String TAG = "OutputDnsPacketThread";
    /**
     * Number of packets to read before clearing pcap4j's internal packet factory cache
     */
    protected final int PCAP4J_FACTORY_CLEAR_NASTY_CACHE_EVERY = 1024;
    /**
     * Queue of raw packets to write to the device
     */
    protected static ConcurrentLinkedQueue<byte[]> writeToDeviceQueue = new ConcurrentLinkedQueue<>();
    /**
     * The service is needed to protect() each upstream socket so its traffic bypasses the tunnel.
     */
    protected final VpnService vpnService;
    /**
     * File handle to the device
     */
    FileOutputStream outputStream = null;
    protected Thread thread = null;
    protected boolean shouldRun = true;
    /**
     * This is built while fields initialize, before the constructor sets the servers. initialize()
     * in run() hands the servers over later.
     */
    protected final DnsPacketFilter dnsPacketFilter = new DnsPacketFilter(this);
    /**
     * For reading packets from the device
     */
    FileInputStream inputStream = null;
    // File handle to fd that we want to monitor to know as soon as VPN has to shut down
    protected FileDescriptor mBlockFd = null;
    // List of in-flight UDP packets so we can match them with their source, for outputting to phone.
    protected WospList dnsIn = null;
    // Count packets since we last told pcap4j to clear it's internal cache
    protected int pcap4jFactoryClearCacheCounter = 0;
    /**
     * Upstream DNS servers handed to the packet filter
     */
    protected ArrayList<InetAddress> upstreamDnsServers = new ArrayList<>();

    protected WaitingOnFilter waitingOnFilter;

    protected PacketCache cache;
    /**
     * Stores the device streams and shared state; the thread is started by startThread()
     */
    public OutputDnsPacketOldDeviceThread(ConcurrentLinkedQueue<byte[]> writeQueue, VpnService vpnService, FileInputStream inputStream, FileOutputStream outputStream, ArrayList<InetAddress> upstreamDnsServers, FileDescriptor mBlockFd, WospList dnsIn, WaitingOnFilter waitingOnFilter, PacketCache cache) {
        // The queue field is static, so this assignment replaces the queue for every instance of
        // both thread classes.
        this.writeToDeviceQueue = writeQueue;
        this.vpnService = vpnService;
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.upstreamDnsServers = upstreamDnsServers;
        this.mBlockFd = mBlockFd;
        this.dnsIn = dnsIn;
        this.waitingOnFilter = waitingOnFilter;
        this.cache = cache;
    }


    /**
     * Close failures are swallowed and the tag and message are unused. The method always returns
     * null.
     */
    public static <T extends Closeable> T closeOrWarn(T c, String tag, String message)
    {
        try
        {
            if (c != null) {c.close();}
        } catch (Exception e)
        {
            // Ignore
        }
        return null;
    }


    /**
     * One iteration of the loop: reads and handles one packet from the device, then sleeps.
     * @return true if the loop should continue
     */
    private boolean doOneOldDevice(FileInputStream inputStream, FileOutputStream outputStream, byte[] packet) throws MyVpnThread.VpnNetworkException, InterruptedException
    {


        // A read failure here does not end the loop. It leaves length at 0 and is treated as an
        // empty packet.
        readPacketFromDevice(inputStream, packet, outputStream);
        // Clear the cache sometimes
        pcap4jFactoryClearCacheCounter += 1;
        // The counter wraps to Integer.MIN_VALUE after 2^31 increments. That value is divisible by
        // 1024, so clearing stays on its schedule. With the 500 ms sleep, 1024 iterations take at
        // least about 512 s.
        if (pcap4jFactoryClearCacheCounter % PCAP4J_FACTORY_CLEAR_NASTY_CACHE_EVERY == 0 ) {
           try {
               // Clear pcap4j's packet factory cache via reflection
               org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader factoryProps = org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader.getInstance();
               Class<?> clazz = factoryProps.getClass();
               // This reaches a private pcap4j field by name. If the field is missing or
               // inaccessible, clearing is silently skipped.
               java.lang.reflect.Field field = clazz.getDeclaredField("loader");
               field.setAccessible(true);
               org.pcap4j.util.PropertiesLoader loader = (org.pcap4j.util.PropertiesLoader)field.get(factoryProps);
               loader.clearCache();
           }
           catch (NoSuchFieldException | IllegalAccessException e ) {
              // Ignore
           }
        }
        try {
            // The sleep follows every packet, so at most about two packets per second are handled.
            Thread.sleep(500);
        } catch (final InterruptedException e)
        {
            // Interruption is not an error in this context, and
            // we have nothing to clean up, so always pass it on
            throw e;
        }

        // The loop ends after the current iteration once stopThread() clears shouldRun.
        return shouldRun;
    }


    /**
     * Reads one packet from the device and passes it to the DNS filter.
     */
    private void readPacketFromDevice(FileInputStream inputStream, byte[] packet, FileOutputStream outputStream) throws MyVpnThread.VpnNetworkException
    {
        android.os.Process.getThreadPriority(android.os.Process.myTid());


        // Read from device
        int length = 0;
        try
        {

            length = inputStream.read(packet);

        }  catch (IOException e)
        {

        }

        if (length <= 0)
        {
            Log.w(TAG, "Got empty packet!");
            return;
        }

        // The copy lets the shared buffer be reused for the next read.
        final byte[] readPacket = Arrays.copyOfRange(packet, 0, length);
        dnsPacketFilter.handleDnsRequest(this.vpnService, readPacket, outputStream, cache);
    }


    @Override
    public void addFilterRequest(String hostname) {
        this.waitingOnFilter.addToWaitingList(hostname);
    }

    /**
     * Called to forward a UDP packet to DNS server and add it to list of in-flight queries
     * @param parsedPacket interpreted original packet
     */
    @Override
    public void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String dnsQueryName) throws MyVpnThread.VpnNetworkException{
        DatagramSocket dSocket = null;
        try {
            dSocket = new DatagramSocket();
            // Avoids VPN loops by not sending VPN requests to the VPN
            vpnService.protect(dSocket);
            // Send request to DNS server
            dSocket.send(outPacket);

            // Add to the in-flight list so the response can be matched to the request
            if (parsedPacket != null) {
                dnsIn.add(new WaitingOnSocketPacket(dSocket, parsedPacket, dnsQueryName));
            } else {
                dSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "handleDnsRequest: Could not send packet to upstream", e);
            closeOrWarn(dSocket, TAG, "Could not close socket");
        }
    }

    /**
     * TCP packets are dropped here; nothing is forwarded.
     */
    @Override
    public void forwardTCPPacket(final TcpPacket tcpPacket, final IpPacket ipPacket, final String hostname) {

    }

    @Override
    public WaitingOnFilter getWaitingOnFilter(){
        return this.waitingOnFilter;
    }

    public boolean isInterrupted(){
        return thread.isInterrupted();
    }


    public void joinThread(){
        Log.i(TAG, "join");
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Handle a IP packet received, and write the payload to the queue to write to device.
     * @param parsedPacket interpreted original packet
     */
    @Override
    public void queueDeviceWrite(IpPacket parsedPacket)
    {
        // Only the raw bytes are queued. The poll-based subclass asks for POLLOUT while this queue
        // is non-empty.
        writeToDeviceQueue.add(parsedPacket.getRawData());
    }

    /**
     * Processes the inbound and outbound packets on the thread.
     */
    @Override
    public void run()
    {
        dnsPacketFilter.initialize(this.vpnService, this.upstreamDnsServers);
        // The buffer holds 32767 bytes. A longer packet is cut to the buffer length by
        // read(byte[]).
        final byte[] packet =  new byte[MAX_PACKET_SIZE];
        // Any exception ends the loop and the thread exits after printing it.
        try
        {
            while(doOneOldDevice(inputStream, outputStream, packet));
        } catch (final InterruptedException e1) {
            e1.printStackTrace();
        } catch (MyVpnThread.VpnNetworkException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startFilterRequestThread(String url){
        new FilterRequestThread(this.vpnService, url, this.waitingOnFilter).startThread();
    }

    /**
     * Starts a filter request thread for the given host
     */
    @Override
    public void startFilterRequestThread(String url, boolean forbidden){
        new FilterRequestThread(this.vpnService, url, this.waitingOnFilter,forbidden).startThread();
    }


    public void startThread() {
        thread = new Thread(this, TAG);
        thread.start();
    }


    /**
     * The interrupt wakes the sleep or poll, which throws InterruptedException and ends run()
     * without waiting out the delay.
     */
    public void stopThread() {
        shouldRun = false;
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
    }

}
