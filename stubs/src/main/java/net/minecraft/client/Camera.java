// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

// The view: eye position and orientation (yaw/pitch/roll in degrees).
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private float yRot, xRot, roll;

    public Vec3 m_90583_() { return position; }

    public Quaternionf m_253121_() { return rotation; }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public float getRoll() { return roll; }

    // at the entity's eyes, looking where it looks
    public void setup(Entity entity, float partialTick) {
        position = entity.m_20299_(partialTick);
        setRotation(entity.m_5675_(partialTick), entity.m_5686_(partialTick), 0F);
    }

    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.roll = roll;
        float d = (float) Math.PI / 180F;
        rotation.rotationYXZ(-yRot * d, xRot * d, 0F).rotateZ(roll * d);
    }
}
