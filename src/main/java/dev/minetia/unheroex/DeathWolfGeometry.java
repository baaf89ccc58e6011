/*
 * Builds a wolf-like character model entirely in the constructor, as flat lists of data. The lists
 * hold bones with parent names and offsets, plus boxes, extruded polygon prisms and ring-based
 * lofts, each tied to a bone by name. The constructor lays down the bone hierarchy in order and
 * calls helpers for each region (poncho, head, cape, hand, legs, sickle) that append parts. The
 * mirrored limbs come from one loop run for side -1 and +1. Every shape helper ends in one of
 * three private adders, which force the top colour byte to 0xFF and append to the public lists
 * that callers read.
 */
package dev.minetia.unheroex;

import java.util.ArrayList;
import java.util.List;

/** Death wolf model described as bones plus box, prism and loft parts. */
public final class DeathWolfGeometry {
    /**
     * A bone is an offset (x, y, z) from its parent, which is named by string. The root bone uses
     * an empty parent name.
     */
    public record Bone(String name, String parent, float x, float y, float z) {}
    /**
     * Position, size and the three rotations of one box on the named bone. Color is already ARGB
     * with the top byte set by materialBox.
     */
    public record Box(String bone, int color, String material, float x, float y, float z,
            float width, float height, float depth, float rx, float ry, float rz) {}
    public record Point(float x, float y) {}
    /**
     * A polygon profile extruded by depth. frontScale is stored as given: 1.0 for ovals and most
     * plates, 0.85 for triangles, 0.9 to 0.97 for bevels.
     */
    public record Prism(String bone, int color, String material, List<Point> profile,
            float depth, float frontScale, float x, float y, float z,
            float rx, float ry, float rz) {
        /**
         * List.copyOf makes the record hold an unmodifiable copy, so it is not tied to the
         * ArrayList built in prism; a null point would throw here.
         */
        public Prism { profile = List.copyOf(profile); }
    }
    /** One cross-section of a loft: its centre and the two radii across the loft axis. */
    public record Ring(float x, float y, float z, float radiusX, float radiusOther) {}
    public record Loft(String bone, int color, String material, char axis, int sides,
            List<Ring> rings) {
        /**
         * Copied for the same reason as the prism profile, so each Loft keeps the rings it was
         * built with.
         */
        public Loft { rings = List.copyOf(rings); }
    }

    /**
     * All four lists are filled in build order by the constructor. Parts refer to bones only by
     * name, and no method here checks that the name exists.
     */
    public final List<Bone> bones = new ArrayList<>();
    public final List<Box> boxes = new ArrayList<>();
    public final List<Prism> prisms = new ArrayList<>();
    public final List<Loft> lofts = new ArrayList<>();
    public static final float TOTEM_SCALE = 0.8f;

    private static final int FUR = 0xBCC7D0;
    private static final int LIGHT = 0xDFE5E9;
    private static final int SHADOW = 0x727F8E;
    private static final int CLOTH = 0x17161D;
    private static final int FOLD = 0x24242D;
    private static final int SEAM = 0x32313A;
    private static final int DARK = 0x101219;
    private static final int WRAP = 0x403B43;
    private static final int METAL = 0xBCC7D2;

    /**
     * The public no-argument form is the encounter variant, which adds the totem bone at the end.
     */
    public DeathWolfGeometry() { this(true); }

    /** Model without the encounter totem bone. */
    public static DeathWolfGeometry characterModel() {
        // Identical to the default model except that the final totem bone is left out; every part
        // is still built.
        return new DeathWolfGeometry(false);
    }

