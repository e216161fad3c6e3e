// Stand-in for the Minecraft 1.20.1 / Forge host: only what toastsweapons uses; not the game.
package net.minecraftforge.network.simple;

import com.mojang.logging.LogUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Delivers in-process: encode into a buffer, decode from it, call the handler with a Context. */
public class SimpleChannel {
    /**
     * The server player that this JVM's client plays as (the host sets it at login). sendToServer sends as this
     * player; a message sent to a player reaches this JVM's client only when it is this player (or none is set).
     */
    public static ServerPlayer localServerPlayer;
    /** Set while the client ticks: messages to it wait here, as the game's client handles what it receives between ticks. */
    public static java.util.List<Runnable> heldForClient;

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean versionsAccepted) { this.name = name; this.versionsAccepted = versionsAccepted; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(index) || byType.containsKey(type)) throw new IllegalArgumentException("Duplicate message " + index + " / " + type + " on " + name);
        Message<M> m = new Message<>(index, type, encoder, decoder, handler);
        byId.put(index, m);
        byType.put(type, m);
    }

    public <M> void sendToServer(M message) {
        if (localServerPlayer == null) { LogUtils.getLogger().warn("{}: no server player, {} dropped", name, message.getClass().getSimpleName()); return; }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, localServerPlayer);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer p : target.players())
            if (localServerPlayer == null || p == localServerPlayer) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        if (!versionsAccepted) throw new IllegalStateException("Channel " + name + ": protocol versions not accepted");
        Message<M> out = (Message<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(out.id());
        out.encoder().accept(message, buf);
        Message<Object> in = (Message<Object>) byId.get(buf.m_130242_());
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        Runnable handle = () -> in.handler().accept(in.decoder().apply(buf), () -> ctx);
        if (direction == NetworkDirection.PLAY_TO_CLIENT && heldForClient != null) heldForClient.add(handle); else handle.run();
    }
}
