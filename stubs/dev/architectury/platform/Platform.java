// Stand-in for Architectury's Platform (dev.architectury.platform); the host sets the game folder.
package dev.architectury.platform;

import java.nio.file.Path;

public final class Platform {
    private static Path gameFolder = Path.of("");

    private Platform() {
    }

    public static Path getGameFolder() {
        return gameFolder;
    }

    public static void setGameFolder(Path folder) {
        gameFolder = folder;
    }

    public static Path getConfigFolder() {
        return gameFolder.resolve("config");
    }
}
