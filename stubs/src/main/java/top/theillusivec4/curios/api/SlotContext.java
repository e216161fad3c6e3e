// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** Which curio slot: its type identifier, the wearer and the index within the type. */
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {}
