// Stand-in for Fabric API's client command source; not Fabric's code.
package net.fabricmc.fabric.api.client.command.v2;

public class FabricClientCommandSource {
}
