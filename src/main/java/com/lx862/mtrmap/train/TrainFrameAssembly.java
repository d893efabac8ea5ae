/*
 * Collects one payload's chunks in any order and joins them once all count have arrived;
 * createdNanos records when collection began.
 */
package com.lx862.mtrmap.train;

import java.io.ByteArrayOutputStream;

final class TrainFrameAssembly {
	final long createdNanos;
	private final byte[][] chunks;
	private final int totalBytes;
	private int received;
	private int bytes;

	TrainFrameAssembly(int count, int totalBytes, long createdNanos) {
		chunks = new byte[count][];
		this.totalBytes = totalBytes;
		this.createdNanos = createdNanos;
	}

	/**
	 * Rejects a count or totalBytes unlike the first chunk's, a bad or repeated index, or bytes
	 * past totalBytes; true on the last chunk.
	 */
	boolean add(int index, int count, int totalBytes, byte[] data) {
		if(count != chunks.length || totalBytes != this.totalBytes || index < 0 || index >= count || chunks[index] != null
				|| (bytes += data.length) > totalBytes) {
			throw new IllegalArgumentException("Invalid train chunk");
		}
		chunks[index] = data;
		return ++received == count;
	}

	byte[] assemble() {
		ByteArrayOutputStream payload = new ByteArrayOutputStream(totalBytes);
		for(byte[] chunk : chunks) {
			payload.writeBytes(chunk);
		}
		return payload.toByteArray();
	}
}
