// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier and display flags.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;
    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) { this(effect, 0, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    public boolean isAmbient() { return ambient; }
    public boolean isVisible() { return visible; }
    public boolean showIcon() { return showIcon; }
    public boolean isInfiniteDuration() { return duration == INFINITE_DURATION; }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** True when update would change this effect: a higher amplifier, or the same one lasting longer. */
    public boolean wouldUpdate(MobEffectInstance other) {
        return other.amplifier > amplifier || other.amplifier == amplifier && isShorterDurationThan(other)
                || other.ambient != ambient || other.visible != visible || other.showIcon != showIcon;
    }

    /**
     * Keeps no hidden effect, so a weaker but longer effect is dropped where the game would store
     * it and resume it later; ambient is always copied, while the game takes a new ambient flag
     * only from a non-ambient effect or an accepted upgrade.
     */
    public boolean update(MobEffectInstance other) {
        boolean changed = wouldUpdate(other);
        if (other.amplifier > amplifier || other.amplifier == amplifier && isShorterDurationThan(other)) {
            amplifier = other.amplifier;
            duration = other.duration;
        }
        ambient = other.ambient;
        visible = other.visible;
        showIcon = other.showIcon;
        return changed;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Applies nothing to an entity, unlike the game's tick.
        if (isInfiniteDuration()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect.unwrapKey().map(k -> k.location().toString()).orElse("?") + " x " + (amplifier + 1)
                + ", Duration: " + (isInfiniteDuration() ? "infinite" : String.valueOf(duration));
    }
}
