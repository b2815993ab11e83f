// Stand-in for the mod loader, for running the mod here.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The game runs in the working directory, or in the one the "game.dir" property names. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return Path.of(System.getProperty("game.dir", ".")); }

    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
