// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.fml.event;

/** Marks events posted on a mod's event bus (FMLJavaModLoadingContext.get().getModEventBus()), not on MinecraftForge.EVENT_BUS. */
public interface IModBusEvent {}
