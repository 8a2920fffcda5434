// Stand-in for one side's incoming packet queue; not Fabric's code. Payloads wait here until the
// game delivers them on its thread.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class PacketInbox {
    private final Queue<Runnable> deliveries = new ConcurrentLinkedQueue<>();

    public void add(Runnable delivery) {
        deliveries.add(delivery);
    }

    /** Hands every queued payload to its receiver; true when there was one. */
    public boolean deliver() {
        boolean any = false;
        for (Runnable delivery; (delivery = deliveries.poll()) != null; any = true) {
            delivery.run();
        }
        return any;
    }
}
