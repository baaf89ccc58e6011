/*
 * Around each overlay render, begin pushes a list of saved second-layer hidden flags onto a
 * per-thread stack, and end pops and restores it. Only for the suit overlay, recognised by its
 * toString text, does begin copy each base part's hidden flag onto its matching layer part. Every
 * begin pushes a list, so each begin must be paired with exactly one end.
 */
package dev.minetia.unheroex.client;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/** Matches the second skin layer's visibility to the base parts while the suit overlay renders. */
public final class EpicSecondLayer {
    private record Saved(Object part, boolean hidden, Method setter) {}
    private static final ThreadLocal<ArrayDeque<List<Saved>>> STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static boolean warned;

    public static void begin(Object mesh, Object overlay) {
        List<Saved> saved = new ArrayList<>();
        STACK.get().push(saved);
        // Other overlays push an empty list, so their end restores nothing.
        if (!"UN HEROE X suit overlay".equals(String.valueOf(overlay))) return;
        try {
            String[][] names = {
                    {"hat", "head"}, {"jacket", "torso"}, {"leftSleeve", "leftArm"},
                    {"rightSleeve", "rightArm"}, {"leftPants", "leftLeg"}, {"rightPants", "rightLeg"}
            };
            for (String[] pair : names) {
                // Each pair is a second-layer field and the base part it copies, such as hat
                // following head.
                Object part = mesh.getClass().getField(pair[0]).get(mesh);
                Object base = mesh.getClass().getField(pair[1]).get(mesh);
                Method hidden = part.getClass().getMethod("isHidden");
                Method set = part.getClass().getMethod("setHidden", boolean.class);
                saved.add(new Saved(part, (Boolean) hidden.invoke(part), set));
                set.invoke(part, hidden.invoke(base));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Parts already changed before the failure are put back, and clearing the list leaves
            // the matching end with nothing left to restore.
            restore(saved);
            saved.clear();
            if (!warned) LoggerFactory.getLogger("UN HEROE X").warn("Epic Fight second skin layer unavailable", e);
            warned = true;
        }
    }

    public static void end() {
        ArrayDeque<List<Saved>> stack = STACK.get();
        if (!stack.isEmpty()) restore(stack.pop());
        // The thread-local is dropped once the outermost end has run.
        if (stack.isEmpty()) STACK.remove();
    }

    private static void restore(List<Saved> saved) {
        for (Saved s : saved) try {
            s.setter().invoke(s.part(), s.hidden());
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
