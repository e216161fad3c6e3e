// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = Arrays.asList(filled(36));   // items; 0-8 are the hotbar
    public final List<ItemStack> f_35975_ = Arrays.asList(filled(4));    // armor: feet, legs, chest, head
    public final List<ItemStack> f_35976_ = Arrays.asList(filled(1));    // offhand
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;                                                 // selected hotbar slot
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static ItemStack[] filled(int n) { ItemStack[] a = new ItemStack[n]; Arrays.fill(a, ItemStack.f_41583_); return a; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    // Puts the stack into matching stacks first, then empty slots; true when any of it went in.
    public boolean m_36054_(ItemStack stack) {
        // The game first tries the selected and offhand stacks; this stub merges only into the 36
        // main slots, in index order.
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack slot = f_35974_.get(i);
                if (pass == 0 && !slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                    int move = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                    if (move > 0) { slot.m_41764_(slot.m_41613_() + move); stack.m_41774_(move); }
                } else if (pass == 1 && slot.m_41619_()) {
                    f_35974_.set(i, stack.m_41777_());
                    stack.m_41764_(0);
                }
            }
        }
        return stack.m_41613_() < before;
    }

    private List<ItemStack> listOf(int[] slot) {
        int i = slot[0];
        for (List<ItemStack> list : compartments) { if (i < list.size()) { slot[0] = i; return list; } i -= list.size(); }
        return null;
    }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public ItemStack m_8020_(int index) {
        int[] i = {index}; List<ItemStack> list = listOf(i);
        return list == null ? ItemStack.f_41583_ : list.get(i[0]);
    }
    @Override public void m_6836_(int index, ItemStack stack) {
        int[] i = {index}; List<ItemStack> list = listOf(i);
        if (list != null) list.set(i[0], stack);
    }
    @Override public void m_6596_() { }
    /**
     * This ignores its argument, while the game also refuses once the given player is more than 8
     * blocks away.
     */
    @Override public boolean m_6542_(Player player) { return !f_35978_.m_213877_(); }
}