    /**
     * Bones are added before any part that names them, and every parent is added before its
     * children. The root has an empty parent, so reading the list in order resolves each parent.
     */
    private DeathWolfGeometry(boolean includeEncounterProps) {
        bone("root", "", 0, 0, 0);
        bone("body", "root", 0, -23, 0);
        poncho();
        bone("head", "body", 0, -3.6f, -0.4f);
        head();
        cape();
        // Side -1 builds the "right" limbs at negative x and side +1 the "left" ones at positive
        // x. Multiplying offsets and some rotations by side mirrors the two copies.
        for (int side : new int[] { -1, 1 }) {
            String prefix = side < 0 ? "right" : "left";
            bone(prefix + "_arm", "body", side * 6.2f, 0.8f, 0);
            // Twenty floats give four rings of five values (centre x, y, z and two radii) along
            // the y axis, with 12 sides each.
            loft(prefix + "_arm", CLOTH, 'y', 12,
                    0.0f, 0.0f, 0.0f, 2.2f, 2.1f,
                    0.0f, 2.1f, 0.0f, 2.6f, 2.4f,
                    0.0f, 5.5f, 0.0f, 2.0f, 2.0f,
                    0.0f, 6.8f, 0.0f, 1.7f, 1.8f);
            // The elbow sits 6.7 down the arm bone, just short of the last arm ring at y 6.8, so
            // the forearm overlaps the sleeve end.
            bone(prefix + "_elbow", prefix + "_arm", 0, 6.7f, 0);
            box(prefix + "_elbow", SHADOW, 0, 3.3f, 0, 3.1f, 6.6f, 3.2f);
            bevel(prefix + "_elbow", FUR, 0, 2.0f, -0.2f, 3.5f, 4.9f, 3.5f, 0.55f, 0.9f);
            // Two light triangles at y 3.2 and 4.2, leaning opposite ways on each side because the
            // z rotation is -side * 0.30.
            for (int i = 0; i < 2; i++) {
                triangle(prefix + "_elbow", LIGHT, side * 1.3f, 3.2f + i,
                        -0.45f, 1.45f, 2.5f, 2.2f, 0, 0, -side * 0.30f);
            }
            // Three thin bands spaced 0.58 apart; i 0 and 2 use WRAP and i 1 the other colour, so
            // the bands alternate.
            for (int i = 0; i < 3; i++) {
                slant(prefix + "_elbow", i % 2 == 0 ? WRAP : 0x758085, 0, 4.5f + i * 0.58f,
                        -0.02f, 3.1f, 0.42f, 3.25f, 0, 0, side * 0.035f);
            }
            bone(prefix + "_hand", prefix + "_elbow", 0, 6.5f, 0);
            hand(prefix, side);
            // The sickle bone hangs off the hand, so it follows every pose of arm, elbow and hand.
            bone(prefix + "_sickle", prefix + "_hand", 0, 1.1f, -0.2f);
            sickle(prefix + "_sickle", side);
            legs(prefix, side);
        }
        // The tail and both legs attach to root rather than body, so moving the body bone leaves
        // them in place.
        bone("tail", "root", 0, -13, 2.8f);
        loft("tail", SHADOW, 'z', 12,
                0.0f, 0.0f, 0.0f, 1.35f, 1.3f,
                0.0f, 0.35f, 2.8f, 1.85f, 1.7f,
                0.0f, 1.0f, 5.7f, 1.7f, 1.7f);
        bone("tail_tip", "tail", 0, 1.5f, 5.6f);
        // The last ring shrinks to radii 0.08 and 0.12, which draws the tail tip to a near point.
        loft("tail_tip", FUR, 'z', 12,
                0.0f, 0.2f, -0.4f, 1.8f, 1.7f,
                0.0f, 1.1f, 2.0f, 2.25f, 2.2f,
                0.0f, 2.3f, 4.2f, 1.6f, 1.6f,
                0.0f, 3.3f, 6.0f, 0.08f, 0.12f);
        // Three tufts per side; i steps them inward by 0.25 in x, up by 0.65 and back by 1.2 in z.
        for (int side : new int[] { -1, 1 }) {
            for (int i = 0; i < 3; i++) {
                triangle("tail_tip", LIGHT, side * (1.6f - i * 0.25f), 1.3f + i * 0.65f,
                        1.5f + i * 1.2f, 1.5f, 2.4f, 1.2f, 0.1f, side * 0.80f, -side * 0.45f);
            }
        }
        // Added last because its parent, right_hand, only exists after the limb loop has run.
        if (includeEncounterProps) bone("totem", "right_hand", 0, 5.6f, -1.55f);
    }

