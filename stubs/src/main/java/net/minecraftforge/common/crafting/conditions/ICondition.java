// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.common.crafting.conditions;

import net.minecraft.resources.ResourceLocation;

/** A data condition ({"type": id, ...}); data whose conditions fail is not loaded. */
public interface ICondition {
    ResourceLocation getID();
    boolean test(IContext context);

    /** What a condition may consult while data loads (nothing needed here). */
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
}
