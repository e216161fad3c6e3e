// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.client.extensions.common;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }

    // The extensions an item hands out through Item#initializeClient, asked once per item (as Forge does).
    static IClientItemExtensions of(ItemStack stack) {
        return Cache.BY_ITEM.computeIfAbsent(stack.m_41720_(), item -> {
            IClientItemExtensions[] found = {DEFAULT};
            item.initializeClient(ext -> found[0] = ext);
            return found[0];
        });
    }

    final class Cache {
        static final Map<Item, IClientItemExtensions> BY_ITEM = new IdentityHashMap<>();
    }
}
