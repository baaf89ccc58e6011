/*
 * Checks creator access by UUID alone: the origin must equal the effective player and must match
 * one of the comma-separated entries, ignoring case. Null input or no match returns false.
 */
package dev.minetia.unheroex;

import java.util.UUID;

public final class CreatorPolicy {
    private CreatorPolicy() {
    }

    public static boolean allowed(UUID origin, UUID effectivePlayer, String configured) {
        if (origin == null || !origin.equals(effectivePlayer) || configured == null) {
            return false;
        }
        for (String raw : configured.split(",")) {
            String value = raw.trim();
            // Trimming allows spaces around the commas. The 36-character check skips blank or
            // malformed entries before any comparison.
            if (value.length() == 36 && origin.toString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
