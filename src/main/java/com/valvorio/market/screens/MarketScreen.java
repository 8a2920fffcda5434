/*
 * Builds a client-side marketplace view with a search field, a scrollable list of listings and
 * four buttons in a centered row along the bottom. Every rebuild of the list goes through
 * onSearchChanged. It reads the shared MarketNetworkingClient.MARKET_ENTRIES, filters by a
 * case-insensitive name substring and optionally by seller, orders by price according to
 * SortOrder, and hands MarketItemEntry rows to the list widget. The search field, both toggle
 * buttons, the initial load and the network update callback all trigger that rebuild. method_25426
 * registers onMarketUpdated with the networking client, and method_25419 clears it before passing
 * parent to method_1507.
 */
package com.valvorio.market.screens;

import com.valvorio.market.MarketEntry;
import com.valvorio.market.MarketNetworkingClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * The main screen for the marketplace mod.
 * Features a search bar, scrollable item list, and Sell Item button.
 */
@Environment(EnvType.CLIENT)
public class MarketScreen extends class_437 {
    /**
     * May be null; method_25419 passes it to method_1507 unchanged.
     */
    @Nullable
    private final class_437 parent;
    
    private class_342 searchField;
    private MarketItemListWidget itemListWidget;
    private class_4185 putItemForSaleButton;
    private class_4185 refreshButton;
    private class_4185 myListingsButton;
    /**
     * When true and the player UUID is known, only entries whose sellerUuid matches are kept, and
     * the count text switches to the "X of Y" form.
     */
    private boolean showOnlyMyListings = false;
    
    // Sort order for price
    @Environment(EnvType.CLIENT)
    private enum SortOrder {
        /**
         * next() cycles NONE, ASCENDING, DESCENDING, then back to NONE; NONE leaves entries in the
         * order they have in MARKET_ENTRIES.
         */
        NONE("Sort: Default"),
        ASCENDING("Sort: Price \u2191"),
        DESCENDING("Sort: Price \u2193");
        
        private final String displayText;
        
        SortOrder(String displayText) {
            this.displayText = displayText;
        }
        
        public String getDisplayText() {
            return displayText;
        }
        
        /**
         * The switch covers every constant, so any value maps to the next and DESCENDING wraps
         * back to NONE.
         */
        public SortOrder next() {
            return switch (this) {
                case NONE -> ASCENDING;
                case ASCENDING -> DESCENDING;
                case DESCENDING -> NONE;
            };
        }
    }
    
    /**
     * Kept as an instance field, so the sort button label built in method_25426 always reflects
     * the current value.
     */
    private SortOrder sortOrder = SortOrder.NONE;
    private class_4185 sortButton;
    
