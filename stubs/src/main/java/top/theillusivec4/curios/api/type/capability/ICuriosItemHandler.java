// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api.type.capability;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** An entity's curio inventory: slot type identifier -> its slots. */
public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);
    /** Puts the stack in that slot (refused when the item's registered ICurioItem says it can't be equipped). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
