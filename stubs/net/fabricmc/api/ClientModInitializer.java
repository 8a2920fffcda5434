// Stand-in for Fabric Loader's client entry point type; not Fabric's code.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
