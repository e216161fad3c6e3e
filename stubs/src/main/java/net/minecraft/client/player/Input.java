// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.player;

// The movement intent of the local player for one tick.
public class Input {
    public float f_108566_;  // leftImpulse
    public float f_108567_;  // forwardImpulse
    public boolean f_108568_; // up
    public boolean f_108569_; // down
    public boolean f_108570_; // left
    public boolean f_108571_; // right
    public boolean f_108572_; // jumping
    public boolean f_108573_; // shiftKeyDown

    public void tick(boolean isSneaking, float sneakingSpeedMultiplier) {
    }
}
