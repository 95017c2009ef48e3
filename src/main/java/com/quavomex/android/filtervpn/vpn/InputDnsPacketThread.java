package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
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
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader;
import org.pcap4j.util.PropertiesLoader;

public class InputDnsPacketThread extends InputDnsPacketOldDeviceThread implements Runnable, DnsPacketThread {

    /**
     * Always returns null, so a caller can close a field and clear it in one assignment. Close
     * errors are swallowed.
     */
    public static <T extends Closeable> T closeOrWarn(T s, String tag, String text) {
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static FileDescriptor closeOrWarn(FileDescriptor s, String tag, String text) {
        // Below API 21 the descriptor is left open.
        if (Build.VERSION.SDK_INT >= 21 && s != null) {
            try {
                Os.close(s);
            } catch (ErrnoException e) {
            }
        }
        return null;
    }

    public InputDnsPacketThread(ConcurrentLinkedQueue<byte[]> writeToDeviceQueue, VpnService vpnService,
                         FileInputStream inputStream, FileOutputStream outputStream,
                         ArrayList<InetAddress> upstreamDnsServers, FileDescriptor mBlockFd, WospList dnsIn,
                         WaitingOnFilter waitingOnFilter, PacketCache cache) {
        super(writeToDeviceQueue, vpnService, inputStream, outputStream, upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
    }

    @Override
    public void run() {
        dnsPacketFilter.initialize(vpnService, upstreamDnsServers);
        byte[] packet = new byte[32767];
        // Main loop: keep polling until doOne reports that it should stop or an error occurs.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // The loop ends when doOne returns false; any exception is printed and the thread
                // ends.
                while (doOne(inputStream, outputStream, packet)) {
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ErrnoException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (MyVpnThread.VpnNetworkException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean doOne(FileInputStream instream, FileOutputStream outstream, byte[] packet)
            throws ErrnoException, MyVpnThread.VpnNetworkException, IOException, InterruptedException {
        long now = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= 21) {
            StructPollfd deviceFd = new StructPollfd();
            deviceFd.fd = instream.getFD();
            deviceFd.events = (short) OsConstants.POLLIN;
            StructPollfd blockFd = new StructPollfd();
            blockFd.fd = mBlockFd;
            blockFd.events = (short) (OsConstants.POLLHUP | OsConstants.POLLERR);

            // Wait for something to happen.
            if (writeToDeviceQueue.isEmpty() == false) {
                // Notify the VPN when the device can be written to without blocking.
                deviceFd.events |= (short) OsConstants.POLLOUT;
            }

            // Drain the shared queue into a local list; only sockets still waiting are put back
            // below, so each socket is polled once per pass.
            List<WaitingOnSocketPacket> workingList = new ArrayList<WaitingOnSocketPacket>();
            for (WaitingOnSocketPacket wosp : dnsIn) {
                WaitingOnSocketPacket wospr = dnsIn.poll();
                workingList.add(wospr);
            }

            // Slot 0 is the tun fd and slot 1 the block fd; sockets start at slot 2, which is why
            // idx starts at 1 and is pre-incremented.
            StructPollfd[] inFds = new StructPollfd[2 + workingList.size()];
            // Add the tun fd.
            inFds[0] = deviceFd;
            // add the block fd
            inFds[1] = blockFd;
            int idx = 1;

            List<ParcelFileDescriptor> parcelFds = new ArrayList<ParcelFileDescriptor>();
            for (WaitingOnSocketPacket wosp : workingList) {
                StructPollfd pfd = new StructPollfd();
                inFds[++idx] = pfd;
                ParcelFileDescriptor parcelFd = ParcelFileDescriptor.fromDatagramSocket(wosp.socketUDP);
                parcelFds.add(parcelFd);
                pfd.fd = parcelFd.getFileDescriptor();
                pfd.events = (short) OsConstants.POLLIN;
            }

            // A 20 ms timeout makes the loop return regularly, so queued writes, socket ageing and
            // the shouldRun flag are checked even with no traffic.
            try {
                poll(inFds, 20);
            } finally {
                // Before Android 9 the descriptor is the socket's own, not a duplicate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    for (ParcelFileDescriptor parcelFd : parcelFds) {
                        closeOrWarn(parcelFd, "InputDnsPacketThread", "doOne: Cannot close descriptor");
                    }
                }
            }

            // Stop when the block fd reports a hang-up or an error.
            if (blockFd.revents != 0) {
                return false;
            }


            // Starts at -1 and is incremented first, so socket n lines up with inFds[n + 2].
            int i = -1;
            List<WaitingOnSocketPacket> pkts = workingList;
            if (workingList.size() > 1024) {
                pkts = workingList.subList(workingList.size() - 1024, workingList.size());
                i += workingList.size() - 1024;
                for (WaitingOnSocketPacket older : workingList.subList(0, workingList.size() - 1024)) {
                    dnsIn.add(older);
                }
            }
            for (WaitingOnSocketPacket wosp : pkts) {
                ++i;
                if ((inFds[i + 2].revents & OsConstants.POLLIN) != 0) {
                    try {
                        handleRawDnsResponse(wosp.packet, wosp.socketUDP, wosp.host);
                    } catch (IOException e) {
                        Log.w("InputDnsPacketThread", "No answer read for " + wosp.host, e);
                    }
                } else {
                    // Sockets with no reply stay queued for up to 10 seconds, then fall through
                    // and are closed.
                    if (wosp.ageSeconds() <= 10) { // Be aggressive in closing/culling old sockets
                        dnsIn.add(wosp);
                        continue;
                    }
                }
                // Each socket carries one query, so it is closed once its reply is handled or once
                // it ages out.
                wosp.socketUDP.close();
            }
            // Only one queued packet is written per pass; a long queue drains over several passes.
            if ((deviceFd.revents & OsConstants.POLLOUT) != 0) {
                writeToDevice(outstream);
            }
            // Periodically clear pcap4j's internal properties cache via reflection.
            pcap4jFactoryClearCacheCounter += 1;
            // Runs once every 1024 passes. If the "loader" field is absent or inaccessible, the
            // clearing is silently skipped.
            if (pcap4jFactoryClearCacheCounter % 1024 == 0) {
                try {
                    PacketFactoryPropertiesLoader packetFactoryPropertiesLoader = PacketFactoryPropertiesLoader.getInstance();
                    Class<? extends PacketFactoryPropertiesLoader> cls = packetFactoryPropertiesLoader.getClass();
                    Field field = cls.getDeclaredField("loader");
                    field.setAccessible(true);
                    PropertiesLoader getter = (PropertiesLoader) field.get(packetFactoryPropertiesLoader);
                    if (getter != null) {
                        getter.clearCache();
                    }
                } catch (NoSuchFieldException e) {

                } catch (IllegalAccessException e) {
                    // Ignore pcap4j's internal caching optimizations
                }
            }
            // Lets another thread stop the loop by clearing shouldRun.
            return shouldRun;

        } else {
            // Below API 21 the loop ends at once, so run() does nothing.
            return false;
        }
    }

    /**
     * The reply is read whole and trimmed to its received length. Hosts that are null
     * or special go straight through. A host with a filter answer is passed through on "NO_CHANGE"
     * and redirected otherwise. A host still awaiting the filter is parked. Any other host is
     * passed through.
     */
    private void handleRawDnsResponse(IpPacket parsedPacket, DatagramSocket udpSocket, String host) throws IOException {
        byte[] datagramData = new byte[65535];
        DatagramPacket replyPacket = new DatagramPacket(datagramData, datagramData.length);
        udpSocket.receive(replyPacket);
        datagramData = Arrays.copyOf(datagramData, replyPacket.getLength());
        if (host == null || host.equals("filter.sample.example") || host.equals(MyVpnService.vpnHost) || MyVpnService.isHostChromeFakeRequest(host)) {
            dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
            return;
        }

        if (waitingOnFilter.isInAnswerList(host)) {
            // we have the answer ready, so use it.
            if (waitingOnFilter.getNewIp(host).equals("NO_CHANGE")) {
                dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
            } else {
                dnsPacketFilter.redirectPacket(parsedPacket, waitingOnFilter.getNewIp(host), cache, waitingOnFilter.isForbidden(host));
            }
            return;
        }

        if (waitingOnFilter.isInWaitingList(host)) {
            // we do not have an answer, but we have asked the filter about it. add it to a queue awaiting response.
            waitingOnFilter.waitFor(host, datagramData, parsedPacket, dnsPacketFilter, cache);
        } else {
            // we do not have an answer, and neither has the filter been asked. = just forward the result
            dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
        }
    }

    /**
     * Same routing as the UDP variant, but the reply comes from a single read of the socket
     * stream.
     */
    private void handleRawDnsResponse(IpPacket parsedPacket, Socket socket, String host) throws IOException {
        byte[] datagramData = new byte[1024];
        InputStream is = socket.getInputStream();
        is.read(datagramData);

        if (host == null || host.equals("filter.sample.example") || host.equals(MyVpnService.vpnHost) || host.equals("TCP")) {
            dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
            return;
        }

        if (waitingOnFilter.isInAnswerList(host)) {
            // we have the answer ready, so use it.
            if (waitingOnFilter.getNewIp(host).equals("NO_CHANGE")) {
                dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
            } else {
                dnsPacketFilter.redirectPacket(parsedPacket, waitingOnFilter.getNewIp(host), cache, waitingOnFilter.isForbidden(host));
            }
            return;
        }

        if (waitingOnFilter.isInWaitingList(host)) {
            // we do not have an answer, but we have asked the filter about it. add it to a queue awaiting response.
            waitingOnFilter.waitFor(host, datagramData, parsedPacket, dnsPacketFilter, cache);
        } else {
            // we do not have an answer, and neither has the filter been asked. = just forward the result
            dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, cache);
        }
    }

    /**
     * Retries when a signal interrupts poll (EINTR) and throws InterruptedException once the
     * thread is interrupted. Below API 21 it returns 0 without polling.
     */
    public static int poll(StructPollfd[] fds, int timeout) throws ErrnoException, InterruptedException {
        if (Build.VERSION.SDK_INT >= 21) {
            while (!Thread.interrupted()) {
                try {
                    return Os.poll(fds, timeout);
                } catch (ErrnoException e) {
                    if (e.errno != OsConstants.EINTR) {
                        throw e;
                    }
                }
            }
            throw new InterruptedException();
        }
        return 0;
    }

    private void writeToDevice(FileOutputStream outFd) throws MyVpnThread.VpnNetworkException {
        // Write one queued packet to the device.
        try {
            byte[] data = writeToDeviceQueue.poll();
            if (data != null) {
                outFd.write(data);
            }
        } catch (IOException e) {
            // Turning this into VpnNetworkException ends the main loop in run().
            throw new MyVpnThread.VpnNetworkException("Outgoing VPN output stream closed");
        }
    }

    @Override
    public void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String host) throws MyVpnThread.VpnNetworkException {
        // Create a new socket to send the query to the upstream DNS server.
        DatagramSocket dnsSocket = null;
        try {
            dnsSocket = new DatagramSocket();

            // Protecting the socket sends the query outside the VPN, so it does not loop back into
            // the tun device.
            vpnService.protect(dnsSocket);
            dnsSocket.send(outPacket);
            if (parsedPacket != null) {
                // From here doOne owns the socket and closes it.
                dnsIn.add(new WaitingOnSocketPacket(dnsSocket, parsedPacket, host));
            } else { // no expectation of a response.
                if (Build.VERSION.SDK_INT >= 21) {
                    closeOrWarn(dnsSocket, "InputDnsPacketThread", "handleDnsRequest: Cannot close socket in error");
                }
            }
        } catch (IOException e) {
            if (Build.VERSION.SDK_INT >= 21) {
                closeOrWarn(dnsSocket, "InputDnsPacketThread", "handleDnsRequest: Cannot close socket in error");
                if (e.getCause() instanceof ErrnoException) {
                    int code = ((ErrnoException) e.getCause()).errno;
                    // Only unreachable-network and permission errors escalate. Other send failures
                    // are logged and the query is dropped.
                    if (code == OsConstants.ENETUNREACH || code == OsConstants.EPERM) {
                        throw new MyVpnThread.VpnNetworkException("Cannot send message:", e);
                    }
                }
            }
            Log.w("InputDnsPacketThread", "handleDnsRequest: Could not send packet to upstream", e);
            return;
        }
    }

    @Override
    public void queueDeviceWrite(IpPacket parsedPacket) {
        // Queue the packet's raw data for writing to the device.
        writeToDeviceQueue.add(parsedPacket.getRawData());
    }

    @Override
    public void addFilterRequest(String host) {

    }

    @Override
    public void startFilterRequestThread(String host) {
    }

    @Override
    public Context getContext() {
        return null;
    }
}
