/*
 * Holds one mutable Euler rotation per skeleton bone and rewrites them on each update.
 * updateCharacter produces a fixed idle pose driven by a breathing sine. update samples
 * DeathWolfTimeline at a scripted tick and maps its walk, reach, approach and grip values onto the
 * head, arms, legs, cape and fingers. Both methods start by zeroing every rotation, so no value
 * carries over from the previous call. Callers read the results through joint after an update.
 */
package dev.minetia.unheroex;

import java.util.LinkedHashMap;
import java.util.Map;

/// Skeletal joint rotations of the Death wolf, keyed by bone name.
public final class DeathWolfPose {
    /**
     * Angles in radians about x, y and z, written in place by the update methods.
     */
    public static final class Rotation {
        public float rx;
        public float ry;
        public float rz;
    }

    /**
     * Entries are created once in bone order and then mutated, never replaced.
     */
    private final Map<String, Rotation> rotations = new LinkedHashMap<>();

    public DeathWolfPose() {
        // Seeds an entry for every bone of a fresh DeathWolfGeometry. joint returns null for any
        // name not among them, and the assignments below would then throw NullPointerException.
        for (DeathWolfGeometry.Bone bone : new DeathWolfGeometry().bones) {
            rotations.put(bone.name(), new Rotation());
        }
    }

    public Rotation joint(String name) {
        return rotations.get(name);
    }

    public DeathWolfTimeline.Pose updateCharacter(float ticks) {
        for (Rotation rotation : rotations.values()) {
            rotation.rx = rotation.ry = rotation.rz = 0F;
        }
        // Non-finite ticks fall back to 0 so the sine terms never produce NaN angles.
        if (!Float.isFinite(ticks)) {
            ticks = 0F;
        }
        // sin(ticks * 0.075) repeats about every 84 ticks; the head's side sway at 0.0375 runs at
        // half that rate.
        float breathe = (float) Math.sin(ticks * 0.075F);
        joint("body").rx = breathe * 0.012F;
        joint("head").rx = -0.065F + breathe * 0.010F;
        joint("head").ry = (float) Math.sin(ticks * 0.0375F) * 0.015F;
        joint("jaw").rx = 0.015F;
        joint("right_arm").rx = joint("left_arm").rx = -0.10F;
        joint("right_arm").rz = 0.10F;
        joint("left_arm").rz = -0.10F;
        joint("right_elbow").rx = joint("left_elbow").rx = -0.10F;
        // A rotation of pi about x turns both hands over.
        joint("right_hand").rx = joint("left_hand").rx = (float) Math.PI;
        joint("cape").rx = 0.13F + breathe * 0.020F;
        joint("cape_bottom").rx = 0.11F + (float) Math.sin(ticks * 0.075F - 0.8F) * 0.040F;
        joint("tail").ry = breathe * 0.12F;
        joint("tail_tip").rx = breathe * 0.080F;
        for (String prefix : new String[]{"right", "left"}) {
            for (int i = 0; i < 4; i++) {
                joint(prefix + "_finger_" + i).rx = 2.50F;
                joint(prefix + "_finger_" + i + "_tip").rx = 2.00F;
            }
            joint(prefix + "_thumb").ry = prefix.equals("right") ? 0.90F : -0.90F;
            joint(prefix + "_thumb_tip").ry = prefix.equals("right") ? -0.45F : 0.45F;
            joint(prefix + "_sickle").rz = prefix.equals("right") ? -0.20F : 0.20F;
        }
        // Returns a constant timeline pose rather than one sampled from DeathWolfTimeline.
        return new DeathWolfTimeline.Pose(1F, 0F, 0F, 0F, 0F, 0F, 0F, 0F);
    }

