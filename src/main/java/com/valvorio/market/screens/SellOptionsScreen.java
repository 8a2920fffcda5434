/*
 * Collects a price per item, a quantity and an optional bidding flag for one chosen item, then
 * submits them through MarketNetworkingClient.putForSaleAsync. Confirm validates both fields on
 * the client and reports problems through showStatus, which sets a message, a color and a 100-tick
 * countdown that method_25393 decrements before clearing the text. While a request is in flight,
 * waitingForResponse blocks repeated confirms and the confirm button is deactivated. The response
 * handler restores both, then either passes parent to method_1507 on success or shows the returned
 * message. The bidding toggle is created only when ClientConfigState reports bidding enabled.
 */
package com.valvorio.market.screens;

import com.valvorio.config.ClientConfigState;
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
 * A screen that prompts for the price per item and quantity when listing an item for sale.
 */
@Environment(EnvType.CLIENT)
public class SellOptionsScreen extends class_437 {
    private final class_437 parent;
    private final class_1799 selectedItem;
    private class_342 priceField;
    private class_342 quantityField;
    private class_4185 confirmButton;
    private class_4185 cancelButton;
    private class_4185 allowBiddingButton;
    
    /**
     * Forced to false in method_25426 when bidding is disabled, so only a toggle that exists can
     * make the request carry true.
     */
    private boolean allowBidding = false;
    private String statusMessage;
    private int statusMessageColor;
    /**
     * Set to 100 by showStatus and decremented once per method_25393 call; the message is cleared
     * when it reaches zero.
     */
    private int statusMessageClearCountdown;
    /**
     * True from the moment a request is sent until its result handler runs; it blocks Confirm and
     * delays clearing the status text.
     */
    private boolean waitingForResponse;
    
    public SellOptionsScreen(class_437 parent, class_1799 selectedItem) {
        super(class_2561.method_43470("Sell Options"));
        this.parent = parent;
        this.selectedItem = selectedItem;
        this.statusMessage = "";
        this.statusMessageColor = 0xFFFFFF;
        this.statusMessageClearCountdown = 0;
        this.waitingForResponse = false;
    }
    
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Price field
        this.priceField = new class_342(
            this.field_22793,
            centerX - 50,
            centerY - 40,
            100,
            20,
            class_2561.method_43470("Price")
        );
        this.priceField.method_47404(class_2561.method_43470("e.g. 10.50"));
        
        // Quantity field
        this.quantityField = new class_342(
            this.field_22793,
            centerX - 50,
            centerY - 10,
            100,
            20,
            class_2561.method_43470("Quantity")
        );
        // Quantity defaults to 1, so only a price is needed for a one-item listing.
        this.quantityField.method_1852("1");
        this.quantityField.method_47404(class_2561.method_43470("e.g. 64"));
        
        // Allow bidding button - only show if bidding is enabled on server
        if (ClientConfigState.isBiddingEnabled()) {
            this.allowBiddingButton = class_4185.method_46430(
                class_2561.method_43470("Bidding: " + (allowBidding ? "ON" : "OFF")),
                button -> {
                    allowBidding = !allowBidding;
                    button.method_25355(class_2561.method_43470("Bidding: " + (allowBidding ? "ON" : "OFF")));
                }
            ).method_46434(centerX - 50, centerY + 20, 100, 20).method_46431();
        } else {
            // Bidding disabled on server - don't show button
            allowBidding = false;
            // A null button tells the widget-adding step below to skip it.
            this.allowBiddingButton = null;
        }
        
