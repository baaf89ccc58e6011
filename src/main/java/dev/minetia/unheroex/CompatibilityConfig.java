/*
 * Declares the client-facing compatibility and performance options as a ModConfigSpec and exposes
 * each one as a static handle. The static block fills every handle between matching push and pop
 * calls, which place the keys under the compatibility and performance tables. SPEC is built last,
 * so it contains all the values defined before it.
 */
package dev.minetia.unheroex;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CompatibilityConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue INERTIAL_FLIGHT;
    public static final ModConfigSpec.BooleanValue FLIGHT_POSE;
    public static final ModConfigSpec.BooleanValue FREE_FALL_POSE;
    public static final ModConfigSpec.BooleanValue MODE_X_FILTER;
    public static final ModConfigSpec.BooleanValue EPIC_AMULET_SUIT;
    public static final ModConfigSpec.BooleanValue FLIGHT_WIND;
    public static final ModConfigSpec.BooleanValue FLIGHT_CAMERA;
    public static final ModConfigSpec.IntValue AURA_PARTICLES;
    public static final ModConfigSpec.IntValue WIND_POINTS;
    public static final ModConfigSpec.DoubleValue CAMERA_DISTANCE;
    public static final ModConfigSpec.DoubleValue CAMERA_FOV;
    public static final ModConfigSpec.BooleanValue SOLAR_RAYS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("compatibility");
        // Keys appear in the file in the order of these define calls, not in the order the fields
        // are declared, so FLIGHT_CAMERA comes before MODE_X_FILTER.
        INERTIAL_FLIGHT = builder.comment("False: use vanilla flight instead of the amulet movement controller.")
                .define("inertialFlight", true);
        FLIGHT_POSE = builder.comment("False: leave body and arm animations to other mods.")
                .define("flightPose", true);
        FREE_FALL_POSE = builder.comment("Animate release, free fall and dive after amulet flight; vanilla gravity is unchanged.")
                .define("freeFallPose", true);
        FLIGHT_CAMERA = builder.comment("Gentle speed-based third-person distance and small FOV transition. No roll or look delay.")
                .define("flightCamera", true);
        // The camera distance allows 0 to 2 blocks and defaults to 0.65. A value of 0 adds no
        // distance even while flightCamera is on.
        CAMERA_DISTANCE = builder.comment("Extra camera distance at maximum speed in blocks.")
                .defineInRange("flightCameraDistance", 0.65D, 0.0D, 2.0D);
        // The field-of-view boost allows 0 to 10 degrees and defaults to 3.
        CAMERA_FOV = builder.comment("Additional FOV degrees at maximum speed.")
                .defineInRange("flightCameraFov", 3.0D, 0.0D, 10.0D);
        MODE_X_FILTER = builder.comment("False: disable only the Mode X post-processing filter; powers and suit remain.")
                .define("modeXFilter", true);
        EPIC_AMULET_SUIT = builder.comment("Native weighted amulet costume for Epic Fight 21.17.3.1; disable for unsupported skeletons.")
                .define("epicAmuletSuit", true);
        builder.pop();
        builder.push("performance");
        // The per-emission aura count is bounded at 96 and defaults to 24. Because of the lower
        // bound of 0, setting it to zero turns the aura off without a separate switch.
        AURA_PARTICLES = builder.comment("Aura particles per emission, every two ticks. Zero disables aura particles only.")
                .defineInRange("auraParticles", 24, 0, 96);
        // Wind has two controls: this flag, and windPoints set to 0. Each one disables wind on its
        // own.
        FLIGHT_WIND = builder.comment("Short white wake and front air arc at maximum amulet flight speed.")
                .define("flightWind", true);
        // The wind point count is bounded 0 to 18 and defaults to 9.
        WIND_POINTS = builder.comment("Wind profile points per emission; zero disables wind.")
                .defineInRange("windPoints", 9, 0, 18);
        SOLAR_RAYS = builder.comment("Render golden rays and emissive eyes. Does not change server damage.")
                .define("solarRayVisuals", true);
        builder.pop();
        // The spec is built only after the second pop, so every handle above belongs to this SPEC.
        SPEC = builder.build();
    }
}
