// Stand-in for Fabric Loader's FabricLoader: the game directory comes from the fabric.gameDir
// system property (the working directory by default), as the launcher's --gameDir would give it.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    Path getGameDir();

    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }
}
