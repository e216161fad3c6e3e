/*
 * Makes a single-stack chest-slot item that, when used while the player's chest slot is empty,
 * puts a copy of the held stack into that slot and shrinks the held stack by one; if anything is
 * already worn there, the use fails and nothing changes.
 */
package com.pridalio.toastsweapons.item;

import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AngelWingsItem extends Item {
    public AngelWingsItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.CHEST;
    }

    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        return slot == EquipmentSlot.CHEST;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);

        if (chest.m_41619_()) {
            // The copy is made before the shrink below; shrinking first would leave a stack with
            // no items to copy.
            player.m_8061_(EquipmentSlot.CHEST, held.m_41777_());
            if (!level.f_46443_) {
                // The use statistic is recorded only on the server, while the equip and shrink run
                // on both sides.
                player.m_36246_(Stats.f_12982_.m_12902_(this));
            }
            held.m_41774_(1);
            return InteractionResultHolder.m_19092_(held, level.f_46443_);
        }

        return InteractionResultHolder.m_19100_(held);
    }
}
