package com.pridalio.toastsweapons.networking;

import com.pridalio.toastsweapons.core.ModCores;
import com.pridalio.toastsweapons.menu.HundredWeaponsBoxMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: toggles the enabled state of the stack in one slot of the open Box of a Hundred
 * Weapons via {@link ModCores#toggleEnabled}.
 */
public class HundredWeaponsBoxTogglePacket {

    private final int slot;

    public HundredWeaponsBoxTogglePacket(int slot) {
        this.slot = slot;
    }

    public static void encode(HundredWeaponsBoxTogglePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slot);
    }

    public static HundredWeaponsBoxTogglePacket decode(FriendlyByteBuf buf) {
        return new HundredWeaponsBoxTogglePacket(buf.m_130242_());
    }

    public static void handle(HundredWeaponsBoxTogglePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // The slot index comes from the client. It is only used after the sender's open menu
            // is a HundredWeaponsBoxMenu and isBoxSlot accepts it.
            AbstractContainerMenu openMenu = player.f_36096_;
            if (!(openMenu instanceof HundredWeaponsBoxMenu menu)) return;
            if (!HundredWeaponsBoxMenu.isBoxSlot(msg.slot)) return;
            // The container comes from the menu the server has open for this player, never from
            // packet data.
            ItemStack stk = menu.getContainer().m_8020_(msg.slot);
            // An empty stack has nothing to toggle and the container is left unmarked.
            if (stk.m_41619_()) return;
            // Toggle, then write the stack back into its slot and mark the container changed.
            ModCores.toggleEnabled(stk);
            menu.getContainer().m_6836_(msg.slot, stk);
            menu.getContainer().m_6596_();
        });
        context.setPacketHandled(true);
    }
}
