// Stand-in for the railway mod.
package org.mtr.core.data;

public record VehicleCar(String getVehicleId, double getLength, double getWidth, double getBogie1Position, double getBogie2Position) {
}
