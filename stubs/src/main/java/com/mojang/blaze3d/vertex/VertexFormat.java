// Stand-in for Minecraft's VertexFormat: a named list of vertex elements, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, String... elements) { this.name = name; this.elements = List.of(elements); }

    @Override public String toString() { return name + elements; }

    public enum Mode {
        LINES(2), LINE_STRIP(2), TRIANGLES(3), TRIANGLE_STRIP(3), TRIANGLE_FAN(3), QUADS(4);

        public final int primitiveLength;

        Mode(int primitiveLength) { this.primitiveLength = primitiveLength; }
    }
}
