/*
 * Stores up to 63 items inside a box item's NBT as a list of per-slot compounds, with each stored
 * stack cut to a single item. getSlotItem and setSlotItem read and write one slot, and contained,
 * countCores, hasRoom and capacity check how full a box is against the configured cap. Using the
 * box on the server opens a menu built from the player's inventory. findBoxes gathers boxes from
 * the inventory and a curio slot for other code to read.
 */
package com.pridalio.toastsweapons.item;

import com.pridalio.toastsweapons.config.HundredWeaponsBoxConfig;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.menu.HundredWeaponsBoxMenu;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class HundredWeaponsBoxItem extends Item {

    private static final String TAG_ITEMS = "Items";
    /**
     * 9 columns × 7 rows, holding 0-63 cores. The configured cap returned by
     * {@link #capacity()} may be lower than this ceiling.
     */
    public static final int COLUMNS = 9;
    public static final int ROWS = 7;
    public static final int SLOT_COUNT = COLUMNS * ROWS;
    /**
     * Key of the stack-tag compound that holds the Items list; entry i of that list is slot i, and
     * an empty compound marks an empty slot.
     */
    public static final String TAG_SLOTS = "HundredWeaponsBox";
    /**
     * Colour of the box's name, applied in the name override below.
     */
    public static final int HUNDRED_BOX_RGB = 0xE0C46C;

    public HundredWeaponsBoxItem() {
        // Not stackable, so each box carries its own slot list.
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // getString flattens the default name to plain text, so any style it had is replaced by
        // the box colour.
        return Component.m_237113_(super.m_7626_(stack).getString())
                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(HUNDRED_BOX_RGB)));
    }

    // 10 is the NBT type id of compound tags
    private static ListTag slots(ItemStack boxStack) {
        // A missing compound gives a detached empty list, so reading never creates tags on the
        // box.
        CompoundTag tag = boxStack.m_41737_(TAG_SLOTS);
        return tag == null ? new ListTag() : tag.m_128437_(TAG_ITEMS, 10);
    }

    private static void writeSlots(ItemStack boxStack, ListTag list) {
        boxStack.m_41698_(TAG_SLOTS).m_128365_(TAG_ITEMS, list);
    }

    public static ItemStack getSlotItem(ItemStack boxStack, int index) {
        if (index < 0 || index >= SLOT_COUNT) return ItemStack.f_41583_;
        ListTag list = slots(boxStack);
        // The list only grows as far as the highest slot ever written, so indexes past its end
        // read as empty.
        if (index >= list.size()) return ItemStack.f_41583_;

        return ItemStack.m_41712_(list.m_128728_(index));
    }

    public static void setSlotItem(ItemStack boxStack, int index, ItemStack stack) {
        if (index < 0 || index >= SLOT_COUNT) return;

        // Works on a copy and pads it with empty compounds. Writing slot 5 of a new box creates
        // six entries, with 0 to 4 empty.
        ListTag list = slots(boxStack).m_6426_();
        while (list.size() <= index) list.add(new CompoundTag());

        // The stored copy is cut to one item, so placing a stack of 16 stores one and leaves the
        // caller's stack count alone.
        ItemStack stored = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
        if (!stored.m_41619_()) {
            stored.m_41764_(1);
            markDefaultEnabled(stored);
            // The caller's stack is marked separately because the stored copy was already taken
            // before this call.
            markDefaultEnabled(stack);
        }

        CompoundTag slotTag = new CompoundTag();
        // An empty stack leaves the compound empty, which loads back as an empty slot.
        if (!stored.m_41619_()) stored.m_41739_(slotTag);
        list.set(index, slotTag);
        writeSlots(boxStack, list);
    }

    private static void markDefaultEnabled(ItemStack stack) {
        // Only adds the flag when it is absent, so an existing false value is kept.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_("CoreCaseEnabled")) {
            stack.m_41784_().m_128379_("CoreCaseEnabled", true);
        }
    }

    /** The operational cap, read from the config and clamped to the 0-63 slot ceiling. */
    public static int capacity() {
        // A config of 100 gives 63 and a config of -1 gives 0.
        return Math.max(0, Math.min(SLOT_COUNT, HundredWeaponsBoxConfig.MAX_CORES.get()));
    }

    /** Number of occupied slots in {@code container}'s first {@link #SLOT_COUNT} slots. */
    public static int countCores(Container container) {
        int count = 0;
        // Reads slots 0 to 62, so the container needs at least that many slots.
        for (int i = 0; i < SLOT_COUNT; i++) if (!container.m_8020_(i).m_41619_()) count++;
        return count;
    }

    /** Whether adding a core ({@code replacing == false}) with {@code currentCount} already present is allowed. A swap never changes the count. */
    public static boolean hasRoom(int currentCount, boolean replacing) {
        // With a cap of 10 and 10 cores present, adding is refused, but a swap is still allowed.
        return replacing || currentCount < capacity();
    }

    public static List<ItemStack> contained(ItemStack boxStack) {
        List<ItemStack> result = new ArrayList<>();
        ListTag list = slots(boxStack);
        // Empty entries are skipped, so the list size is the number of occupied slots.
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) result.add(stack);
        }

        return result;
    }

    public static List<ItemStack> findBoxes(Player player) {
        List<ItemStack> result = new ArrayList<>();
        Inventory inventory = player.m_150109_();
        // Order is inventory slots (the offhand is the last of them), then the curio lookup; only
        // stacks of this item class are kept.
        for (int i = 0; i < inventory.m_6643_(); i++) addIfBox(result, inventory.m_8020_(i));
        addIfBox(result, CuriosCompat.findCurio(player, toastsweapons.HUNDRED_WEAPONS_BOX.get()));

        return result;
    }

    private static void addIfBox(List<ItemStack> result, ItemStack stack) {
        // Filters on the item class, so empty stacks and other items from either source are
        // dropped.
        if (stack.m_41720_() instanceof HundredWeaponsBoxItem) result.add(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Boxes can't be placed inside other container items.
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The menu is opened only on the server; the client just reports the result.
        if (!level.f_46443_) {
            player.m_5893_(new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("container.toastsweapons.hundred_weapons_box");
                }

                @Override
                public @Nullable AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                    // The menu gets only the inventory, not this stack or the hand used.
                    return new HundredWeaponsBoxMenu(id, inv);
                }
            });
        }

        // Reports success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        int count = contained(stack).size();
        int limit = capacity();
        // Turns red when the box holds more than the cap, for example after the configured limit
        // was lowered.
        tooltip.add(Component.m_237110_("tooltip.toastsweapons.hundred_weapons_box.count", count, limit)
                .m_130940_(count > limit ? ChatFormatting.RED : ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.toastsweapons.hundred_weapons_box.tip")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // The extra line appears only while the only-box option is on.
        if (HundredWeaponsBoxConfig.ONLY_BOX_CORES.get()) {
            tooltip.add(Component.m_237115_("tooltip.toastsweapons.hundred_weapons_box.only_box")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
