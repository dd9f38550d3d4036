// Stand-in for Minecraft's RegistryAccess (net.minecraft.core).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
