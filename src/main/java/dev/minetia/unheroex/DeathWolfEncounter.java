/*
 * Runs the Death encounter on the server. It tracks each player's totem-use statistic against
 * stored progress, starts the apparition when progress is ready, and sends scene and signal
 * packets to the player and to those tracking them. observe is the hub: it runs on every player
 * tick through reconcile and from beforeTotemGrant, and it may warn, start the scene, clear
 * hostiles or blind the player. A rescue scene carries a DeathWolfEffects, so the grant hooks and
 * the effect-added hook can pick out blessings from the decisive use. Scenes end through stop.
 */
package dev.minetia.unheroex;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server orchestration for the visible counter and the authored Death apparition. */
@EventBusSubscriber(modid = "unheroex")
public final class DeathWolfEncounter {
    /**
     * A rehearsal has rescueUses -1 and null effects. A rescue stores the use total at its start,
     * which lets the grant hooks match that exact use.
     */
    private record Encounter(ResourceLocation dimension, Vec3 origin, Vec3 focus, float yaw,
                             long start, long id, int rescueUses, DeathWolfEffects effects) {
        /**
         * The age is 0 when the scene starts, ticks elapsed for resyncs, and -1 for stop. The last
         * field tells the client whether this is a rescue.
         */
        DeathWolfScene packet(UUID target, int age) {
            return new DeathWolfScene(target, dimension, origin, focus, yaw, age, id, effects != null);
        }
    }

    /**
     * Keyed by the player object, so a new player object after cloning does not inherit an entry.
     * Entries are also removed by stop and shutdown.
     */
    private static final Map<ServerPlayer, Encounter> ACTIVE = new WeakHashMap<>();
    private static long nextId;

    private DeathWolfEncounter() {
    }

