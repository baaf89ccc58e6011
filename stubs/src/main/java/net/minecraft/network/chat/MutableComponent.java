// Stand-in for Minecraft's MutableComponent: text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translate;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent append(String sibling) { return append(Component.literal(sibling)); }
    /**
     * Every format is passed to Style.withColor here, so a non-colour format such as bold is not
     * applied as a style flag, unlike Minecraft.
     */
    public MutableComponent withStyle(ChatFormatting format) { style = style.withColor(format); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public String getKey() { return translate ? text : null; }

    @Override public Style getStyle() { return style; }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(translate ? Language.getOrDefault(text) : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override public String toString() { return getString(); }
}
