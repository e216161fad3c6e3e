/*
 * Shows the hundred weapons box menu as one full 256x256 texture, with no title or inventory
 * labels. A right-click on an occupied box slot is turned into a toggle request sent to the
 * server, while every other click goes through the normal container handling. Rendering draws the
 * dimmed world backdrop, then the texture and slots, then any hovered tooltip.
 */
package com.pridalio.toastsweapons.client;

import com.pridalio.toastsweapons.menu.HundredWeaponsBoxMenu;
import com.pridalio.toastsweapons.networking.HundredWeaponsBoxTogglePacket;
import com.pridalio.toastsweapons.networking.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public class HundredWeaponsBoxScreen extends AbstractContainerScreen<HundredWeaponsBoxMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("toastsweapons",
                    "textures/gui/container/hundred_weapons_box.png");

    public HundredWeaponsBoxScreen(HundredWeaponsBoxMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Full 256x256 texture; labels are moved off-screen.
        this.f_97726_ = 256;
        this.f_97727_ = 256;
        this.f_97731_ = 10000;
        this.f_97729_ = 10000;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
        // The parent centres the screen using the 256x256 image size set in the constructor, so
        // this texture must stay the same size for the slots to line up.
        g.m_280218_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        // no titles/labels - the texture is the UI
    }

    @Override
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
        // Right-click an occupied box slot to send a toggle to the server without
        // grabbing the item. Plain PICKUP only - other click types keep vanilla behavior.
        if (slot != null && mouseButton == 1
                && HundredWeaponsBoxMenu.isBoxSlot(slot.m_150661_())
                && slot.m_6657_() && type == ClickType.PICKUP) {
            // The packet carries the slot's index within its container, not the menu-wide slotId.
            // Returning here skips the vanilla pickup, so the item stays in its slot.
            ModNetwork.CHANNEL.sendToServer(new HundredWeaponsBoxTogglePacket(slot.m_150661_()));
            return;
        }
        super.m_6597_(slot, slotId, mouseButton, type);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(g);
        // Tooltips go last so they are drawn on top of the slots and items.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
        this.m_280072_(g, mouseX, mouseY);
    }
}
