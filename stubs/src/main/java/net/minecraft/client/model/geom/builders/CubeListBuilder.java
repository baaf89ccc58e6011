// Stand-in for Minecraft's CubeListBuilder: collects a part's boxes with their texture offsets.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private record Box(int texU, int texV, float x, float y, float z, float width, float height, float depth,
            CubeDeformation grow, boolean mirror) {}

    private final List<Box> boxes = new ArrayList<>();
    private int texU, texV;
    private boolean mirror;

    public static CubeListBuilder create() { return new CubeListBuilder(); }

    /** Applies to the boxes added after it. */
    public CubeListBuilder texOffs(int u, int v) { texU = u; texV = v; return this; }

    /** Mirrors the texture of the boxes added after it. */
    public CubeListBuilder mirror() { mirror = true; return this; }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        boxes.add(new Box(texU, texV, x, y, z, width, height, depth, grow, mirror));
        return this;
    }

    List<ModelPart.Cube> bake(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (Box b : boxes)
            cubes.add(new ModelPart.Cube(b.texU, b.texV, b.x, b.y, b.z, b.width, b.height, b.depth,
                    b.grow.growX, b.grow.growY, b.grow.growZ, b.mirror, texWidth, texHeight));
        return cubes;
    }
}
