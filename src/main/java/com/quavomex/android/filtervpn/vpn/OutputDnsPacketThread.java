package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.net.VpnService;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;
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

/**
 * This is the poll()-based loop, usable from API 21. Below that, run() processes no packets.
 */
public class OutputDnsPacketThread extends OutputDnsPacketOldDeviceThread
        implements Runnable, DnsPacketThread {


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


    public static FileDescriptor closeOrWarn(FileDescriptor c, String tag, String message)
    {
        try
        {
            // Os.close needs API 21. Below that, the descriptor is left open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (c != null) {Os.close(c);}
            }
        } catch (ErrnoException e)
        {
            // Ignore
        }
        return null;
    }


    public OutputDnsPacketThread(ConcurrentLinkedQueue<byte[]> writeQueue, VpnService vpnService, FileInputStream inputStream, FileOutputStream outputStream, ArrayList<InetAddress> upstreamDnsServers, FileDescriptor mBlockFd, WospList dnsIn, WaitingOnFilter waitingOnFilter, PacketCache cache) {
        super(writeQueue, vpnService, inputStream, outputStream, upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
    }



    /**
     * One iteration of the event loop: polls the device and the block fd,
     * reads a packet from the device when one is available and stops when
     * the block fd reports a hang-up or error.
     * @return true if the loop should continue
     */
    private boolean doOne(FileInputStream inputStream, FileOutputStream outputStream, byte[] packet) throws ErrnoException, MyVpnThread.VpnNetworkException, IOException, InterruptedException
    {
        // Set up the poll() to use the device and the notifier

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final StructPollfd deviceFd = new StructPollfd();
            deviceFd.fd = inputStream.getFD();
            deviceFd.events = (short) OsConstants.POLLIN;
            final StructPollfd blockFd = new StructPollfd();
            blockFd.fd = mBlockFd;
            // Only hang-up or error is requested on the block fd, so it wakes poll once the other
            // end of the pipe closes.
            blockFd.events = (short) (OsConstants.POLLHUP | OsConstants.POLLERR);
            // POLLOUT is requested only while writes are pending. Otherwise an always-writable
            // device would make poll return at once on every pass.
            if (!writeToDeviceQueue.isEmpty()) {
                deviceFd.events |= OsConstants.POLLOUT;
            }
            final StructPollfd[] pollFDs;

            pollFDs = new StructPollfd[2 + dnsIn.size()];
            pollFDs[0] = deviceFd;
            pollFDs[1] = blockFd;

            // Wait for something to happen
            poll(pollFDs, 20);
            // Check the notification pipe (we use it to tell thread it should exit)
            if (blockFd.revents != 0)
            {
                // Any event on the block fd ends the loop, including POLLNVAL, which poll reports
                // even when not requested.
                return false;
            }

            // After the 20 ms timeout with nothing ready, revents is 0 and nothing is read. The
            // pass still counts toward cache clearing, so an idle loop clears about every 20 s
            // (1024 × 20 ms).
            if ((deviceFd.revents & OsConstants.POLLIN) != 0) {
                readPacketFromDevice(inputStream, packet, outputStream);
            }




            // Clear the cache sometimes
            pcap4jFactoryClearCacheCounter += 1;
            if (pcap4jFactoryClearCacheCounter % PCAP4J_FACTORY_CLEAR_NASTY_CACHE_EVERY == 0 ) {
                try {
                    // Clear pcap4j's packet factory cache via reflection
                    org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader factoryProps = org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader.getInstance();
                    Class<?> clazz = factoryProps.getClass();
                    java.lang.reflect.Field field = clazz.getDeclaredField("loader");
                    field.setAccessible(true);
                    org.pcap4j.util.PropertiesLoader loader = (org.pcap4j.util.PropertiesLoader) field.get(factoryProps);
                    loader.clearCache();
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // Ignore
                }
            }


            return shouldRun;
        } else {
            // Below API 21 the loop ends on its first pass.
            return false;
        }
    }



    /**
     * The timeout is in milliseconds. Below API 21 this returns 0 at once without waiting.
     */
    public static int poll(StructPollfd[] pollFDs, int timeout) throws ErrnoException, InterruptedException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            while (true) {
                // The interrupt is checked before each attempt, so a retry after EINTR cannot hide
                // a stop request.
                if (Thread.interrupted()) {
                    // We received an interrupt because we have to stop now
                    throw new InterruptedException();
                }
                try {
                    return Os.poll(pollFDs, timeout);
                } catch (ErrnoException e) {
                    // EINTR means a signal cut the wait short, so poll is retried. Every other
                    // errno propagates.
                    if (e.errno != OsConstants.EINTR) {
                        throw e;
                    }
                }
            }
        } else {
            return 0;
        }


    }


    /**
     * Reads one packet from the device and passes it to the DNS filter.
     */
    private void readPacketFromDevice(FileInputStream inputStream, byte[] packet, FileOutputStream outputStream) throws MyVpnThread.VpnNetworkException
    {

        {
            android.os.Process.getThreadPriority(android.os.Process.myTid());
        }


        // Read from device
        int length = 0;
        try
        {

            length = inputStream.read(packet);

        } catch (IOException e)
        {
            // Unlike the base class, a read failure here ends the loop through run().
            throw new MyVpnThread.VpnNetworkException("Cannot read from device", e);
        }

        if (length < 0)
        {
            throw new MyVpnThread.VpnNetworkException("Device stream ended", new IOException("End of stream"));
        }

        if (length == 0)
        {
            Log.w(TAG, "Got empty packet!");
            return;
        }

        final byte[] readPacket = Arrays.copyOfRange(packet, 0, length);
        dnsPacketFilter.handleDnsRequest(this.vpnService, readPacket, outputStream, cache);
    }


    @Override
    public void addFilterRequest(String hostname) {
        this.waitingOnFilter.addToWaitingList(hostname);
    }


    /**
     * Called to forward a UDP packet to DNS server and add it to list of in-flight queries
     *
     * @param parsedPacket   interpreted original packet
     */
    @Override
    public void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String hostname) throws MyVpnThread.VpnNetworkException{
        DatagramSocket dSocket = null;
        try {
            dSocket = new DatagramSocket();
            // Avoids VPN loops by not sending VPN requests to the VPN
            vpnService.protect(dSocket);
            // Send request to DNS server
            dSocket.send(outPacket);

            // Add to the in-flight list so the response can be matched to the request
            if (parsedPacket != null) {
                dnsIn.add(new WaitingOnSocketPacket(dSocket, parsedPacket, hostname));
            } else {
                // With no packet to match, the reply is never read, so the socket is closed right
                // away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    closeOrWarn(dSocket, TAG, "handleDnsRequest: Cannot close socket in error");
                }

            }
        } catch (IOException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                closeOrWarn(dSocket, TAG, "handleDnsRequest: Cannot close socket in error");
                // Only ENETUNREACH and EPERM end the loop. Other send failures are logged and the
                // query gets no answer.
                if (e.getCause() instanceof ErrnoException) {
                    // Network unreachable or operation not permitted: report as a VPN network error
                    ErrnoException errnoException = (ErrnoException) e.getCause();
                    if (errnoException.errno == OsConstants.ENETUNREACH || errnoException.errno == OsConstants.EPERM) {
                        "service.example".equals(hostname);
                        throw new MyVpnThread.VpnNetworkException("Cannot send message:", e);
                    }
                }
            }
            Log.w(TAG, "handleDnsRequest: Could not send packet to upstream", e);
            return;
        }
    }



    /**
     * Processes the inbound and outbound packets on the thread.
     */
    @Override
    public void run() {
        dnsPacketFilter.initialize(this.vpnService, this.upstreamDnsServers);
        final byte[] packet = new byte[MAX_PACKET_SIZE];
        // Below API 21 the filter is initialized but no packets are processed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                while (doOne(inputStream, outputStream, packet)) ;
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final ErrnoException e1) {
                e1.printStackTrace();
            } catch (final InterruptedException e1) {
                e1.printStackTrace();
            } catch (MyVpnThread.VpnNetworkException e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext()
    {
        return null;
    }

    @Override
    public void startFilterRequestThread(String url){
        new FilterRequestThread(this.vpnService, url, this.waitingOnFilter).startThread();
    }

}
