/* Replacement for the maker's TECS client library (com.zalsalin.tecs): written for CinemaSetup from its callers. */
package com.zalsalin.tecs;

/**
 * The way a {@link TecsClient} reaches a device: Ethernet
 * ({@link com.zalsalin.tecs.oncrpc.OncRpcEthernetConnector}) or USB
 * ({@link com.zalsalin.tecs.dmtp.DMTPConnector}).
 */
public interface Connector {
}
