/*
 * Bakes two kinds of solid into quad faces for rendering: a Prism, which is a polygon profile
 * extruded along z, and a Loft, which is a stack of elliptical rings. Each bake method builds its
 * rings of vertices first, then emits side quads and end caps. Every face goes through the private
 * face helper, which computes the unit flat normal and rejects degenerate triangles. Triangles are
 * stored as quads whose last vertex repeats the third, and results are returned as unmodifiable
 * lists.
 */
package dev.minetia.unheroex;

import java.util.ArrayList;
import java.util.List;

/// Pure geometry baking that can be verified without creating or rendering a Minecraft world.
public final class DeathWolfMesh {
    public record Vertex(float x, float y, float z) {}

    /// A model surface with optional smooth per-vertex normals. The flat `normal`
    /// remains the authoritative structural face direction.
    public record Face(
            Vertex a,
            Vertex b,
            Vertex c,
            Vertex d,
            Vertex normal,
            Vertex normalA,
            Vertex normalB,
            Vertex normalC,
            Vertex normalD
    ) {
        /**
         * Copies the flat normal into all four vertex slots, so faces made this way shade flat;
         * prism faces and loft end caps are built this way through the face helper.
         */
        public Face(Vertex a, Vertex b, Vertex c, Vertex d, Vertex normal) {
            this(a, b, c, d, normal, normal, normal, normal, normal);
        }
    }

    private DeathWolfMesh() {
    }

    /**
     * Extrudes the profile along z. The back ring keeps the profile at z = depth/2. The front ring
     * is shrunk toward the average of the profile points by frontScale and placed at z = -depth/2.
     */
    public static List<Face> bake(DeathWolfGeometry.Prism solid) {
        List<DeathWolfGeometry.Point> profile = solid.profile();
        int count = profile.size();
        // A profile needs at least three points. The negated comparisons also reject a NaN depth
        // or scale, because any comparison with NaN is false.
        if (count < 3 || !(solid.depth() > 0F) || !(solid.frontScale() > 0F)) {
            throw new IllegalArgumentException("Invalid wolf solid: " + solid.bone());
        }

        float cx = 0F;
        float cy = 0F;
        float signedArea = 0F;
        // Sums the points for the centre and builds the shoelace sum, which is twice the signed
        // area; a positive sum means counterclockwise in x-y. Example: the square
        // (0,0),(1,0),(1,1),(0,1) sums to 0 + 1 + 1 + 0 = 2.
        for (int i = 0; i < count; i++) {
            DeathWolfGeometry.Point current = profile.get(i);
            DeathWolfGeometry.Point next = profile.get((i + 1) % count);
            cx += current.x();
            cy += current.y();
            signedArea += current.x() * next.y() - next.x() * current.y();
        }
        // A near-zero area means the points are collinear or coincident, which would make every
        // cap face degenerate.
        if (Math.abs(signedArea) < 1.0E-5F) {
            throw new IllegalArgumentException("Empty wolf profile");
        }
        // The centre is the plain average of the points, not the area centroid; it only serves as
        // the anchor for frontScale.
        cx /= count;
        cy /= count;

        Vertex[] front = new Vertex[count];
        Vertex[] back = new Vertex[count];
        for (int i = 0; i < count; i++) {
            // A clockwise profile is read backwards so both rings run counterclockwise, which the
            // fixed index orders below rely on for outward normals.
            int sourceIndex = signedArea > 0F ? i : count - 1 - i;
            DeathWolfGeometry.Point source = profile.get(sourceIndex);
            // Keep both rings in the same winding.
            front[i] = new Vertex(
                    cx + (source.x() - cx) * solid.frontScale(),
                    cy + (source.y() - cy) * solid.frontScale(),
                    -solid.depth() / 2F
            );
            back[i] = new Vertex(source.x(), source.y(), solid.depth() / 2F);
        }

        List<Face> result = new ArrayList<>();
        // Fans each cap from ring point 0, giving count - 2 triangles. The front cap lists i+1
        // before i so its normal points to -z; the back cap lists i before i+1 so its normal
        // points to +z.
        for (int i = 1; i < count - 1; i++) {
            result.add(face(front[0], front[i + 1], front[i], front[i]));
            result.add(face(back[0], back[i], back[i + 1], back[i + 1]));
        }
        for (int i = 0; i < count; i++) {
            int next = (i + 1) % count;
            // With counterclockwise rings, the order front[i], front[next], back[next] makes the
            // cross product in face point away from the profile.
            result.add(face(front[i], front[next], back[next], back[i]));
        }
        return List.copyOf(result);
    }

