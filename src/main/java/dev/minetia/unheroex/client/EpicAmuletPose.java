/*
 * Blends a flying pose into the live Epic Fight pose of a player whose amulet visual is active,
 * using reflection for every Epic Fight call. The first call resolves all method handles and the
 * flying animation accessor. Every later call walks from animator to entity patch to player, then
 * skips previewed, busy or incapacitated players. With a negligible flight blend only the arm aim
 * is applied. Otherwise each joint of the flying pose is copied, adjusted for tilt, head pitch or
 * shoulder spread, and interpolated into the live pose before the aim runs last. Any failure sets
 * a flag that ends all later work.
 */
package dev.minetia.unheroex.client;

import com.mojang.logging.LogUtils;

import dev.minetia.unheroex.EpicCompat;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public final class EpicAmuletPose {
    /**
     * Set only after every lookup below has succeeded; a lookup that throws leaves it false and
     * sets failed instead.
     */
    private static boolean initialized;
    /**
     * Once true, apply returns at once; nothing in this class clears it.
     */
    private static boolean failed;
    private static Method owner;
    private static Method original;
    private static Method data;
    private static Method copy;
    private static Method rotation;
    private static Method interpolate;
    private static Method rawPose;
    private static Method asset;
    private static Method modelYaw;
    private static Method oldModelYaw;
    /**
     * The static BIPED_FLYING field, read once; the animation itself is fetched through asset on
     * each call.
     */
    private static Object flightAccessor;

    public static void apply(Object animator, Object pose, float partial) {
        if (pose == null || failed) return;
        try {
            if (!initialized) {
                owner = Class.forName("yesman.epicfight.api.client.animation.ClientAnimator").getMethod("getOwner");
                original = Class.forName("yesman.epicfight.world.capabilities.entitypatch.EntityPatch").getMethod("getOriginal");
                data = Class.forName("yesman.epicfight.api.animation.Pose").getMethod("getJointTransformData");
                Class<?> transform = Class.forName("yesman.epicfight.api.animation.JointTransform");
                copy = transform.getMethod("copy");
                rotation = transform.getMethod("rotation");
                interpolate = transform.getMethod("interpolate", transform, transform, float.class);
                rawPose = Class.forName("yesman.epicfight.api.animation.types.DynamicAnimation").getMethod("getRawPose", float.class);
                asset = Class.forName("yesman.epicfight.api.asset.AssetAccessor").getMethod("get");
                flightAccessor = Class.forName("yesman.epicfight.gameasset.Animations").getField("BIPED_FLYING").get(null);
                Class<?> playerPatch = Class.forName("yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch");
                modelYaw = playerPatch.getMethod("getYRot");
                oldModelYaw = playerPatch.getMethod("getYRotO");
                initialized = true;
            }
            Object patch = owner.invoke(animator);
            Object entity = original.invoke(patch);
            // Non-players, inactive amulets, the preview player, and players that EpicCompat or
            // ReviveCompat reports as busy or incapacitated keep their pose untouched.
            if (!(entity instanceof Player player) || !AmuletVisual.active(player)
                    || player.getUUID().equals(ModeXClient.previewPlayer) || EpicCompat.busy(player) || ReviveCompat.incapacitated(player)) return;
            float blend = AmuletFlightAnimation.amount(player, player.tickCount + partial);
            // A blend under 0.001 counts as no flight, but aim still runs, so a channelling arm
            // poses on the ground too.
            if (blend < 0.001F) {
                aim(pose, player, blend, partial);
                return;
            }
            float time = player.tickCount + partial;
            // Pitch is capped just below vertical, so 95 becomes 89.9.
            float pitch = Math.min(89.9F, AmuletFlightAnimation.pitch(player, time));
            float bank = AmuletFlightAnimation.bank(player, time);
            float spread = AmuletFlightAnimation.spread(player, time);
            // rotLerp takes the short way round, so old 350 and new 10 at partial 0.5 give 0. The
            // wrapped difference keeps yawDelta in the -180 to 180 range, so flight yaw 350
            // against patch yaw 10 gives -20.
            float patchYaw = Mth.rotLerp(partial, (Float) oldModelYaw.invoke(patch), (Float) modelYaw.invoke(patch));
            float yawDelta = Mth.wrapDegrees(AmuletFlightAnimation.yaw(player, time) - patchYaw);
            Object animation = asset.invoke(flightAccessor);
            // The flying pose is sampled at time 0, so it serves as one fixed reference pose.
            Map<String, Object> target = (Map<String, Object>) data.invoke(rawPose.invoke(animation, 0.0F));
            Map<String, Object> joints = (Map<String, Object>) data.invoke(pose);
            for (Map.Entry<String, Object> entry : target.entrySet()) {
                String name = entry.getKey();
                Object old = joints.get(name);
                // Joints missing from the live pose are skipped, and live joints absent from the
                // target are left unchanged.
                if (old == null) continue;
                Object wanted = copy.invoke(entry.getValue());
                // Root keeps the rest of its live transform and gets only a new rotation.
                // Shoulders are rolled about Z by spread times 0.55, positive on the right and
                // negative on the left.
                if (name.equals("Root")) {
                    // The flight rotation is built on top of the target rotation in this order:
                    // bank about the parent Y axis, then pitch about local X, then the yaw
                    // difference about local Y.
                    Object root = copy.invoke(old);
                    ((Quaternionf) rotation.invoke(root)).set((Quaternionf) rotation.invoke(wanted))
                            .rotateLocalY(-(float) Math.toRadians(bank))
                            .rotateX((float) Math.toRadians(pitch))
                            .rotateY((float) Math.toRadians(yawDelta));
                    wanted = root;
                } else if (name.equals("Head")) {
                    // Turns the head by whatever view pitch the body pitch does not cover, so view
                    // 30 with pitch 20 adds 10 degrees. While falling it adds nothing.
                    float residual = AmuletFlightAnimation.falling(player, time) ? 0.0F : player.getViewXRot(partial) - pitch;
                    ((Quaternionf) rotation.invoke(wanted)).rotateX((float) Math.toRadians(residual));
                } else if (name.equals("Shoulder_R") || name.equals("Shoulder_L")) {
                    ((Quaternionf) rotation.invoke(wanted)).rotateZ((name.endsWith("_R") ? 1 : -1) * spread * 0.55F);
                }
                // A blend of 0 keeps the live joint and 1 gives the adjusted flight joint.
                joints.put(name, interpolate.invoke(null, old, wanted, blend));
            }
            // Runs after the blend so the main-arm override wins over the flying pose.
            aim(pose, player, blend, partial);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            failed = true;
            LogUtils.getLogger().warn("UN HEROE X: native Epic Fight flight pose unavailable", e);
        }
    }

    /**
     * Only acts while RayClient.channel is true, and only on the main arm and hand. It resets each
     * rotation to identity, so earlier rotations on those bones are replaced, not added to.
     */
    private static void aim(Object pose, Player player, float flight, float partial) throws ReflectiveOperationException {
        if (!RayClient.channel(player)) return;
        Map<String, Object> joints = (Map<String, Object>) data.invoke(pose);
        String side = player.getMainArm() == HumanoidArm.RIGHT ? "_R" : "_L";
        for (String bone : new String[]{"Arm" + side, "Hand" + side}) {
            Object old = joints.get(bone);
            if (old == null) continue;
            Object changed = copy.invoke(old);
            // The arm points about a quarter turn from rest, minus the view pitch, and fades out
            // as flight grows. View pitch 0 and flight 0 give -1.5708 rad, and flight 0.5 gives
            // -0.7854. The hand gets angle 0, which leaves it at identity.
            float angle = bone.startsWith("Arm") ? (-1.5708F - (float) Math.toRadians(player.getViewXRot(partial))) * (1.0F - flight) : 0.0F;
            ((Quaternionf) rotation.invoke(changed)).identity().rotateX(angle);
            joints.put(bone, changed);
        }
    }
}
