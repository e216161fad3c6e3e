package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.toastsweapons;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class TransformPacket {

    private final String targetItem;

    public TransformPacket(String targetItem) {
        this.targetItem = targetItem;
    }

    public static void encode(TransformPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetItem);
    }

    public static TransformPacket decode(FriendlyByteBuf buf) {
        return new TransformPacket(buf.m_130277_());
    }

    public static void handle(TransformPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ItemStack stack = player.m_21205_();
            if (stack.m_41619_()) return;

            // Only ids in the "toastsweapons" namespace can match. A lookup giving null or
            // Items.f_41852_ is rejected just below.
            Item target = ForgeRegistries.ITEMS.getValue(
                ResourceLocation.fromNamespaceAndPath("toastsweapons", msg.targetItem));
            if (target == null || target == Items.f_41852_) return;
            // The held item must be one of the four Sunblaze forms; the target is one of them or
            // Rainy Days (sent for a Rain-enchanted form in rain).
            if (!isSunblazeForm(target) && target != toastsweapons.RAINY_DAYS.get()) return;

            if (!stack.m_150930_(toastsweapons.SUNBLAZE.get())
                    && !stack.m_150930_(toastsweapons.BROKEN_SUNBLAZE.get())
                    && !stack.m_150930_(toastsweapons.SUNBLAZE_LONGINUS.get())
                    && !stack.m_150930_(toastsweapons.SUNBLAZE_BALANCE.get())) return;
            // The target must be the one the server's own level gives, as the client picks it:
            // Rainy Days for a Rain-enchanted form in rain or thunder, else the time-of-day form.
            // A form the player already holds is not a transform and strikes no bolts.
            boolean rainy = EnchantmentHelper.m_44843_(toastsweapons.RAIN.get(), stack) > 0
                    && (player.m_9236_().m_46471_() || player.m_9236_().m_46470_());
            String expected = rainy ? "rainy_days"
                    : toastsweapons.ClientTransformHandler.getTargetItem(player.m_9236_().m_46468_() % 24000L);
            if (!msg.targetItem.equals(expected) || stack.m_150930_(target)) return;

            // The count is kept and the enchantments are copied. The value from m_41773_ carries
            // over only when m_41763_ is true.
            ItemStack newStack = new ItemStack(target, stack.m_41613_());
            EnchantmentHelper.m_44865_(EnchantmentHelper.m_44831_(stack), newStack);
            if (stack.m_41763_()) newStack.m_41721_(stack.m_41773_());

            // The new stack replaces whatever is in the slot at index f_35977_.
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, newStack);

            // Three bolts, each offset by -2..2 on x and z (nextInt(5) gives 0..4, minus 2). With
            // (0,0) rerolled, 24 cells remain, and bolts may repeat a cell.
            Random rand = new Random();
            for (int i = 0; i < 3; i++) {
                int dx = rand.nextInt(5) - 2, dz = rand.nextInt(5) - 2;
                // never strike the player's own position; roll again
                if (dx == 0 && dz == 0) { i--; continue; }
                // The cast relies on the sender's level being a ServerLevel.
                ServerLevel level = (ServerLevel) player.m_9236_();
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                // Each bolt is placed at the player's own y. If the factory returns null, that
                // bolt is skipped but still counts toward the three.
                if (bolt != null) { bolt.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz); bolt.m_20874_(true); level.m_7967_(bolt); }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean isSunblazeForm(Item item) {
        return item == toastsweapons.SUNBLAZE.get()
                || item == toastsweapons.BROKEN_SUNBLAZE.get()
                || item == toastsweapons.SUNBLAZE_LONGINUS.get()
                || item == toastsweapons.SUNBLAZE_BALANCE.get();
    }
}
