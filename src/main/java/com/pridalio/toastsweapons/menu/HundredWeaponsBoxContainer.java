/*
 * Holds the box's slots as an in-memory container mirrored onto the box ItemStack. The constructor
 * copies each stored slot out of the stack, and every later change copies all slots back through
 * HundredWeaponsBoxItem.setSlotItem.
 */
package com.pridalio.toastsweapons.menu;

import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class HundredWeaponsBoxContainer extends SimpleContainer {

    private final ItemStack boxStack;
    // Suppresses writing back to the box stack while the initial contents are loaded.
    private boolean loading = true;

    public HundredWeaponsBoxContainer(ItemStack boxStack) {
        // SLOT_COUNT is 7 rows of 9, the menu's slot grid, as in
        // HundredWeaponsBoxMenu.isBoxSlot.
        super(HundredWeaponsBoxItem.SLOT_COUNT);
        this.boxStack = boxStack;
        for (int i = 0; i < HundredWeaponsBoxItem.SLOT_COUNT; i++) {
            m_6836_(i, HundredWeaponsBoxItem.getSlotItem(boxStack, i));
        }
        // Cleared only after every slot is filled; if a slot write reached m_6596_ earlier, the
        // still-empty later slots would be written over the stack before they were read.
        loading = false;
    }

    public ItemStack getBoxStack() {
        return boxStack;
    }

    @Override
    public void m_6596_() {
        super.m_6596_();
        if (loading) return;
        for (int i = 0; i < HundredWeaponsBoxItem.SLOT_COUNT; i++) {
            HundredWeaponsBoxItem.setSlotItem(boxStack, i, m_8020_(i));
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        // Always true, so this container never closes a menu by itself; HundredWeaponsBoxMenu
        // checks validity in its own m_6875_.
        return true;
    }

    @Override
    public boolean m_7013_(int index, ItemStack stack) {
        if (!ModCores.isCore(stack)) return false;
        // Only cores pass, and hasRoom is also told whether the target slot is already occupied,
        // so replacing a core is judged differently from adding one.
        return HundredWeaponsBoxItem.hasRoom(HundredWeaponsBoxItem.countCores(this), !m_8020_(index).m_41619_());
    }

}
