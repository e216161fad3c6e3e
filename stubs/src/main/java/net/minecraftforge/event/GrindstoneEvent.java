// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.event;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class GrindstoneEvent extends Event {
    private final ItemStack top, bottom;

    protected GrindstoneEvent(ItemStack top, ItemStack bottom) { this.top = top; this.bottom = bottom; }
    public ItemStack getTopItem() { return top; }
    public ItemStack getBottomItem() { return bottom; }

    /** Posted when the grindstone's inputs change; a set output replaces the vanilla result; canceled = no output. */
    @Cancelable
    public static class OnPlaceItem extends GrindstoneEvent {
        private ItemStack output = ItemStack.f_41583_;
        public OnPlaceItem(ItemStack top, ItemStack bottom) { super(top, bottom); }
        public ItemStack getOutput() { return output; }
        public void setOutput(ItemStack output) { this.output = output; }
    }
}
