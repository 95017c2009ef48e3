package com.quavomex.android.filtervpn.vpn;

/**
 * Command to control the background VPN thread.
 */
public enum Command {
    /**
     * START begins the background VPN thread and STOP ends it.
     */
    START, STOP,
}
