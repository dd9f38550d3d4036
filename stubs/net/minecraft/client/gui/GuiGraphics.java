// Stand-in for Minecraft's GuiGraphics (net.minecraft.client.gui): paints into an image, twice the GUI size, that the host writes as a PNG.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final int SCALE = 2;
    private static final java.awt.Font ITEM_LABEL = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 7);
    private final BufferedImage image;
    private final Graphics2D graphics;

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.scale(SCALE, SCALE);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        String path = "/assets/" + texture.getNamespace() + "/" + texture.getPath();
        // Reads the texture file from the classpath on every call, whereas Minecraft binds
        // textures through its texture manager.
        try (InputStream input = GuiGraphics.class.getResourceAsStream(path)) {
            if (input == null) {
                throw new IOException("Missing texture " + path);
            }
            graphics.drawImage(ImageIO.read(input), x, y, x + width, y + height,
                    (int) u, (int) v, (int) u + width, (int) v + height, null);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        graphics.setFont(font.awtFont);
        int rgb = (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
        if (dropShadow) {
            graphics.setColor(new Color((rgb & 0xFCFCFC) >> 2 | rgb & 0xFF000000, true));
            graphics.drawString(text, x + 1, y + 8);
        }
        graphics.setColor(new Color(rgb, true));
        graphics.drawString(text, x, y + 7);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Paints a colour square labelled with the first two letters of the item's path, where
        // Minecraft renders the item's model.
        fill(x, y, x + 16, y + 16, 0xFF000000 | id.hashCode() & 0x7F7F7F);
        graphics.setFont(ITEM_LABEL);
        graphics.setColor(Color.WHITE);
        graphics.drawString(id.getPath().substring(0, Math.min(2, id.getPath().length())), x + 2, y + 11);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Draws the count only, whereas Minecraft also draws durability bars and cooldown
        // overlays.
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        String text = stack.getHoverName();
        int left = mouseX + 12;
        int top = mouseY - 12;
        fill(left - 3, top - 3, left + font.width(text) + 3, top + font.lineHeight + 3, 0xF0100010);
        drawString(font, text, left, top, 0xFFFFFF, true);
    }

    public void writePng(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
