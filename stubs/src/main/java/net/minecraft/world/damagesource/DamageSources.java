// Stand-in for Minecraft's DamageSources: factories for the damage sources used.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource("indirectMagic", direct, causing); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource generic() { return new DamageSource("generic", null, null); }
    public DamageSource onFire() { return new DamageSource("onFire", null, null); }
}
