/*
 * Marker for train stream messages, so one callback can take any of them.
 */
package com.lx862.mtrmap.network;

public interface MapPacket {
}