    private void poncho() {
        // Six rings from y -1.8 to 15.6; the widest (9.1) comes at the third ring, and the last
        // rings also shift the centre to negative x.
        loft("body", CLOTH, 'y', 24,
                0.0f, -1.8f, 0.4f, 5.8f, 3.0f,
                0.0f, 0.4f, 0.35f, 8.4f, 4.0f,
                0.0f, 3.3f, 0.15f, 9.1f, 4.7f,
                -0.25f, 7.2f, 0.2f, 8.2f, 4.8f,
                -0.60f, 11.3f, 0.2f, 6.7f, 4.1f,
                -0.80f, 15.6f, 0.2f, 3.9f, 2.6f);
        loft("body", FOLD, 'y', 24,
                0.0f, -6.2f, 2.2f, 4.7f, 1.6f,
                0.0f, -4.6f, 1.5f, 4.9f, 3.6f,
                0.0f, -3.2f, 1.35f, 6.1f, 4.4f,
                0.0f, -1.8f, 1.1f, 6.8f, 4.7f,
                0.0f, -0.6f, 0.95f, 6.45f, 4.5f);
        loft("body", DARK, 'y', 20,
                0.0f, -4.9f, 1.4f, 4.15f, 3.25f,
                0.0f, -3.6f, 1.0f, 5.25f, 3.65f);
        // Ten trailing coordinates make a five-point profile: (0, -0.24), (-7.2, -1.0), (6.9,
        // -1.25), (5.6, 1.25), (-5.8, 1.8).
        prism("body", 0x1E1D25, "body", -0.70f, 4.2f, -4.10f, 0.72f, 0.94f, 0.06f,
                0, -0.24f, -7.2f, -1.0f, 6.9f, -1.25f, 5.6f, 1.25f, -5.8f, 1.8f);
        prism("body", DARK, "body", -0.70f, 5.5f, -4.55f, 0.24f, 0.97f, 0.06f,
                0, -0.24f, -6.3f, -0.24f, 6.0f, -0.25f, 5.55f, 0.26f, -5.8f, 0.24f);
        prism("body", 0x202029, "body", -0.20f, 9.4f, -3.84f, 1.05f, 0.94f, -0.10f,
                0, 0.20f, -5.4f, -1.7f, 5.6f, -1.6f, 4.5f, 1.4f, -3.9f, 2.8f);
        // Twelve coordinates give this plate six points, one more than the plates above it.
        prism("body", CLOTH, "body", -1.0f, 12.4f, -2.9f, 1.2f, 0.92f, -0.05f,
                0, 0.10f, -5.2f, -2.0f, 5.0f, -2.0f, 3.0f, 2.7f, -2.4f, 6.2f, -4.8f, 1.3f);
    }

