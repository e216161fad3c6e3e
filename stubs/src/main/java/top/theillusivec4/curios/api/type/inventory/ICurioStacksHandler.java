// Stand-in for the Curios API (Minecraft 1.20.1): only what toastsweapons uses; not the real library.
package top.theillusivec4.curios.api.type.inventory;

/** The slots of one curio slot type. */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
    int getSlots();
    String getIdentifier();
}
