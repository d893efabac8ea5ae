/*
 * Calls ServerTrainStream.tick with the simulator at the end of each Simulator tick; the cast
 * through Object is how a mixin refers to its target.
 */
package com.lx862.mtrmap.mixin;

import com.lx862.mtrmap.train.ServerTrainStream;

import org.mtr.core.simulation.Simulator;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Simulator.class)
public abstract class SimulatorMixin {
	@Inject(method = "tick", at = @At("TAIL"))
	private void mtrmap$tick(CallbackInfo callbackInfo) {
		ServerTrainStream.tick((Simulator) (Object) this);
	}
}