    private void head() {
        loft("head", SHADOW, 'y', 12,
                0.0f, -2.0f, 0.2f, 2.6f, 2.1f,
                0.0f, 0.0f, 0.2f, 2.25f, 1.8f,
                0.0f, 1.65f, 0.4f, 1.7f, 1.4f);
        // A 'z' loft, so its rings are spaced along z from -4.5 to 2.85 and their centres stay
        // near y -4.5.
        loft("head", SHADOW, 'z', 16,
                0.0f, -4.45f, -4.5f, 3.8f, 2.8f,
                0.0f, -4.55f, -2.8f, 4.4f, 3.7f,
                0.0f, -4.5f, 0.0f, 4.15f, 3.65f,
                0.0f, -4.1f, 2.2f, 3.0f, 2.9f,
                0.0f, -4.0f, 2.85f, 1.6f, 1.8f);
        loft("head", FUR, 'z', 16,
                0.0f, -6.8f, -3.9f, 3.3f, 1.05f,
                0.0f, -6.65f, -2.1f, 4.0f, 1.55f,
                0.0f, -6.5f, 0.4f, 3.7f, 1.5f,
                0.0f, -6.1f, 2.1f, 2.8f, 1.2f);
        loft("head", 0x343D4B, 'z', 16,
                0.0f, -4.5f, -5.18f, 3.2f, 2.1f,
                0.0f, -4.65f, -4.35f, 3.85f, 2.45f,
                0.0f, -4.7f, -2.9f, 3.7f, 2.6f);
        loft("head", 0x465362, 'z', 12,
                0.0f, -1.1f, -11.4f, 1.13f, 0.63f,
                0.0f, -1.25f, -10.2f, 1.27f, 0.82f,
                0.0f, -1.95f, -8.0f, 1.7f, 1.02f,
                0.0f, -2.9f, -5.65f, 2.08f, 1.38f,
                0.0f, -3.75f, -3.5f, 2.2f, 1.55f);
        loft("head", 0x657482, 'z', 10,
                0.0f, -1.68f, -10.65f, 0.53f, 0.16f,
                0.0f, -2.6f, -8.0f, 0.64f, 0.26f,
                0.0f, -3.92f, -5.8f, 0.83f, 0.46f,
                0.0f, -5.72f, -4.7f, 1.04f, 0.70f);
        loft("head", 0x101721, 'z', 12,
                0.0f, -1.15f, -11.96f, 0.84f, 0.50f,
                0.0f, -1.10f, -11.45f, 1.25f, 0.70f,
                0.0f, -1.06f, -10.8f, 1.14f, 0.66f);
        // A second, 0.06-deep plate set at z -12.00, just beyond the near-end ring of the dark
        // loft above, which sits at -11.96.
        prism("head", 0x617080, "body", -0.17f, -1.47f, -12.00f, 0.06f, 1.0f,
                0, 0, 0, -0.56f, -0.12f, 0.60f, -0.10f, 0.40f, 0.02f, -0.40f, 0.02f);
        // Lower jaw hangs on its own bone.
        bone("jaw", "head", 0, 0.10f, -3.10f);
        loft("jaw", DARK, 'z', 12,
                0.0f, -0.10f, -8.30f, 1.02f, 0.18f,
                0.0f, -0.50f, -6.0f, 1.40f, 0.22f,
                0.0f, -1.02f, -3.20f, 1.73f, 0.28f,
                0.0f, -1.62f, -0.40f, 1.55f, 0.40f);
        loft("jaw", FUR, 'z', 12,
                0.0f, 0.15f, -8.15f, 0.94f, 0.17f,
                0.0f, -0.20f, -5.90f, 1.27f, 0.23f,
                0.0f, -0.70f, -3.10f, 1.63f, 0.32f,
                0.0f, -1.15f, -0.25f, 1.46f, 0.35f);
        // For each side, this loop builds the cheek tines, the eye layers, the brow plate and the
        // muzzle, jaw and ear pieces.
        for (int side : new int[] { -1, 1 }) {
            for (int i = 0; i < 5; i++) {
                // The colour cycles with i % 3, so i 0 and 3 are LIGHT, i 1 and 4 are FUR and i 2
                // uses the third shade.
                int tine = i % 3 == 0 ? LIGHT : (i % 3 == 1 ? FUR : 0xCCD5DD);
                float base = i * 0.84f;
                // Each tine is a three-ring loft whose last ring has radii 0.06 and 0.08, so it
                // tapers to a spike. base moves each one 0.84 further down in y.
                loft("head", tine, 'y', 10,
                        side * 3.15f, -6.25f + base, -2.10f, 0.72f, 1.25f,
                        side * 4.23f, -5.36f + base, -2.74f, 1.12f, 1.25f,
                        side * (5.65f - i * 0.31f), -4.40f + base, -2.58f,
                        0.06f, 0.08f);
                triangle("head", i % 2 == 0 ? FUR : LIGHT,
                        side * (4.40f - i * 0.19f), -5.15f + base, -3.84f + i * 0.18f,
                        1.10f, 2.40f, 0.32f, -0.07f, side * 0.12f, -side * 0.70f);
            }
            // The eye is five ovals centred at almost the same point. Each one sits further along
            // negative z than the one before (-5.34 down to -5.61), and most are smaller, so later
            // layers are stacked over earlier ones.
            oval("head", 0x111922, "body", side * 2.15f, -5.06f, -5.34f,
                    1.04f, 0.58f, 0.18f, -side * 0.22f);
            oval("head", 0xCA0928, "eyes", side * 2.15f, -5.10f, -5.48f,
                    0.50f, 0.34f, 0.075f, -side * 0.22f);
            oval("head", 0xEE1735, "eyes", side * 2.15f, -5.09f, -5.53f,
                    0.27f, 0.26f, 0.035f, -side * 0.22f);
            oval("head", 0x140D18, "body", side * 2.15f, -5.09f, -5.575f, 0.08f, 0.25f, 0.045f, 0);
            oval("head", 0xFFACA0, "eyes", side * 2.04f, -5.23f, -5.61f,
                    0.065f, 0.055f, 0.025f, 0);
            prism("head", 0x2B333F, "body", side * 2.18f, -5.78f, -5.30f, 0.30f, 1.0f,
                    0, 0, -side * 0.23f, -1.15f, -0.12f, 1.15f, -0.28f, 0.96f, 0.18f, -0.98f, 0.24f);
            // Four tufts fan outward: x grows by 0.73 per step and the z tilt grows by 0.06 per
            // step, mirrored by side.
            for (int i = 0; i < 4; i++) {
                triangle("head", i % 2 == 0 ? FUR : LIGHT, side * (0.9f + i * 0.73f),
                        -7.03f + i * 0.10f, -2.72f - i * 0.24f, 0.95f, 1.85f, 1.05f,
                        -0.15f, side * 0.1f, -side * (0.26f + 0.06f * i));
            }
            for (int i = 0; i < 3; i++) {
                triangle("head", LIGHT, side * (1.18f + i * 0.13f), -0.28f - i * 0.19f,
                        -9.00f + i * 1.05f, 0.29f, i == 2 ? 0.57f : 0.36f, 0.45f, 0, 0, 0);
            }
            // A z rotation of PI maps (x, y) to (-x, -y), so the triangle's apex, built at
            // +height/2, points toward negative y.
            triangle("jaw", LIGHT, side * 1.16f, -0.58f, -6.28f,
                    0.28f, 0.32f, 0.42f, 0, 0, (float) Math.PI);
            String ear = side < 0 ? "right_ear" : "left_ear";
            bone(ear, "head", side * 3.35f, -7.00f, 0.15f);
            // Ear rings run along y from near a point (radius 0.045) to a 1.73 by 0.91 base. The
            // side factor mirrors the tip offset.
            loft(ear, FUR, 'y', 12,
                    side * 0.68f, -6.35f, -0.08f, 0.045f, 0.045f,
                    side * 0.15f, -4.66f, -0.04f, 0.65f, 0.32f,
                    side * -0.04f, -2.20f, 0.0f, 1.43f, 0.70f,
                    0.0f, 0.34f, 0.0f, 1.73f, 0.91f);
            loft(ear, 0x252937, 'y', 10,
                    side * 0.58f, -5.89f, -0.18f, 0.035f, 0.035f,
                    side * 0.12f, -4.35f, -0.36f, 0.44f, 0.11f,
                    side * -0.04f, -2.20f, -0.68f, 1.01f, 0.10f,
                    0.0f, -0.34f, -0.85f, 1.17f, 0.12f);
            triangle(ear, 0x6C7280, -side * 0.70f, -1.50f, -0.99f,
                    0.30f, 1.65f, 0.06f, 0, 0, side * 0.30f);
            triangle("head", FUR, side * 1.10f, -0.75f, -3.10f, 1.30f, 1.80f, 1.00f, -0.16f, 0, side * 0.36f);
        }
        // Five triangles across the crown for i from -2 to 2. In Java, -1 % 2 is -1, so only i of
        // -2, 0 and 2 take LIGHT, and the z tilt is i * 0.18.
        for (int i = -2; i <= 2; i++) {
            triangle("head", i % 2 == 0 ? LIGHT : FUR, i * 0.85f, -7.35f,
                    -0.40f, 1.10f, 2.25f, 1.70f, -0.15f, 0, i * 0.18f);
        }
    }

