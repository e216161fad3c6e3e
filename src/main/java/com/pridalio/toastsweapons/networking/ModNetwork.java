/*
 * Builds the mod's single network channel and registers every packet type on it. Each registration
 * takes the next integer id from a static counter, so a packet's id is its position in register().
 * Because the ids are positional, client and server must run the same register() in the same
 * order, and the channel only connects peers whose protocol string matches.
 */
package com.pridalio.toastsweapons.networking;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {

    /**
     * Both sides compare against this string, so changing it makes any peer still on the old value
     * fail the match.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The first supplier reports this side's version, and the two equals predicates accept the
     * other side only when its reported version equals PROTOCOL_VERSION.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("toastsweapons", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * The counter is static and never reset, so a second call to register() would continue from
     * the last id instead of from 0.
     */
    private static int id = 0;

    public static void register() {
        // Counting starts at 0: TransformPacket gets id 0, RecordPacket 1, and so on. Inserting a
        // packet anywhere but the end shifts every later id, which breaks any peer built from the
        // old order.
        CHANNEL.registerMessage(id++, TransformPacket.class,
            TransformPacket::encode, TransformPacket::decode, TransformPacket::handle);
        CHANNEL.registerMessage(id++, RecordPacket.class,
            RecordPacket::encode, RecordPacket::decode, RecordPacket::handle);
        CHANNEL.registerMessage(id++, FlightRecoverPacket.class,
            FlightRecoverPacket::encode, FlightRecoverPacket::decode, FlightRecoverPacket::handle);
        CHANNEL.registerMessage(id++, WingHitPushPacket.class,
            WingHitPushPacket::encode, WingHitPushPacket::decode, WingHitPushPacket::handle);
        CHANNEL.registerMessage(id++, CalamityReadyPacket.class,
            CalamityReadyPacket::encode, CalamityReadyPacket::decode, CalamityReadyPacket::handle);
        CHANNEL.registerMessage(id++, RageAdrenalineSyncPacket.class,
            RageAdrenalineSyncPacket::encode, RageAdrenalineSyncPacket::decode, RageAdrenalineSyncPacket::handle);
        CHANNEL.registerMessage(id++, RageAdrenalineActivatePacket.class,
            RageAdrenalineActivatePacket::encode, RageAdrenalineActivatePacket::decode,
            RageAdrenalineActivatePacket::handle);
        CHANNEL.registerMessage(id++, CosmosArkHoldPacket.class,
            CosmosArkHoldPacket::encode, CosmosArkHoldPacket::decode, CosmosArkHoldPacket::handle);
        CHANNEL.registerMessage(id++, CosmosArkAnimPacket.class,
            CosmosArkAnimPacket::encode, CosmosArkAnimPacket::decode, CosmosArkAnimPacket::handle);
        CHANNEL.registerMessage(id++, CosmosArkChargePacket.class,
            CosmosArkChargePacket::encode, CosmosArkChargePacket::decode, CosmosArkChargePacket::handle);
        CHANNEL.registerMessage(id++, CosmosArkInputPacket.class,
            CosmosArkInputPacket::encode, CosmosArkInputPacket::decode, CosmosArkInputPacket::handle);
        // No direction is given at registration, so each handler decides for itself; the
        // client-bound ones, such as CameraShakePacket, return early when received on the server.
        CHANNEL.registerMessage(id++, CameraShakePacket.class,
            CameraShakePacket::encode, CameraShakePacket::decode, CameraShakePacket::handle);
        // LeviathanHoldPacket is the thirteenth registration, so it gets id 12.
        CHANNEL.registerMessage(id++, LeviathanHoldPacket.class,
            LeviathanHoldPacket::encode, LeviathanHoldPacket::decode, LeviathanHoldPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanSlashPacket.class,
            LeviathanSlashPacket::encode, LeviathanSlashPacket::decode, LeviathanSlashPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanDoubleSpinPacket.class,
            LeviathanDoubleSpinPacket::encode, LeviathanDoubleSpinPacket::decode,
            LeviathanDoubleSpinPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanFrostPacket.class,
            LeviathanFrostPacket::encode, LeviathanFrostPacket::decode, LeviathanFrostPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanDoubleThrowPacket.class,
            LeviathanDoubleThrowPacket::encode, LeviathanDoubleThrowPacket::decode,
            LeviathanDoubleThrowPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanFrostGesturePacket.class,
            LeviathanFrostGesturePacket::encode, LeviathanFrostGesturePacket::decode,
            LeviathanFrostGesturePacket::handle);
        CHANNEL.registerMessage(id++, IceCrackPacket.class,
            IceCrackPacket::encode, IceCrackPacket::decode, IceCrackPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanLockPacket.class,
            LeviathanLockPacket::encode, LeviathanLockPacket::decode, LeviathanLockPacket::handle);
        CHANNEL.registerMessage(id++, LeviathanImpactPacket.class,
            LeviathanImpactPacket::encode, LeviathanImpactPacket::decode, LeviathanImpactPacket::handle);
        CHANNEL.registerMessage(id++, CalamitySeedChargePacket.class,
            CalamitySeedChargePacket::encode, CalamitySeedChargePacket::decode,
            CalamitySeedChargePacket::handle);
        CHANNEL.registerMessage(id++, CosmosScourgeCooldownPacket.class,
            CosmosScourgeCooldownPacket::encode, CosmosScourgeCooldownPacket::decode,
            CosmosScourgeCooldownPacket::handle);
        CHANNEL.registerMessage(id++, HellTearsChargePacket.class,
            HellTearsChargePacket::encode, HellTearsChargePacket::decode,
            HellTearsChargePacket::handle);
        CHANNEL.registerMessage(id++, AngelsRingCooldownPacket.class,
            AngelsRingCooldownPacket::encode, AngelsRingCooldownPacket::decode,
            AngelsRingCooldownPacket::handle);
        // This is the last of 26 registrations, with ids 0 to 25, so HundredWeaponsBoxTogglePacket
        // has id 25 and a new packet appended here would take 26.
        CHANNEL.registerMessage(id++, HundredWeaponsBoxTogglePacket.class,
            HundredWeaponsBoxTogglePacket::encode, HundredWeaponsBoxTogglePacket::decode,
            HundredWeaponsBoxTogglePacket::handle);
    }
}
