/*
 * Registers the mod's custom network payloads with NeoForge. Each payload type is bound to its
 * stream codec and to a handler on the side that receives it. init takes a versioned registrar
 * from the registration event and makes one registration per payload. Most go through two private
 * helpers: registerServerMessage for client-to-server payloads and registerClientMessage for
 * server-to-client ones. Both helpers defer the message's handleServer or handleClient with
 * context.enqueueWork, and the server helper also narrows the sender to a ServerPlayer. A few
 * payloads are registered directly with hand-written lambdas, and the class keeps no state of its
 * own.
 */
package com.melrovan.ultraman.network;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Has only static members, and init is its sole public entry point; the two helpers are private
 * and exist so each registration fits on one line.
 */
public class NetworkHandler {

    /**
     * Must run while RegisterPayloadHandlersEvent is being handled, since the registrar comes from
     * that event. Dispatch goes by each payload's type ID, not by the order of the calls below. A
     * payload class that is not registered here has no codec or handler on either side.
     */
    public static void init(RegisterPayloadHandlersEvent event) {
        // versioned("1") sets the protocol version attached to every payload registered through
        // this registrar. NeoForge compares payload versions when a client connects, so raising it
        // when any codec's wire format changes stops mismatched builds from decoding each other's
        // bytes differently.
        PayloadRegistrar registrar = event.registrar("ultraman_mod").versioned("1");

        // Client→Server
        registerServerMessage(registrar, ShootBeamMessage.ID, ShootBeamMessage.CODEC, ShootBeamMessage::handleServer);
        // Each call pairs a payload's ID with its CODEC and a static handleServer(message,
        // ServerPlayer) method reference. The generic T in the helper makes the compiler reject a
        // codec or handler written for a different payload type.
        registerServerMessage(registrar, ThrowCuttingWheelMessage.ID, ThrowCuttingWheelMessage.CODEC, ThrowCuttingWheelMessage::handleServer);
        registerServerMessage(registrar, ThrowRunboltMessage.ID, ThrowRunboltMessage.CODEC, ThrowRunboltMessage::handleServer);
        registerServerMessage(registrar, ThrowSkyArrowMessage.ID, ThrowSkyArrowMessage.CODEC, ThrowSkyArrowMessage::handleServer);
        registerServerMessage(registrar, ThrowGalnateMessage.ID, ThrowGalnateMessage.CODEC, ThrowGalnateMessage::handleServer);
        registerServerMessage(registrar, ThrowLiquidatorMessage.ID, ThrowLiquidatorMessage.CODEC, ThrowLiquidatorMessage::handleServer);
        registerServerMessage(registrar, ThrowFlashColortimerMessage.ID, ThrowFlashColortimerMessage.CODEC, ThrowFlashColortimerMessage::handleServer);
        registerServerMessage(registrar, ThrowFlashColortimerGlitterMessage.ID, ThrowFlashColortimerGlitterMessage.CODEC, ThrowFlashColortimerGlitterMessage::handleServer);
        // GalnateAnimationMessage is server-bound. GalnateAnimationSyncMessage, registered in the
        // Server→Client block, is a separate payload type with its own ID, so changing one does
        // not touch the other.
        registerServerMessage(registrar, GalnateAnimationMessage.ID, GalnateAnimationMessage.CODEC, GalnateAnimationMessage::handleServer);
        registerServerMessage(registrar, ThrowUltraGuillotineMessage.ID, ThrowUltraGuillotineMessage.CODEC, ThrowUltraGuillotineMessage::handleServer);
        registerServerMessage(registrar, ThrowVerticalGuillotineMessage.ID, ThrowVerticalGuillotineMessage.CODEC, ThrowVerticalGuillotineMessage::handleServer);
        registerServerMessage(registrar, ThrowUltimateGuillotineMessage.ID, ThrowUltimateGuillotineMessage.CODEC, ThrowUltimateGuillotineMessage::handleServer);
        registerServerMessage(registrar, SummonHandheldWheelMessage.ID, SummonHandheldWheelMessage.CODEC, SummonHandheldWheelMessage::handleServer);
        // The summon and expire requests are server-bound. The client-bound
        // SyncHandheldWheelMessage does not go through registerClientMessage; it is registered by
        // hand near the end of init because its handler also takes the player.
        registerServerMessage(registrar, ExpireHandheldWheelMessage.ID, ExpireHandheldWheelMessage.CODEC, ExpireHandheldWheelMessage::handleServer);
        registerServerMessage(registrar, ThrowUltraSparkMessage.ID, ThrowUltraSparkMessage.CODEC, ThrowUltraSparkMessage::handleServer);
        registerServerMessage(registrar, DeployBarrierMessage.ID, DeployBarrierMessage.CODEC, DeployBarrierMessage::handleServer);
        // These tick payloads take the same queued path as one-shot actions. Each packet that
        // arrives produces exactly one handleServer call, so the server handles as many ticks as
        // it receives.
        registerServerMessage(registrar, BreathTickMessage.ID, BreathTickMessage.CODEC, BreathTickMessage::handleServer);
        registerServerMessage(registrar, HealTickMessage.ID, HealTickMessage.CODEC, HealTickMessage::handleServer);
        // BeamState, BeamWindup and BetaCapsuleState each have a matching ...SyncMessage
        // registered client-bound further down. A request and its sync share no ID, so both must
        // be registered for a round trip to work.
        registerServerMessage(registrar, BeamStateMessage.ID, BeamStateMessage.CODEC, BeamStateMessage::handleServer);
        registerServerMessage(registrar, BeamWindupMessage.ID, BeamWindupMessage.CODEC, BeamWindupMessage::handleServer);
        registerServerMessage(registrar, ToggleTransformMessage.ID, ToggleTransformMessage.CODEC, ToggleTransformMessage::handleServer);
        registerServerMessage(registrar, BetaCapsuleStateMessage.ID, BetaCapsuleStateMessage.CODEC, BetaCapsuleStateMessage::handleServer);
        registerServerMessage(registrar, ToggleSizeMessage.ID, ToggleSizeMessage.CODEC, ToggleSizeMessage::handleServer);
        registerServerMessage(registrar, SevenTransformCompleteMessage.ID, SevenTransformCompleteMessage.CODEC, SevenTransformCompleteMessage::handleServer);
        registerServerMessage(registrar, LandingTrampleMessage.ID, LandingTrampleMessage.CODEC, LandingTrampleMessage::handleServer);
        // The animation payloads from here down to FlightMovementMessage are server-bound. Each
        // has a separately registered ...SyncMessage in the Server→Client block, for example
        // AttackAnimationSyncMessage, and registering one does not register the other.
        registerServerMessage(registrar, AttackAnimationMessage.ID, AttackAnimationMessage.CODEC, AttackAnimationMessage::handleServer);
        registerServerMessage(registrar, BarrierAnimationMessage.ID, BarrierAnimationMessage.CODEC, BarrierAnimationMessage::handleServer);
        registerServerMessage(registrar, HealAnimationMessage.ID, HealAnimationMessage.CODEC, HealAnimationMessage::handleServer);
        registerServerMessage(registrar, CuttingWheelAnimationMessage.ID, CuttingWheelAnimationMessage.CODEC, CuttingWheelAnimationMessage::handleServer);
        registerServerMessage(registrar, UltraSparkAnimationMessage.ID, UltraSparkAnimationMessage.CODEC, UltraSparkAnimationMessage::handleServer);
        registerServerMessage(registrar, UltraBraceletAnimationMessage.ID, UltraBraceletAnimationMessage.CODEC, UltraBraceletAnimationMessage::handleServer);
        registerServerMessage(registrar, FlightAnimationMessage.ID, FlightAnimationMessage.CODEC, FlightAnimationMessage::handleServer);
        registerServerMessage(registrar, FlightPoseMessage.ID, FlightPoseMessage.CODEC, FlightPoseMessage::handleServer);
        registerServerMessage(registrar, LandingPoseMessage.ID, LandingPoseMessage.CODEC, LandingPoseMessage::handleServer);
        registerServerMessage(registrar, FlightMovementMessage.ID, FlightMovementMessage.CODEC, FlightMovementMessage::handleServer);
        registerServerMessage(registrar, TransformSoundRequestMessage.ID, TransformSoundRequestMessage.CODEC, TransformSoundRequestMessage::handleServer);
        // AbilitySelectionSyncMessage, registered in the Server→Client block, is the client-bound
        // payload with the matching name. It has its own codec, so a field added to this request
        // is not carried back by that sync.
        registerServerMessage(registrar, AbilitySelectionMessage.ID, AbilitySelectionMessage.CODEC, AbilitySelectionMessage::handleServer);
        // Jack
        registerServerMessage(registrar, ToggleEyeSluggerMessage.ID, ToggleEyeSluggerMessage.CODEC, ToggleEyeSluggerMessage::handleServer);
        registerServerMessage(registrar, ToggleCircleArmsMessage.ID, ToggleCircleArmsMessage.CODEC, ToggleCircleArmsMessage::handleServer);
        registerServerMessage(registrar, ThrowEyeSluggerMessage.ID, ThrowEyeSluggerMessage.CODEC, ThrowEyeSluggerMessage::handleServer);
        registerServerMessage(registrar, TelekineticToggleMessage.ID, TelekineticToggleMessage.CODEC, TelekineticToggleMessage::handleServer);
        registerServerMessage(registrar, TelekineticRangeMessage.ID, TelekineticRangeMessage.CODEC, TelekineticRangeMessage::handleServer);
        // Only the request is registered here; InventorySyncMessage in the Server→Client block is
        // a separate client-bound payload type.
        registerServerMessage(registrar, SwapInventorySlotsMessage.ID, SwapInventorySlotsMessage.CODEC, SwapInventorySlotsMessage::handleServer);
        // Attack and toggle requests for these weapons are server-bound. Their client-bound
        // counterparts (EyeSluggerAttackSync, AgulBladeAttackSync, AgulBladeStateSync,
        // MaxGalaxyStateSync, MebiusBladeStateSync) are registered further down with their own
        // codecs.
        registerServerMessage(registrar, EyeSluggerAttackMessage.ID, EyeSluggerAttackMessage.CODEC, EyeSluggerAttackMessage::handleServer);
        registerServerMessage(registrar, AgulBladeAttackMessage.ID, AgulBladeAttackMessage.CODEC, AgulBladeAttackMessage::handleServer);
        registerServerMessage(registrar, AgulBladeToggleMessage.ID, AgulBladeToggleMessage.CODEC, AgulBladeToggleMessage::handleServer);
        registerServerMessage(registrar, MaxGalaxyToggleMessage.ID, MaxGalaxyToggleMessage.CODEC, MaxGalaxyToggleMessage::handleServer);
        registerServerMessage(registrar, MebiusBladeToggleMessage.ID, MebiusBladeToggleMessage.CODEC, MebiusBladeToggleMessage::handleServer);
        // The unlock and learn requests from here to RequestTransformSyncMessage are all
        // server-bound and go through registerServerMessage. UnlockedAbilitiesSyncMessage and
        // UnlockedFormsSyncMessage are separate client-bound types registered further down.
        registerServerMessage(registrar, UnlockAbilityMessage.ID, UnlockAbilityMessage.CODEC, UnlockAbilityMessage::handleServer);
        registerServerMessage(registrar, LearnGigaSpaciumMessage.ID, LearnGigaSpaciumMessage.CODEC, LearnGigaSpaciumMessage::handleServer);
        registerServerMessage(registrar, LearnSevenXMessage.ID, LearnSevenXMessage.CODEC, LearnSevenXMessage::handleServer);
        registerServerMessage(registrar, UnlockFormMessage.ID, UnlockFormMessage.CODEC, UnlockFormMessage::handleServer);
        // Registered like every other request here. This registration defines no reply; any answer
        // has to travel as one of the client-bound payloads registered below.
        registerServerMessage(registrar, RequestTransformSyncMessage.ID, RequestTransformSyncMessage.CODEC, RequestTransformSyncMessage::handleServer);
        // 杰克召唤武器
        registrar.playToServer(
                JackWeaponSelectMessage.TYPE,
                JackWeaponSelectMessage.CODEC,
                (message, context) -> JackWeaponSelectMessage.handle(message, context)
        );
        // Like JackWeaponSelectMessage just above, this calls playToServer directly with the
        // payload's TYPE field. The lambda passes the raw context to handle, with no enqueueWork
        // wrapper and no ServerPlayer check, so whatever player handling the payload needs is left
        // to JackWeaponReturnMessage.handle.
        registrar.playToServer(
                JackWeaponReturnMessage.TYPE,
                JackWeaponReturnMessage.CODEC,
                (message, context) -> JackWeaponReturnMessage.handle(message, context)
        );
        // Tiga 多重形态系统 C2S
        registerServerMessage(registrar, TigaMorphologyChangeMessage.ID, TigaMorphologyChangeMessage.CODEC, TigaMorphologyChangeMessage::handleServer);
        // The morphology change request and its animation request are two independent payload
        // types. Each arrives and is handled on its own, and nothing in this registration orders
        // one before the other.
        registerServerMessage(registrar, TigaMorphologyAnimationMessage.ID, TigaMorphologyAnimationMessage.CODEC, TigaMorphologyAnimationMessage::handleServer);
        // Dyna 多重形态系统 C2S
        registerServerMessage(registrar, DynaMorphologyChangeMessage.ID, DynaMorphologyChangeMessage.CODEC, DynaMorphologyChangeMessage::handleServer);
        registerServerMessage(registrar, DynaMorphologyAnimationMessage.ID, DynaMorphologyAnimationMessage.CODEC, DynaMorphologyAnimationMessage::handleServer);
        // TriggerMorphologyChangeMessage sits in the Dyna group but carries no form prefix.
        // Grouping in init is only for reading and has no effect on dispatch.
        registerServerMessage(registrar, TriggerMorphologyChangeMessage.ID, TriggerMorphologyChangeMessage.CODEC, TriggerMorphologyChangeMessage::handleServer);
        // 七系列形态切换
        registerServerMessage(registrar, SevenFormChangeMessage.ID, SevenFormChangeMessage.CODEC, SevenFormChangeMessage::handleServer);
        // 盖亚形态切换
        registerServerMessage(registrar, GaiaFormChangeMessage.ID, GaiaFormChangeMessage.CODEC, GaiaFormChangeMessage::handleServer);
        // 阿古尔形态切换
        registerServerMessage(registrar, AgulFormChangeMessage.ID, AgulFormChangeMessage.CODEC, AgulFormChangeMessage::handleServer);
        registerServerMessage(registrar, UnlockGaiaSvMessage.ID, UnlockGaiaSvMessage.CODEC, UnlockGaiaSvMessage::handleServer);
        // Paired with the Gaia unlock above; both are plain server-bound registrations through the
        // same helper.
        registerServerMessage(registrar, UnlockAgulSvMessage.ID, UnlockAgulSvMessage.CODEC, UnlockAgulSvMessage::handleServer);
        // 盖亚形态动画 C2S
        registerServerMessage(registrar, GaiaFormAnimationMessage.ID, GaiaFormAnimationMessage.CODEC, GaiaFormAnimationMessage::handleServer);
        // 闪电拳 C2S
        registerServerMessage(registrar, ActivateLightningFistMessage.ID, ActivateLightningFistMessage.CODEC, ActivateLightningFistMessage::handleServer);
        // 闪电拳（闪光）C2S
        registerServerMessage(registrar, ActivateLightningFistGlitterMessage.ID, ActivateLightningFistGlitterMessage.CODEC, ActivateLightningFistGlitterMessage::handleServer);
        // Revolium 波 C2S
        registerServerMessage(registrar, ThrowRevoliumWaveMessage.ID, ThrowRevoliumWaveMessage.CODEC, ThrowRevoliumWaveMessage::handleServer);
        // RevoliumAnimationSyncMessage is the client-bound counterpart, registered in the
        // Server→Client block. The ThunderSprintActivateMessage registration that follows is
        // written inline rather than through a helper.
        registerServerMessage(registrar, RevoliumAnimationMessage.ID, RevoliumAnimationMessage.CODEC, RevoliumAnimationMessage::handleServer);
        // 雷光冲刺 C2S
        registrar.playToServer(
                ThunderSprintActivateMessage.TYPE,
                ThunderSprintActivateMessage.STREAM_CODEC,
                (message, context) -> ThunderSprintActivateMessage.handle(message, context)
        );
        // UltraPunchMessage and UltraPunchDamageMessage are two separate server-bound payloads, so
        // a client can send either one without the other. UltraPunchAnimationSyncMessage is
        // registered client-bound near the end of the Server→Client block.
        registerServerMessage(registrar, UltraPunchMessage.ID, UltraPunchMessage.CODEC, UltraPunchMessage::handleServer);
        registerServerMessage(registrar, UltraPunchDamageMessage.ID, UltraPunchDamageMessage.CODEC, UltraPunchDamageMessage::handleServer);
        registerServerMessage(registrar, StrongPunchMessage.ID, StrongPunchMessage.CODEC, StrongPunchMessage::handleServer);
        registerServerMessage(registrar, StrongPunchDamageMessage.ID, StrongPunchDamageMessage.CODEC, StrongPunchDamageMessage::handleServer);
        // This payload goes through registerClientMessage, so it travels server-to-client even
        // though it sits among client-to-server registrations. Direction is set only by which
        // helper is called, never by where the line appears in init.
        registerClientMessage(registrar, StrongPunchAnimationSyncMessage.ID, StrongPunchAnimationSyncMessage.CODEC, StrongPunchAnimationSyncMessage::handleClient);
        registerServerMessage(registrar, GaiaTransformMessage.ID, GaiaTransformMessage.CODEC, GaiaTransformMessage::handleServer);
        // Also client-bound despite its place in this block. GaiaTransformMessage, one line up, is
        // its server-bound request.
        registerClientMessage(registrar, GaiaTransformAnimSyncMessage.ID, GaiaTransformAnimSyncMessage.CODEC, GaiaTransformAnimSyncMessage::handleClient);
        // Leo 招牌攻击 C2S
        registerServerMessage(registrar, LeoKickMessage.ID, LeoKickMessage.CODEC, LeoKickMessage::handleServer);
        // Like the punch pairs above, the kick and its damage are two server-bound types. The
        // LeoKickAnimationSyncMessage registered next goes the other way.
        registerServerMessage(registrar, LeoKickDamageMessage.ID, LeoKickDamageMessage.CODEC, LeoKickDamageMessage::handleServer);
        // S2C
        registerClientMessage(registrar, LeoKickAnimationSyncMessage.ID, LeoKickAnimationSyncMessage.CODEC, LeoKickAnimationSyncMessage::handleClient);
        // Mebius 旋转飞踢 C2S
        registerServerMessage(registrar, MebiusSpinKickMessage.ID, MebiusSpinKickMessage.CODEC, MebiusSpinKickMessage::handleServer);
        registerServerMessage(registrar, MebiusSpinKickDamageMessage.ID, MebiusSpinKickDamageMessage.CODEC, MebiusSpinKickDamageMessage::handleServer);
        // Mebius 旋转飞踢 S2C
        registerClientMessage(registrar, MebiusSpinKickAnimationSyncMessage.ID, MebiusSpinKickAnimationSyncMessage.CODEC, MebiusSpinKickAnimationSyncMessage::handleClient);
        // 突击战术 C2S
        registerServerMessage(registrar, AssaultTacticsMessage.ID, AssaultTacticsMessage.CODEC, AssaultTacticsMessage::handleServer);
        registerServerMessage(registrar, AssaultTacticsDamageMessage.ID, AssaultTacticsDamageMessage.CODEC, AssaultTacticsDamageMessage::handleServer);
        // This third payload of the group is client-bound, while the two above it are
        // server-bound.
        registerClientMessage(registrar, AssaultTacticsAnimSyncMessage.ID, AssaultTacticsAnimSyncMessage.CODEC, AssaultTacticsAnimSyncMessage::handleClient);
        // SV 过肩摔 C2S
        registerServerMessage(registrar, SVShoulderThrowMessage.ID, SVShoulderThrowMessage.CODEC, SVShoulderThrowMessage::handleServer);
        // SV 过肩摔 S2C
        registerClientMessage(registrar, SVShoulderThrowAnimSyncMessage.ID, SVShoulderThrowAnimSyncMessage.CODEC, SVShoulderThrowAnimSyncMessage::handleClient);
        // Leo 连击拳 C2S
        registerServerMessage(registrar, LeoComboPunchMessage.ID, LeoComboPunchMessage.CODEC, LeoComboPunchMessage::handleServer);
        registerServerMessage(registrar, LeoComboPunchDamageMessage.ID, LeoComboPunchDamageMessage.CODEC, LeoComboPunchDamageMessage::handleServer);
        // Leo 连击拳 S2C
        registerClientMessage(registrar, LeoComboPunchAnimationSyncMessage.ID, LeoComboPunchAnimationSyncMessage.CODEC, LeoComboPunchAnimationSyncMessage::handleClient);
        // 高速移动 C2S
        registerServerMessage(registrar, SpeedMoveToggleMessage.ID, SpeedMoveToggleMessage.CODEC, SpeedMoveToggleMessage::handleServer);
        // The toggle and the dash are separate server-bound requests.
        // SpeedMoveDashAnimationSyncMessage is the only client-bound payload in this group, and
        // SpeedMoveTeleportAttackMessage is registered much further down.
        registerServerMessage(registrar, SpeedMoveDashMessage.ID, SpeedMoveDashMessage.CODEC, SpeedMoveDashMessage::handleServer);
        // 高速移动 S2C
        registerClientMessage(registrar, SpeedMoveDashAnimationSyncMessage.ID, SpeedMoveDashAnimationSyncMessage.CODEC, SpeedMoveDashAnimationSyncMessage::handleClient);
        registerServerMessage(registrar, SpeedForceToggleMessage.ID, SpeedForceToggleMessage.CODEC, SpeedForceToggleMessage::handleServer);
        // A toggle request and its client-bound sync are registered back to back with different
        // helpers, so each has its own ID and codec.
        registerClientMessage(registrar, SpeedForceSyncMessage.ID, SpeedForceSyncMessage.CODEC, SpeedForceSyncMessage::handleClient);
        registerServerMessage(registrar, InstantStrikeMessage.ID, InstantStrikeMessage.CODEC, InstantStrikeMessage::handleServer);
        // 瞬速冲刺动作同步 S2C
        registerClientMessage(registrar, InstantStrikeActionMessage.ID, InstantStrikeActionMessage.CODEC, InstantStrikeActionMessage::handleClient);
        registerServerMessage(registrar, BodyDefenseMessage.ID, BodyDefenseMessage.CODEC, BodyDefenseMessage::handleServer);
        // BodyDefense has two client-bound payloads, this state sync and the animation sync after
        // it. Each has its own codec and handler, so clients can receive them independently.
        registerClientMessage(registrar, BodyDefenseSyncMessage.ID, BodyDefenseSyncMessage.CODEC, BodyDefenseSyncMessage::handleClient);
        // 体表防御姿态同步 S2C
        registerClientMessage(registrar, BodyDefenseAnimationSyncMessage.ID, BodyDefenseAnimationSyncMessage.CODEC, BodyDefenseAnimationSyncMessage::handleClient);
        // UltraDynamite C2S
        registerServerMessage(registrar, UltraDynamiteMessage.ID, UltraDynamiteMessage.CODEC, UltraDynamiteMessage::handleServer);
        // UltraDynamite 同步 S2C
        registerClientMessage(registrar, UltraDynamiteSyncMessage.ID, UltraDynamiteSyncMessage.CODEC, UltraDynamiteSyncMessage::handleClient);
        // MebiumDynamite C2S
        registerServerMessage(registrar, MebiumDynamiteMessage.ID, MebiumDynamiteMessage.CODEC, MebiumDynamiteMessage::handleServer);
        // MebiumDynamite 同步 S2C
        registerClientMessage(registrar, MebiumDynamiteSyncMessage.ID, MebiumDynamiteSyncMessage.CODEC, MebiumDynamiteSyncMessage::handleClient);
        // 超级泰罗形态同步 S2C
        registerClientMessage(registrar, SuperTaroSyncMessage.ID, SuperTaroSyncMessage.CODEC, SuperTaroSyncMessage::handleClient);

        // Server→Client
        registerClientMessage(registrar, TransformStateSyncMessage.ID, TransformStateSyncMessage.CODEC, TransformStateSyncMessage::handleClient);
        // Every registration from here to ThunderSprintSyncMessage goes through
        // registerClientMessage. Each handleClient therefore takes only the decoded message, runs
        // as queued work, and receives no context or sender.
        registerClientMessage(registrar, EnergySyncMessage.ID, EnergySyncMessage.CODEC, EnergySyncMessage::handleClient);
        registerClientMessage(registrar, GlitterEnergySyncMessage.ID, GlitterEnergySyncMessage.CODEC, GlitterEnergySyncMessage::handleClient);
        registerClientMessage(registrar, GlitterModeSyncMessage.ID, GlitterModeSyncMessage.CODEC, GlitterModeSyncMessage::handleClient);
        // DetransformGlowMessage, DeathAnimationMessage, AttackSoundMessage and
        // BeamAnimationRefreshMessage lack the Sync suffix yet are client-bound, because direction
        // follows the helper used.
        registerClientMessage(registrar, DetransformGlowMessage.ID, DetransformGlowMessage.CODEC, DetransformGlowMessage::handleClient);
        registerClientMessage(registrar, DeathAnimationMessage.ID, DeathAnimationMessage.CODEC, DeathAnimationMessage::handleClient);
        registerClientMessage(registrar, BeamStateSyncMessage.ID, BeamStateSyncMessage.CODEC, BeamStateSyncMessage::handleClient);
        registerClientMessage(registrar, BeamWindupSyncMessage.ID, BeamWindupSyncMessage.CODEC, BeamWindupSyncMessage::handleClient);
        registerClientMessage(registrar, BetaCapsuleStateSyncMessage.ID, BetaCapsuleStateSyncMessage.CODEC, BetaCapsuleStateSyncMessage::handleClient);
        registerClientMessage(registrar, AttackAnimationSyncMessage.ID, AttackAnimationSyncMessage.CODEC, AttackAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, AttackSoundMessage.ID, AttackSoundMessage.CODEC, AttackSoundMessage::handleClient);
        registerClientMessage(registrar, BarrierAnimationSyncMessage.ID, BarrierAnimationSyncMessage.CODEC, BarrierAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, HealAnimationSyncMessage.ID, HealAnimationSyncMessage.CODEC, HealAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, CuttingWheelAnimationSyncMessage.ID, CuttingWheelAnimationSyncMessage.CODEC, CuttingWheelAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, RunboltAnimationSyncMessage.ID, RunboltAnimationSyncMessage.CODEC, RunboltAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, LiquidatorAnimationSyncMessage.ID, LiquidatorAnimationSyncMessage.CODEC, LiquidatorAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, FlashColortimerAnimationSyncMessage.ID, FlashColortimerAnimationSyncMessage.CODEC, FlashColortimerAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, FlashColortimerGlitterAnimationSyncMessage.ID, FlashColortimerGlitterAnimationSyncMessage.CODEC, FlashColortimerGlitterAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, GalnateAnimationSyncMessage.ID, GalnateAnimationSyncMessage.CODEC, GalnateAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, RevoliumAnimationSyncMessage.ID, RevoliumAnimationSyncMessage.CODEC, RevoliumAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, UltraSparkAnimationSyncMessage.ID, UltraSparkAnimationSyncMessage.CODEC, UltraSparkAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, UltraBraceletAnimationSyncMessage.ID, UltraBraceletAnimationSyncMessage.CODEC, UltraBraceletAnimationSyncMessage::handleClient);
        // Cooldown and state syncs like this one are distinct from the animation syncs around
        // them. Each carries whatever its own codec writes.
        registerClientMessage(registrar, UltraSparkCooldownSyncMessage.ID, UltraSparkCooldownSyncMessage.CODEC, UltraSparkCooldownSyncMessage::handleClient);
        registerClientMessage(registrar, UnlockedFormsSyncMessage.ID, UnlockedFormsSyncMessage.CODEC, UnlockedFormsSyncMessage::handleClient);
        // The unlock requests registered earlier are server-bound. These two payloads for unlocked
        // sets are client-bound types, registered independently of those requests.
        registerClientMessage(registrar, UnlockedAbilitiesSyncMessage.ID, UnlockedAbilitiesSyncMessage.CODEC, UnlockedAbilitiesSyncMessage::handleClient);
        registerClientMessage(registrar, FlightAnimationSyncMessage.ID, FlightAnimationSyncMessage.CODEC, FlightAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, FlightPoseSyncMessage.ID, FlightPoseSyncMessage.CODEC, FlightPoseSyncMessage::handleClient);
        registerClientMessage(registrar, LandingPoseSyncMessage.ID, LandingPoseSyncMessage.CODEC, LandingPoseSyncMessage::handleClient);
        registerClientMessage(registrar, SoundSyncMessage.ID, SoundSyncMessage.CODEC, SoundSyncMessage::handleClient);
        registerClientMessage(registrar, FlightMovementSyncMessage.ID, FlightMovementSyncMessage.CODEC, FlightMovementSyncMessage::handleClient);
        registerClientMessage(registrar, AbilitySelectionSyncMessage.ID, AbilitySelectionSyncMessage.CODEC, AbilitySelectionSyncMessage::handleClient);
        registerClientMessage(registrar, BeamAnimationRefreshMessage.ID, BeamAnimationRefreshMessage.CODEC, BeamAnimationRefreshMessage::handleClient);
        registerClientMessage(registrar, EyeSluggerAnimationSyncMessage.ID, EyeSluggerAnimationSyncMessage.CODEC, EyeSluggerAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, EyeSluggerAttackSyncMessage.ID, EyeSluggerAttackSyncMessage.CODEC, EyeSluggerAttackSyncMessage::handleClient);
        registerClientMessage(registrar, AgulBladeAttackSyncMessage.ID, AgulBladeAttackSyncMessage.CODEC, AgulBladeAttackSyncMessage::handleClient);
        registerClientMessage(registrar, AgulBladeStateSyncMessage.ID, AgulBladeStateSyncMessage.CODEC, AgulBladeStateSyncMessage::handleClient);
        registerClientMessage(registrar, MaxGalaxyStateSyncMessage.ID, MaxGalaxyStateSyncMessage.CODEC, MaxGalaxyStateSyncMessage::handleClient);
        registerClientMessage(registrar, MebiusBladeStateSyncMessage.ID, MebiusBladeStateSyncMessage.CODEC, MebiusBladeStateSyncMessage::handleClient);
        // The throw animation sync for the Eye Slugger is its own payload type, separate from
        // EyeSluggerAnimationSyncMessage and EyeSluggerAttackSyncMessage above.
        registerClientMessage(registrar, EyeSluggerThrowAnimationSyncMessage.ID, EyeSluggerThrowAnimationSyncMessage.CODEC, EyeSluggerThrowAnimationSyncMessage::handleClient);
        // 断头台动画 S2C
        registerClientMessage(registrar, PlayGuillotineAnimationSyncMessage.ID, PlayGuillotineAnimationSyncMessage.CODEC, PlayGuillotineAnimationSyncMessage::handleClient);
        // The horizontal, vertical and ultimate guillotine animation syncs are three separate
        // client-bound types. Each has a server-bound Play...AnimationMessage registered in the
        // animation-trigger block below.
        registerClientMessage(registrar, PlayVerticalGuillotineAnimationSyncMessage.ID, PlayVerticalGuillotineAnimationSyncMessage.CODEC, PlayVerticalGuillotineAnimationSyncMessage::handleClient);
        // 终极断头台动画 S2C
        registerClientMessage(registrar, PlayUltimateGuillotineAnimationSyncMessage.ID, PlayUltimateGuillotineAnimationSyncMessage.CODEC, PlayUltimateGuillotineAnimationSyncMessage::handleClient);
        // Tiga 多重形态系统 S2C
        registerClientMessage(registrar, TigaMorphologyAnimationSyncMessage.ID, TigaMorphologyAnimationSyncMessage.CODEC, TigaMorphologyAnimationSyncMessage::handleClient);
        // Dyna 多重形态系统 S2C
        registerClientMessage(registrar, DynaMorphologyAnimationSyncMessage.ID, DynaMorphologyAnimationSyncMessage.CODEC, DynaMorphologyAnimationSyncMessage::handleClient);
        // 盖亚系列形态切换动画 S2C
        registerClientMessage(registrar, GaiaFormAnimationSyncMessage.ID, GaiaFormAnimationSyncMessage.CODEC, GaiaFormAnimationSyncMessage::handleClient);
        // 闪电拳 S2C
        registerClientMessage(registrar, TigaLightningFistAnimationSyncMessage.ID, TigaLightningFistAnimationSyncMessage.CODEC, TigaLightningFistAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, LightningFistStateSyncMessage.ID, LightningFistStateSyncMessage.CODEC, LightningFistStateSyncMessage::handleClient);
        // Lightning fist state and cooldown each get their own client-bound payload, separate from
        // the animation sync. The glitter variant below repeats this three-payload layout.
        registerClientMessage(registrar, LightningFistCooldownSyncMessage.ID, LightningFistCooldownSyncMessage.CODEC, LightningFistCooldownSyncMessage::handleClient);
        // 闪电拳（闪光）S2C
        registerClientMessage(registrar, TigaLightningFistGlitterAnimationSyncMessage.ID, TigaLightningFistGlitterAnimationSyncMessage.CODEC, TigaLightningFistGlitterAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, LightningFistGlitterStateSyncMessage.ID, LightningFistGlitterStateSyncMessage.CODEC, LightningFistGlitterStateSyncMessage::handleClient);
        registerClientMessage(registrar, LightningFistGlitterCooldownSyncMessage.ID, LightningFistGlitterCooldownSyncMessage.CODEC, LightningFistGlitterCooldownSyncMessage::handleClient);
        // Like ThunderSprintActivateMessage earlier, this payload exposes its codec as
        // STREAM_CODEC rather than CODEC and is registered inline. Its handle receives the full
        // context with no enqueueWork wrapper.
        registrar.playToClient(
                ThunderSprintSyncMessage.TYPE,
                ThunderSprintSyncMessage.STREAM_CODEC,
                (message, context) -> ThunderSprintSyncMessage.handle(message, context)
        );
        registerClientMessage(registrar, TransformPoseAnimationSyncMessage.ID, TransformPoseAnimationSyncMessage.CODEC, TransformPoseAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, TransformScaleGlowSyncMessage.ID, TransformScaleGlowSyncMessage.CODEC, TransformScaleGlowSyncMessage::handleClient);
        registerClientMessage(registrar, InventorySyncMessage.ID, InventorySyncMessage.CODEC, InventorySyncMessage::handleClient);
        // SizeChangePoseMessage and StoneModeMessage lack the Sync suffix but are client-bound.
        // ToggleSizeMessage, the server-bound size request, is registered near the top.
        registerClientMessage(registrar, SizeChangePoseMessage.ID, SizeChangePoseMessage.CODEC, SizeChangePoseMessage::handleClient);
        registerClientMessage(registrar, UltraPunchAnimationSyncMessage.ID, UltraPunchAnimationSyncMessage.CODEC, UltraPunchAnimationSyncMessage::handleClient);
        registerClientMessage(registrar, StoneModeMessage.ID, StoneModeMessage.CODEC, StoneModeMessage::handleClient);

        // 玩家动画 C2S + S2C
        registerServerMessage(registrar, PlayerAnimationPlayMessage.ID, PlayerAnimationPlayMessage.CODEC, PlayerAnimationPlayMessage::handleServer);
        registerServerMessage(registrar, PlayerAnimationStopMessage.ID, PlayerAnimationStopMessage.CODEC, PlayerAnimationStopMessage::handleServer);
        // Play and stop each have a server-bound request and a client-bound sync payload. The four
        // are independent registrations, and nothing here links a request to its sync.
        registerClientMessage(registrar, PlayerAnimationPlaySyncMessage.ID, PlayerAnimationPlaySyncMessage.CODEC, PlayerAnimationPlaySyncMessage::handleClient);
        registerClientMessage(registrar, PlayerAnimationStopSyncMessage.ID, PlayerAnimationStopSyncMessage.CODEC, PlayerAnimationStopSyncMessage::handleClient);

        // 动画触发 C2S
        registerServerMessage(registrar, PlayGuillotineAnimationMessage.ID, PlayGuillotineAnimationMessage.CODEC, PlayGuillotineAnimationMessage::handleServer);
        // The three guillotine variants each have a server-bound Throw...Message near the top, a
        // server-bound Play...AnimationMessage here, and a client-bound
        // Play...AnimationSyncMessage above.
        registerServerMessage(registrar, PlayVerticalGuillotineAnimationMessage.ID, PlayVerticalGuillotineAnimationMessage.CODEC, PlayVerticalGuillotineAnimationMessage::handleServer);
        registerServerMessage(registrar, PlayUltimateGuillotineAnimationMessage.ID, PlayUltimateGuillotineAnimationMessage.CODEC, PlayUltimateGuillotineAnimationMessage::handleServer);
        // 流星电棒动画 C2S
        registerServerMessage(registrar, RunboltAnimationMessage.ID, RunboltAnimationMessage.CODEC, RunboltAnimationMessage::handleServer);
        // 液化器动画 C2S
        registerServerMessage(registrar, LiquidatorAnimationMessage.ID, LiquidatorAnimationMessage.CODEC, LiquidatorAnimationMessage::handleServer);
        registerServerMessage(registrar, FlashColortimerAnimationMessage.ID, FlashColortimerAnimationMessage.CODEC, FlashColortimerAnimationMessage::handleServer);
        // The flash color timer animation requests are server-bound. Their sync payloads,
        // FlashColortimerAnimationSyncMessage and its Glitter variant, are registered in the
        // Server→Client block.
        registerServerMessage(registrar, FlashColortimerGlitterAnimationMessage.ID, FlashColortimerGlitterAnimationMessage.CODEC, FlashColortimerGlitterAnimationMessage::handleServer);

        // Pendragon 控制
        registerServerMessage(registrar, PendragonTravelMessage.ID, PendragonTravelMessage.CODEC, PendragonTravelMessage::handleServer);
        registerServerMessage(registrar, ExitCockpitMessage.ID, ExitCockpitMessage.CODEC, ExitCockpitMessage::handleServer);
        registerServerMessage(registrar, EnterCockpitFromShipMessage.ID, EnterCockpitFromShipMessage.CODEC, EnterCockpitFromShipMessage::handleServer);
        registerServerMessage(registrar, PendragonFireMessage.ID, PendragonFireMessage.CODEC, PendragonFireMessage::handleServer);
        registerServerMessage(registrar, PlasmaType100SuperAccelMessage.ID, PlasmaType100SuperAccelMessage.CODEC, PlasmaType100SuperAccelMessage::handleServer);
        // Placed in this group though its name belongs with the speed-move payloads registered
        // earlier. Position within init has no effect on how it is dispatched.
        registerServerMessage(registrar, SpeedMoveTeleportAttackMessage.ID, SpeedMoveTeleportAttackMessage.CODEC,
                SpeedMoveTeleportAttackMessage::handleServer);

        // Registered by hand rather than through registerClientMessage, because
        // SyncHandheldWheelMessage.handleClient takes the receiving player as a second argument.
        // The lambda still defers the call with enqueueWork, as the helper does.
        registrar.playToClient(
                SyncHandheldWheelMessage.ID,
                SyncHandheldWheelMessage.CODEC,
                (message, context) -> context.enqueueWork(() -> {
                    // context.player() is read inside the queued work. When it is null the call is
                    // skipped and the message is dropped, so handleClient is never passed a null
                    // player.
                    if (context.player() != null) {
                        SyncHandheldWheelMessage.handleClient(message, context.player());
                    }
                })
        );

        // 技能复制
        registerServerMessage(registrar, SkillCopyActivateMessage.ID, SkillCopyActivateMessage.CODEC, SkillCopyActivateMessage::handleServer);
        // A new payload must be registered inside init, before it returns, since the registrar is
        // only usable while the event is being handled.
        registerClientMessage(registrar, SkillCopySyncMessage.ID, SkillCopySyncMessage.CODEC, SkillCopySyncMessage::handleClient);
    }