    private void cape() {
        // The cape hangs from body, and its lower half is a child bone 10 below, matching the last
        // ring of the upper loft at y 10.0.
        bone("cape", "body", 0, -0.6f, 3.3f);
        loft("cape", CLOTH, 'y', 24,
                0.0f, -0.30f, 0.10f, 7.7f, 0.60f,
                0.0f, 3.7f, 0.30f, 8.8f, 1.0f,
                0.0f, 8.0f, 0.55f, 8.0f, 1.1f,
                0.0f, 10.0f, 0.40f, 7.3f, 0.9f);
        bone("cape_bottom", "cape", 0, 10.0f, 0.2f);
        loft("cape_bottom", CLOTH, 'y', 24,
                0.0f, 0.0f, 0.20f, 7.3f, 0.90f,
                0.0f, 4.1f, 0.50f, 6.45f, 1.15f,
                -0.45f, 7.9f, 0.50f, 4.2f, 0.8f);
        for (int side : new int[] { -1, 1 }) {
            // Two mirrored fold plates, each tilted by -side * 0.18 about z.
            prism("cape_bottom", FOLD, "body", side * 4.4f, 4.7f, 1.23f, 0.18f, 1.0f,
                    0, 0, -side * 0.18f, -0.35f, -3.9f, 0.35f, -3.4f, 0.26f, 2.7f, -0.22f, 3.45f);
        }
    }

