package com.quavomex.android.filtervpn.vpn;

import android.content.Context;
import android.net.VpnService;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.pcap4j.packet.IpPacket;
import org.pcap4j.packet.TcpPacket;
import org.pcap4j.packet.factory.propertiesbased.PacketFactoryPropertiesLoader;
import org.pcap4j.util.PropertiesLoader;

/**
 * Sends the forwarded DNS queries through protected sockets and writes the answers back to the
 * VPN interface.
 */
public class InputDnsPacketOldDeviceThread implements Runnable, DnsPacketThread {

	/**
	 * The pcap4j property cache is cleared every 1024 passes. With the 500 ms sleep per pass, that
	 * is at least every 512 s, about 8.5 minutes.
	 */
	protected final int PCAP4J_FACTORY_CLEAR_NASTY_CACHE_EVERY = 1024;
	protected static final String TAG = "InputDnsPacketThread";
	protected final DnsPacketFilter dnsPacketFilter = new DnsPacketFilter(this);
	protected final VpnService vpnService;
	/**
	 * Static, so every instance shares the queue given to the latest constructor.
	 */
	protected static ConcurrentLinkedQueue<byte[]> writeToDeviceQueue = new ConcurrentLinkedQueue<>();

	protected boolean shouldRun = true;
	protected Thread thread = null;

	protected FileDescriptor mBlockFd = null;

	protected PacketCache cache = null;

	protected WospList dnsIn = null;

	protected WaitingOnFilter waitingOnFilter = null;

	protected ArrayList<InetAddress> upstreamDnsServers = new ArrayList<InetAddress>();

	protected int pcap4jFactoryClearCacheCounter = 0;
	FileInputStream inputStream = null;
	FileOutputStream outputStream = null;


	public InputDnsPacketOldDeviceThread(
			ConcurrentLinkedQueue<byte[]> writeToDeviceQueue, VpnService vpnService,
			FileInputStream inputStream,
			FileOutputStream outputStream,
			ArrayList<InetAddress> upstreamDnsServers, FileDescriptor mBlockFd,
			WospList wospList, WaitingOnFilter waitingOnFilter, PacketCache cache) {

		InputDnsPacketOldDeviceThread.writeToDeviceQueue = writeToDeviceQueue;
		this.vpnService = vpnService;

		this.inputStream = inputStream;
		this.outputStream = outputStream;

		this.upstreamDnsServers = upstreamDnsServers;
		this.mBlockFd = mBlockFd;
		this.dnsIn = wospList;
		this.waitingOnFilter = waitingOnFilter;
		this.cache = cache;
	}

	/**
	 * Closes quietly, ignoring tag and error. It always returns null, e.g. field =
	 * closeOrWarn(field, TAG, "...").
	 */
	public static <T extends Closeable> T closeOrWarn(T closeable, String tag, String error) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * One pass answers every socket in dnsIn, writes every queued packet to the device, and
	 * sleeps 500 ms. Returning shouldRun lets stopThread end the loop after the current pass.
	 */
	private boolean doOne(FileInputStream in, FileOutputStream out,
						  byte[] packet) throws MyVpnThread.VpnNetworkException, IOException,
			InterruptedException {
		for (Iterator<WaitingOnSocketPacket> it = dnsIn.iterator(); it.hasNext(); ) {
			WaitingOnSocketPacket waitingPacket = it.next();
			// Removed before handling, so it is never handled twice. An IOException from receive
			// skips only this socket.
			it.remove();
			try {
				handleRawDnsResponse(waitingPacket.packet, waitingPacket.socketUDP, waitingPacket.host);
			} catch (IOException e) {
				Log.w(TAG, "No answer read for " + waitingPacket.host, e);
			} finally {
				waitingPacket.socketUDP.close();
			}
		}

		// Process any queued packets that need to be sent to the device:
		while (!writeToDeviceQueue.isEmpty()) {
			writeToDevice(out);
		}

		pcap4jFactoryClearCacheCounter++;
		if (pcap4jFactoryClearCacheCounter % PCAP4J_FACTORY_CLEAR_NASTY_CACHE_EVERY == 0) {
			// Nasty hack to clean up the pcap4j factory cache that never gets cleared away
			try {
				Field instance = PacketFactoryPropertiesLoader.getInstance().getClass()
						.getDeclaredField("loader");
				instance.setAccessible(true);
				PropertiesLoader nastyCache = (PropertiesLoader) instance
						.get(PacketFactoryPropertiesLoader
								.getInstance());
				if (nastyCache != null) {
					nastyCache.clearCache();
				}
			} catch (NoSuchFieldException | IllegalAccessException ignored) {
			}
		}

		Thread.sleep(500);
		return shouldRun;
	}

