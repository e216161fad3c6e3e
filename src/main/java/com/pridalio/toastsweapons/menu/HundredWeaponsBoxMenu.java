/*
 * Defines the menu for a box item: the box's grid slots come first, then 27 main-inventory slots
 * and 9 hotbar slots. It opens either on a given box stack or, through the two-argument
 * constructor, on a box found in the player's hands or inventory. Box slots accept only cores that
 * fit, and the TAG_ENABLED marker is removed from cores that leave the box and from every core in
 * the inventory on close.
 */
package com.pridalio.toastsweapons.menu;

import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class HundredWeaponsBoxMenu extends AbstractContainerMenu {

    /** Top-left position of the case grid inside the container. */
    public static final int CASE_X = 32;
    public static final int CASE_Y = 37;

    private static final int INV_X = 32;
    /**
     * Inventory rows start 140 pixels below the case grid (177 - 37); the hotbar sits 58 below
     * them, three 18-pixel rows plus a 4-pixel gap.
     */
    private static final int INV_Y = 177;
    private static final int HOTBAR_Y = 235;

    private final HundredWeaponsBoxContainer container;
    private ItemStack boxStack;

    public HundredWeaponsBoxMenu(int containerId, Inventory playerInv) {
        this(containerId, playerInv, findBox(playerInv.f_35978_));
    }

    public HundredWeaponsBoxMenu(int containerId, Inventory playerInv, ItemStack boxStack) {
        this(containerId, playerInv, new HundredWeaponsBoxContainer(boxStack));
        // Set after delegation because the container-taking constructor leaves boxStack null, and
        // m_6875_ treats null as always valid.
        this.boxStack = boxStack;
    }

    private static ItemStack findBox(Player player) {
        ItemStack mainHand = player.m_21205_();
        if (mainHand.m_41720_() instanceof HundredWeaponsBoxItem) return mainHand;
        ItemStack offHand = player.m_21206_();
        if (offHand.m_41720_() instanceof HundredWeaponsBoxItem) return offHand;
        // Hands are checked first, main hand before off hand; otherwise the first box from
        // findBoxes is used.
        for (ItemStack boxStack : HundredWeaponsBoxItem.findBoxes(player)) {
            return boxStack;
        }
        return ItemStack.f_41583_;
    }

    public HundredWeaponsBoxMenu(int containerId, Inventory playerInv, HundredWeaponsBoxContainer container) {
        super(ModMenuTypes.HUNDRED_WEAPONS_BOX.get(), containerId);
        this.container = container;

        for (int row = 0; row < HundredWeaponsBoxItem.ROWS; row++) {
            for (int col = 0; col < HundredWeaponsBoxItem.COLUMNS; col++) {
                // Row-major index: column 2 of row 1 is slot 11, drawn at x 68, y 55.
                int index = col + row * HundredWeaponsBoxItem.COLUMNS;
                m_38897_(new Slot(container, index, CASE_X + col * 18, CASE_Y + row * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        if (!ModCores.isCore(stack)) return false;
                        // Repeats the core and room check of HundredWeaponsBoxContainer.m_7013_.
                        return HundredWeaponsBoxItem.hasRoom(HundredWeaponsBoxItem.countCores(f_40218_), !m_7993_().m_41619_());
                    }
                    @Override
                    public void m_142406_(Player player, ItemStack stack) {
                        // A core taken out by hand loses its marker before the normal take
                        // handling runs.
                        if (stack.m_41782_()) {
                            stack.m_41783_().m_128473_(ModCores.TAG_ENABLED);
                        }
                        super.m_142406_(player, stack);
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the three main rows; indices 0 to 8, the
                // hotbar, are added last.
                m_38897_(new Slot(playerInv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    public static boolean isBoxSlot(int slotIndex) {
        return slotIndex >= 0 && slotIndex < HundredWeaponsBoxItem.SLOT_COUNT;
    }

    public HundredWeaponsBoxContainer getContainer() {
        return container;
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);
        if (slot == null || !slot.m_6657_()) return result;
        ItemStack slotStack = slot.m_7993_();
        result = slotStack.m_41777_();
        // With 63 box slots, a box item goes to menu slots 63 and up, filled from the end
        // backwards, so the hotbar is tried first.
        if (slotIndex < HundredWeaponsBoxItem.SLOT_COUNT) {
            if (!this.m_38903_(slotStack, HundredWeaponsBoxItem.SLOT_COUNT, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
            // The moved core would keep its marker in the inventory, so every core there is
            // cleared right away.
            clearLooseTags(player);
        } else {
            // Non-cores from the player side are refused rather than shuffled between inventory
            // and hotbar.
            if (!ModCores.isCore(slotStack)) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(slotStack, 0, HundredWeaponsBoxItem.SLOT_COUNT, false)) {
                return ItemStack.f_41583_;
            }
        }
        if (slotStack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        if (boxStack == null) return true;
        if (boxStack.m_41619_()) return false;
        Inventory inv = player.m_150109_();
        // Compared by reference, so a copied or replaced box stack closes the menu even if its
        // contents are identical.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i) == boxStack) return true;
        }
        return false;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        clearLooseTags(player);
    }

    // Strips the case-enabled marker from cores that are no longer inside the box.
    private static void clearLooseTags(Player player) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (ModCores.isCore(stack) && stack.m_41782_()) {
                stack.m_41783_().m_128473_(ModCores.TAG_ENABLED);
            }
        }
    }
}