    private void hand(String prefix, int side) {
        String hand = prefix + "_hand";
        // Palm, knuckle ridge and side pad are bevels; the two thin boxes at z -1.04 sit on the
        // palm face.
        bevel(hand, SHADOW, 0, 1.25f, 0, 5.8f, 3.7f, 2.15f, 0.65f, 0.96f);
        bevel(hand, FUR, 0, 0.45f, 0.05f, 5.3f, 1.8f, 2.1f, 0.45f, 0.94f);
        bevel(hand, FUR, -side * 3.05f, 1.4f, 0.1f, 1.75f, 1.25f, 1.6f, 0.25f, 0.92f);
        box(hand, 0x5C6A71, side * 1.25f, 1.15f, -1.04f, 1.1f, 0.85f, 0.08f);
        box(hand, 0xB0BAB8, -side * 1.3f, 0.7f, -1.04f, 0.7f, 0.85f, 0.08f);
        // The four fingers are centred at symmetric x offsets; only the thumb is placed by side.
        float[] fingers = { -2.75f, -0.95f, 0.95f, 2.75f };
        for (int i = 0; i < 4; i++) {
            String finger = prefix + "_finger_" + i;
            bone(finger, hand, fingers[i], -0.75f, 0);
            // Outer fingers are shorter than the middle two.
            float length = i == 0 || i == 3 ? 2.35f : 2.55f;
            // The finger body is centred at -length / 2, so it spans from the joint down to
            // -length, where the tip bone starts.
            bevel(finger, FUR, 0, -length / 2.0f, 0.0f, 1.0f, length, 0.85f, 0.18f, 0.94f);
            box(finger, SHADOW, 0, -0.38f, -0.40f, 0.80f, 0.38f, 0.12f);
            bone(finger + "_tip", finger, 0, -length, 0);
            bevel(finger + "_tip", LIGHT, 0, -0.55f, 0.0f, 0.90f, 1.10f, 0.75f, 0.18f, 0.90f);
            triangle(finger + "_tip", DARK, 0, -1.10f, -0.10f, 0.75f, 0.85f, 0.60f, 0, 0, (float) Math.PI);
        }
        bone(prefix + "_thumb", hand, -side * 4.3f, 1.7f, 0);
        bevel(prefix + "_thumb", FUR, 0, 0.0f, -1.30f, 1.15f, 1.20f, 2.60f, 0.20f, 0.90f);
        bone(prefix + "_thumb_tip", prefix + "_thumb", 0, 0.0f, -2.65f);
        bevel(prefix + "_thumb_tip", LIGHT, side * 0.65f, 0.0f, 0.0f, 1.30f, 1.00f, 0.70f, 0.20f, 0.90f);
        // A z rotation of side * PI / 2 turns the claw apex sideways, in opposite directions on
        // the two hands.
        triangle(prefix + "_thumb_tip", DARK, side * 1.25f, 0, -0.02f, 0.68f, 0.70f, 0.60f, 0, 0,
                side * (float) Math.PI / 2);
    }

    private void legs(String prefix, int side) {
        // The leg is placed at side * 2.8 under root, independent of the arm chain built in the
        // same loop pass.
        bone(prefix + "_leg", "root", side * 2.8f, -13.5f, 0);
        loft(prefix + "_leg", 0x3D303B, 'y', 12,
                0.0f, -0.10f, 0.25f, 2.15f, 2.20f,
                0.0f, 2.8f, 0.25f, 2.55f, 2.50f,
                0.0f, 5.7f, 0.35f, 2.10f, 2.00f,
                0.0f, 6.5f, 0.35f, 1.60f, 1.65f);
        bone(prefix + "_knee", prefix + "_leg", 0, 6.3f, 0.5f);
        loft(prefix + "_knee", WRAP, 'y', 12,
                0.0f, -0.10f, 0.30f, 1.63f, 1.70f,
                0.0f, 2.6f, 0.35f, 1.50f, 1.60f,
                0.0f, 4.7f, -0.25f, 1.52f, 1.80f);
        // Six short two-ring bands start every 0.63 in y from 0.35, with alternating colours. Each
        // band spans 0.33.
        for (int i = 0; i < 6; i++) {
            loft(prefix + "_knee", i % 2 == 0 ? 0x4C444F : 0x3B343F, 'y', 12,
                    0.0f, 0.35f + i * 0.63f, 0.23f, 1.61f, 1.79f,
                    0.0f, 0.68f + i * 0.63f, 0.23f, 1.65f, 1.80f);
        }
        // Paw with three toes, each tipped by a claw.
        loft(prefix + "_knee", FUR, 'z', 12,
                0.0f, 5.65f, -4.05f, 1.85f, 0.85f,
                0.0f, 5.53f, -2.60f, 2.03f, 1.08f,
                0.0f, 5.26f, 0.70f, 1.40f, 1.30f);
        // Three toes at x -1.13, 0 and 1.13, each a z-axis loft with a dark claw triangle just
        // beyond it at z -5.12.
        for (int i = -1; i <= 1; i++) {
            loft(prefix + "_knee", LIGHT, 'z', 8,
                    i * 1.13f, 5.87f, -4.95f, 0.46f, 0.40f,
                    i * 1.13f, 5.65f, -4.25f, 0.58f, 0.64f,
                    i * 1.13f, 5.51f, -3.48f, 0.54f, 0.73f);
            triangle(prefix + "_knee", DARK, i * 1.13f, 6.01f, -5.12f,
                    0.37f, 0.54f, 0.76f, -0.18f, 0, 0);
        }
    }

