// Stand-in for Minecraft.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;

public record ClientLevel(ResourceKey m_46472_) {
}
