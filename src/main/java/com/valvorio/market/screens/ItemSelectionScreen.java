/*
 * Client-side screen that lists the non-empty stacks in the player's first 36 inventory slots.
 * Each stack gets a row with its icon, name, hover tooltip and a Select button. Choosing a row
 * opens SellOptionsScreen for that stack and passes this screen's parent along, not this screen.
 * The inner list and entry classes reach that parent through the enclosing instance, and
 * method_25419 hands the same parent to field_22787.method_1507.
 */
package com.valvorio.market.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_4265;
import net.minecraft.class_437;
import net.minecraft.class_6379;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class ItemSelectionScreen extends class_437 {
	/**
	 * May be null; it is passed on as-is both on close and to SellOptionsScreen.
	 */
	@Nullable
	private final class_437 parent;
	private InvItemListWidget invList;
	
	public ItemSelectionScreen(@Nullable class_437 parent) {
		super(class_2561.method_43470("Put Item Up For Sale"));
		this.parent = parent;
	}
	
	@Override
	protected void method_25426() {
		int centerX = this.field_22789 / 2;
		int centerY = this.field_22790 / 2;

		this.initInventoryList(centerX, centerY);
	}
	
	private void initInventoryList(int centerX, int centerY) {
		// Width is the screen width, height is the screen height minus 200, y is 50 and itemHeight
		// is 30.
		this.invList = new InvItemListWidget(this.field_22787, this.field_22789, this.field_22790 - 200, 50, 30);
		this.method_37063(this.invList);
		// The player is read from class_310.method_1551().field_1724, and the list is rebuilt on
		// each method_25426 call.
		this.populateList(class_310.method_1551().field_1724);
	}
	
	private void populateList(class_746 player) {
		List<class_1799> mainInventory = new ArrayList<>();
		// Only slots 0 through 35 are read.
		for (int i = 0; i < 36; i++) {
			mainInventory.add(player.method_31548().method_5438(i));
		}
		// distinct runs before the empty filter and uses class_1799's own equals, so which stacks
		// count as duplicates depends on that type.
		List<InvItem> itemsInInventory = mainInventory.stream()
				.distinct()
				.filter(stack -> !stack.method_7960())
				.map(InvItem::new)
				.collect(Collectors.toList());
		List<InvItemListEntry> itemList = itemsInInventory.stream()
				.map(InvItemListEntry::new)
				.collect(Collectors.toList());
		this.invList.method_25314(itemList);
	}
	
	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		
		// Draw title
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);
	}
	
	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}
	
	@Environment(EnvType.CLIENT)
	private static class InvItem {
		public final class_1799 mcItem;
		
		public InvItem(class_1799 mcItem) {
			this.mcItem = mcItem;
		}
	}
	
	@Environment(EnvType.CLIENT)
	class InvItemListWidget extends class_4265<InvItemListEntry> {
		public InvItemListWidget(class_310 client, int width, int height, int y, int itemHeight) {
			super(client, width, height, y, itemHeight);
		}
		
		@Override
		public int method_25322() {
			// Rows are field_22758 minus 40 wide.
			return this.field_22758 - 40;
		}
		
		@Override
		protected int method_65507() {
			return this.method_55442() - 6;
		}
		
		@Nullable
		public class_364 method_25399() {
			return super.method_25336();
		}
	}
	
	@Environment(EnvType.CLIENT)
	class InvItemListEntry extends class_4265.class_4266<InvItemListEntry> {
		private final InvItem item;
		class_4185 selectButton;
		
		public InvItemListEntry(InvItem item) {
			this.item = item;
			// The 150,5 position is only a placeholder; method_25343 moves the button before
			// drawing it.
			this.selectButton = class_4185.method_46430(
				class_2561.method_43470("Select"),
				btn -> {
					// Open sell options screen with the selected item
					class_310.method_1551().method_1507(new SellOptionsScreen(ItemSelectionScreen.this.parent, item.mcItem));
				}
			).method_46434(150, 5, 50, 20).method_46431();
		}
		
		@Override
		public void method_25343(class_332 context, int mouseX, int mouseY, boolean hovered, float tickDelta) {
			class_327 textRenderer = class_310.method_1551().field_1772;
			
			int x = this.method_46426();
			int y = this.method_46427();
			int entryWidth = this.method_25368();
			int entryHeight = this.method_25364();
			
			if (hovered) {
				context.method_25294(x, y, x + entryWidth, y + entryHeight, 0x33FFFFFF);
			}
			
			// For a row height of 30, the 16-high icon sits 7 down and the 8-high name sits 11
			// down.
			context.method_51427(this.item.mcItem, x + 5, y + (entryHeight - 16) / 2);
			context.method_27535(textRenderer, this.item.mcItem.method_7964(), x + 28, y + (entryHeight - 8) / 2, 0xFFFFFFFF);
			
			// The button is placed 60 from the row's right edge and centred vertically: (30 - 20)
			// / 2 = 5 for a 30-high row.
			this.selectButton.method_46421(x + entryWidth - 60);
			this.selectButton.method_46419(y + (entryHeight - 20) / 2);
			this.selectButton.method_25394(context, mouseX, mouseY, tickDelta);
			
			if (this.method_25405(mouseX, mouseY)) {
				context.method_51446(textRenderer, this.item.mcItem, mouseX, mouseY);
			}
		}
		
		@Override
		public List<class_364> method_25396() {
			// method_25396 and method_37025 both report the select button as the row's only child.
			return List.of(this.selectButton);
		}
		
		@Override
		public List<? extends class_6379> method_37025() {
			return List.of(this.selectButton);
		}
	}
}
