package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sets up the tun device of the VPN and runs the two packet threads on it until stopped.
 * <p/>
 * Only DNS goes through the tunnel: the device is given one virtual DNS server per upstream
 * server, VIRTUAL_PREFIX + (index + 2), each routed into the tunnel. DnsPacketFilter maps a
 * virtual address back to upstreamDnsServers.get(last byte - 2).
 */
public class MyVpnThread implements Runnable {

    private static final String TAG = "MyVpnThread";

    /**
     * Network of the tun device. The device itself is VIRTUAL_PREFIX + "1".
     */
    static final String VIRTUAL_PREFIX = "10.111.222.";

    /**
     * A failure of the network side of the VPN: the tun device, the pipe or an upstream socket.
     */
    public static class VpnNetworkException extends Exception {

        public VpnNetworkException(String message) {
            super(message);
        }

        public VpnNetworkException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Told when the thread ends on its own, that is without stopThread.
     */
    public interface OnVpnThreadEndListener {
        void onVpnThreadEnd(MyVpnThread vpnThread);
    }

    private final VpnService vpnService;
    private final OnVpnThreadEndListener endListener;

    private Thread thread = null;
    private volatile boolean stopRequested = false;

    private ParcelFileDescriptor vpnInterface = null;
    /**
     * Read end of the pipe the packet threads poll: closing the write end wakes them up to stop.
     */
    private FileDescriptor mBlockFd = null;
    private FileDescriptor mInterruptFd = null;

    private OutputDnsPacketOldDeviceThread outputThread = null;
    private InputDnsPacketOldDeviceThread inputThread = null;

    public MyVpnThread(VpnService vpnService, OnVpnThreadEndListener endListener) {
        this.vpnService = vpnService;
        this.endListener = endListener;
    }

    public void startThread() {
        stopRequested = false;
        thread = new Thread(this, TAG);
        thread.start();
    }

