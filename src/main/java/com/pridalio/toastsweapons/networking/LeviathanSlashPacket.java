/*
 * Carries a swing from server to client as three ints (stage, animTicks, lockTicks) and a boolean,
 * written in that order and read back in the same order. On the client the values reach
 * startAnimation on the main thread; on the server the packet is dropped.
 */
package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.LeviathanAxeClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: starts a Leviathan swing animation through
 * {@link LeviathanAxeClientHandler#startAnimation}.
 */
public class LeviathanSlashPacket {

    public final int stage;
    public final int animTicks;
    public final int lockTicks;
    /** Passed on to the client animation to suppress its movement impulse. */
    public final boolean suppressImpulse;

    /**
     * The three-argument form is for swings that keep the movement impulse, since it sets
     * suppressImpulse to false.
     */
    public LeviathanSlashPacket(int stage, int animTicks, int lockTicks) {
        this(stage, animTicks, lockTicks, false);
    }

    public LeviathanSlashPacket(int stage, int animTicks, int lockTicks, boolean suppressImpulse) {
        this.stage = stage;
        this.animTicks = animTicks;
        this.lockTicks = lockTicks;
        this.suppressImpulse = suppressImpulse;
    }

    public static void encode(LeviathanSlashPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.stage);
        buf.m_130130_(packet.animTicks);
        buf.m_130130_(packet.lockTicks);
        // The boolean is written last, after the three ints, so decode reads it last too.
        buf.writeBoolean(packet.suppressImpulse);
    }

    public static LeviathanSlashPacket decode(FriendlyByteBuf buf) {
        return new LeviathanSlashPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readBoolean());
    }

    public static void handle(LeviathanSlashPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        // The inner supplier runs only on the client distribution, which keeps
        // LeviathanAxeClientHandler out of reach on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> LeviathanAxeClientHandler.startAnimation(packet.stage, packet.animTicks,
                        packet.lockTicks, packet.suppressImpulse)));
        ctx.get().setPacketHandled(true);
    }
}
