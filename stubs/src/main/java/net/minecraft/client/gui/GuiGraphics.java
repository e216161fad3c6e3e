// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector3f;

// Draws nothing: records each draw (kind, texture, screen position after the pose, size, colour,
// shader alpha) so a frame can be checked. Textures are bound through RenderSystem (which reports missing ones).
public class GuiGraphics {
    public static final Map<Item, List<IItemDecorator>> ITEM_DECORATORS = new IdentityHashMap<>();
    private final int guiWidth, guiHeight;
    private final PoseStack pose = new PoseStack();
    public final List<Draw> draws = new ArrayList<>();

    public record Draw(String kind, ResourceLocation texture, String text, float x, float y, int width, int height,
                       int color, float alpha) { }

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int m_280182_() { return guiWidth; }
    public int guiWidth() { return m_280182_(); }
    public int m_280206_() { return guiHeight; }
    public int guiHeight() { return m_280206_(); }

    public PoseStack m_280168_() { return pose; }
    public PoseStack pose() { return m_280168_(); }

    public long count(String kind) { return draws.stream().filter(d -> d.kind.equals(kind)).count(); }

    private void record(String kind, ResourceLocation texture, String text, int x, int y, int w, int h, int color) {
        if (texture != null) RenderSystem.setShaderTexture(0, texture);
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(x, y, 0F, new Vector3f());
        draws.add(new Draw(kind, texture, text, at.x(), at.y(), w, h, color, RenderSystem.getShaderColor()[3]));
    }

    // blit of a (uWidth x vHeight) region at (u, v) of a (texWidth x texHeight) texture, stretched to w x h
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {
        record("blit", texture, null, x, y, w, h, -1);
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
        m_280411_(texture, x, y, w, h, u, v, uWidth, vHeight, texWidth, texHeight);
    }

    // blit of a w x h region at (u, v) of a 256x256 texture
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
        m_280411_(texture, x, y, w, h, u, v, w, h, 256, 256);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record("text", null, text, x, y, font.m_92895_(text), font.f_92710_, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text, x, y, color, shadow);
    }

    // an item icon, with the tint its item colour handler gives layer 0 (-1 = none)
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        record("item", null, String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), x, y, 16, 16,
                Minecraft.m_91087_().itemColors.m_92676_(stack, 0));
    }

    // the decorators registered for the stack's item

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        record("tooltip", null, String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())), mouseX, mouseY, 0, 0, -1);
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        for (IItemDecorator d : ITEM_DECORATORS.getOrDefault(stack.m_41720_(), List.of())) {
            pose.m_85836_();
            d.render(this, font, stack, x, y);
            pose.m_85849_();
        }
    }
}