    /**
     * Closes the pipe and the tun device, so both packet threads leave their loops, and waits for
     * this thread to end.
     */
    public void stopThread() {
        stopRequested = true;
        mInterruptFd = OutputDnsPacketThread.closeOrWarn(mInterruptFd, TAG, "stopThread: cannot close the pipe");
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    @Override
    public void run() {
        try {
            runVpn();
        } catch (VpnNetworkException e) {
            Log.e(TAG, "VPN network error", e);
        } catch (InterruptedException e) {
            Log.i(TAG, "VPN thread interrupted");
        } finally {
            cleanUp();
        }

        if (!stopRequested && endListener != null) {
            endListener.onVpnThreadEnd(this);
        }
    }

    private void runVpn() throws VpnNetworkException, InterruptedException {
        ArrayList<InetAddress> upstreamDnsServers = getUpstreamDnsServers();
        if (upstreamDnsServers.isEmpty()) {
            throw new VpnNetworkException("No upstream DNS server");
        }

        try {
            FileDescriptor[] pipes = Os.pipe();
            mBlockFd = pipes[0];
            mInterruptFd = pipes[1];
        } catch (ErrnoException e) {
            throw new VpnNetworkException("Cannot create the pipe", e);
        }

        vpnInterface = configure(upstreamDnsServers);

        FileInputStream inputStream = new FileInputStream(vpnInterface.getFileDescriptor());
        FileOutputStream outputStream = new FileOutputStream(vpnInterface.getFileDescriptor());

        // Shared by both threads: the queries in flight, the answers to write to the device, the
        // hosts waiting on the filter and the cached answers.
        ConcurrentLinkedQueue<byte[]> writeToDeviceQueue = new ConcurrentLinkedQueue<>();
        WospList dnsIn = new WospList();
        WaitingOnFilter waitingOnFilter = new WaitingOnFilter();
        PacketCache cache = new PacketCache();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outputThread = new OutputDnsPacketThread(writeToDeviceQueue, vpnService, inputStream, outputStream,
                    upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
            inputThread = new InputDnsPacketThread(writeToDeviceQueue, vpnService, inputStream, outputStream,
                    upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
        } else {
            outputThread = new OutputDnsPacketOldDeviceThread(writeToDeviceQueue, vpnService, inputStream, outputStream,
                    upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
            inputThread = new InputDnsPacketOldDeviceThread(writeToDeviceQueue, vpnService, inputStream, outputStream,
                    upstreamDnsServers, mBlockFd, dnsIn, waitingOnFilter, cache);
        }
        outputThread.startThread();
        inputThread.startThread();

        MyVpnService.updateVpnStatus(vpnService, MyVpnService.VPN_STATUS_RUNNING);

        // The threads leave their loops when the pipe is closed or the device fails.
        Thread reader = outputThread.thread;
        if (reader != null) {
            reader.join();
        }
    }

    /**
     * Builds the tun device: the virtual DNS servers and their routes, this app left outside.
     */
    private ParcelFileDescriptor configure(List<InetAddress> upstreamDnsServers) throws VpnNetworkException {
        VpnService.Builder builder = vpnService.new Builder();
        builder.setSession(TAG);
        builder.addAddress(VIRTUAL_PREFIX + "1", 24);

        for (int i = 0; i < upstreamDnsServers.size(); i++) {
            String virtualDns = VIRTUAL_PREFIX + (i + 2);
            builder.addDnsServer(virtualDns);
            builder.addRoute(virtualDns, 32);
        }

        builder.setBlocking(true);

        // The app's own requests (filter and backend) do not go through its own filter.
        try {
            builder.addDisallowedApplication(vpnService.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "cannot leave the app outside the VPN", e);
        }

        if (MyVpnService.notificationIntent != null) {
            builder.setConfigureIntent(MyVpnService.notificationIntent);
        }

        ParcelFileDescriptor pfd;
        try {
            pfd = builder.establish();
        } catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
            throw new VpnNetworkException("Cannot establish the VPN", e);
        }
        // establish() gives null while the user has not consented to the VPN.
        if (pfd == null) {
            throw new VpnNetworkException("VPN not prepared");
        }
        return pfd;
    }

    /**
     * The IPv4 DNS servers of the current network, read before the tunnel takes over.
     */
    ArrayList<InetAddress> getUpstreamDnsServers() {
        ArrayList<InetAddress> servers = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) vpnService.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return servers;
        }
        Network network = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? connectivityManager.getActiveNetwork() : findActiveNetwork(connectivityManager);
        if (network == null) {
            return servers;
        }
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties == null) {
            return servers;
        }
        for (InetAddress address : linkProperties.getDnsServers()) {
            // A server already in the tunnel network would loop back into it.
            if (address instanceof Inet4Address && !address.getHostAddress().startsWith(VIRTUAL_PREFIX)) {
                try {
                    servers.add(InetAddress.getByAddress(address.getAddress()));
                } catch (UnknownHostException e) {
                    // an address of 4 bytes is always valid
                }
            }
        }
        return servers;
    }

    /**
     * The connected network of the active type, for devices without getActiveNetwork.
     */
    private static Network findActiveNetwork(ConnectivityManager connectivityManager) {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        if (active == null) {
            return null;
        }
        for (Network candidate : connectivityManager.getAllNetworks()) {
            NetworkInfo info = connectivityManager.getNetworkInfo(candidate);
            if (info != null && info.isConnected() && info.getType() == active.getType()) {
                return candidate;
            }
        }
        return null;
    }

    private void cleanUp() {
        if (outputThread != null) {
            outputThread.stopThread();
            outputThread = null;
        }
        if (inputThread != null) {
            inputThread.stopThread();
            inputThread = null;
        }
        mInterruptFd = OutputDnsPacketThread.closeOrWarn(mInterruptFd, TAG, "cleanUp: cannot close the pipe");
        mBlockFd = OutputDnsPacketThread.closeOrWarn(mBlockFd, TAG, "cleanUp: cannot close the pipe");
        try {
            if (vpnInterface != null) {
                vpnInterface.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot close the VPN interface", e);
        }
        vpnInterface = null;
    }
}
