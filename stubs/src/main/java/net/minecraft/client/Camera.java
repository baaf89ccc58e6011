// Stand-in for Minecraft's Camera: where a frame is seen from.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot, partialTick;
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        this.partialTick = partialTick;
        xRot = entity.getViewXRot(partialTick);
        yRot = entity.getViewYRot(partialTick);
        // Always at the eye; Minecraft pulls a detached camera back from the entity.
        position = entity.getEyePosition(partialTick);
    }

    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getPartialTickTime() { return partialTick; }
}
