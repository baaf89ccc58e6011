// Stand-in for Minecraft's LivingEntity: health, effects with their attribute modifiers, hands, damage and knockback.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final AttributeMap attributes = new AttributeMap();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private float health;
    public int hurtTime, deathTime, invulnerableTime;
    public boolean swinging;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /**
     * Always 20, ignoring the max-health attribute the game reads.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    @Override public boolean isPickable() { return !isRemoved(); }

    public AttributeMap getAttributes() { return attributes; }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** A new effect is put in as given; an existing one is updated in place when the new one is stronger or longer. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // Skips the game's canBeAffected check and NeoForge's MobEffectEvent.Applicable, so any
        // effect is accepted.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old != null && !old.wouldUpdate(effect)) return false;
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
        } else {
            old.getEffect().value().removeAttributeModifiers(attributes);
            old.update(effect);
            old.getEffect().value().addAttributeModifiers(attributes, old.getAmplifier());
        }
        return true;
    }

    /**
     * Posts no MobEffectEvent.Remove, and expiry posts no Expired event, unlike NeoForge.
     */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance old = activeEffects.remove(effect);
        if (old == null) return false;
        old.getEffect().value().removeAttributeModifiers(attributes);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (Holder<MobEffect> effect : new ArrayList<>(activeEffects.keySet())) removeEffect(effect);
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            // Only regeneration acts per tick; amplifier 1 heals when the remaining duration is a
            // multiple of 25, as in the game.
            if (effect.getEffect().equals(MobEffects.REGENERATION) && effect.getDuration() % Math.max(1, 50 >> effect.getAmplifier()) == 0)
                setHealth(health + 1);
            if (!effect.tick()) removeEffect(effect.getEffect());
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public boolean isUsingItem() { return false; }
    public boolean isFallFlying() { return false; }
    public boolean isAutoSpinAttack() { return false; }
    public boolean isSleeping() { return false; }
    public float getSwimAmount(float partial) { return 0; }

    /** Damage is reduced by resistance, then taken from health and posted as LivingDamageEvent.Post; after that an
     * attacker pushes the target back 0.4. A target hit in the last 10 ticks ignores the hit. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Armour and fire resistance never block damage here, and a hit during invulnerability is
        // dropped, where the game applies the part above the last hit.
        if (!isAlive() || level().isClientSide() || invulnerableTime > 10) return false;
        float original = amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null) amount = Math.max(0, amount * (1 - 0.2F * (resistance.getAmplifier() + 1)));
        hurtTime = 10;
        invulnerableTime = 20;
        setHealth(health - amount);
        level().onHurt(this, source, amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, amount));
        Entity attacker = source.getDirectEntity();
        if (attacker != null) {
            Vec3 away = attacker.position().subtract(position());
            knockback(0.4, away.x, away.z);
        }
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        deathTime = 1;
        // Non-players are removed at once, with no death animation delay or LivingDeathEvent as in
        // the game.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    /** Pushes against the given direction, halving the current horizontal motion. */
    public void knockback(double strength, double x, double z) {
        if (strength <= 0) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (deathTime > 0) deathTime++;
        tickEffects();
        aiStep();
    }

    /** Plain physics: gravity, drag and the ground. */
    public void aiStep() {
        Vec3 motion = getDeltaMovement();
        // Gravity comes before the move and is skipped on the ground, where the game subtracts
        // 0.08 after moving.
        if (!isNoGravity() && !onGround()) setDeltaMovement(motion = motion.add(0, -0.08, 0));
        if (motion.lengthSqr() > 1.0E-7) move(MoverType.SELF, motion);
        motion = getDeltaMovement();
        double friction = onGround() ? 0.6 * 0.91 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }
}
