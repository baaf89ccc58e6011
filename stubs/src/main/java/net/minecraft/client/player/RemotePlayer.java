// Stand-in for Minecraft's RemotePlayer: another player on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    /** Other players only show what the server sends; they do not move by themselves. */
    @Override public void aiStep() {}
}
