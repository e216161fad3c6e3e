package com.pridalio.toastsweapons.curios;

import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Thin wrappers over the Curios API used by the wings and the core queries.
 */
public final class CuriosCompat {

    private CuriosCompat() { }

    public static final String CURIO_MOD_ID = "curios";

    public static void registerCuriosIntegration() {
        // Registers the wings as a curio that can always be equipped and unequipped.
        CuriosApi.registerCurio(toastsweapons.ANGELS_WINGS.get(), createWingsCurio());
    }

    private static ICurioItem createWingsCurio() {
        return new ICurioItem() {
            @Override
            public boolean canEquip(SlotContext slotContext, ItemStack stack) {
                return true;
            }

            @Override
            public boolean canUnequip(SlotContext slotContext, ItemStack stack) {
                return true;
            }
        };
    }

    // ===== wings =========================================================================

    /** True if the given entity is wearing the Wings of Angels in a Curios slot. */
    public static boolean isWearingWings(LivingEntity entity) {
        // Guards against the registry holder field not being set, and reports not wearing.
        if (toastsweapons.ANGELS_WINGS == null) {
            return false;
        }
        return hasCurio(entity, toastsweapons.ANGELS_WINGS.get());
    }

    // ===== shared curio queries (used by the core queue) ===================================

    /** True if the entity has the given item equipped in any Curios slot. */
    public static boolean hasCurio(LivingEntity entity, Item item) {
        // An entity without a Curios inventory yields false.
        return CuriosApi.getCuriosInventory(entity)
                .map((ICuriosItemHandler inv) -> inv.findFirstCurio(stack -> stack.m_150930_(item)).isPresent())
                .orElse(false);
    }

    /** Every stack equipped in any Curios slot of the entity, in iteration order. */
    public static List<ItemStack> allCurioStacks(LivingEntity entity) {
        List<ItemStack> result = new ArrayList<>();
        // Any failure while reading returns the stacks collected up to that point. The result is
        // empty when the entity has no Curios inventory.
        try {
            CuriosApi.getCuriosInventory(entity).ifPresent(inv -> {
                for (ICurioStacksHandler handler : inv.getCurios().values()) {
                    IDynamicStackHandler stacks = handler.getStacks();
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack stack = stacks.getStackInSlot(i);
                        // Empty slots are dropped so callers never receive empty stacks.
                        if (!stack.m_41619_()) {
                            result.add(stack);
                        }
                    }
                }
            });
        } catch (Throwable ignored) {
            // any failure while reading curios leaves the list as collected so far
        }
        return result;
    }

    /** The first Curios stack matching the item, or {@code ItemStack.EMPTY}. */
    public static ItemStack findCurio(LivingEntity entity, Item item) {
        // A null item matches nothing.
        if (item == null) {
            return ItemStack.f_41583_;
        }
        // First match in slot-handler iteration order, the same order used for choosing the active
        // case.
        for (ItemStack stack : allCurioStacks(entity)) {
            if (stack.m_150930_(item)) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
