// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_; // width, height

    protected Screen(Component title) { this.f_96539_ = title; }

    // Minecraft#m_91152_ (setScreen) calls this with the GUI size
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_7856_();
    }

    protected void m_7856_() { }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }

    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    // the dimmed world behind a screen
    public void m_280273_(GuiGraphics g) { g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }
}