    public DeathWolfTimeline.Pose update(float scriptedTicks) {
        DeathWolfTimeline.Pose pose = DeathWolfTimeline.at(scriptedTicks);
        for (Rotation rotation : rotations.values()) {
            rotation.rx = rotation.ry = rotation.rz = 0F;
        }
        // When opacity is 0, the rotations stay zero and no joint is computed.
        if (pose.opacity() == 0F) {
            return pose;
        }

        float grip = pose.grip();
        float breathe = (float) Math.sin(scriptedTicks * 0.075F);
        // listen and relax are smooth values over the tick windows 30–48 and 116–164. Head turns
        // and the right arm's reach are scaled by (1 - relax) terms, so those motions shrink as
        // relax grows.
        float listen = DeathWolfTimeline.smooth(30F, 48F, scriptedTicks);
        float relax = DeathWolfTimeline.smooth(116F, 164F, scriptedTicks);

        joint("body").rx = breathe * 0.012F + pose.approach() * 0.025F;
        joint("head").rx = -0.045F + pose.reach() * 0.045F * (1F - relax);
        joint("head").ry = -pose.reach() * 0.110F * (1F - relax) + relax * 0.035F;
        joint("head").rz = pose.reach() * 0.120F * (1F - relax * 0.65F);
        joint("jaw").rx = 0.025F + pose.grip() * 0.075F;
        joint("right_ear").rz = -breathe * 0.025F - pose.grip() * 0.055F;
        joint("left_ear").rz = breathe * 0.025F + pose.grip() * 0.035F;

        float transfer = DeathWolfTimeline.transfer(scriptedTicks);
        // The right arm lifts with reach. For example, at reach 1, listen 0 and walk 0, its rx is
        // -0.12 - 2.23 = -2.35.
        joint("right_arm").rx = -0.12F - pose.walk() * 0.18F + pose.reach() * (-2.23F + 0.17F * listen);
        joint("right_arm").ry = pose.reach() * (-0.52F * transfer + 0.47F * relax);
        joint("right_arm").rz = 0.055F * (1F - pose.reach()) - 0.28F * relax * pose.reach();
        joint("right_elbow").rx = -0.14F - pose.reach() * (0.04F + 0.14F * listen);
        // Must run after body, right_arm and right_elbow are set, because it reads those three
        // rotations to cancel them.
        uprightWrist(1F, relax * 0.10F);
        joint("left_arm").rx = -0.12F + pose.walk() * 0.30F;
        joint("left_arm").rz = -0.13F;
        joint("left_elbow").rx = -0.18F;

        joint("right_leg").rx = pose.walk() * 0.50F;
        joint("left_leg").rx = -pose.walk() * 0.50F;
        // Each knee bends only while walk gives its own leg a negative rx. For example, walk -1
        // gives the right knee 0.35 and the left knee 0.
        joint("right_knee").rx = Math.max(0F, -pose.walk()) * 0.35F;
        joint("left_knee").rx = Math.max(0F, pose.walk()) * 0.35F;

        joint("cape").rx = 0.13F + Math.abs(pose.walk()) * 0.12F + breathe * 0.020F;
        joint("cape_bottom").rx = 0.11F + (float) Math.sin(scriptedTicks * 0.110F - 0.8F) * 0.060F;
        joint("cape_bottom").rz = (float) Math.sin(scriptedTicks * 0.080F) * 0.025F;
        joint("tail").ry = (float) Math.sin(scriptedTicks * 0.070F) * 0.150F;
        joint("tail_tip").rx = breathe * 0.080F;

        for (String prefix : new String[]{"right", "left"}) {
            boolean right = prefix.equals("right");
            for (int i = 0; i < 4; i++) {
                // The right fingers curl with grip; grip 1 gives finger rx 1.30 and tip rx 1.35.
                // They fan by (i - 1.5) * 0.04 only while the hand is open. The left hand keeps
                // fixed angles.
                joint(prefix + "_finger_" + i).rx = right ? 0.08F + grip * 1.22F : -0.90F;
                joint(prefix + "_finger_" + i).rz = right ? (i - 1.5F) * 0.040F * (1F - grip) : 0F;
                joint(prefix + "_finger_" + i + "_tip").rx = right ? grip * 1.35F : -1.00F;
            }
            joint(prefix + "_thumb").ry = right ? -1.90F * (1F - pose.grip()) : 0.90F;
            joint(prefix + "_thumb_tip").ry = right ? -0.50F * (1F - pose.grip()) : -0.45F;
            joint(prefix + "_thumb_tip").rz = right ? 0.18F * pose.grip() : -0.20F;
            joint(prefix + "_sickle").rz = right ? -0.20F : 0.20F;
        }
        return pose;
    }

    /// Solves the right hand's local rotation so that, after body, arm and elbow
    /// rotations, it faces the given yaw; the result is scaled by `amount`.
    private void uprightWrist(float amount, float yaw) {
        Rotation upperArm = joint("right_arm");
        // parent is body pitch times the upper-arm rotation times elbow pitch, which is the chain
        // above the hand.
        double[] parent = multiply(rotation(joint("body").rx, 0, 0), multiply(rotation(upperArm.rx, upperArm.ry, upperArm.rz), rotation(joint("right_elbow").rx, 0, 0)));
        double[] wantedHand = rotation(0, yaw, 0);
        double[] handLocal = new double[9];
        // Multiplies the transpose of parent by the wanted rotation. For a rotation matrix the
        // transpose is the inverse, so handLocal is the hand rotation that cancels the parent
        // chain.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int axis = 0; axis < 3; axis++) {
                    handLocal[row * 3 + col] += parent[axis * 3 + row] * wantedHand[axis * 3 + col];
                }
            }
        }
        Rotation wrist = joint("right_hand");
        // Reads the angles back out of the layout produced by rotation. Elements 7 and 8 hold
        // cos(yaw) times the sine and cosine of pitch, element 6 is -sin(yaw), and elements 3 and
        // 0 hold cos(yaw) times the sine and cosine of roll. The clamp keeps asin inside its
        // domain after rounding.
        wrist.rx = (float) Math.atan2(handLocal[7], handLocal[8]) * amount;
        wrist.ry = (float) Math.asin(Math.max(-1D, Math.min(1D, -handLocal[6]))) * amount;
        wrist.rz = (float) Math.atan2(handLocal[3], handLocal[0]) * amount;
    }

    /**
     * Builds a row-major 3×3 matrix equal to Rz(roll)·Ry(yaw)·Rx(pitch).
     */
    private static double[] rotation(double pitch, double yaw, double roll) {
        double cx = Math.cos(pitch);
        double sx = Math.sin(pitch);
        double cy = Math.cos(yaw);
        double sy = Math.sin(yaw);
        double cz = Math.cos(roll);
        double sz = Math.sin(roll);
        return new double[]{
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx
        };
    }

    /**
     * Computes the row-major 3×3 product a·b into a new array.
     */
    private static double[] multiply(double[] a, double[] b) {
        double[] result = new double[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                for (int axis = 0; axis < 3; axis++) {
                    result[row * 3 + col] += a[row * 3 + axis] * b[axis * 3 + col];
                }
            }
        }
        return result;
    }
}
