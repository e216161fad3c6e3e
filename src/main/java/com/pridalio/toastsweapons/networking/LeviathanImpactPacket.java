package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.LeviathanAxeClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the impact hitstop of a Leviathan Axe swing, in ticks, handed to
 * {@link LeviathanAxeClientHandler#applyImpactHold}.
 */
public class LeviathanImpactPacket {

    private final int hold;

    public LeviathanImpactPacket(int hold) {
        this.hold = hold;
    }

    public static void encode(LeviathanImpactPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.hold);
    }

    public static LeviathanImpactPacket decode(FriendlyByteBuf buf) {
        return new LeviathanImpactPacket(buf.m_130242_());
    }

    public static void handle(LeviathanImpactPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> LeviathanAxeClientHandler.applyImpactHold(packet.hold));
        ctx.get().setPacketHandled(true);
    }
}
