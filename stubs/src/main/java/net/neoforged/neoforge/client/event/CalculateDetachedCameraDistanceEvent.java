// Stand-in for NeoForge's CalculateDetachedCameraDistanceEvent: lets mods change the third-person camera distance.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.neoforged.bus.api.Event;

public class CalculateDetachedCameraDistanceEvent extends Event {
    private final Camera camera;
    private final boolean cameraFlipped;
    /**
     * Stored but offered by no getter here, unlike NeoForge's event.
     */
    private final float entityScale;
    private float distance;

    public CalculateDetachedCameraDistanceEvent(Camera camera, boolean cameraFlipped, float entityScale, float distance) {
        this.camera = camera;
        this.cameraFlipped = cameraFlipped;
        this.entityScale = entityScale;
        this.distance = distance;
    }

    public Camera getCamera() { return camera; }
    public boolean isCameraFlipped() { return cameraFlipped; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
}
