// Stand-in for the mod loader's main entrypoint, for running the mod here.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