    private void sickle(String bone, int side) {
        // Handle with grip bands and pommel, then a curved blade built from segments.
        box(bone, 0x65544A, 0, 2.0f, 0, 1.15f, 8.0f, 1.1f);
        for (int i = 0; i < 5; i++) {
            box(bone, 0x9E8870, 0, i * 1.3f, 0, 1.3f, 0.55f, 1.25f);
        }
        box(bone, METAL, 0, -2.5f, 0, 1.6f, 2.0f, 1.1f);
        // The blade is 18 quads along an ellipse centred at (side * 3.85, -4.0) with radii 3.85
        // and 4.5. It runs from angle PI through 1.32 * PI more, and each step adds 0.0733 * PI.
        for (int i = 0; i < 18; i++) {
            double start = Math.PI + i * Math.PI * 1.32 / 18;
            double finish = Math.PI + (i + 1) * Math.PI * 1.32 / 18;
            // The half-width tapers by 0.049 per segment: 1.1 at the first edge down to 1.1 - 18 *
            // 0.049 = 0.218 at the tip. Each segment's end width equals the next one's start
            // width, so neighbouring quads share an edge.
            float width0 = 1.1f - i * 0.049f;
            float width1 = 1.1f - (i + 1) * 0.049f;
            // At i = 0 the angle is PI, so the centre is (side * (3.85 - 3.85), -4.0 + 0), which
            // is (0, -4). This puts the blade root on the handle axis below the pommel.
            float centerX0 = side * (3.85f + (float) Math.cos(start) * 3.85f);
            float centerY0 = -4.0f + (float) Math.sin(start) * 4.5f;
            float centerX1 = side * (3.85f + (float) Math.cos(finish) * 3.85f);
            float centerY1 = -4.0f + (float) Math.sin(finish) * 4.5f;
            // (cos, sin) is the radial direction of the ellipse angle. Side is applied to x so the
            // offsets mirror with the centres.
            float nx0 = side * (float) Math.cos(start), ny0 = (float) Math.sin(start);
            float nx1 = side * (float) Math.cos(finish), ny1 = (float) Math.sin(finish);
            // The four corners are the outer edge at start and finish, then the inner edge at
            // finish and start, which keeps one winding order around the quad.
            prism(bone, METAL, "body",
                    0, 0, 0, 0.45f, 0.97f,
                    0, 0, 0,
                    centerX0 + nx0 * width0, centerY0 + ny0 * width0,
                    centerX1 + nx1 * width1, centerY1 + ny1 * width1,
                    centerX1 - nx1 * width1, centerY1 - ny1 * width1,
                    centerX0 - nx0 * width0, centerY0 - ny0 * width0);
            // Thin bright strip along the outer rim of the blade.
            prism(bone, 0xE0E5E9, "body", 0, 0, -0.25f, 0.055f, 1.0f, 0, 0, 0,
                    centerX0 + nx0 * width0, centerY0 + ny0 * width0,
                    centerX1 + nx1 * width1, centerY1 + ny1 * width1,
                    centerX1 + nx1 * width1 * 0.65f, centerY1 + ny1 * width1 * 0.65f,
                    centerX0 + nx0 * width0 * 0.65f, centerY0 + ny0 * width0 * 0.65f);
        }
        box(bone, METAL, 0, 6.3f, 0, 1.65f, 0.7f, 1.4f);
    }

