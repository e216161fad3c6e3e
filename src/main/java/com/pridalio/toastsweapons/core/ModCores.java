package com.pridalio.toastsweapons.core;

import com.pridalio.toastsweapons.config.HundredWeaponsBoxConfig;
import com.pridalio.toastsweapons.curios.CuriosCompat;
import com.pridalio.toastsweapons.item.HundredWeaponsBoxItem;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;

/**
 * Core detection and status. A core is an item in the mod's core tag or a toasts-bows core.
 * Cores can be carried directly or stored inside a case ({@link HundredWeaponsBoxItem} or a
 * toasts-bows core case). Any toasts-bows content is detected reflectively or by registry name.
 */
public final class ModCores {

    /**
     * Static holder only; never instantiated.
     */
    private ModCores() { }

    /** The mod's own core tag. */
    public static final TagKey<Item> OWN_TAG = ItemTags.create(ResourceLocation.fromNamespaceAndPath("toastsweapons", "cores"));

    /** NBT flag stored inside a core stack for its enable toggle (default: enabled). */
    public static final String TAG_ENABLED = "CoreCaseEnabled";

    private static final String KEY_ITEMS = "Items";

    /** toasts-bows identity, used to detect its cores and its core case without a compile dependency. */
    private static final String BOWS_MOD_ID = "toasts_bows";
    private static final String BOWS_CORE_CLASS = "com.pridalio.toastbows.item.core.CoreItem";
    private static final ResourceLocation BOWS_CASE_ITEM = ResourceLocation.fromNamespaceAndPath(BOWS_MOD_ID, "core_case");
    private static final String BOWS_CASE_ROOT = "CoreCase";
    /**
     * Resolved lazily on first use. Null after resolution means the class was not found, and then
     * no stack counts as a toasts-bows core.
     */
    private static Class<?> bowsCoreClass;
    private static boolean bowsCoreResolved;

    /**
     * Per-player cache for enabledBoxCores. Both maps are written together and only emptied by
     * clearCache, so a player's entries persist across ticks.
     */
    private static final Map<UUID, List<ItemStack>> BOX_CACHE = new HashMap<>();
    private static final Map<UUID, Long> BOX_CACHE_TICK = new HashMap<>();

    /** True for any core: one of the mod's tagged cores or a toasts-bows core. */
    public static boolean isCore(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        if (stack.m_204117_(OWN_TAG)) {
            return true;
        }
        if (isBowsCore(stack)) {
            return true;
        }
        return false;
    }

    /** True if the stack is a toasts-bows core. Reflective check. */
    private static boolean isBowsCore(ItemStack stack) {
        if (!ModList.get().isLoaded(BOWS_MOD_ID)) {
            return false;
        }
        if (!bowsCoreResolved) {
            // The flag is set before the lookup so a failed Class.forName is remembered as null
            // and not retried on every call.
            bowsCoreResolved = true;
            try {
                bowsCoreClass = Class.forName(BOWS_CORE_CLASS);
            } catch (Throwable t) {
                bowsCoreClass = null;
            }
        }
        return bowsCoreClass != null && bowsCoreClass.isInstance(stack.m_41720_());
    }

    /** Whether this core is enabled. Default enabled; stored inside the core stack. */
    public static boolean isEnabled(ItemStack coreStack) {
        // Enabled unless the stack has NBT holding TAG_ENABLED set to false. Both a missing tag
        // and a missing key read as enabled.
        return !coreStack.m_41782_() || !coreStack.m_41783_().m_128441_(TAG_ENABLED) || coreStack.m_41783_().m_128471_(TAG_ENABLED);
    }

    /** Flip a core's enabled state. Mutates the stack's own NBT. */
    public static void toggleEnabled(ItemStack coreStack) {
        // Always writes an explicit boolean. The first toggle of an untouched core stores false.
        coreStack.m_41784_().m_128379_(TAG_ENABLED, !isEnabled(coreStack));
    }

