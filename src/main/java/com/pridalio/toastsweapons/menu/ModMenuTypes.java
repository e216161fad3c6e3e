/*
 * Registers the mod's menu types through a Forge deferred register under the toastsweapons
 * namespace; register must be called with the mod event bus for the entry to exist.
 */
package com.pridalio.toastsweapons.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "toastsweapons");

    /**
     * The factory ignores the extra data buffer and uses the two-argument constructor, so a menu
     * built this way finds its box through findBox.
     */
    public static final RegistryObject<MenuType<HundredWeaponsBoxMenu>> HUNDRED_WEAPONS_BOX =
            MENU_TYPES.register("hundred_weapons_box",
                    () -> IForgeMenuType.create((windowId, inv, data) -> new HundredWeaponsBoxMenu(windowId, inv)));

    private ModMenuTypes() {}

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }

}
