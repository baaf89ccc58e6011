package dev.minetia.unheroex.client;

/** A row that can tell whether a point lies on its clear control. */
public interface UnassignRow {
    /**
     * Takes mouse coordinates; true only on the clear control, not elsewhere on the row.
     */
    boolean unheroex$clearContains(double mouseX, double mouseY);
}
