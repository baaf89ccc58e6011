/*
 * Maps a cutscene age in ticks to a set of eased animation weights: at passes the age through
 * smooth over a fixed tick window for each Pose channel, and transfer and distance reuse the same
 * windows. No state is kept, so any age may be sampled in any order.
 */
package dev.minetia.unheroex;

/**
 * Death Wolf cutscene clock. Every value of the pose is derived from the
 * continuous age in ticks, so it can be sampled at any point of the scene.
 */
public final class DeathWolfTimeline {
    public static final int BIND_START = 32;
    public static final int BIND_END = 48;
    public static final int CATCH_TICK = 68;
    public static final int DRAIN_START = 84;
    public static final int DRAIN_END = 156;
    public static final int WITHDRAW_START = 200;
    public static final int FADE_START = 216;
    public static final int DURATION = 240;

    private DeathWolfTimeline() {
    }

    public record Pose(float opacity, float approach, float reach, float grip, float transform,
                       float withdraw, float flash, float walk) {
    }

    public static Pose at(float age) {
        // Ages that are NaN, infinite, negative, or at or past DURATION give an all-zero pose, so
        // nothing is drawn outside the scene.
        if (!Float.isFinite(age) || age < 0f || age >= DURATION) {
            return new Pose(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
        }
        float approach = smooth(0f, BIND_START, age);
        float withdraw = smooth(WITHDRAW_START, FADE_START, age);
        float fadeIn = smooth(0f, 8f, age);
        float fadeOut = 1f - smooth(FADE_START, DURATION, age);
        float opacity = fadeIn * fadeOut;
        float reach = smooth(8f, 30f, age) * (1f - withdraw * 0.35f);
        float grip = smooth(BIND_END, CATCH_TICK, age);
        float transform = smooth(DRAIN_START, DRAIN_END, age);
        // Rises over the three ticks before CATCH_TICK and falls over the ten after it, so flash
        // peaks at 1 exactly at tick 68.
        float flash = smooth(CATCH_TICK - 3f, CATCH_TICK, age) * (1f - smooth(CATCH_TICK, CATCH_TICK + 10f, age));
        // Sways at 0.28 radians per tick with amplitude 0.32, fading in over ticks 0 to 6 and out
        // over ticks 17 to 28.
        float walk = (float) Math.sin(age * 0.28d) * smooth(0f, 6f, age)
                * (1f - smooth(17f, 28f, age)) * 0.32f;
        return new Pose(opacity, approach, reach, grip, transform, withdraw, flash, walk);
    }

    public static float transfer(float age) {
        return smooth(BIND_START, BIND_END, age);
    }

    public static float distance(float age) {
        // Shrinks from 2.45 at age 0 to 1.90 once approach reaches 1 at BIND_START.
        return 2.45f - 0.55f * at(age).approach();
    }

    /**
     * Smoothstep: progress is clamped to 0..1 and then shaped as 3t² − 2t³. For example, begin 0,
     * end 32 and value 16 give t = 0.5 and a result of 0.5. Expects begin below end.
     */
    public static float smooth(float begin, float end, float value) {
        float t = Math.max(0f, Math.min(1f, (value - begin) / (end - begin)));
        return t * t * (3f - 2f * t);
    }
}
