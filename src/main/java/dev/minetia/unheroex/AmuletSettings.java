/*
 * Builds the mod's config spec in three sections, amulet, modeX and solarRay, each bound to a
 * static value handle that other code reads. The spec range-checks every value, and SPEC is built
 * only after all of them are defined.
 */
package dev.minetia.unheroex;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class AmuletSettings {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue MAX_FLIGHT_SPEED;
    public static final ModConfigSpec.DoubleValue KNOCKBACK;
    public static final ModConfigSpec.DoubleValue RAY_BEAM_DAMAGE;
    public static final ModConfigSpec.DoubleValue RAY_PROJECTILE_DAMAGE;
    public static final ModConfigSpec.DoubleValue RAY_RANGE;
    public static final ModConfigSpec.IntValue RESISTANCE;
    public static final ModConfigSpec.IntValue STRENGTH;
    public static final ModConfigSpec.IntValue SPEED;
    public static final ModConfigSpec.IntValue REGENERATION;
    public static final ModConfigSpec.IntValue X_RESISTANCE;
    public static final ModConfigSpec.IntValue X_STRENGTH;
    public static final ModConfigSpec.IntValue X_SPEED;
    public static final ModConfigSpec.IntValue X_JUMP;
    public static final ModConfigSpec.IntValue X_HASTE;
    public static final ModConfigSpec.IntValue X_REGENERATION;

    static {
        var b = new ModConfigSpec.Builder();
        // Each push must be closed by pop before the next section. The repeated keys
        // resistanceLevel, strengthLevel and regenerationLevel are kept apart only by these
        // sections.
        b.push("amulet");
        // The default comes from FlightDynamics.MAX_SPEED and must lie between 0.05 and 1.0.
        MAX_FLIGHT_SPEED = b.comment("Combined flight speed in blocks/tick; 0.62 is 12.4 blocks/second.")
                .defineInRange("maxFlightSpeed", FlightDynamics.MAX_SPEED, 0.05, 1.0);
        // A builder comment attaches only to the next value, so this note shows on resistanceLevel
        // alone, though it describes every level.
        RESISTANCE = b.comment("Displayed level; zero disables a power.").defineInRange("resistanceLevel", 6, 0, 10);
        STRENGTH = b.defineInRange("strengthLevel", 4, 0, 10);
        SPEED = b.defineInRange("speedLevel", 2, 0, 10);
        REGENERATION = b.defineInRange("regenerationLevel", 1, 0, 10);
        KNOCKBACK = b.comment("Extra melee knockback; zero disables it.").defineInRange("knockback", 1.0, 0.0, 3.0);
        b.pop();
        b.push("modeX");
        X_RESISTANCE = b.defineInRange("resistanceLevel", 9, 0, 10);
        X_STRENGTH = b.defineInRange("strengthLevel", 9, 0, 10);
        X_SPEED = b.defineInRange("speedLevel", 3, 0, 10);
        X_JUMP = b.defineInRange("jumpLevel", 2, 0, 10);
        X_HASTE = b.defineInRange("hasteLevel", 3, 0, 10);
        X_REGENERATION = b.defineInRange("regenerationLevel", 1, 0, 10);
        b.pop();
        b.push("solarRay");
        RAY_BEAM_DAMAGE = b.comment("Damage per ten ticks of a continuous hit.")
                .defineInRange("beamDamage", 4.0, 0.0, 50.0);
        RAY_PROJECTILE_DAMAGE = b.defineInRange("projectileDamage", 8.0, 0.0, 50.0);
        RAY_RANGE = b.defineInRange("beamRange", 32.0, 4.0, 64.0);
        b.pop();
        // Values defined after build would not belong to SPEC, so this stays last.
        SPEC = b.build();
    }
}
