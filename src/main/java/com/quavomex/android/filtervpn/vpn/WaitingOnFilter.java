/*
 * Tracks hosts whose filter verdict is still being fetched and the verdicts that have arrived.
 * addToWaitingList queues a host name, and addToAnswerList stores its FilteredWebsite once known.
 * waitFor starts a thread that polls the answer map every 500 ms for that host, then hands the
 * held DNS packet to the DnsPacketFilter, either answering it normally or redirecting it to the
 * returned IP. Both collections are concurrent, since the waiting threads read while other threads
 * write.
 */
package com.quavomex.android.filtervpn.vpn;

import android.util.Log;

import com.quavomex.android.filtervpn.model.FilteredWebsite;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.pcap4j.packet.IpPacket;

/*
WaitingList with the hosts who are currently been waiting for their own
filter check because of an ongoing API request.
 */
public class WaitingOnFilter {
    protected static final String TAG = "WaitingOnFilter";

    private ConcurrentLinkedQueue<String> waitingForHostAnswerList;
    private ConcurrentHashMap<String,FilteredWebsite> hostAnswerList;
    public WaitingOnFilter(){
        waitingForHostAnswerList = new ConcurrentLinkedQueue<String>();
        hostAnswerList = new ConcurrentHashMap<String, FilteredWebsite>();
    }


    public void addToAnswerList(String hostName, FilteredWebsite filterResponse){
        hostAnswerList.put(hostName,filterResponse);
    }
    // Add the packet to the waiting list
    public void addToWaitingList(String hostName){
        // There is no duplicate check, so the same host may be queued more than once.
        waitingForHostAnswerList.add(hostName);
    }

    public void clear (){
        // Only the answer map is emptied; hosts in the waiting queue stay.
        hostAnswerList.clear();
    }

    public String getNewIp(String hostName) {
        // Throws NullPointerException when the host has no answer yet; check isInAnswerList first,
        // as with isForbidden.
        return hostAnswerList.get(hostName).getIp();
    }

    public boolean isForbidden(String hostName) {
        return hostAnswerList.get(hostName).getForbidden();
    }

    public Boolean isInAnswerList(String hostName){
        return hostAnswerList.containsKey(hostName);
    }

    public Boolean isInWaitingList(String hostname){
        return waitingForHostAnswerList.contains(hostname);
    }


    public void removeToWaitingList(String hostName) {
        // Removes a single occurrence, so a host queued twice stays in the list once.
        waitingForHostAnswerList.remove(hostName);
    }

    public void waitFor(final String host, final byte[] datagramData, final IpPacket parsedPacket, final DnsPacketFilter dnsPacketFilter, final PacketCache cache ){

        new Runnable() {
            protected Thread thread = null;
            protected PacketCache myCache;

            @Override
            public void run() {
                Boolean finished = false;

                while(!finished){
                    // Loops until an answer for this host exists. There is no timeout, and an
                    // interrupt during the sleep is only printed, so the loop goes on.
                    finished=hostAnswerList.containsKey(host);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                String newIp = null;
                newIp = hostAnswerList.get(host).getIp();
                boolean forbidden = hostAnswerList.get(host).getForbidden();
                // NO_CHANGE keeps the upstream answer; any other value is the address the packet
                // is redirected to.
                if (newIp.equals("NO_CHANGE")) {
                    dnsPacketFilter.handleDnsResponse(parsedPacket, datagramData, myCache, forbidden);
                } else {
                    dnsPacketFilter.redirectPacket(parsedPacket,newIp, myCache,forbidden);
                }
                } catch (Exception e) {
                    // Report failures while answering the waiting packet
                    Log.e(TAG, "Failed to answer waiting packet for host " + host, e);
                }
                stopThread();
            }


            public void startThread(PacketCache tmpCache) {
                // Set before start() so the new thread sees the cache in run().
                myCache = tmpCache;
                Log.i(TAG, "startThread FilterRequestThread");
                thread = new Thread(this, "WaitingOnFilter");
                thread.start();
            }


            public void stopThread() {
                Log.i(TAG, "Stopping FilterRequestThread");
                if (thread != null) {
                    thread.interrupt();
                }
            }

        }.startThread(cache);

    }

}
