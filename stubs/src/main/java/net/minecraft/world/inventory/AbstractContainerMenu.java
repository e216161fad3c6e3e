// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() { return menuType; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public ItemStack m_142621_() { return carried; }


    /** A click on a slot: PICKUP takes, places, merges or swaps with the carried stack (button 1: half / one); QUICK_MOVE shift-moves. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Slot -999, which in the game is a click outside that drops the carried stack, is ignored
        // here.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        // The game repeats quick moves of the same item; this runs one.
        if (type == ClickType.QUICK_MOVE) { m_7648_(player, slotId); return; }
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (inSlot.m_41619_()) return;
            int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            ItemStack taken = inSlot.m_41777_();
            taken.m_41764_(n);
            inSlot.m_41774_(n);
            slot.m_5852_(inSlot.m_41619_() ? ItemStack.f_41583_ : inSlot);
            carried = taken;
            slot.m_142406_(player, taken);
        } else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                int room = slot.m_5866_(carried) - inSlot.m_41613_();
                int n = Math.min(room, button == 0 ? carried.m_41613_() : 1);
                if (n <= 0) return;
                ItemStack placed = inSlot.m_41619_() ? carried.m_41777_() : inSlot;
                placed.m_41764_(inSlot.m_41613_() + n);
                carried.m_41774_(n);
                if (carried.m_41619_()) carried = ItemStack.f_41583_;
                slot.m_5852_(placed);
            } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                carried = inSlot;
            }
        }
    }

    /** Moves as much of the stack as fits into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.m_7993_();
                if (pass == 0 && !target.m_41619_() && ItemStack.m_150942_(target, stack)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(target) - target.m_41613_());
                    if (n > 0) { target.m_41764_(target.m_41613_() + n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
                } else if (pass == 1 && target.m_41619_() && slot.m_5857_(stack)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(stack));
                    ItemStack put = stack.m_41777_();
                    put.m_41764_(n);
                    stack.m_41774_(n);
                    slot.m_5852_(put);
                    // The game stops after filling one empty slot; this stub keeps filling further
                    // empty slots.
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Closing: what the cursor holds goes back to the player (dropped if the inventory is full). */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        // The game drops whatever does not fit; here a partial fit clears the leftover, and only a
        // stack of which nothing fits is dropped.
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }
}
