/*
 * Carries the server's reply to a train stream request. It echoes the request's generation and
 * dimension so the client can drop replies to older requests, and adds a stream epoch, a result
 * code and a message. Write and read must keep the same field order.
 */
package com.lx862.mtrmap.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record TrainStreamStatus(long generation, String dimension, UUID epoch, int code, String message) implements MapPacket {
	/**
	 * The client treats ACCEPTED as go-ahead, UNAVAILABLE as a retry after two seconds, and any
	 * other code as an error flag only.
	 */
	public static final int ACCEPTED = 0;
	public static final int UNAVAILABLE = 1;
	public static final int ERROR = 2;

	public static void write(FriendlyByteBuf buffer, TrainStreamStatus status) {
		buffer.m_130103_(status.generation);
		buffer.m_130072_(status.dimension, 256);
		buffer.m_130077_(status.epoch);
		buffer.m_130130_(status.code);
		buffer.m_130072_(status.message, 256);
	}

	public static TrainStreamStatus read(FriendlyByteBuf buffer) {
		return new TrainStreamStatus(
				buffer.m_130258_(),
				buffer.m_130136_(256),
				buffer.m_130259_(),
				buffer.m_130242_(),
				buffer.m_130136_(256)
		);
	}
}
