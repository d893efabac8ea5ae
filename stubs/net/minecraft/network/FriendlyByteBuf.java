// Stand-in for Minecraft.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
	public FriendlyByteBuf() {
		super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
	}

	public void m_130103_(long value) {
		writeLong(value);
	}

	public long m_130258_() {
		return readLong();
	}

	public void m_130130_(int value) {
		writeInt(value);
	}

	public int m_130242_() {
		return readInt();
	}

	public void m_130077_(UUID value) {
		writeLong(value.getMostSignificantBits());
		writeLong(value.getLeastSignificantBits());
	}

	public UUID m_130259_() {
		return new UUID(readLong(), readLong());
	}

	/**
	 * maxLength is ignored here and below, unlike Minecraft, which rejects strings over the limit.
	 */
	public void m_130072_(String value, int maxLength) {
		m_130087_(value.getBytes(StandardCharsets.UTF_8));
	}

	public String m_130136_(int maxLength) {
		return new String(m_130052_(), StandardCharsets.UTF_8);
	}

	public void m_130087_(byte[] value) {
		writeInt(value.length);
		writeBytes(value);
	}

	public byte[] m_130052_() {
		byte[] value = new byte[readInt()];
		readBytes(value);
		return value;
	}
}
