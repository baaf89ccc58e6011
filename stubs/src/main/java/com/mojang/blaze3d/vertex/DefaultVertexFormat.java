// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats render types are declared with.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block", "Position", "Color", "UV0", "UV2", "Normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity", "Position", "Color", "UV0", "UV1", "UV2", "Normal");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", "Position", "Color");

    private DefaultVertexFormat() {}
}
