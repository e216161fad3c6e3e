// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side of this JVM: the stand-in runs server and client together, as a client does. */
    public static Dist dist = Dist.CLIENT;
}
