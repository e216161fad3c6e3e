// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.IItemDecorator;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

// Decorators land in GuiGraphics.ITEM_DECORATORS, which GuiGraphics#m_280370_ runs for each drawn stack.
public class RegisterItemDecorationsEvent extends Event implements IModBusEvent {
    public void register(ItemLike item, IItemDecorator decorator) {
        GuiGraphics.ITEM_DECORATORS.computeIfAbsent(item.m_5456_(), k -> new ArrayList<>()).add(decorator);
    }
}