    // ===== user-visible status (drives the tooltip, the highlight and the icon tint) ==================

    /** Display/behaviour status for one core relative to its player. */
    public enum Status {
        /** Neither carried nor inside the active case. */
        NONE,
        /** Carried in the inventory, offhand or a curio slot. */
        CARRIED,
        /** Carried, but the config only counts cores inside a case. */
        CARRIED_INACTIVE,
        /** Inside the active case and toggled on. */
        BOX_ENABLED,
        /** Inside the active case but toggled off. */
        BOX_DISABLED
    }

    /**
     * One-slot snapshot shared by statusOf callers. It holds one player at a time and is rebuilt
     * whenever the player or the game tick changes.
     */
    private static final List<ItemStack> SCAN_CARRIED = new ArrayList<>();
    private static final List<ItemStack> SCAN_BOXED = new ArrayList<>();
    private static UUID scanPlayerId;
    /**
     * MIN_VALUE together with the null scanPlayerId forces a full scan on the first call.
     */
    private static long scanTick = Long.MIN_VALUE;

    /** RGB tint for the icons of inactive cores. */
    public static final int DISABLED_ICON_TINT = 0x6A6A6A;

    /**
     * Tint applied to any core icon that is not inactive; inactive cores (BOX_DISABLED / CARRIED_INACTIVE)
     * get {@link #DISABLED_ICON_TINT} instead.
     */
    public static final int NORMAL_ICON_TINT = 0xFFFFFF;

    /**
     * Classifies a core stack relative to the player: carried directly (by identity), or stored in the
     * active case (enabled or disabled).
     */
    public static Status statusOf(Player player, ItemStack stack) {
        if (player == null || stack == null || !isCore(stack)) {
            return Status.NONE;
        }
        refreshScan(player);
        // Identity match: only the exact stack object in a slot counts as carried, not an equal
        // copy. Carried is checked before boxed, so a carried core never reports a box status.
        for (ItemStack s : SCAN_CARRIED) {
            if (s == stack) {
                return onlyBoxCores() ? Status.CARRIED_INACTIVE : Status.CARRIED;
            }
        }
        for (ItemStack s : SCAN_BOXED) {
            // box cores are fresh copies decoded from NBT, so match by item and tags instead of identity
            if (s.m_41720_() == stack.m_41720_() && ItemStack.m_150942_(s, stack)) {
                return isEnabled(s) ? Status.BOX_ENABLED : Status.BOX_DISABLED;
            }
        }
        return Status.NONE;
    }

    /** Whether to highlight the core: carried, or enabled inside the active case. */
    public static boolean shouldHighlight(Player player, ItemStack stack) {
        Status s = statusOf(player, stack);
        return s == Status.CARRIED || s == Status.BOX_ENABLED;
    }

    /** Per-icon tint: inactive cores render grey, all others neutral. */
    public static int iconTint(Player player, ItemStack stack) {
        Status s = statusOf(player, stack);
        boolean inactive = (s == Status.BOX_DISABLED || s == Status.CARRIED_INACTIVE);
        return inactive ? DISABLED_ICON_TINT : NORMAL_ICON_TINT;
    }

    /** Config toggle: when on, directly carried cores count as inactive. */
    private static boolean onlyBoxCores() {
        return HundredWeaponsBoxConfig.ONLY_BOX_CORES.get();
    }

    /** Re-snapshot the player's carried cores + boxed cores once per (player, game tick). */
    private static void refreshScan(Player player) {
        UUID id = player.m_20148_();
        long tick = player.m_9236_().m_46467_();
        // Asking about two different players in the same tick rescans each time, because the
        // snapshot only keeps the last player.
        if (id.equals(scanPlayerId) && scanTick == tick) {
            return;
        }
        scanPlayerId = id;
        scanTick = tick;
        SCAN_CARRIED.clear();
        SCAN_BOXED.clear();

        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            addIfCore(SCAN_CARRIED, inv.m_8020_(i));
        }
        addIfCore(SCAN_CARRIED, player.m_21206_());
        for (ItemStack stack : CuriosCompat.allCurioStacks(player)) {
            addIfCore(SCAN_CARRIED, stack);
        }