    public MarketScreen(@Nullable class_437 parent) {
        super(class_2561.method_43470("Marketplace"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        // Calculate dimensions
        int searchFieldWidth = 200;
        int searchFieldHeight = 20;
        // Centers the field horizontally: with a width of 400 this gives 200 - 100 = 100.
        int searchFieldX = (this.field_22789 / 2) - (searchFieldWidth / 2);
        int searchFieldY = 25;
        
        // Create search field
        this.searchField = new class_342(
            this.field_22793,
            searchFieldX,
            searchFieldY,
            searchFieldWidth,
            searchFieldHeight,
            class_2561.method_43470("Search...")
        );
        this.searchField.method_1880(50);
        this.searchField.method_1863(this::onSearchChanged);
        this.searchField.method_47404(class_2561.method_43470("Search items..."));
        
        // The list starts 10 pixels below the search field: 25 + 20 + 10 = 55.
        int listY = searchFieldY + searchFieldHeight + 10;
        // With a height of 300 the list gets 300 - 55 - 50 = 195 pixels, and the buttons at height
        // - 30 sit inside the reserved 50.
        int listHeight = this.field_22790 - listY - 50; // Leave room for buttons
        
        // Create item list widget
        this.itemListWidget = new MarketItemListWidget(
            this.field_22787,
            this.field_22789,
            listHeight,
            listY,
            60 // Item height
        );
        
        // Create buttons
        int buttonWidth = 90;
        int buttonHeight = 20;
        int buttonSpacing = 5;
        // Four 90-wide buttons plus three 5-pixel gaps gives 375; with a width of 400 the row
        // starts at (400 - 375) / 2 = 12.
        int totalButtonsWidth = (buttonWidth * 4) + (buttonSpacing * 3);
        int buttonsStartX = (this.field_22789 - totalButtonsWidth) / 2;
        int buttonY = this.field_22790 - 30;
        
        this.putItemForSaleButton = class_4185.method_46430(
            class_2561.method_43470("Sell Item"),
            button -> {
                // The null check guards the client reference before method_1507 is called on it;
                // this screen is passed as the parent.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new ItemSelectionScreen(this));
                }
            }
        ).method_46434(buttonsStartX, buttonY, buttonWidth, buttonHeight).method_46431();
        
        // Only sends a request; the list is not rebuilt here, so new data shows up only through a
        // later rebuild such as onMarketUpdated.
        this.refreshButton = class_4185.method_46430(
            class_2561.method_43470("Refresh"),
            button -> MarketNetworkingClient.requestMarketEntries()
        ).method_46434(buttonsStartX + buttonWidth + buttonSpacing, buttonY, buttonWidth, buttonHeight).method_46431();
        
        this.myListingsButton = class_4185.method_46430(
            class_2561.method_43470(showOnlyMyListings ? "All Listings" : "My Listings"),
            button -> {
                showOnlyMyListings = !showOnlyMyListings;
                button.method_25355(class_2561.method_43470(showOnlyMyListings ? "All Listings" : "My Listings"));
                // Reapplies the current search text so the toggle takes effect at once without the
                // user typing.
                onSearchChanged(searchField.method_1882());
            }
        ).method_46434(buttonsStartX + (buttonWidth + buttonSpacing) * 2, buttonY, buttonWidth, buttonHeight).method_46431();
        
        this.sortButton = class_4185.method_46430(
            class_2561.method_43470(sortOrder.getDisplayText()),
            button -> {
                sortOrder = sortOrder.next();
                button.method_25355(class_2561.method_43470(sortOrder.getDisplayText()));
                // Rebuilds with the new order; filtering is recomputed from MARKET_ENTRIES, not
                // just re-sorted.
                onSearchChanged(searchField.method_1882());
            }
        ).method_46434(buttonsStartX + (buttonWidth + buttonSpacing) * 3, buttonY, buttonWidth, buttonHeight).method_46431();
        
        // Add widgets
        this.method_37063(searchField);
        this.method_37063(itemListWidget);
        this.method_37063(putItemForSaleButton);
        this.method_37063(refreshButton);
        this.method_37063(myListingsButton);
        this.method_37063(sortButton);
        
        // Register callback for market updates
        MarketNetworkingClient.setOnMarketUpdated(this::onMarketUpdated);
        
        // Initial load
        MarketNetworkingClient.requestMarketEntries();
        // Builds the list at once from whatever entries are already cached, before any response to
        // the request above is handled.
        onSearchChanged(searchField.method_1882());
    }
    
    /**
     * Called when market entries are updated from the server.
     */
    private void onMarketUpdated() {
        // Reuses the current search text, so incoming data keeps the user's active filter, toggle
        // and sort.
        onSearchChanged(searchField.method_1882());
    }
    
    /**
     * Gets the current player's UUID.
     */
    @Nullable
    private UUID getCurrentPlayerUuid() {
        // Both references are checked; a null result turns off the my-listings filter and marks no
        // entry as owned.
        if (field_22787 != null && field_22787.field_1724 != null) {
            return field_22787.field_1724.method_5667();
        }
        return null;
    }
    
    /**
     * Called when the search text changes.
     * Filters and populates the item list.
     */
    private void onSearchChanged(String newSearch) {
        // The shared list is only streamed; collecting into a new list means the sort below never
        // reorders MARKET_ENTRIES itself.
        List<MarketEntry> allEntries = MarketNetworkingClient.MARKET_ENTRIES;
        UUID currentPlayerUuid = getCurrentPlayerUuid();
        
        // Filter based on search term and my listings filter
        List<MarketEntry> filteredEntries = allEntries.stream()
            .filter(entry -> {
                // Filter by search term (search item name)
                if (newSearch != null && !newSearch.isEmpty()) {
                    // A null or empty search skips this block, so every entry passes the name
                    // test; otherwise both sides are lowercased, so "Dia" matches "diamond".
                    String searchLower = newSearch.toLowerCase();
                    String itemNameLower = entry.getItemName().toLowerCase();
                    if (!itemNameLower.contains(searchLower)) {
                        return false;
                    }
                }
                
                // Filter by my listings if enabled
                if (showOnlyMyListings && currentPlayerUuid != null) {
                    // If the toggle is on but the UUID is null, this branch is skipped and every
                    // name match passes, while the count text still uses the "X of Y" form.
                    return entry.sellerUuid.equals(currentPlayerUuid);
                }
                
                return true;
            })
            .collect(Collectors.toList());
        
        // Apply sorting if enabled
        if (sortOrder == SortOrder.ASCENDING) {
            // List.sort is stable, so entries with equal prices keep their order from
            // MARKET_ENTRIES.
            filteredEntries.sort(Comparator.comparingDouble(e -> e.pricePerItem));
        } else if (sortOrder == SortOrder.DESCENDING) {
            // The explicit type witness is needed because the lambda's parameter type cannot be
            // inferred once reversed() is chained.
            filteredEntries.sort(Comparator.<MarketEntry>comparingDouble(e -> e.pricePerItem).reversed());
        }
        
        populateList(filteredEntries);
    }
    
    /**
     * Populates the item list with filtered market entries.
     */
    private void populateList(List<MarketEntry> entries) {
        UUID currentPlayerUuid = getCurrentPlayerUuid();
        
        Collection<MarketItemEntry> listEntries = new ArrayList<>();
        for (MarketEntry entry : entries) {
            // Check if current player owns this listing
            boolean isOwner = currentPlayerUuid != null && entry.sellerUuid.equals(currentPlayerUuid);
            
            // Ownership uses the same UUID test as the filter; the buy and bid handlers are passed
            // as method references that open screens with this as parent.
            listEntries.add(new MarketItemEntry(
                entry,
                isOwner,
                this.field_22793,
                this::openBuyDialog,
                this::openBidDialog
            ));
        }
        
        // The whole rebuilt collection is handed to method_25314 on every call.
        itemListWidget.method_25314(listEntries);
    }
    
    /**
     * Clears the update callback first, so network updates no longer call into this instance after
     * it passes parent to method_1507.
     */
    @Override
    public void method_25419() {
        // Unregister callback
        MarketNetworkingClient.setOnMarketUpdated(null);
        
        // Return to parent screen
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Draw title
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFFFF);
        
        // Draw search label
        context.method_25303(this.field_22793, "Search:", 
            searchField.method_46426() - 50, searchField.method_46427() + 6, 0xFFAAAAAA);
        
        // Draw listing count
        int totalListings = MarketNetworkingClient.MARKET_ENTRIES.size();
        // Counted from the list widget's children, so it reflects the filters: for example 3 of 12
        // when three of twelve listings are the player's.
        int visibleListings = itemListWidget.method_25396().size();
        // Without the toggle only the total is shown, with plural handling: 1 gives "1 listing"
        // and 0 gives "0 listings".
        String countText = showOnlyMyListings 
            ? visibleListings + " of " + totalListings + " listings"
            : totalListings + " listing" + (totalListings != 1 ? "s" : "");
        context.method_25303(this.field_22793, countText,
            searchField.method_46426() + searchField.method_25368() + 10, searchField.method_46427() + 6, 0xFF888888);
    }
    
    private void openBuyDialog(MarketEntry entry) {
        if (this.field_22787 != null) {
            // This screen is passed as the parent of the buy dialog.
            this.field_22787.method_1507(new BuyQuantityScreen(this, entry));
        }
    }
    
    private void openBidDialog(MarketEntry entry) {
        if (this.field_22787 != null) {
            // This screen is passed as the parent of the bid dialog.
            this.field_22787.method_1507(new BidScreen(this, entry));
        }
    }
}