    private void loft(String bone, int color, char axis, int sides, float... values) {
        // Each ring takes five floats. A count that is not a multiple of five, such as 19, is
        // rejected before any ring is built, so no partial loft is added.
        if (values.length % 5 != 0) throw new IllegalArgumentException("Incomplete character ring");
        List<Ring> rings = new ArrayList<>();
        for (int i = 0; i < values.length; i += 5) {
            rings.add(new Ring(values[i], values[i + 1], values[i + 2], values[i + 3], values[i + 4]));
        }
        // ORing with 0xFF000000 sets the top byte, the alpha in ARGB packing, to 0xFF. All lofts
        // get the "body" material.
        lofts.add(new Loft(bone, 0xFF000000 | color, "body", axis, sides, rings));
    }
    private void oval(String bone, int color, String material, float x, float y, float z,
            float radiusX, float radiusY, float depth, float rotationZ) {
        // Twelve points, two floats each, approximate an ellipse with a 12-sided polygon.
        float[] coordinates = new float[24];
        for (int i = 0; i < 12; i++) {
            // The angle steps by PI / 6. For example, i = 3 gives PI / 2, so the point is (0,
            // radiusY).
            double angle = Math.PI * 2.0 * i / 12.0;
            coordinates[i * 2] = radiusX * (float) Math.cos(angle);
            coordinates[i * 2 + 1] = radiusY * (float) Math.sin(angle);
        }
        prism(bone, color, material, x, y, z, depth, 1.0f, 0, 0, rotationZ, coordinates);
    }
    private void prism(String bone, int color, String material, float x, float y, float z,
            float depth, float frontScale, float rotationX, float rotationY, float rotationZ,
            float... coordinates) {
        List<Point> profile = new ArrayList<>();
        // Coordinates are read as x, y pairs. An odd count makes the last read run past the array
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < coordinates.length; i += 2) {
            profile.add(new Point(coordinates[i], coordinates[i + 1]));
        }
        prisms.add(new Prism(bone, 0xFF000000 | color, material, profile, depth, frontScale, x, y, z, rotationX, rotationY, rotationZ));
    }
    private void bevel(String bone, int color, float x, float y, float z,
            float width, float height, float depth, float corner, float frontScale) {
        float half = width / 2.0f;
        float halfHeight = height / 2.0f;
        // The corner is capped at 90% of the smaller half-size, so the two points on each edge
        // never meet or cross. With width 1.0 and a corner of 1.0, the radius becomes 0.45.
        float radius = Math.min(corner, Math.min(half, halfHeight) * 0.90f);
        // Eight points cut each corner of the width-by-height rectangle by radius, giving an
        // octagon. For the palm (5.8 by 3.7, corner 0.65), the cap is 1.665, so the radius stays
        // 0.65.
        prism(bone, color, "body", x, y, z, depth, frontScale, 0, 0, 0,
                -half + radius, -halfHeight, half - radius, -halfHeight,
                half, -halfHeight + radius, half, halfHeight - radius,
                half - radius, halfHeight, -half + radius, halfHeight,
                -half, halfHeight - radius, -half, -halfHeight + radius);
    }
    private void triangle(String bone, int color, float x, float y, float z,
            float width, float height, float depth, float rotationX, float rotationY,
            float rotationZ) {
        // An isosceles triangle with its base at -height/2 and its apex at (0, height/2). It
        // always uses frontScale 0.85.
        prism(bone, color, "body", x, y, z, depth, 0.85f, rotationX, rotationY, rotationZ,
                -width / 2.0f, -height / 2.0f, width / 2.0f, -height / 2.0f, 0.0f, height / 2.0f);
    }

    private void bone(String name, String parent, float x, float y, float z) {
        bones.add(new Bone(name, parent, x, y, z));
    }
    private void box(String bone, int color, float x, float y, float z,
            float width, float height, float depth) {
        // box and slant only add defaults (zero rotation, then the "body" material) before
        // materialBox adds the part.
        slant(bone, color, x, y, z, width, height, depth, 0, 0, 0);
    }
    private void slant(String bone, int color, float x, float y, float z,
            float width, float height, float depth, float rx, float ry, float rz) {
        materialBox(bone, color, "body", x, y, z, width, height, depth, rx, ry, rz);
    }
    private void materialBox(String bone, int color, String material, float x, float y, float z,
            float width, float height, float depth, float rx, float ry, float rz) {
        boxes.add(new Box(bone, 0xFF000000 | color, material, x, y, z, width, height, depth, rx, ry, rz));
    }
}