        // only the ACTIVE case (first curio case, else first inventory case, else offhand case) counts
        ItemStack activeCase = findActiveCaseStack(player);
        if (activeCase != null) {
            SCAN_BOXED.addAll(caseCores(activeCase));
        }
    }

    /** The mod's own core items. */
    public static Item[] coreItems() {
        // Builds a new array on every call.
        return new Item[]{
                toastsweapons.CALAMITY_SEED.get(),
                toastsweapons.COSMOS_SCOURGE.get(),
                toastsweapons.LEVIATHAN_WRATH.get(),
                toastsweapons.FRENZY_BLADE.get(),
                toastsweapons.HELL_TEARS.get(),
                toastsweapons.CYBERWARE.get(),
                toastsweapons.ETERNAL_SUN.get(),
                toastsweapons.EVERSTAR.get(),
                toastsweapons.ANGELS_RING.get()
        };
    }

    //
    // tooltip: append the live core status of the mod's own cores
    //

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Only the mod's own tagged cores get a status line; toasts-bows cores are left alone.
        if (stack == null || stack.m_41619_() || !stack.m_204117_(OWN_TAG)) {
            return;
        }
        // The player may be null here. statusOf then returns NONE and no line is added.
        Player player = event.getEntity();
        Status status = statusOf(player, stack);
        Component line;
        if (status == Status.CARRIED) {
            line = Component.m_237115_("core.toastsweapons.status.carried").m_130940_(ChatFormatting.GREEN);
        } else if (status == Status.BOX_ENABLED) {
            line = Component.m_237115_("core.toastsweapons.status.enabled").m_130940_(ChatFormatting.GOLD);
        } else if (status == Status.BOX_DISABLED) {
            line = Component.m_237115_("core.toastsweapons.status.disabled").m_130940_(ChatFormatting.RED);
        } else if (status == Status.CARRIED_INACTIVE) {
            line = Component.m_237115_("core.toastsweapons.status.carried_inactive").m_130940_(ChatFormatting.DARK_GRAY);
        } else {
            return;
        }
        event.getToolTip().add(line);
    }

    /**
     * The enabled cores inside the player's active case. Cached once per (player, game tick).
     */
    public static List<ItemStack> enabledBoxCores(Player player) {
        UUID id = player.m_20148_();
        long tick = player.m_9236_().m_46467_();
        Long cachedTick = BOX_CACHE_TICK.get(id);
        // Cache hit only for the same tick. The returned list is the cached instance, shared by
        // every caller in that tick.
        if (cachedTick != null && cachedTick == tick) {
            List<ItemStack> c = BOX_CACHE.get(id);
            if (c != null) {
                return c;
            }
        }
        List<ItemStack> result = new ArrayList<>();
        ItemStack activeCase = findActiveCaseStack(player);
        if (activeCase != null) {
            for (ItemStack core : caseCores(activeCase)) {
                if (isEnabled(core)) {
                    result.add(core);
                }
            }
        }
        BOX_CACHE.put(id, result);
        BOX_CACHE_TICK.put(id, tick);
        return result;
    }

    //
    // core queries
    //

    /** Every core the player carries — inventory, offhand, curios, and cores inside any case — regardless of which are enabled. */
    public static List<ItemStack> allCoreStacks(Player player) {
        // Unlike enabledBoxCores, this includes cores from every case, not just the active one,
        // and ignores the enable toggle. Boxed entries are decoded copies.
        List<ItemStack> result = new ArrayList<>();
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            addIfCore(result, inv.m_8020_(i));
        }
        for (ItemStack stack : CuriosCompat.allCurioStacks(player)) {
            addIfCore(result, stack);
        }
        for (ItemStack caseStack : findAllCaseStacks(player)) {
            result.addAll(caseCores(caseStack));
        }
        return result;
    }

    public static int countOwnCores(Player player) {
        int count = 0;
        for (ItemStack stack : allCoreStacks(player)) {
            if (stack.m_204117_(OWN_TAG)) {
                // Each matching stack adds at least one, even if its reported amount is zero or
                // less. A stack of 3 adds 3.
                count += Math.max(1, stack.m_41613_());
            }
        }
        return count;
    }

    private static void addIfCore(List<ItemStack> out, ItemStack stack) {
        if (isCore(stack)) {
            out.add(stack);
        }
    }

    /**
     * The "active" case: first Curios case, then first inventory case, then the offhand case;
     * {@code null} if the player has none.
     */
    private static ItemStack findActiveCaseStack(Player player) {
        // Order decides which case is active: curio slots first, then inventory slots by index,
        // then the offhand.
        for (ItemStack stack : CuriosCompat.allCurioStacks(player)) {
            if (isCase(stack)) {
                return stack;
            }
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (isCase(stack)) {
                return stack;
            }
        }
        ItemStack offhand = player.m_21206_();
        return isCase(offhand) ? offhand : null;
    }

    /** True for a {@link HundredWeaponsBoxItem} or a toasts-bows core case. */
    private static boolean isCase(ItemStack stack) {
        return !stack.m_41619_()
                && (stack.m_41720_() instanceof HundredWeaponsBoxItem || isBowsCase(stack));
    }

    /** Every case (either mod) the player carries, across inventory, offhand, and curios. */
    private static List<ItemStack> findAllCaseStacks(Player player) {
        List<ItemStack> result = new ArrayList<>();
        // Own boxes come from findBoxes. Toasts-bows cases are gathered separately below by
        // registry name.
        result.addAll(HundredWeaponsBoxItem.findBoxes(player));
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            addIfBowsCase(result, inv.m_8020_(i));
        }
        for (ItemStack stack : CuriosCompat.allCurioStacks(player)) {
            addIfBowsCase(result, stack);
        }
        return result;
    }

    private static void addIfBowsCase(List<ItemStack> out, ItemStack stack) {
        if (isBowsCase(stack)) {
            out.add(stack);
        }
    }

    /** True if the stack is a toasts-bows core case ({@code toasts_bows:core_case}). */
    private static boolean isBowsCase(ItemStack stack) {
        // Matched by registry name, so no toasts-bows class is needed. When that mod is absent, no
        // item matches.
        return !stack.m_41619_()
                && stack.m_41720_().m_204114_().m_205785_().m_135782_().equals(BOWS_CASE_ITEM);
    }

    /**
     * Read the cores stored in a case stack: the {@code Items} list under the case's NBT root,
     * decoded via {@code ItemStack.of}, keeping only cores.
     */
    private static List<ItemStack> caseCores(ItemStack caseStack) {
        List<ItemStack> result = new ArrayList<>();
        // Each case kind keeps its contents under a different root key.
        String root = isBowsCase(caseStack) ? BOWS_CASE_ROOT : HundredWeaponsBoxItem.TAG_SLOTS;
        CompoundTag tag = caseStack.m_41737_(root);
        // A case with no root tag yet holds nothing.
        if (tag == null) {
            return result;
        }
        // 10 = compound tag type
        ListTag list = tag.m_128437_(KEY_ITEMS, 10);
        for (int i = 0; i < list.size(); i++) {
            // Decoding makes new stacks on every call. Changes made to them are not written back
            // into the case NBT.
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            // Non-core entries stored in the case are skipped.
            if (isCore(stack)) {
                result.add(stack);
            }
        }
        return result;
    }

    /** Drop any cached case lists for a player. */
    public static void clearCache(Player player) {
        // Null player is a no-op. The statusOf snapshot is not reset here.
        if (player == null) {
            return;
        }
        BOX_CACHE.remove(player.m_20148_());
        BOX_CACHE_TICK.remove(player.m_20148_());
    }
}
