// Stand-in for the mod loader's client entrypoint, for running the mod here.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
