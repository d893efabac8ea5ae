/*
 * Mixin accessor that lets code read the vehicles collection a Siding holds, through
 * mtrmap$getVehicles.
 */
package com.lx862.mtrmap.mixin;

import java.util.Collection;

import org.mtr.core.data.Siding;
import org.mtr.core.data.Vehicle;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Siding.class)
public interface SidingVehiclesAccessor {
	@Accessor("vehicles")
	Collection<Vehicle> mtrmap$getVehicles();
}
