// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Posts RenderPlayerEvent.Pre/Post around the player, turns into model space as the game's living
 * renderer does, runs the layers and draws both hands' items; no body is drawn.
 */
public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer>
        implements RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private final PlayerModel<AbstractClientPlayer> model;
    private final List<RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>> layers = new ArrayList<>();
    private final ItemRenderer itemRenderer;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context);
        this.model = new PlayerModel<>(slim);
        this.itemRenderer = context.m_174025_();
    }

    public final boolean m_115326_(RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer) { return layers.add(layer); }

    @Override
    public PlayerModel<AbstractClientPlayer> m_7200_() { return model; }

    @Override
    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick, pose))) return;
        pose.m_85836_();
        float bodyYaw = Mth.m_14179_(partialTick, player.f_20884_, player.f_20883_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180F - bodyYaw));
        // The game's player renderer also scales by 0.9375 at this point. No such scale is applied
        // here, so layers draw at full size.
        pose.m_85841_(-1F, -1F, 1F);
        pose.m_252880_(0F, -1.501F, 0F);
        float age = player.f_19797_ + partialTick;
        float headYaw = Mth.m_14179_(partialTick, player.f_20886_, player.f_20885_) - bodyYaw;
        // Limb swing and amount go in as 0, while the game takes them from the walk animation.
        for (RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> layer : layers)
            layer.m_6494_(pose, buffer, light, player, 0F, 0F, partialTick, age, headYaw, player.m_5686_(partialTick));
        // Items sit at the model origin, not at the arms where the game's item-in-hand layer
        // places them.
        itemRenderer.m_269491_(player, player.m_21205_(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, buffer, player.m_9236_(), light, OverlayTexture.f_118083_, player.m_19879_());
        itemRenderer.m_269491_(player, player.m_21206_(), ItemDisplayContext.THIRD_PERSON_LEFT_HAND, true, pose, buffer, player.m_9236_(), light, OverlayTexture.f_118083_, player.m_19879_());
        pose.m_85849_();
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, partialTick, pose));
    }

    @Override
    public ResourceLocation m_5478_(AbstractClientPlayer player) { return new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"); }
}
