/*
 * Client-side screen for typing a bid on one MarketEntry. It shows the listing's quantity, minimum
 * price and any current bid, and sends the typed amount with MarketNetworkingClient.placeBidAsync.
 * The text field's change listener keeps bidAmount in step with what is typed, and each run of
 * method_25394 checks that amount against the entry and switches the bid button on or off. The
 * bidding flag is shared by the click handler, the network callback and method_25394, so one click
 * locks the button until the callback clears the flag and method_25419 hands control back to
 * parent.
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
 * Screen for placing a bid on an auction.
 */
@Environment(EnvType.CLIENT)
public class BidScreen extends class_437 {
    
    /**
     * Passed to field_22787.method_1507 by method_25419, whether the player cancels or a bid
     * completes.
     */
    private final class_437 parent;
    private final MarketEntry entry;
    
    private class_342 bidField;
    private class_4185 bidButton;
    private class_4185 cancelButton;
    
    /**
     * Last parsed bid; it becomes 0 whenever the field text does not parse.
     */
    private double bidAmount = 0;
    /**
     * True from a bid click until the placeBidAsync callback runs; method_25394 reads it to keep
     * the button off meanwhile.
     */
    private boolean bidding = false;
    
    /**
     * Example: pricePerItem 5.00 and currentBid 10.00 give a starting bid of max(5.00, 11.00) =
     * 11.00, which passes both checks in method_25394.
     */
    public BidScreen(class_437 parent, MarketEntry entry) {
        super(class_2561.method_43470("Place Bid"));
        this.parent = parent;
        this.entry = entry;
        
        // Set default bid to minimum (current bid + 1 or base price)
        this.bidAmount = Math.max(entry.pricePerItem, entry.currentBid + 1);
    }
    
    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        
        // Bid amount field
        bidField = new class_342(
            this.field_22793,
            centerX - 50,
            centerY - 10,
            100,
            20,
            class_2561.method_43470("Bid Amount")
        );
        bidField.method_1852(String.format("%.2f", bidAmount));
        bidField.method_1880(15);
        // The listener is attached after the initial text is set, so bidAmount keeps its
        // constructor value until the first edit; the button then sends bidAmount, not the raw
        // text.
        bidField.method_1863(this::onBidChanged);
        
        // Bid button
        bidButton = class_4185.method_46430(
            class_2561.method_43470("Place Bid"),
            button -> {
                // Clicks made before the callback runs are dropped, so this screen sends at most
                // one pending bid.
                if (bidding) return;
                bidding = true;
                // method_25394 recomputes this flag on every call as validBid && !bidding, so it
                // stays off until the callback clears bidding.
                button.field_22763 = false;
                
                // The callback closes the screen whether or not the bid succeeded; the result is
                // not read here.
                MarketNetworkingClient.placeBidAsync(entry.uuid, bidAmount, result -> {
                    bidding = false;
                    if (field_22787 != null) {
                        // The return to parent is queued through field_22787.execute rather than
                        // made inside the callback itself.
                        field_22787.execute(() -> {
                            method_25419();
                        });
                    }
                });
            }
        ).method_46434(centerX - 75, centerY + 30, 70, 20).method_46431();
        
        // Cancel button
        cancelButton = class_4185.method_46430(
            class_2561.method_43470("Cancel"),
            button -> method_25419()
        ).method_46434(centerX + 5, centerY + 30, 70, 20).method_46431();
        
        this.method_37063(bidField);
        this.method_37063(bidButton);
        this.method_37063(cancelButton);
    }
    
    private void onBidChanged(String text) {
        try {
            bidAmount = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            bidAmount = 0;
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

        // Auction info
        String qtyPrice = String.format("Qty: %d | Min Price: %.2f", entry.quantity, entry.pricePerItem);
        context.method_25300(this.field_22793, qtyPrice, centerX, centerY - 35, 0xFFAAAAAA);
        
        if (entry.hasActiveBid()) {
            String currentBid = String.format("Current bid: %.2f", entry.currentBid);
            context.method_25300(this.field_22793, currentBid, centerX, centerY - 25, 0xFFFFAA00);
        }
        
        // Bid amount label
        context.method_25303(this.field_22793, "Your Bid:", centerX - 100, centerY - 5, 0xFFAAAAAA);
        
        // Validation message
        boolean validBid = bidAmount > entry.currentBid && bidAmount >= entry.pricePerItem;
        // Both rules must hold: with currentBid 10 and pricePerItem 5, a bid of 10.01 passes but
        // 10 and 9.5 fail; unparseable text gives 0, which fails whenever currentBid is 0 or more.
        String status = validBid ? "Ready to bid" : "Bid must be higher than current bid";
        int statusColor = validBid ? 0xFF55FF55 : 0xFFFF5555;
        // The status text and the button state below come from the same validBid, so the button is
        // usable only while Ready to bid is shown and no bid is pending.
        context.method_25300(this.field_22793, status, centerX, centerY + 15, statusColor);
        
        // Disable bid button if invalid
        bidButton.field_22763 = validBid && !bidding;
    }
    
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Gets the market entry being bid on.
     */
    public MarketEntry getEntry() {
        return entry;
    }
    
    /**
     * Gets the current bid amount.
     */
    public double getBidAmount() {
        // Returns the last parsed value, which is 0 while the field holds text that does not
        // parse.
        return bidAmount;
    }
}
