/*
 * Self-removing text entity: it counts its own ticks and removes itself once the count reaches
 * lifetimeTicks, and init sets the text it shows.
 */
package com.valvorio;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

public class FloatingText extends class_1531 {

    private int tickCounter = 0;
    /**
     * 0 disables removal; otherwise a value such as 20 removes the entity on its 20th tick. The
     * constructor replaces this 20.
     */
    private int lifetimeTicks = 20;

    public FloatingText(class_1299<? extends class_1531> type, class_3218 world, int lifetimeTicks) {
        super(type, world);
        this.lifetimeTicks = lifetimeTicks;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Checked after super, so the base tick still runs for an entity that never expires.
        if(lifetimeTicks==0) {
            return;
        }
        tickCounter++;
        if (tickCounter >= lifetimeTicks) {
            this.method_5650(class_1297.class_5529.field_26999);
        }
    }

    public void init(String message){
        // Hidden, static entity that only shows its green name tag
        this.method_5648(true);
        this.method_5875(true);
        this.method_5684(true);
        this.method_5665(class_2561.method_43470(message).method_27692(class_124.field_1060));
        this.method_5880(true);
    }
}
