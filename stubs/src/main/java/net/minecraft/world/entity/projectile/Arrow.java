// Stand-in for Minecraft's Arrow: a projectile that rests where it was spawned.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }
}
