// Stand-in for the railway mod.
package org.mtr.core.data;

import org.mtr.core.tool.Vector;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectObjectImmutablePair;

public class Vehicle {
	public final VehicleExtraData vehicleExtraData = new VehicleExtraData();
	public long id;
	public TransportMode transportMode = TransportMode.TRAIN;
	public ObjectArrayList<ObjectObjectImmutablePair<VehicleCar, ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>>>> positions = new ObjectArrayList<>();
	public Vector headPosition;
	public boolean reversed;

	public long getId() {
		return id;
	}

	public TransportMode getTransportMode() {
		return transportMode;
	}

	public ObjectArrayList<ObjectObjectImmutablePair<VehicleCar, ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>>>> getVehicleCarsAndPositions() {
		return positions;
	}

	public Vector getHeadPosition() {
		return headPosition;
	}

	public boolean getReversed() {
		return reversed;
	}
}
