package com.valvorio;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class MobKillListener {

    public static void register(EconomyManager em) {
        ServerLivingEntityEvents.AFTER_DEATH.register((killed, dsource) -> {
            //runs after mob death and returns the mob that died, damagesource
            //source entity
            if (dsource.method_5529() instanceof class_3222 player) {
                //entity type
                class_1299<?> type = killed.method_5864();
                double reward = em.getMobReward(type);

                // Both checks are needed: a type missing from the map gets 0.0 from getMobReward
                // anyway, and an entry set to 0 is also skipped.
                if (!em.hasMobReward(type) || reward == 0) {
                    return;
                }

                double currentBalance = em.getBalance(player.method_5667());
                // This read-then-write is not atomic with other balance updates such as /pay.
                em.setBalance(player.method_5667(), currentBalance + reward);
                //spawn a temporary floating text at the mob position
                showTemporaryText(killed, String.valueOf(reward));

            }
        });
    }

    private static void showTemporaryText(class_1297 target, String message) {
        //spawn a floating text entity with given text then remove that after 20 ticks

        if(!(target.method_73183() instanceof class_3218 world)){
            return;
        }

        FloatingText floatingText = new FloatingText(class_1299.field_6131, world,  20);

        // Position above mob head
        floatingText.method_5808(target.method_23317(), target.method_23318() + target.method_17682() + 0.4 - class_1299.field_6131.method_17686(), target.method_23321(), 0, 0);

        floatingText.init(message);

        world.method_8649(floatingText);
    }
}
