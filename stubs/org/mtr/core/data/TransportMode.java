// Stand-in for the railway mod.
package org.mtr.core.data;

public enum TransportMode {
	TRAIN
}
