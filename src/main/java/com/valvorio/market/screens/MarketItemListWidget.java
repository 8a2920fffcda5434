package com.valvorio.market.screens;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4265;

/**
 * Scrollable list of MarketItemEntry rows shown by MarketScreen.
 */
@Environment(EnvType.CLIENT)
public class MarketItemListWidget extends class_4265<MarketItemEntry> {
    public MarketItemListWidget(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
    }

    @Override
    public int method_25322() {
        // Rows span the widget less 40 pixels, as in the item selection list.
        return this.field_22758 - 40;
    }
}
