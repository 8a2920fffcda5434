/*
 * One row in a market list that draws a listing's icon, quantity and prices, seller, current bid
 * and remaining time, and holds the buttons for acting on it. The constructor fixes which buttons
 * exist. An owner gets only a cancel button that calls MarketNetworkingClient.cancelListingAsync
 * itself. Others get a buy button and, if ClientConfigState.isBiddingEnabled() is true at
 * construction, a bid button; these only pass the entry to consumers supplied by the caller.
 * Absent buttons are null, and method_25343, method_25396 and method_37025 branch on isOwner and
 * bidButton the same way, so no null button is drawn or returned.
 */
package com.valvorio.market.screens;

import com.valvorio.config.ClientConfigState;
import com.valvorio.market.MarketEntry;
import com.valvorio.market.MarketNetworkingClient;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_6379;

/**
 * Represents an item entry in the market list.
 * Displays item info, price, seller, bids, and provides interaction buttons.
 */
@Environment(EnvType.CLIENT)
public class MarketItemEntry extends class_4265.class_4266<MarketItemEntry> {
    
    private final MarketEntry entry;
    /**
     * Chooses both the button set and the seller line.
     */
    private final boolean isOwner;
    /**
     * Null for owners.
     */
    private final class_4185 buyButton;
    /**
     * Null for owners, and for non-owners when bidding was off at construction.
     */
    private final class_4185 bidButton;
    /**
     * Null for non-owners.
     */
    private final class_4185 cancelButton;
    private final class_327 textRenderer;
    
    /**
     * True while a cancel request is pending; it blocks repeat clicks.
     */
    private boolean processing = false;
    
    public MarketItemEntry(
            MarketEntry entry,
            boolean isOwner,
            class_327 textRenderer,
            Consumer<MarketEntry> onBuyClicked,
            Consumer<MarketEntry> onBidClicked) {
        this.entry = entry;
        this.isOwner = isOwner;
        this.textRenderer = textRenderer;

        // The branch is fixed for the object's lifetime; a change in ownership or in the bidding
        // setting needs a new row.
        if (isOwner) {
            // Owner sees cancel button
            this.buyButton = null;
            this.bidButton = null;

            // Built at 0,0; method_25343 moves it to the row's right edge before each draw.
            this.cancelButton = class_4185.method_46430(
                class_2561.method_43470("Cancel"),
                button -> {
                    if (processing) return;
                    processing = true;
                    button.field_22763 = false;

                    // The callback re-enables the button for every result and does not remove the
                    // row.
                    MarketNetworkingClient.cancelListingAsync(
                        entry.uuid,
                        result -> {
                            processing = false;
                            button.field_22763 = true;
                        }
                    );
                }
            ).method_46434(0, 0, 50, 20).method_46431();
        } else {
            // Non-owner sees buy and optionally bid buttons
            this.buyButton = class_4185.method_46430(
                class_2561.method_43470("Buy"),
                button -> {
                    // With a null consumer the button does nothing.
                    if (onBuyClicked != null) {
                        onBuyClicked.accept(entry);
                    }
                }
            ).method_46434(0, 0, 40, 20).method_46431();

            // Only show bid button if feature is enabled
            if (ClientConfigState.isBiddingEnabled()) {
                this.bidButton = class_4185.method_46430(
                    class_2561.method_43470("Bid"),
                    button -> {
                        if (onBidClicked != null) {
                            onBidClicked.accept(entry);
                        }
                    }
                ).method_46434(0, 0, 40, 20).method_46431();

                // Disable bid button if auction doesn't allow bids
                this.bidButton.field_22763 = entry.allowsBidding();
            } else {
                this.bidButton = null;
            }

            this.cancelButton = null;
        }
    }
    
    @Override
    public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
        int x = this.method_46426();
        int y = this.method_46427();
        int entryWidth = this.method_25368();
        
        // Draw item icon
        class_1799 displayStack = new class_1799(entry.item, entry.quantity);
        context.method_51427(displayStack, x + 5, y + 12);
        
        // Draw item name
        context.method_27535(textRenderer, class_2561.method_43470(entry.getItemName()), x + 30, y + 5, 0xFFFFFFFF);
        
