// Stand-in for Minecraft's Player: abilities, inventory, cooldowns, flight permission and the player tick events.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    /**
     * The eye height is fixed here, whereas Minecraft's depends on pose, such as crouching or
     * swimming.
     */
    @Override public float getEyeHeight() { return 1.62F; }

    /** Abilities, or any positive creative-flight attribute (as the amulet effects grant). */
    public boolean mayFly() { return abilities.mayfly || getAttributeValue(NeoForgeMod.CREATIVE_FLIGHT) > 0; }

    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();
    /**
     * This is always false here, whereas Minecraft reports true while a spyglass is in use.
     */
    public boolean isScoping() { return false; }
    /**
     * This is always true here, ignoring the team friendly-fire setting that Minecraft checks.
     */
    public boolean canHarmPlayer(Player other) { return true; }
    public void displayClientMessage(Component message, boolean actionBar) {}
    public void onUpdateAbilities() {}

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.OFFHAND, stack);
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

}
