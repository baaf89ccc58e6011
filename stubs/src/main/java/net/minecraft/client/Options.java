// Stand-in for Minecraft's Options: the client settings and key mappings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyShift, keySprint));
    public boolean hideGui;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int saves;

    public OptionInstance<ParticleStatus> particles() { return particles; }
    public OptionInstance<Double> fovEffectScale() { return fovEffectScale; }
    public OptionInstance<Integer> fov() { return fov; }
    public CameraType getCameraType() { return cameraType; }
    public void setKey(KeyMapping mapping, InputConstants.Key key) { mapping.setKey(key); }
    /**
     * Only counts the call, read back by saves(); Minecraft's Options writes every setting to the
     * options file here.
     */
    public void save() { saves++; }
    public int saves() { return saves; }
}
