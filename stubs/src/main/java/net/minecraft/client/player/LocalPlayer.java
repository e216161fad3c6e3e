// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

// The client copy of the player: built with the server player's GameProfile (same UUID); the host
// gives it the server player's Inventory and copies position/rotation. Its movement intent comes
// from the keys through f_108618_.
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void m_8107_() {
        // as the game: sneaking slows the input to 30 % (the mixin may lift it)
        f_108618_.tick(m_6047_(), 0.3F);
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        f_20899_ = f_108618_.f_108572_;
        super.m_8107_();
    }
}
