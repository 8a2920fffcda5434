// Stand-in for Minecraft's entity; not the game's code.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    public enum class_5529 {
        field_26999
    }

    private final class_1299<?> type;
    private final World world;
    private final UUID uuid;
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private boolean invisible;
    private boolean noGravity;
    private boolean invulnerable;
    private class_2561 customName;
    private boolean customNameVisible;

    public class_1297(class_1299<?> type, World world) {
        this(type, world, UUID.randomUUID());
    }

    protected class_1297(class_1299<?> type, World world, UUID uuid) {
        this.type = type;
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    /**
     * This stub always returns the type's name, unlike the game, which returns the custom name
     * when one is set.
     */
    public class_2561 method_5477() {
        return class_2561.method_43470(type.getName());
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public World method_73183() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_17682() {
        return type.method_17686();
    }

    /**
     * This stub ignores yaw and pitch, unlike the game, which also sets the entity's rotation.
     */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5773() {
    }

    public void method_5650(class_5529 reason) {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5665(class_2561 customName) {
        this.customName = customName;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    /** The visible name tag, or null when the entity shows none. */
    public class_2561 nameTag() {
        return customNameVisible ? customName : null;
    }
}
