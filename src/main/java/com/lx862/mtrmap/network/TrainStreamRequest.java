/*
 * Encodes a client's train stream subscribe or unsubscribe request. Write and read must handle
 * generation, dimension and the active flag in this same order, and both pass 256 for the
 * dimension.
 */
package com.lx862.mtrmap.network;

import net.minecraft.network.FriendlyByteBuf;

public record TrainStreamRequest(long generation, String dimension, boolean active) implements MapPacket {
	public static void write(FriendlyByteBuf buffer, TrainStreamRequest message) {
		buffer.m_130103_(message.generation);
		buffer.m_130072_(message.dimension, 256);
		buffer.writeBoolean(message.active);
	}

	public static TrainStreamRequest read(FriendlyByteBuf buffer) {
		return new TrainStreamRequest(buffer.m_130258_(), buffer.m_130136_(256), buffer.readBoolean());
	}
}
