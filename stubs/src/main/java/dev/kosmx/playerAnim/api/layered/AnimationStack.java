// Stand-in for Player Animator's AnimationStack: the animations another mod plays on a player; active while one plays.
package dev.kosmx.playerAnim.api.layered;

public class AnimationStack {
    private boolean playing;

    public boolean isActive() { return playing; }
    public void setPlaying(boolean playing) { this.playing = playing; }
}
