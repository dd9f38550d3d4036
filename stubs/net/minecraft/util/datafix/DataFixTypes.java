// Stand-in for Minecraft's DataFixTypes (net.minecraft.util.datafix).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
