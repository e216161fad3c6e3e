// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class DefaultVertexFormat {
    // NEW_ENTITY
    public static final VertexFormat f_85812_ = new VertexFormat(List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
}
