/*
 * Keeps, per domain string, the last DNS response payload, its request packet, a creation time in
 * whole seconds and a forbidden flag, held in an LRUCache sized by CACHE_SIZE. addTocache replaces
 * any earlier entry for the same domain. The three getters look the entry up and dereference it at
 * once, so callers check isInCache first. cleanCache drops every entry.
 */
package com.quavomex.android.filtervpn.vpn;

import com.android.arsnova.utils.network.LRUCache;

import org.pcap4j.packet.IpPacket;

/* Caches the responses of each DNS query.
*/
public class PacketCache {
    //Main cache map
    private final int CACHE_SIZE= 3000;
    private final LRUCache<String, CachedPacket> listCachedPacket;
    public PacketCache() {
        listCachedPacket = new LRUCache<String, CachedPacket>(CACHE_SIZE);
    }

    /*
    Adding a request response to the cache
     */
    public void addTocache(String domain, IpPacket requestPacket, byte[] responsePayload, boolean forbidden){
        // Seconds by integer division, so 5,999 ms is stored as 5.
        Long tsLong = System.currentTimeMillis()/1000;
        listCachedPacket.put(domain,new CachedPacket(responsePayload, requestPacket,tsLong,forbidden));
    }


    public void cleanCache(){
        listCachedPacket.clear();
    }


    public IpPacket getRequestFromCache(String url){
        // Dereferences the lookup result directly, so an absent key throws NullPointerException;
        // the same holds for getResponseFromCache and isForbidden.
        return listCachedPacket.get(url).getRequestPacket();
    }

    public byte[] getResponseFromCache(String url){
        return listCachedPacket.get(url).getResponsePayload();
    }

    public boolean isForbidden(String url){
        return listCachedPacket.get(url).isForbidden();
    }


    public boolean isInCache(String url){
        return listCachedPacket.get(url)!= null;
    }


    /**
     * Holder for one cached answer; its setters let a stored entry be updated in place without
     * another put.
     */
    private class CachedPacket{
        private byte[] responsePayload;
        private IpPacket requestPacket;
        private long timestamp;
        private boolean isForbidden;

        public CachedPacket(byte[] responsePayload, IpPacket requestPacket, long timestamp, boolean isForbidden) {
            this.responsePayload = responsePayload;
            this.requestPacket = requestPacket;
            this.timestamp = timestamp;
            this.isForbidden = isForbidden;
        }

        public IpPacket getRequestPacket() {
            return requestPacket;
        }

        public byte[] getResponsePayload() {
            return responsePayload;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isForbidden() {
            return isForbidden;
        }

        public void setRequestPacket(IpPacket requestPacket) {
            this.requestPacket = requestPacket;
        }

        public void setResponsePayload(byte[] responsePayload) {
            this.responsePayload = responsePayload;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }


    }
}
