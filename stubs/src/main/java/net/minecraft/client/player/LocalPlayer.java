// Stand-in for Minecraft's LocalPlayer: the client's own player, moved by its input (plain flying and walking).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends AbstractClientPlayer {
    public Input input = new Input();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** The input turned by the yaw, as the game's moveRelative does. */
    private Vec3 relative(double speed) {
        Vec3 wish = new Vec3(input.leftImpulse, 0, input.forwardImpulse);
        if (wish.lengthSqr() > 1) wish = wish.normalize();
        wish = wish.scale(speed);
        double yaw = Math.toRadians(getYRot());
        return new Vec3(wish.x * Math.cos(yaw) - wish.z * Math.sin(yaw), 0, wish.z * Math.cos(yaw) + wish.x * Math.sin(yaw));
    }

    /**
     * Flight is never switched on here, only off on landing; the game's aiStep also starts and
     * stops flying on a double tap of jump.
     */
    @Override
    public void aiStep() {
        Vec3 motion = getDeltaMovement();
        if (getAbilities().flying) {
            double speed = getAbilities().getFlyingSpeed() * (isSprinting() ? 2 : 1);
            Vec3 push = relative(speed);
            double vertical = (input.jumping ? 3 : 0) - (input.shiftKeyDown ? 3 : 0);
            motion = motion.add(push.x, vertical * getAbilities().getFlyingSpeed(), push.z);
            setDeltaMovement(motion);
            move(MoverType.SELF, motion);
            motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.91, motion.y * 0.6, motion.z * 0.91);
            if (onGround() && !isSpectator()) getAbilities().flying = false;
            return;
        }
        Vec3 walk = relative(getAbilities().getWalkingSpeed() * (isSprinting() ? 1.3 : 1.0));
        setDeltaMovement(motion.x + walk.x, motion.y, motion.z + walk.z);
        super.aiStep();
    }
}