    /**
     * Registers a client-to-server payload whose handler needs the sender. The handler is a
     * BiConsumer of message and ServerPlayer, so each message class exposes a static
     * handleServer(T, ServerPlayer) that fits as a method reference.
     */
    private static <T extends CustomPacketPayload> void registerServerMessage(
            PayloadRegistrar registrar,
            CustomPacketPayload.Type<T> id,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler
    ) {
        // enqueueWork queues the body on the main game thread, where world and player state may be
        // changed. The player is read inside that queued work rather than in the network callback.
        registrar.playToServer(id, codec, (message, context) -> context.enqueueWork(() -> {
            Player player = context.player();
            // The pattern match is false for null and for any Player that is not a ServerPlayer.
            // In that case handler is not called and the message is dropped with no error or
            // reply.
            if (player instanceof ServerPlayer serverPlayer) {
                handler.accept(message, serverPlayer);
            }
        }));
    }

    /**
     * Registers a server-to-client payload. The handler is a plain Consumer of the message and
     * gets neither the context nor a player, so each handleClient must look up the local player or
     * level itself.
     */
    private static <T extends CustomPacketPayload> void registerClientMessage(
            PayloadRegistrar registrar,
            CustomPacketPayload.Type<T> id,
            StreamCodec<RegistryFriendlyByteBuf, T> codec,
            Consumer<T> handler
    ) {
        // The whole handler call is queued, with no null or player check, unlike the inline
        // SyncHandheldWheelMessage registration, which skips the call when context.player() is
        // null.
        registrar.playToClient(id, codec, (message, context) -> context.enqueueWork(() -> handler.accept(message)));
    }
}