	private void handleRawDnsResponse(IpPacket requestPacket, DatagramSocket socketUDP,
									  String host)
			throws IOException {
		// The buffer holds the largest possible UDP payload. An upstream that has not answered
		// within 10 seconds, as long as the poll-based thread keeps a socket, gives up the query.
		byte[] datagramData = new byte[65535];
		DatagramPacket responsePacket = new DatagramPacket(datagramData, datagramData.length);
		socketUDP.setSoTimeout(10000);
		socketUDP.receive(responsePacket); // blocking call
		// keep only the bytes actually received
		datagramData = Arrays.copyOf(datagramData, responsePacket.getLength());

		// hosts that are not filtered
		if (host == null || host.equals("lookup.webguard.example") || host.equals(MyVpnService.vpnHost)
				|| MyVpnService.isHostChromeFakeRequest(host)) {
			dnsPacketFilter.handleDnsResponse(requestPacket, datagramData, cache);
			return;
		}

		// A published verdict decides the answer. NO_CHANGE passes the upstream answer through,
		// and any other value replaces it with an A record for that ip. A host still waiting has
		// its answer held by waitingOnFilter. Hosts in neither list go out unchanged.
		if (waitingOnFilter.isInAnswerList(host)) {
			if (waitingOnFilter.getNewIp(host).equals("NO_CHANGE")) {
				dnsPacketFilter.handleDnsResponse(requestPacket, datagramData, cache);
			} else {
				dnsPacketFilter.redirectPacket(requestPacket, waitingOnFilter.getNewIp(host),
						cache, waitingOnFilter.isForbidden(host));
			}
		} else if (waitingOnFilter.isInWaitingList(host)) {
			waitingOnFilter.waitFor(host, datagramData, requestPacket,
					dnsPacketFilter, cache);
		} else{
			dnsPacketFilter.handleDnsResponse(requestPacket, datagramData, cache);
		}
	}
	
	private void writeToDevice(FileOutputStream outFd) throws MyVpnThread.VpnNetworkException {
		// One packet per call. On a write failure it is put back at the tail and the run loop
		// stops.
		byte[] packet = writeToDeviceQueue.poll();
		if (packet != null) {
			try {
				if (packet.length > 0) {
					outFd.write(packet);
				}
			} catch (IOException e) {
				writeToDeviceQueue.add(packet);
				throw new MyVpnThread.VpnNetworkException("Outgoing VPN output stream closed");
			}
		}
	}


	@Override
	public void addFilterRequest(String siteHost) {
		// nothing
	}

	@Override
	public void forwardPacket(DatagramPacket outPacket, IpPacket parsedPacket, String siteHost)
			throws MyVpnThread.VpnNetworkException {
		DatagramSocket dns_socket = null;
		try {
			dns_socket = new DatagramSocket();
			// protect keeps the socket outside the VPN, so the query does not loop back into this
			// interface.
			vpnService.protect(dns_socket);
			dns_socket.send(outPacket);
			// Only sockets with a request packet are queued to have their answer read.
			if (parsedPacket != null) {
				dnsIn.add(new WaitingOnSocketPacket(dns_socket, parsedPacket, siteHost));
			} else {
				dns_socket.close();
			}
		} catch (IOException e) {
			// Ignore the exception here; there's nothing we can do about it.
			if (dns_socket != null) {
				dns_socket.close();
			}
		}
	}

	@Override
	public void forwardTCPPacket(TcpPacket inPacket, IpPacket parsedPacket, String siteHost) {
	}

	@Override
	public WaitingOnFilter getWaitingOnFilter() {
		return this.waitingOnFilter;
	}

	public Context getContext() {
		return null;
	}

	public boolean isInterrupted() {
		return thread.isInterrupted();
	}

	public void joinThread() {
		Log.i(TAG, "join");
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void queueDeviceWrite(IpPacket ipOutPacket) {
		// Write the outgoing packet to the device:
		writeToDeviceQueue.add(ipOutPacket.getRawData());
	}

	@Override
	public void run() {
		dnsPacketFilter.initialize(vpnService, upstreamDnsServers);

		byte[] packet = new byte[32767];
		try {
			// The below methods will throw a InterruptedException if they
			// get interrupted while waiting/sleeping:
			while (doOne(inputStream, outputStream, packet)) {
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} catch (MyVpnThread.VpnNetworkException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing here, so this thread type starts no filter requests.
	 */
	@Override
	public void startFilterRequestThread(String siteHost) {
	}

	@Override
	public void startFilterRequestThread(String siteHost, boolean isLocalWebBlock) {
	}

	public void startThread() {
		Log.i(TAG, "startThread");
		thread = new Thread(this, "InputDnsPacketThread");
		thread.start();
	}

	/**
	 * shouldRun is cleared first so the loop exits after the current pass. The interrupt cuts the
	 * 500 ms sleep short.
	 */
	public void stopThread() {
		shouldRun = false;
		Log.i(TAG, "stopThread");
		if (thread != null) {
			thread.interrupt();
		}
		thread = null;
		try {
			inputStream.close();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
