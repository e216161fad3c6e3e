/*
 * Lets a client ask the server to record a new form name on a Rain-enchanted Rainy Days stack
 * through RainyDaysItem.setNewForm. The server writes it only when the player's stack is Rainy
 * Days, carries the Rain enchantment, and the name matches the form
 * ClientTransformHandler.getTargetItem gives for the server's time.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.item.RainyDaysItem;
import com.pridalio.toastsweapons.toastsweapons;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.network.NetworkEvent;

public class RecordPacket {
    
    private final String form;

    public RecordPacket(String form) {
        this.form = form;
    }

    public static void encode(RecordPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.form);
    }

    public static RecordPacket decode(FriendlyByteBuf buf) {
        return new RecordPacket(buf.m_130277_());
    }

    public static void handle(RecordPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ItemStack stack = player.m_21205_();
            if (!stack.m_150930_(toastsweapons.RAINY_DAYS.get())) return;
            // An enchantment level of zero means the stack has no Rain, so the request is ignored.
            if (EnchantmentHelper.m_44843_(toastsweapons.RAIN.get(), stack) <= 0) return;

            // Only the form of the server's time of day is recorded, as the client picks it.
            if (!msg.form.equals(toastsweapons.ClientTransformHandler.getTargetItem(player.m_9236_().m_46468_() % 24000L))) return;
            // The match above reduces the level time modulo 24000 to a single day, so a time of
            // 30000 is looked up as 6000.
            RainyDaysItem.setNewForm(stack, msg.form);
        });
        // The packet is marked handled immediately, while the checks and the write run later on
        // the main thread.
        ctx.get().setPacketHandled(true);
    }
}
