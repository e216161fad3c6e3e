package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.client.LeviathanAxeClientHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: the Leviathan Axe lock marks (entity id -> count), replacing the client copy
 * through {@link LeviathanAxeClientHandler#syncLockMarks}. An empty map clears them.
 */
public class LeviathanLockPacket {

    private final Map<Integer, Integer> marks;

    public LeviathanLockPacket(Map<Integer, Integer> marks) {
        this.marks = marks;
    }

    /** The entry count, then each entity id and its count, all as varints. */
    public static void encode(LeviathanLockPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.marks.size());
        packet.marks.forEach((id, n) -> {
            buf.m_130130_(id);
            buf.m_130130_(n);
        });
    }

    public static LeviathanLockPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        Map<Integer, Integer> marks = new HashMap<>();
        for (int i = 0; i < size; i++) marks.put(buf.m_130242_(), buf.m_130242_());
        return new LeviathanLockPacket(marks);
    }

    public static void handle(LeviathanLockPacket packet, Supplier<NetworkEvent.Context> ctx) {
        if (ctx.get().getDirection().getReceptionSide().isServer()) {
            // Client-only: an unvalidated S->C packet must never run handler code on the server.
            ctx.get().setPacketHandled(true);
            return;
        }
        ctx.get().enqueueWork(() -> LeviathanAxeClientHandler.syncLockMarks(packet.marks));
        ctx.get().setPacketHandled(true);
    }
}
