/*
 * Client-side screen for buying part or all of one MarketEntry. The player types a quantity or
 * picks one of four preset buttons, sees the total cost and confirms with
 * MarketNetworkingClient.buyAsync. Both the text listener and setQuantity clamp their input into
 * 1..entry.quantity and write the shared quantity field that the buy button and the total line
 * read. A buying flag blocks repeat clicks until the buy callback runs. The callback then returns
 * to parent whatever the result, as long as field_22787 is set.
 */
package com.valvorio.market.screens;

import com.valvorio.market.MarketEntry;
import com.valvorio.market.MarketNetworkingClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen for selecting the quantity of items to purchase.
 */
@Environment(EnvType.CLIENT)
public class BuyQuantityScreen extends class_437 {
    
    private final class_437 parent;
    private final MarketEntry entry;
    
    private class_342 quantityField;
    private class_4185 buyButton;
    private class_4185 cancelButton;
    
    /**
     * At least 1 after every update, and no more than entry.quantity whenever that is 1 or more;
     * it starts at 1 to match the field's initial text.
     */
    private int quantity = 1;
    /**
     * Set by a buy click and cleared only by the buyAsync callback.
     */
    private boolean buying = false;
    
    public BuyQuantityScreen(class_437 parent, MarketEntry entry) {
        super(class_2561.method_43470("Buy Items"));
        this.parent = parent;
        this.entry = entry;
    }
    
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Quantity input field
        quantityField = new class_342(
            this.field_22793,
            centerX - 50,
            centerY - 10,
            100,
            20,
            class_2561.method_43470("Quantity")
        );
        // The listener is attached after this call, so setting the initial text leaves quantity at
        // its starting value of 1.
        quantityField.method_1852("1");
        // Ten characters fit any positive int; longer digit strings beyond int range throw
        // NumberFormatException, and quantity falls back to 1.
        quantityField.method_1880(10);
        quantityField.method_1863(this::onQuantityChanged);
        
        // Buy button
        buyButton = class_4185.method_46430(
            class_2561.method_43470("Buy"),
            button -> {
                if (buying) return; // prevent duplicates
                buying = true;
                // Disable the button while processing
                button.field_22763 = false;
                // method_25394 never resets field_22763, so the button stays off once clicked. The
                // callback clears buying and leaves for parent without looking at result.
                MarketNetworkingClient.buyAsync(entry.uuid, quantity, result -> {
                    buying = false;
                    if (field_22787 != null) {
                        // The return to parent is queued through field_22787.execute rather than
                        // run inside the callback.
                        field_22787.execute(() -> method_25419());
                    }
                });
            }
        ).method_46434(centerX - 75, centerY + 30, 70, 20).method_46431();
        
        // Cancel button
        cancelButton = class_4185.method_46430(
            class_2561.method_43470("Cancel"),
            button -> method_25419()
        ).method_46434(centerX + 5, centerY + 30, 70, 20).method_46431();
        
        // Quick select buttons
        class_4185 oneButton = class_4185.method_46430(
            class_2561.method_43470("1"),
            button -> setQuantity(1)
        ).method_46434(centerX - 100, centerY + 60, 40, 20).method_46431();
        
        class_4185 tenButton = class_4185.method_46430(
            class_2561.method_43470("10"),
            button -> setQuantity(10)
        ).method_46434(centerX - 55, centerY + 60, 40, 20).method_46431();
        
        // Integer division: 7 available gives 3, while 1 available gives 0, which setQuantity
        // raises to 1.
        class_4185 halfButton = class_4185.method_46430(
            class_2561.method_43470("Half"),
            button -> setQuantity(entry.quantity / 2)
        ).method_46434(centerX - 10, centerY + 60, 50, 20).method_46431();
        
        class_4185 allButton = class_4185.method_46430(
            class_2561.method_43470("All"),
            button -> setQuantity(entry.quantity)
        ).method_46434(centerX + 45, centerY + 60, 50, 20).method_46431();
        
        this.method_37063(quantityField);
        this.method_37063(buyButton);
        this.method_37063(cancelButton);
        this.method_37063(oneButton);
        this.method_37063(tenButton);
        this.method_37063(halfButton);
        this.method_37063(allButton);
    }
    
    /**
     * Clamps, then rewrites the field, e.g. Ten with only 4 available sets quantity to 4 and the
     * field to "4".
     */
    private void setQuantity(int qty) {
        quantity = Math.max(1, Math.min(qty, entry.quantity));
        quantityField.method_1852(String.valueOf(quantity));
    }
    
    /**
     * Typed text is clamped the same way: "25" with 12 available gives 12, "0" or "-3" gives 1,
     * and empty or non-numeric text gives 1. The field keeps the typed text, so it can differ from
     * quantity.
     */
    private void onQuantityChanged(String text) {
        try {
            int parsed = Integer.parseInt(text);
            quantity = Math.max(1, Math.min(parsed, entry.quantity));
        } catch (NumberFormatException e) {
            quantity = 1;
        }
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Title
        context.method_27534(this.field_22793, this.field_22785, centerX, centerY - 80, 0xFFFFFFFF);

        // Item icon and name
        class_1799 displayStack = new class_1799(entry.item, entry.quantity);
        context.method_51427(displayStack, centerX - 8, centerY - 65);
        context.method_25300(this.field_22793, entry.getItemName(), centerX, centerY - 45, 0xFFFFFFFF);

        // Available quantity
        String available = String.format("Available: %d | Price: %.2f each", entry.quantity, entry.pricePerItem);
        context.method_25300(this.field_22793, available, centerX, centerY - 35, 0xFFAAAAAA);
        
        // Quantity label
        context.method_25303(this.field_22793, "Quantity:", centerX - 100, centerY - 5, 0xFFAAAAAA);
        
        // Total price
        double totalPrice = entry.pricePerItem * quantity;
        // Uses the clamped quantity: 2.50 each times 4 shows Total: 10.00 even if the field reads
        // 25.
        String priceText = String.format("Total: %.2f", totalPrice);
        context.method_25300(this.field_22793, priceText, centerX, centerY + 15, 0xFF55FF55);
    }
    
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Gets the market entry being purchased.
     */
    public MarketEntry getEntry() {
        return entry;
    }
}