        // Confirm button
        this.confirmButton = class_4185.method_46430(
            class_2561.method_43470("Confirm"),
            button -> {
                // Ignores presses while a request is outstanding, so one confirm sends at most one
                // listing.
                if (waitingForResponse) return; // Prevent double-click
                
                try {
                    String priceText = priceField.method_1882().trim();
                    String quantityText = quantityField.method_1882().trim();
                    
                    if (priceText.isEmpty()) {
                        showStatus("Please enter a price.", 0xFF5555);
                        return;
                    }
                    if (quantityText.isEmpty()) {
                        showStatus("Please enter a quantity.", 0xFF5555);
                        return;
                    }
                    
                    // parseDouble accepts forms such as "1e3" and "NaN"; parseInt throws for "1.5"
                    // or values above 2147483647, and both failures land in the catch below.
                    double pricePerItem = Double.parseDouble(priceText);
                    int quantity = Integer.parseInt(quantityText);
                    
                    // Zero, negative and NaN prices are rejected on the client before any request
                    // is sent.
                    if (!(pricePerItem > 0)) {
                        showStatus("Price must be greater than 0.", 0xFF5555);
                        return;
                    }
                    if (quantity <= 0) {
                        showStatus("Quantity must be greater than 0.", 0xFF5555);
                        return;
                    }
                    
                    // Show loading state
                    waitingForResponse = true;
                    // Deactivated here and reactivated only in the result handler.
                    confirmButton.field_22763 = false;
                    showStatus("Listing item...", 0xFFFF55);
                    
                    // Use async call with response handler
                    MarketNetworkingClient.putForSaleAsync(
                        selectedItem,
                        pricePerItem,
                        quantity,
                        allowBidding,
                        result -> {
                            // Reset before branching, so the button comes back after both success
                            // and failure.
                            waitingForResponse = false;
                            confirmButton.field_22763 = true;
                            
                            if (result.success) {
                                // Return to market screen on success
                                if (this.field_22787 != null) {
                                    this.field_22787.method_1507(parent);
                                }
                            } else {
                                // The failure message gets the normal 100-tick countdown, now that
                                // waitingForResponse is false.
                                showStatus(result.message, 0xFF5555);
                            }
                        }
                    );
                    
                } catch (NumberFormatException e) {
                    // Parsing fails before waitingForResponse is set, so no state needs undoing
                    // here.
                    showStatus("Invalid number format. Please check your inputs.", 0xFF5555);
                }
            }
        ).method_46434(centerX - 102, centerY + 50, 100, 20).method_46431();
        
        // Cancel button
        this.cancelButton = class_4185.method_46430(
            class_2561.method_43470("Cancel"),
            button -> {
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(parent);
                }
            }
        ).method_46434(centerX + 2, centerY + 50, 100, 20).method_46431();
        
        // Add widgets
        this.method_37063(priceField);
        this.method_37063(quantityField);
        if (allowBiddingButton != null) {
            this.method_37063(allowBiddingButton);
        }
        this.method_37063(confirmButton);
        this.method_37063(cancelButton);
    }
    
    private void showStatus(String message, int color) {
        this.statusMessage = message;
        this.statusMessageColor = color;
        // Each call restarts the countdown, so a newer message gets its full duration.
        this.statusMessageClearCountdown = 100; // 5 seconds at 20 ticks per second
    }
    
    @Override
    public void method_25393() {
        super.method_25393();
        
        // Clear status message after countdown (unless waiting for response)
        if (statusMessageClearCountdown > 0) {
            statusMessageClearCountdown--;
            // If the countdown ends while waiting, it stays at zero and the text is never cleared
            // here: "Listing item..." remains until the handler calls showStatus or the screen
            // changes.
            if (statusMessageClearCountdown <= 0 && !waitingForResponse) {
                statusMessage = "";
            }
        }
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Draw title
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
        
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Draw selected item icon
        context.method_51427(selectedItem, centerX - 8, centerY - 80);
        context.method_27534(this.field_22793, 
            selectedItem.method_7964(), centerX, centerY - 60, 0xFFFFFFFF);
        
        // Draw labels
        context.method_27535(this.field_22793, class_2561.method_43470("Price per Item:"), 
            priceField.method_46426() - 85, priceField.method_46427() + 6, 0xFFAAAAAA);
        context.method_27535(this.field_22793, class_2561.method_43470("Quantity:"), 
            quantityField.method_46426() - 60, quantityField.method_46427() + 6, 0xFFAAAAAA);
        
        // Draw status message
        if (!statusMessage.isEmpty()) {
            // showStatus takes 0xRRGGBB colors; OR-ing with 0xFF000000 adds full alpha, so
            // 0xFF5555 becomes 0xFFFF5555.
            context.method_25300(this.field_22793, statusMessage, 
                this.field_22789 / 2, centerY + 80, statusMessageColor | 0xFF000000);
        }
        
        // Draw bidding info
        if (allowBidding) {
            // allowBidding can be true only when the toggle exists, so this text and the disabled
            // notice never show together.
            context.method_25300(this.field_22793, 
                "Buyers can place bids on your listing", centerX, centerY + 95, 0xFF888888);
        } else if (!ClientConfigState.isBiddingEnabled()) {
            context.method_25300(this.field_22793, 
                "(Bidding is disabled on this server)", centerX, centerY + 95, 0xFF666666);
        }
    }
    
    @Override
    public void method_25419() {
        // Returns to parent directly, the same as Cancel, with no request sent.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
}
