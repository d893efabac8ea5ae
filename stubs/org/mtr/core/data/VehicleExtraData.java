// Stand-in for the railway mod.
package org.mtr.core.data;

import java.util.ArrayList;
import java.util.List;

public class VehicleExtraData {
	public final List<Object> immutablePath = new ArrayList<>();
	public double totalVehicleLength;
	public String routeName = "";
	public String routeDestination = "";
	public int routeColor;
	public boolean manual;

	public double getTotalVehicleLength() {
		return totalVehicleLength;
	}

	public String getThisRouteName() {
		return routeName;
	}

	public String getThisRouteDestination() {
		return routeDestination;
	}

	public int getThisRouteColor() {
		return routeColor;
	}

	public boolean getIsCurrentlyManual() {
		return manual;
	}
}
