// Stand-in for Epic Fight's PlayerPatch: the patch of a player, with its entity state, mode and decorations.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.world.capabilities.entitypatch.EntityDecorations;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private final EntityDecorations decorations = new EntityDecorations();
    private EntityState state = EntityState.DEFAULT;

    public PlayerPatch(T original) { super(original); }

    public EntityState getEntityState() { return state; }
    public void setEntityState(EntityState state) { this.state = state; }
    /** The stand-in's players always fight in Epic Fight mode (no vanilla-mode switch). */
    public boolean isEpicFightMode() { return true; }
    public EntityDecorations getEntityDecorations() { return decorations; }
}