    public static int uses(ServerPlayer player) {
        return player.getStats().getValue(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING));
    }

    /**
     * A rehearsal: shows the scene without clearing mobs, marking the appearance or changing
     * the counter.
     */
    public static boolean start(ServerPlayer player) {
        // The two-argument start returns false for a dead or spectating player, and then no
        // appearance cue is sent.
        if (!start(player, false)) return false;
        signal(player, DeathWolfSignal.APPEARANCE, true);
        return true;
    }

    private static boolean start(ServerPlayer player, boolean rescue) {
        if (!player.isAlive() || player.isSpectator()) return false;
        // The overworld game time gives one clock for every dimension. The focus point is 1.1
        // blocks ahead of the eyes along the look direction.
        Encounter encounter = new Encounter(player.level().dimension().location(), player.position(),
                player.getEyePosition().add(player.getLookAngle().scale(1.1D)), player.getYRot(),
                player.getServer().overworld().getGameTime(), ++nextId, rescue ? uses(player) : -1,
                rescue ? new DeathWolfEffects() : null);
        ACTIVE.put(player, encounter);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, encounter.packet(player.getUUID(), 0));
        return true;
    }

    /**
     * Creates and stores a record on first lookup. Callers therefore never receive null, unlike
     * DeathWolfData.progress.
     */
    public static DeathWolfProgress progress(ServerPlayer player) {
        DeathWolfData data = DeathWolfData.get(player.getServer());
        DeathWolfProgress progress = data.progress(player.getUUID());
        if (progress == null) {
            progress = DeathWolfProgress.begin(uses(player));
            data.put(player.getUUID(), progress);
        }
        return progress;
    }

    /**
     * With observers set, the packet reaches everyone tracking the player as well as the player.
     * Otherwise only the player gets it.
     */
    private static void signal(ServerPlayer player, int cue, boolean observers) {
        DeathWolfSignal packet = new DeathWolfSignal(player.getUUID(), player.level().dimension().location(),
                player.position(), progress(player).corrupted(), cue);
        if (observers) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, packet);
        } else {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    public static void synchronize(ServerPlayer player) {
        signal(player, DeathWolfSignal.STATE, false);
    }

    public static void warning(ServerPlayer player) {
        signal(player, DeathWolfSignal.WARNING, false);
    }

    public static DeathWolfProgress reconcile(ServerPlayer player) {
        return observe(player, false);
    }

    public static void beforeTotemGrant(ServerPlayer player) {
        observe(player, true);
    }

    /**
     * Compares the stored record with the live statistic, stores the result and reacts to the
     * change. granting is true only when called just before a totem applies its effects.
     */
    private static DeathWolfProgress observe(ServerPlayer player, boolean granting) {
        DeathWolfData data = DeathWolfData.get(player.getServer());
        int used = uses(player);
        DeathWolfProgress previous = data.progress(player.getUUID());
        if (previous == null) {
            // Uses from before tracking began are not counted; a use being granted now is.
            previous = DeathWolfProgress.begin(Math.max(0, used - (granting ? 1 : 0)));
        }
        DeathWolfProgress next = previous.observe(used);
        data.put(player.getUUID(), next);

        boolean newUse = used > previous.observedUses();
        if (next.enabled() && previous.count() == 0 && next.count() > 0) {
            // Warn once, on the first counted use.
            warning(player);
        }
        // Only a grant can be a milestone rescue. A reconcile that finds a ready state starts a
        // plain scene.
        boolean milestone = granting && DeathWolfEffectPolicy.milestoneRescue(previous, used);
        // If start refuses because the player is dead or spectating, nothing is marked or cleared,
        // and a later observe can try again.
        if (next.ready() && start(player, milestone)) {
            next = next.markAppeared();
            data.put(player.getUUID(), next);
            DeathWolfClearing.clear(player);
            signal(player, DeathWolfSignal.APPEARANCE, true);
        }
        // Blindness for 300 ticks follows each new corrupted grant, except the milestone rescue
        // itself.
        if (granting && newUse && next.corrupted() && !milestone) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 300));
        }
        return next;
    }

    /**
     * The full blessing is kept only while a rescue scene started at exactly the current use
     * total. Otherwise a corrupted player receives the weakened form.
     */
    public static MobEffectInstance adjustTotemGrant(ServerPlayer player, MobEffectInstance effect) {
        DeathWolfProgress progress = progress(player);
        Encounter encounter = ACTIVE.get(player);
        boolean decisive = encounter != null && encounter.effects != null
                && encounter.rescueUses == uses(player);
        return progress.corrupted() && !decisive ? DeathWolfEffects.weaken(effect) : effect;
    }

    /**
     * Records only on the same overworld tick the rescue scene started, so blessings from any
     * later effect are never taken back at capture.
     */
    public static void afterTotemGrant(ServerPlayer player, MobEffectInstance effect, boolean applied) {
        Encounter encounter = ACTIVE.get(player);
        if (encounter != null && encounter.effects != null
                && encounter.rescueUses == uses(player)
                && player.getServer().overworld().getGameTime() == encounter.start) {
            encounter.effects.record(player, effect, applied);
        }
    }

    /**
     * Any newly added effect of a tracked type drops that grant. Capture then leaves the newer
     * effect alone.
     */
    @SubscribeEvent
    public static void effectAdded(MobEffectEvent.Added event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Encounter encounter = ACTIVE.get(player);
            if (encounter != null && encounter.effects != null) {
                encounter.effects.replaced(event.getEffectInstance());
            }
        }
    }

    /**
     * Sends age -1 only if a scene was active. Calling it without one does nothing.
     */
    public static void stop(ServerPlayer player) {
        Encounter encounter = ACTIVE.remove(player);
        if (encounter != null) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, encounter.packet(player.getUUID(), -1));
        }
    }

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs every tick, so the counter follows the statistic even when it changes outside the
        // totem hooks.
        reconcile(player);
        Encounter encounter = ACTIVE.get(player);
        if (encounter == null) return;
        long age = player.getServer().overworld().getGameTime() - encounter.start;
        // 1024 is 32 blocks squared from the scene's origin. A negative age occurs if the
        // overworld clock runs behind the start time.
        if (age < 0 || age >= DeathWolfTimeline.DURATION || !player.isAlive() || player.isSpectator()
                || !player.level().dimension().location().equals(encounter.dimension)
                || player.position().distanceToSqr(encounter.origin) > 1024.0D) {
            // The scene ends once it expires or the player leaves it.
            stop(player);
            return;
        }
        // Checked every tick from CATCH_TICK onward. DeathWolfEffects makes sure the removal
        // happens only once.
        if (encounter.effects != null && age >= DeathWolfTimeline.CATCH_TICK) {
            encounter.effects.capture(player, age);
        }
        // Resends the current age every 20 ticks so clients stay in step with the server.
        if (age > 0 && age % 20 == 0) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, encounter.packet(player.getUUID(), (int) age));
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer observer) {
            Encounter encounter = ACTIVE.get(target);
            if (encounter == null) return;
            long age = target.getServer().overworld().getGameTime() - encounter.start;
            if (age >= 0 && age < DeathWolfTimeline.DURATION
                    && observer.level().dimension().location().equals(encounter.dimension)) {
                PacketDistributor.sendToPlayer(observer, encounter.packet(target.getUUID(), (int) age));
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Creates a record before the first sync, so the state signal reflects stored
            // progress.
            progress(player);
            synchronize(player);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) synchronize(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Ends any scene before syncing. The tick check would also end it, since the dimension
            // no longer matches.
            stop(player);
            synchronize(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The encounter is keyed by the original object, so it is stopped here; the clone would
        // never find it.
        if (event.getOriginal() instanceof ServerPlayer player) stop(player);
    }

    @SubscribeEvent
    public static void shutdown(ServerStoppedEvent event) {
        // The static map outlives a stopped server, so it is emptied here.
        ACTIVE.clear();
    }
}
