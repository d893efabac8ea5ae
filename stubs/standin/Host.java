// Stand-in host: does what Forge and Minecraft do in a singleplayer game with the map screen open, and no more.
package standin;

import com.lx862.mtrmap.MTRMap;
import com.lx862.mtrmap.mapdata.MapCar;
import com.lx862.mtrmap.train.ClientTrainStream;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.mtr.core.data.Siding;
import org.mtr.core.data.Vehicle;
import org.mtr.core.data.VehicleCar;
import org.mtr.core.simulation.Simulator;
import org.mtr.core.tool.Vector;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectArrayList;
import org.mtr.libraries.it.unimi.dsi.fastutil.objects.ObjectObjectImmutablePair;
import org.mtr.mod.client.MinecraftClientData;

public final class Host {
	public static String dimension;
	public static Simulator simulator;
	public static Vehicle train;

	public static void start() {
		new MTRMap();
		SimpleChannel.serverHasMod = true;
		dimension = "minecraft/overworld";
		Minecraft.m_91087_().f_91080_ = new Object();
		train = new Vehicle();
		train.id = 1;
		train.vehicleExtraData.immutablePath.add("path");
		train.vehicleExtraData.totalVehicleLength = 40;
		train.vehicleExtraData.routeName = "Line 1";
		train.vehicleExtraData.routeColor = 0xE53935;
		train.headPosition = new Vector(0, 64, 0);
		simulator = new Simulator(dimension);
		simulator.sidings.add(new Siding(1, List.of(train, new Vehicle())));
		MinecraftClientData.getInstance().vehicles.clear();
		MinecraftClientData.getInstance().vehicles.add(train);
	}

	public static void run(int ticks) throws InterruptedException {
		Minecraft client = Minecraft.m_91087_();
		for(int i = 0; i < ticks; i++) {
			double head = train.headPosition.x + 1;
			train.headPosition = new Vector(head, 64, 0);
			train.positions = new ObjectArrayList<>();
			for(int car = 0; car < 40; car += 20) {
				ObjectArrayList<ObjectObjectImmutablePair<Vector, Vector>> bogies = new ObjectArrayList<>();
				bogies.add(new ObjectObjectImmutablePair<>(new Vector(head - car - 2, 64, 0), new Vector(head - car - 18, 64, 0)));
				train.positions.add(new ObjectObjectImmutablePair<>(new VehicleCar("train", 20, 3, 2, 18), bogies));
			}
			// Server and client tick in turn on one thread; Minecraft's singleplayer game runs its
			// integrated server on a thread of its own.
			simulator.tick();
			// Forge posts both tick phases on its event bus to every subscriber; this loop calls
			// only ClientTrainStream.onClientTick.
			for(TickEvent.Phase phase : TickEvent.Phase.values()) {
				ClientTrainStream.onClientTick(new TickEvent.ClientTickEvent(phase));
			}
			while(!client.queue.isEmpty()) {
				client.queue.poll().run();
			}
			if(client.f_91080_ != null) {
				cars();
			}
			Thread.sleep(50);
		}
	}

	public static List<MapCar> cars() {
		return ClientTrainStream.cars(dimension, -256, -256, 256, 256, 1);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		run(80);
		cars().forEach(System.out::println);
		ClientTrainStream.drawStatus(new GuiGraphics(240, System.out::println), dimension);
	}
}
