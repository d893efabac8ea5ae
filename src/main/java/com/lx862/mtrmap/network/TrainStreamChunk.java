/*
 * One piece of an encoded train payload with the header needed to put it back together: request
 * generation, dimension, subscription epoch, kind (0 for definitions, 1 for a frame), frame
 * sequence, age in milliseconds, and its index among count pieces of totalBytes. read must take
 * fields in the same order write puts them.
 */
package com.lx862.mtrmap.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record TrainStreamChunk(long generation, String dimension, UUID epoch, byte kind, long sequence, long sampleAgeMillis, int index, int count,
		int totalBytes, byte[] data) implements MapPacket {
	public static void write(FriendlyByteBuf buffer, TrainStreamChunk chunk) {
		buffer.m_130103_(chunk.generation);
		buffer.m_130072_(chunk.dimension, 256);
		buffer.m_130077_(chunk.epoch);
		buffer.writeByte(chunk.kind);
		buffer.m_130103_(chunk.sequence);
		buffer.m_130103_(chunk.sampleAgeMillis);
		buffer.m_130130_(chunk.index);
		buffer.m_130130_(chunk.count);
		buffer.m_130130_(chunk.totalBytes);
		buffer.m_130087_(chunk.data);
	}

	public static TrainStreamChunk read(FriendlyByteBuf buffer) {
		return new TrainStreamChunk(
				buffer.m_130258_(),
				buffer.m_130136_(256),
				buffer.m_130259_(),
				buffer.readByte(),
				buffer.m_130258_(),
				buffer.m_130258_(),
				buffer.m_130242_(),
				buffer.m_130242_(),
				buffer.m_130242_(),
				buffer.m_130052_()
		);
	}
}
