// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T f_97732_; // menu
    protected int f_97726_ = 176, f_97727_ = 166; // imageWidth, imageHeight
    protected int f_97729_ = 6, f_97731_ = 166 - 94; // titleLabelY, inventoryLabelY
    protected int f_97735_, f_97736_; // leftPos, topPos

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }


    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280056_(f_96547_, f_96539_.getString(), 8, f_97729_, 0x404040, false);
        g.m_280056_(f_96547_, Component.m_237115_("container.inventory").getString(), 8, f_97731_, 0x404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_7286_(g, partialTick, mouseX, mouseY);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0F);
        for (Slot slot : f_97732_.f_38839_) {
            g.m_280480_(slot.m_7993_(), slot.f_40220_, slot.f_40221_);
            g.m_280370_(f_96547_, slot.m_7993_(), slot.f_40220_, slot.f_40221_);
        }
        m_280003_(g, mouseX, mouseY);
        g.m_280168_().m_85849_();
    }

    // the item tooltip of the slot under the mouse
    protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
        Slot slot = findSlot(mouseX, mouseY);
        if (slot != null && slot.m_6657_()) g.m_280153_(f_96547_, slot.m_7993_(), mouseX, mouseY);
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            double sx = mouseX - f_97735_ - slot.f_40220_, sy = mouseY - f_97736_ - slot.f_40221_;
            if (sx >= -1 && sx < 17 && sy >= -1 && sy < 17) return slot;
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Slot slot = findSlot(mouseX, mouseY);
        if (slot == null) return false;
        // with shift held (the LEFT_SHIFT key, here read through the sneak binding on it) a click quick-moves
        m_6597_(slot, slot.f_40219_, button, f_96541_.f_91066_.f_92090_.m_90857_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    // a mouse click in the middle of the menu's slot slotId (what a player does to click that slot)
    public boolean clickSlot(int slotId, int button) {
        Slot slot = f_97732_.f_38839_.get(slotId);
        return m_6375_(f_97735_ + slot.f_40220_ + 8, f_97736_ + slot.f_40221_ + 8, button);
    }

    // The click goes to the menu as the server handles it (the menu is shared in this JVM).
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.f_40219_;
        f_97732_.m_150399_(slotId, mouseButton, type, f_96541_.m_91403_().serverPlayer);
    }
}