        // Draw quantity and price info
        String qtyPrice = String.format("Qty: %d | %.2f each | Total: %.2f", 
            entry.quantity, entry.pricePerItem, entry.getTotalPrice());
        // Text rows are 13 apart: name at 5, quantity and price at 18, seller at 31, bid and time
        // at 44.
        context.method_27535(textRenderer, class_2561.method_43470(qtyPrice), x + 30, y + 18, 0xFFAAAAAA);
        
        // Draw seller name
        String sellerName = entry.getSellerDisplayName();
        String sellerText = "Seller: " + sellerName;
        if (isOwner) {
            sellerText = "Seller: You";
        }
        // Owners see "Seller: You" in green instead of getSellerDisplayName in gray.
        context.method_27535(textRenderer, class_2561.method_43470(sellerText), x + 30, y + 31, isOwner ? 0xFF55FF55 : 0xFF666666);
        
        // Draw current bid if auction has bids
        if (entry.hasActiveBid()) {
            // The bidder name falls back to Unknown when currentBidderName is null.
            String bidText = String.format("Current bid: %.2f by %s", 
                entry.currentBid, 
                entry.currentBidderName != null ? entry.currentBidderName : "Unknown");
            context.method_27535(textRenderer, class_2561.method_43470(bidText), x + 30, y + 44, 0xFFFFAA00);
        }
        
        // Draw time remaining if auction
        if (entry.allowsBidding() && entry.auctionEndTime > 0) {
            // Shown only for listings that allow bidding and have an auctionEndTime above 0; the
            // label depends on whether a bid exists.
            String timeRemaining = entry.hasActiveBid() ? "Auction ends: " : "Listing expires: ";
            timeRemaining += entry.getTimeRemainingDisplay();
            // Example: 1800000 ms left (30 minutes) is drawn red, and 7200000 ms (two hours) is
            // drawn cyan.
            int timeColor = entry.getTimeRemainingMs() < 3600000 ? 0xFFFF5555 : 0xFF55FFFF; // Red if < 1 hour
            // Drawn 160 from the right edge, on the same row as the current bid.
            context.method_27535(textRenderer, class_2561.method_43470(timeRemaining), x + entryWidth - 160, y + 44, timeColor);
        }
        
        // Position and render buttons (only the ones that exist)
        if (isOwner) {
            // Owner sees cancel button
            cancelButton.method_46421(x + entryWidth - 55);
            cancelButton.method_46419(y + 18);
            cancelButton.method_25394(context, mouseX, mouseY, tickDelta);
        } else {
            // Non-owner sees buy button, and bid button if enabled
            if (bidButton != null) {
                // Both buy and bid enabled - position side by side
                buyButton.method_46421(x + entryWidth - 90);
                // Buy sits at width - 90 and bid at width - 45, both 40 wide, leaving a gap of 5
                // between them.
                buyButton.method_46419(y + 18);
                bidButton.method_46421(x + entryWidth - 45);
                bidButton.method_46419(y + 18);

                buyButton.method_25394(context, mouseX, mouseY, tickDelta);
                bidButton.method_25394(context, mouseX, mouseY, tickDelta);
            } else {
                // Only buy enabled - position it on the right
                buyButton.method_46421(x + entryWidth - 50);
                // When bid is absent, buy moves to width - 50.
                buyButton.method_46419(y + 18);

                buyButton.method_25394(context, mouseX, mouseY, tickDelta);
            }
        }
    }

    @Override
    public List<class_4185> method_25396() {
        // Returns exactly the buttons that method_25343 draws, so a null button is never listed.
        if (isOwner) {
            return List.of(cancelButton);
        } else {
            if (bidButton != null) {
                return List.of(buyButton, bidButton);
            } else {
                return List.of(buyButton);
            }
        }
    }

    @Override
    public List<? extends class_6379> method_37025() {
        // Mirrors method_25396 so both lists report the same buttons.
        if (isOwner) {
            return List.of(cancelButton);
        } else {
            if (bidButton != null) {
                return List.of(buyButton, bidButton);
            } else {
                return List.of(buyButton);
            }
        }
    }
    
    /**
     * Gets the market entry for this entry.
     */
    public MarketEntry getEntry() {
        return entry;
    }
    
    /**
     * Checks if this is owned by the current player.
     */
    public boolean isOwner() {
        return isOwner;
    }
}
