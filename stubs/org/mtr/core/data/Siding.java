// Stand-in for the railway mod.
package org.mtr.core.data;

import com.lx862.mtrmap.mixin.SidingVehiclesAccessor;

import java.util.List;

public record Siding(long getId, List<Vehicle> mtrmap$getVehicles) implements SidingVehiclesAccessor {
}
