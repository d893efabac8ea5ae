/*
 * Converts frames and definition maps to big-endian payloads with DataOutputStream and back with
 * DataInputStream; each decoder reads fields in exactly the order its encoder writes them, so both
 * must change together. Decoding definitions places each at the list index equal to its id.
 */
package com.lx862.mtrmap.train;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TrainFrameCodec {
	private TrainFrameCodec() {
	}

	public static byte[] encode(TrainSnapshot.Frame frame) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		// The header is 8 + 8 + 8 + 4 = 28 bytes, so an empty frame encodes to 28 bytes and a
		// shorter payload fails with EOFException.
		output.writeLong(frame.sequence());
		output.writeLong(frame.simulatorMillis());
		output.writeLong(frame.capturedMillis());
		output.writeInt(frame.trains().size());
		// Each pose takes 38 + 4n bytes for n floats, e.g. 86 for a two-car train's 12.
		for(TrainSnapshot.Pose pose : frame.trains()) {
			output.writeInt(pose.handle);
			output.writeInt(pose.definition);
			output.writeBoolean(pose.reversed);
			output.writeBoolean(pose.manual);
			output.writeDouble(pose.x);
			output.writeDouble(pose.y);
			output.writeDouble(pose.z);
			output.writeInt(pose.relative.length);
			for(float value : pose.relative) {
				output.writeFloat(value);
			}
		}
		return bytes.toByteArray();
	}

	public static TrainSnapshot.Frame frame(byte[] payload) throws IOException {
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(payload));
		TrainSnapshot.Frame frame = new TrainSnapshot.Frame(input.readLong(), input.readLong(), input.readLong(), new ArrayList<>());
		// Counts down from the stored count, so zero or a negative count reads no trains.
		for(int i = input.readInt(); i > 0; i--) {
			float[] relative;
			// Java evaluates arguments left to right, so reads happen in written order; relative
			// is assigned inline so the loop below can fill it.
			frame.trains().add(new TrainSnapshot.Pose(input.readInt(), input.readInt(), input.readBoolean(), input.readBoolean(), input.readDouble(),
					input.readDouble(), input.readDouble(), relative = new float[input.readInt()]));
			for(int k = 0; k < relative.length; k++) {
				relative[k] = input.readFloat();
			}
		}
		return frame;
	}

	/**
	 * Ids are written with entries, so map order does not matter; writeUTF throws for strings over
	 * 65535 encoded bytes.
	 */
	public static byte[] encode(Map<Integer, TrainSnapshot.Definition> definitions) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(bytes);
		output.writeInt(definitions.size());
		for(Map.Entry<Integer, TrainSnapshot.Definition> entry : definitions.entrySet()) {
			TrainSnapshot.Definition definition = entry.getValue();
			output.writeInt(entry.getKey());
			output.writeInt(definition.cars().size());
			for(TrainSnapshot.Car car : definition.cars()) {
				output.writeUTF(car.vehicleId());
				output.writeFloat(car.length());
				output.writeFloat(car.width());
				output.writeFloat(car.offset());
			}
			output.writeUTF(definition.routeName());
			output.writeUTF(definition.destination());
			output.writeInt(definition.color());
		}
		return bytes.toByteArray();
	}

	public static List<TrainSnapshot.Definition> definitions(byte[] payload) throws IOException {
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(payload));
		ArrayList<TrainSnapshot.Definition> definitions = new ArrayList<>();
		for(int i = input.readInt(); i > 0; i--) {
			int id = input.readInt();
			ArrayList<TrainSnapshot.Car> cars = new ArrayList<>();
			for(int j = input.readInt(); j > 0; j--) {
				cars.add(new TrainSnapshot.Car(input.readUTF(), input.readFloat(), input.readFloat(), input.readFloat()));
			}
			// Pads with nulls so ids become indexes: ids 1 and 3 give [null, d1, null, d3]; a
			// negative id makes set throw.
			while(definitions.size() <= id) {
				definitions.add(null);
			}
			definitions.set(id, new TrainSnapshot.Definition(cars, input.readUTF(), input.readUTF(), input.readInt()));
		}
		return definitions;
	}
}
