// Stand-in for Minecraft.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public record ClientPacketListener(Connection m_104910_) {
}
