// Stand-in for Fabric Loader's main entry point type; not Fabric's code.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
