// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands).
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
