// Stand-in only (no Minecraft counterpart): the frame-wide tally of vertices drawn, per render type, and of the shaders applied.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VertexCounter {
    private static Map<String, Integer> counts = new LinkedHashMap<>();
    private static Map<String, String> shaders = new LinkedHashMap<>();
    private static int total;

    private VertexCounter() {}

    /** Called when a batch ends, with the vertices it held. */
    public static synchronized void add(String renderType, int vertices) {
        if (vertices <= 0) return;
        counts.merge(renderType, vertices, Integer::sum);
        total += vertices;
    }

    /** Counts of the batches ended since the last drain, in first-drawn order; clears them. */
    public static synchronized Map<String, Integer> drain() {
        Map<String, Integer> drained = counts;
        counts = new LinkedHashMap<>();
        return drained;
    }

    /** Called when a batch is drawn through a loaded shader, with the uniforms set on it. */
    public static synchronized void shader(String name, String uniforms) { shaders.put(name, "[" + uniforms + "]"); }

    /** The shaders applied since the last call, with their uniforms as last applied; clears them. */
    public static synchronized Map<String, String> drainShaders() {
        Map<String, String> drained = shaders;
        shaders = new LinkedHashMap<>();
        return drained;
    }

    /** Every vertex of every ended batch since start-up; drain() does not reset it. */
    public static synchronized int total() { return total; }
}