    /// Bakes a character loft to quads with smooth normals and end caps. Every ring
    /// keeps its own elliptical cross section along the z or y axis.
    public static List<Face> bake(DeathWolfGeometry.Loft solid) {
        // Needs at least six sides and two rings. Axis 'z' places each ring in the x-y plane at
        // ring.z; axis 'y' places it in the x-z plane at ring.y.
        int count = solid.sides();
        int levelCount = solid.rings().size();
        if (count < 6 || levelCount < 2 || solid.axis() != 'z' && solid.axis() != 'y') {
            throw new IllegalArgumentException("Invalid character surface");
        }
        Vertex[][] vertices = new Vertex[levelCount][count];
        // Holds, for each vertex, the sum of the unit normals of its adjacent quads; these sums
        // are normalised into smooth normals further down.
        float[][][] weighted = new float[levelCount][count][3];
        for (int level = 0; level < levelCount; level++) {
            DeathWolfGeometry.Ring current = solid.rings().get(level);
            if (!(current.radiusX() > 0F) || !(current.radiusOther() > 0F)) {
                throw new IllegalArgumentException("Invalid character section");
            }
            for (int side = 0; side < count; side++) {
                // Side k sits at angle 2πk/count on the ellipse. For example, with 8 sides, side 2
                // is at π/2, so offsetX is 0 and offsetOther equals radiusOther.
                double angle = Math.PI * 2D * side / count;
                float offsetX = current.radiusX() * (float) Math.cos(angle);
                float offsetOther = current.radiusOther() * (float) Math.sin(angle);
                vertices[level][side] = solid.axis() == 'z'
                        ? new Vertex(current.x() + offsetX, current.y() + offsetOther, current.z())
                        : new Vertex(current.x() + offsetX, current.y(), current.z() + offsetOther);
            }
        }
        List<int[]> quads = new ArrayList<>();
        for (int level = 0; level < levelCount - 1; level++) {
            for (int side = 0; side < count; side++) {
                int next = (side + 1) % count;
                // Vertices are addressed by the flat index level * count + side, which is decoded
                // below with / count and % count.
                int[] indices = {level * count + side, level * count + next, (level + 1) * count + next, (level + 1) * count + side};
                Vertex a = vertices[level][side];
                Vertex b = vertices[level][next];
                Vertex c = vertices[level + 1][next];
                Vertex d = vertices[level + 1][side];
                Vertex perpendicular = face(a, b, c, d).normal();
                DeathWolfGeometry.Ring ring = solid.rings().get(level);
                // Dots the flat normal with the in-plane offset of a from its ring centre; a
                // negative result means the quad faces inward.
                float outward = perpendicular.x() * (a.x() - ring.x())
                        + (solid.axis() == 'z'
                        ? perpendicular.y() * (a.y() - ring.y())
                        : perpendicular.z() * (a.z() - ring.z()));
                // Swapping corners 1 and 3 reverses the winding, so the normal recomputed from the
                // reordered corners points outward.
                if (outward < 0F) {
                    int swap = indices[1];
                    indices[1] = indices[3];
                    indices[3] = swap;
                }
                Vertex na = vertices[indices[0] / count][indices[0] % count];
                Vertex nb = vertices[indices[1] / count][indices[1] % count];
                Vertex nc = vertices[indices[2] / count][indices[2] % count];
                Vertex nd = vertices[indices[3] / count][indices[3] % count];
                Vertex normal = face(na, nb, nc, nd).normal();
                // Each quad adds its unit normal to its four corners with equal weight, so an
                // end-ring vertex sums two faces and an inner-ring vertex sums four.
                for (int index : indices) {
                    float[] sum = weighted[index / count][index % count];
                    sum[0] += normal.x();
                    sum[1] += normal.y();
                    sum[2] += normal.z();
                }
                quads.add(indices);
            }
        }

        Vertex[][] smoothNormals = new Vertex[levelCount][count];
        for (int level = 0; level < levelCount; level++) {
            for (int side = 0; side < count; side++) {
                float[] sum = weighted[level][side];
                float length = (float) Math.sqrt(sum[0] * sum[0] + sum[1] * sum[1] + sum[2] * sum[2]);
                // A vertex whose surrounding normals cancel has no direction; the bake throws here
                // rather than emit a NaN normal.
                if (!(length > 1.0E-5F)) {
                    throw new IllegalArgumentException("Empty character normal");
                }
                smoothNormals[level][side] = new Vertex(sum[0] / length, sum[1] / length, sum[2] / length);
            }
        }
        List<Face> result = new ArrayList<>();
        for (int[] indices : quads) {
            Vertex a = vertices[indices[0] / count][indices[0] % count];
            Vertex b = vertices[indices[1] / count][indices[1] % count];
            Vertex c = vertices[indices[2] / count][indices[2] % count];
            Vertex d = vertices[indices[3] / count][indices[3] % count];
            // The flat normal is recomputed from the final corner order, so it faces the same
            // outward side as the smooth normals.
            Vertex flatNormal = face(a, b, c, d).normal();
            result.add(new Face(
                    a, b, c, d, flatNormal,
                    smoothNormals[indices[0] / count][indices[0] % count],
                    smoothNormals[indices[1] / count][indices[1] % count],
                    smoothNormals[indices[2] / count][indices[2] % count],
                    smoothNormals[indices[3] / count][indices[3] % count]
            ));
        }

        // Signed extent of the loft along its axis, which decides which way each end cap must
        // face.
        float depthDirection = solid.axis() == 'z'
                ? solid.rings().get(levelCount - 1).z() - solid.rings().get(0).z()
                : solid.rings().get(levelCount - 1).y() - solid.rings().get(0).y();
        // Caps only the first and last rings, each as a triangle fan from the ring centre.
        for (int level : new int[]{0, levelCount - 1}) {
            DeathWolfGeometry.Ring ring = solid.rings().get(level);
            Vertex center = new Vertex(ring.x(), ring.y(), ring.z());
            for (int side = 0; side < count; side++) {
                Vertex a = vertices[level][side];
                Vertex b = vertices[level][(side + 1) % count];
                Face cap = face(center, a, b, b);
                float order = solid.axis() == 'z' ? cap.normal().z() : cap.normal().y();
                // The first ring's cap must point against the depth direction and the last ring's
                // along it; otherwise the triangle is reversed. If both end rings share the same
                // axis coordinate, depthDirection is 0 and no cap is flipped.
                if (order * depthDirection * (level == 0 ? -1F : 1F) < 0F) {
                    cap = face(center, b, a, a);
                }
                result.add(cap);
            }
        }
        return List.copyOf(result);
    }

    /**
     * Takes the normal from (b - a) × (c - a), so only the first three corners set the direction
     * and d is carried along unchanged. Throws when the cross product is shorter than 1e-5, which
     * also catches NaN coordinates.
     */
    private static Face face(Vertex a, Vertex b, Vertex c, Vertex d) {
        float ux = b.x() - a.x();
        float uy = b.y() - a.y();
        float uz = b.z() - a.z();
        float vx = c.x() - a.x();
        float vy = c.y() - a.y();
        float vz = c.z() - a.z();
        float nx = uy * vz - uz * vy;
        float ny = uz * vx - ux * vz;
        float nz = ux * vy - uy * vx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (!(length > 1.0E-5F)) {
            throw new IllegalArgumentException("Degenerate wolf face");
        }
        return new Face(a, b, c, d, new Vertex(nx / length, ny / length, nz / length));
    }
}
