// Stand-in for Minecraft's Style: an immutable text style (colour, bold, italic, underlined, strikethrough, obfuscated).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * This stub keeps only the colour and five flags, while Minecraft's Style also carries click and
 * hover events, insertion text and font, which applyTo and equals here cannot see.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /**
     * This stub takes the colour as a plain Integer RGB value, while Minecraft's Style holds a
     * TextColor.
     */
    public Style withColor(Integer rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, underlined, strikethrough, obfuscated);
    }

    Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) {
            switch (f) {
                case BOLD -> s = s.withBold(true);
                case ITALIC -> s = s.withItalic(true);
                case UNDERLINE -> s = new Style(s.color, s.bold, s.italic, true, s.strikethrough, s.obfuscated);
                case STRIKETHROUGH -> s = new Style(s.color, s.bold, s.italic, s.underlined, true, s.obfuscated);
                case OBFUSCATED -> s = new Style(s.color, s.bold, s.italic, s.underlined, s.strikethrough, true);
                case RESET -> s = EMPTY;
                default -> s = s.withColor(f.getColor());
            }
        }
        return s;
    }

    Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough, obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }
}
