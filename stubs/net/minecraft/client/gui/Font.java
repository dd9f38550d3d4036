// Stand-in for Minecraft's Font (net.minecraft.client.gui): a plain AWT font at the GUI's text size.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final FontMetrics metrics =
            new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(awtFont);

    /**
     * AWT widths, not Minecraft's glyph widths.
     */
    public int width(String text) {
        return metrics.stringWidth(text);
    }
}
