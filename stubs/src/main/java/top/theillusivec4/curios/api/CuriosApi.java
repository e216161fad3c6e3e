// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Keeps one curio inventory per player UUID in a static map, built on first query from SLOT_TYPES
 * (initially one six-slot "curio" type); non-players get none, and real Curios holds the inventory
 * as an entity capability instead. findFirstCurio scans types in insertion order, then slots by
 * index, skipping empty stacks; setEquippedCurio silently drops stacks whose registered ICurioItem
 * refuses canEquip.
 */
public class CuriosApi {
    /** The slot types every player gets: identifier -> number of slots. */
    public static final Map<String, Integer> SLOT_TYPES = new LinkedHashMap<>(Map.of("curio", 6));

    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();
    /** By UUID: the LocalPlayer sees its server player's curios, as Curios syncs them to the client. */
    private static final Map<UUID, ICuriosItemHandler> INVENTORIES = new HashMap<>();

    public static void registerCurio(Item item, ICurioItem curio) { CURIOS.put(item, curio); }

    /** Players have a curio inventory (made on first use); other entities none. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity.m_20148_(), id -> new Inventory(entity)));
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final String id;
        private final ItemStack[] stacks;
        Stacks(String id, int size) { this.id = id; stacks = new ItemStack[size]; Arrays.fill(stacks, ItemStack.f_41583_); }
        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public int getSlots() { return stacks.length; }
        @Override public String getIdentifier() { return id; }
        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        Inventory(LivingEntity wearer) { this.wearer = wearer; SLOT_TYPES.forEach((id, n) -> curios.put(id, new Stacks(id, n))); }

        @Override public Map<String, ICurioStacksHandler> getCurios() { return curios; }
        @Override public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (ICurioStacksHandler h : curios.values())
                for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack s = h.getStacks().getStackInSlot(i);
                    if (!s.m_41619_() && filter.test(s)) return Optional.of(new SlotResult(new SlotContext(h.getIdentifier(), wearer, i, false, true), s));
                }
            return Optional.empty();
        }
        @Override public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            ICurioItem curio = stack.m_41619_() ? null : CURIOS.get(stack.m_41720_());
            if (curio != null && !curio.canEquip(new SlotContext(identifier, wearer, index, false, true), stack)) return;
            curios.get(identifier).getStacks().setStackInSlot(index, stack);
        }
    }
}
