/*
 * Computes a ray start near the main hand: 72% of body height up, 0.34 to the main-arm side and
 * 0.42 forward along the interpolated look vector.
 */
package dev.minetia.unheroex;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class RayOrigin {
    /**
     * right is the horizontal vector perpendicular to the yaw, and a negative side flips it for
     * left-handed players.
     */
    public static Vec3 hand(Player p, float partial) { double yaw=Math.toRadians(p.getViewYRot(partial)); Vec3 right=new Vec3(-Math.cos(yaw),0,-Math.sin(yaw)); double side=p.getMainArm()==HumanoidArm.RIGHT?0.34:-0.34; Vec3 look=p.getViewVector(partial).normalize(); return p.getPosition(partial).add(0,p.getBbHeight()*0.72,0).add(right.scale(side)).add(look.scale(0.42)); }
}
