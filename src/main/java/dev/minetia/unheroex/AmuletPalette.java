/*
 * Maps style indices 1 to 5 onto the COLORS table; 0 and anything else fall back to the untouched
 * pixel or the default energy colour. tint runs per pixel, energyColor brightens the style colour
 * to full, and eyeColor fades that towards black.
 */
package dev.minetia.unheroex;

/**
 * Recolours amulet pixels for the selected style. Style 0 keeps the original colours; other styles
 * replace bluish pixels and a fixed set of gold accent colours with the style colour, keeping their brightness.
 */
public final class AmuletPalette {
    private static final int[] COLORS = {
        0x28ACEC, 0xB82D49, 0x38B882, 0x9966D9, 0xDEAC38, 0x687782
    };

    public static int tint(int argb, int style) {
        if (style <= 0 || style >= COLORS.length) return argb;
        int r = argb >> 16 & 255;
        int g = argb >> 8 & 255;
        int b = argb & 255;
        boolean warm = switch (argb & 0x00FFFFFF) {
            case 0x875A19, 0xC88B20, 0xCBA632, 0xE8C06A, 0xF3AE24, 0xF5B945,
                    0xF7D456, 0xF7E392, 0xFFCF4A, 0xFFDD64, 0xFFDF5C, 0xFFE46A -> true;
            default -> false;
        };
        // Other pixels are kept unless blue exceeds red by at least 30 and green exceeds red; (40,
        // 120, 200) passes.
        if (!warm && (b - r < 30 || g <= r)) return argb;
        int target = COLORS[style];
        // For (40, 120, 200) the brightness is 200/236, about 0.85, so each target channel is
        // scaled by that and the source alpha is kept.
        float brightness = Math.min(1.15f, Math.max(r, Math.max(g, b)) / 236.0f);
        int tr = Math.min(255, Math.round((target >> 16 & 255) * brightness));
        int tg = Math.min(255, Math.round((target >> 8 & 255) * brightness));
        int tb = Math.min(255, Math.round((target & 255) * brightness));
        return argb & 0xFF000000 | tr << 16 | tg << 8 | tb;
    }

    public static int energyColor(int style) {
        if (style <= 0 || style >= COLORS.length) return 0xFFE46A;
        int source = COLORS[style];
        int r = source >> 16 & 255;
        int g = source >> 8 & 255;
        int b = source & 255;
        // The largest channel becomes 255: style 1, (184, 45, 73), gives (255, 62, 101). The
        // result has no alpha byte.
        float brightness = 255.0f / Math.max(r, Math.max(g, b));
        return Math.round(r * brightness) << 16 | Math.round(g * brightness) << 8 | Math.round(b * brightness);
    }

    public static int eyeColor(int style, float strength) {
        int rgb = energyColor(style);
        float intensity = Math.max(0.0f, Math.min(1.0f, strength));
        return 0xFF000000
                | Math.round((rgb >> 16 & 255) * intensity) << 16
                | Math.round((rgb >> 8 & 255) * intensity) << 8
                | Math.round((rgb & 255) * intensity);
    }
}
