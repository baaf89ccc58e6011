/*
 * Bends each arm of a player's Epic Fight pose by a coin gesture amount while UnHeroeX.coinHands
 * is nonzero and EpicCompat.busy is false. Method handles are resolved by reflection on first use.
 * A failure sets a flag that stops all later calls and is reported through EpicCompat.failure.
 */
package dev.minetia.unheroex.client;

import dev.minetia.unheroex.EpicCompat;
import dev.minetia.unheroex.UnHeroeX;

import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public final class EpicCoinPose {
    private static boolean initialized;
    private static boolean failed;
    private static Method owner;
    private static Method original;
    private static Method data;
    private static Method copy;
    private static Method rotation;

    public static void apply(Object animator, Object pose, float partial) {
        // Skips all work once a failure has been recorded or when there is no pose.
        if (pose == null || failed) return;
        try {
            if (!initialized) {
                owner = Class.forName("yesman.epicfight.api.client.animation.ClientAnimator").getMethod("getOwner");
                original = Class.forName("yesman.epicfight.world.capabilities.entitypatch.EntityPatch").getMethod("getOriginal");
                data = Class.forName("yesman.epicfight.api.animation.Pose").getMethod("getJointTransformData");
                Class<?> transform = Class.forName("yesman.epicfight.api.animation.JointTransform");
                copy = transform.getMethod("copy");
                rotation = transform.getMethod("rotation");
                initialized = true;
            }
            // Each call follows animator to patch to entity.
            Object entity = original.invoke(owner.invoke(animator));
            if (entity instanceof Player player && UnHeroeX.coinHands(player) != 0 && !EpicCompat.busy(player)) {
                Map<String, Object> joints = (Map<String, Object>) data.invoke(pose);
                for (HumanoidArm arm : HumanoidArm.values()) {
                    float amount = CoinAnimation.gesture(player, arm, partial);
                    // An arm with no gesture is left untouched, so one hand can gesture alone.
                    if (amount == 0.0F) continue;
                    String suffix = arm == HumanoidArm.RIGHT ? "_R" : "_L";
                    // Splits the gesture between joints, so an amount of 1.0 adds 0.65 rad at the
                    // arm and 0.35 rad at the hand.
                    rotate(joints, "Arm" + suffix, amount * 0.65F);
                    rotate(joints, "Hand" + suffix, amount * 0.35F);
                }
            }
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            // Only reflection, linkage and cast errors land here and disable the pose.
            failed = true;
            EpicCompat.failure(e);
        }
    }

    /**
     * Adds the rotation on top of the existing one about local X. The changed copy is put back
     * under the same name, and a missing joint is ignored.
     */
    private static void rotate(Map<String, Object> joints, String name, float amount) throws ReflectiveOperationException {
        Object old = joints.get(name);
        if (old == null) return;
        Object changed = copy.invoke(old);
        ((Quaternionf) rotation.invoke(changed)).rotateX(amount);
        joints.put(name, changed);
    }
}
