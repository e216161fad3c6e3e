// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

// A camera-facing textured quad of half-size quadSize.
public abstract class TextureSheetParticle extends Particle {
    protected float quadSize, f_107663_;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        quadSize = f_107663_ = 0.1F * (random.m_188501_() * 0.5F + 0.5F) * 2.0F;
        sync();
    }

    @Override
    public void sync() {
        super.sync();
        quadSize = f_107663_ = (float) pick(11, quadSize, f_107663_);
    }

    public void m_108335_(SpriteSet sprites) { pickSprite(sprites); }

    public void pickSprite(SpriteSet sprites) { sprite = sprites.m_213979_(random); }

    // a particle whose sprite definition is missing (reported when read) draws the whole texture
    protected float m_5970_() { return sprite == null ? 0F : sprite.m_118409_(); }
    protected float m_5952_() { return sprite == null ? 1F : sprite.m_118410_(); }
    protected float m_5951_() { return sprite == null ? 0F : sprite.m_118411_(); }
    protected float m_5950_() { return sprite == null ? 1F : sprite.m_118412_(); }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        float px = (float) (Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.f_82479_);
        float py = (float) (Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.f_82480_);
        float pz = (float) (Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.f_82481_);
        Quaternionf q = new Quaternionf(camera.m_253121_());
        if (roll != 0F) q.rotateZ(Mth.m_14179_(partialTick, oRoll, roll));
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uvs = {{m_5952_(), m_5950_()}, {m_5952_(), m_5951_()}, {m_5970_(), m_5951_()}, {m_5970_(), m_5950_()}};
        int light = m_6355_(partialTick);
        for (int i = 0; i < 4; i++) {
            // The quad is scaled by the quadSize field directly, while the game calls
            // getQuadSize(partialTick), so a particle that overrides that to grow or shrink is
            // drawn at a fixed size here.
            Vector3f v = new Vector3f(corners[i][0], corners[i][1], 0F).rotate(q).mul(quadSize).add(px, py, pz);
            buffer.m_5483_(v.x(), v.y(), v.z()).m_7421_(uvs[i][0], uvs[i][1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        }
    }
}
