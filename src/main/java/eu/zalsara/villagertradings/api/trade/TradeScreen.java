/*
 * Client-side screen for one villager trade, with the input stacks in a left box, the result stack
 * in a right box, and cancel and trade buttons below. init computes the centred panel bounds and
 * the slot positions and stores them in fields that the render helpers read. render draws the
 * background, the panel, the slots, the arrow text and a hover tooltip, then the buttons last. The
 * trade button is enabled only while the local player holds every input, and this is checked when
 * the button is built, on each click and on every tick. A click sends the villager id through
 * TradeNetworking.
 */
package eu.zalsara.villagertradings.api.trade;

import eu.zalsara.villagertradings.VillagerTradings;
import eu.zalsara.villagertradings.config.TranslationConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class TradeScreen extends Screen {
    /**
     * Texture drawn by renderBackground; TEXTURE_WIDTH and TEXTURE_HEIGHT give its size to blit.
     */
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath(
                    VillagerTradings.MOD_ID, "textures/gui/inventory.png");
    private static final int TEXTURE_WIDTH = 256;
    private static final int TEXTURE_HEIGHT = 256;
    /**
     * Panel size in GUI pixels; init halves these around the screen centre, so each edge sits 124
     * or 90 pixels from it.
     */
    private static final int PANEL_WIDTH = 248;
    private static final int PANEL_HEIGHT = 180;
    /**
     * Used as the margin between the panel edge and each box, as the gap between the two boxes,
     * and as the space below them.
     */
    private static final int PADDING = 12;
    /**
     * SLOT_SIZE is the side of each slot square and SLOT_SPACING the gap between neighbours, so
     * one grid step is 28 pixels.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_SPACING = 10;

    /**
     * Fixed for the life of the screen; villagerId is what a trade request sends.
     */
    private final TradeRecipe recipe;
    private final UUID villagerId;

    /**
     * Kept so updateButtonState can toggle it; null until init builds it.
     */
    private Button tradeButton;
    /**
     * Starts empty, so rendering or hovering before the first init finds no slots.
     */
    private List<SlotRenderData> slots = List.of();
    /**
     * Set in init from the current screen size and read by buildSlots and every render helper.
     */
    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;

    private TradeScreen(TradeRecipe recipe, UUID villagerId) {
        super(TranslationConfig.component("screen.title"));
        this.recipe = recipe;
        this.villagerId = villagerId;
    }

    /**
     * Replaces whatever screen is showing with a new trade screen; the constructor is private, so
     * this is the way to open one.
     */
    public static void open(TradeRecipe recipe, UUID villagerId) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new TradeScreen(recipe, villagerId));
    }

    @Override
    protected void init() {
        // Integer halves: on a 427-pixel-wide screen centerX is 213, so panelLeft is 89 and
        // panelRight 337, a width of 248.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        this.panelLeft = centerX - PANEL_WIDTH / 2;
        this.panelTop = centerY - PANEL_HEIGHT / 2;
        this.panelRight = centerX + PANEL_WIDTH / 2;
        this.panelBottom = centerY + PANEL_HEIGHT / 2;

        // Both buttons are 20 high and end PADDING above the panel bottom; together they are 90 +
        // 8 + 90 = 188 wide, so startX is centerX - 94 and the trade button begins 98 pixels
        // later.
        int buttonY = this.panelBottom - PADDING - 20;
        int buttonWidth = 90;
        int buttonHeight = 20;
        int buttonGap = 8;
        int totalWidth = buttonWidth * 2 + buttonGap;
        int startX = centerX - totalWidth / 2;

        this.addRenderableWidget(
                Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
                        .pos(startX, buttonY)
                        .size(buttonWidth, buttonHeight)
                        .build());

        this.tradeButton =
                Button.builder(
                                TranslationConfig.component("screen.trade_button"),
                                button -> {
                                    // The button is re-checked right after the request, and tick
                                    // keeps re-checking because the inventory can change
                                    // afterwards.
                                    TradeNetworking.requestTrade(this.villagerId);
                                    this.updateButtonState();
                                })
                        .pos(startX + buttonWidth + buttonGap, buttonY)
                        .size(buttonWidth, buttonHeight)
                        .build();
        this.addRenderableWidget(this.tradeButton);

        // Slot positions depend on the panel bounds set above, and updateButtonState needs
        // tradeButton to exist, so both calls come last.
        this.slots = buildSlots();
        this.updateButtonState();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);

        // Each step paints over the previous one, so the panel covers the background and the slots
        // and text sit on the panel.
        this.renderPanel(graphics);
        this.renderSlots(graphics);
        this.renderFlowArrows(graphics);
        // The tooltip is drawn before the widgets, so the buttons paint on top of it.
        this.renderTooltipIfNeeded(graphics, mouseX, mouseY);

        // The widgets are drawn here, since super.render would paint the background again over
        // everything above.
        for (var renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // A 272 by 204 region, 12 pixels larger than the panel on each side, is copied from the
        // texture's top-left corner and centred on the screen.
        int targetWidth = 272;
        int targetHeight = 204;

        int left = this.width / 2 - targetWidth / 2;
        int top = this.height / 2 - targetHeight / 2;

        graphics.blit(
                BACKGROUND,
                left,
                top,
                0f,
                0f,
                targetWidth,
                targetHeight,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT);

        // A translucent black layer over the whole screen, drawn after the texture but before the
        // panel, so it dims the texture and leaves the panel untouched.
        graphics.fill(0, 0, this.width, this.height, 0x60000000);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Allow the inventory key to close the screen like the vanilla inventory UI.
        if (this.minecraft != null
                && this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            // Returning true marks the key as handled so it goes no further.
            this.onClose();
            return true;
        }
        // Every other key, Escape included, goes to the base Screen handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void tick() {
        // Checked every client tick, so the button turns on as soon as the inputs reach the
        // inventory and turns off once they are gone.
        this.updateButtonState();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen, in single-player as well.
        return false;
    }

    private void updateButtonState() {
        // Without a player the button keeps whatever state it had.
        Player player = this.minecraft != null ? this.minecraft.player : null;
        if (player == null) {
            return;
        }

        // Uses the grouped count check, so two inputs of the same item must be held together in
        // full.
        boolean hasItems = TradeUtil.hasRequiredItems(player, this.recipe.inputs());
        if (this.tradeButton != null) {
            this.tradeButton.active = hasItems;
        }
    }

    /**
     * Layered fills, each painting over the last: a translucent frame 2 pixels outside the panel,
     * a dark 1-pixel border, a light body and a lighter 28-pixel header band.
     */
    private void renderPanel(GuiGraphics graphics) {
        int headerHeight = 28;
        int containerTop = this.panelTop + headerHeight;
        // halfWidth = 124 - 12 - 6 = 106, so the boxes span panelLeft+12 to +118 and +130 to +236,
        // which leaves 12 pixels between them and at each side.
        int halfWidth = PANEL_WIDTH / 2 - PADDING - PADDING / 2;
        int leftBoxLeft = this.panelLeft + PADDING;
        int rightBoxLeft = this.panelLeft + PADDING * 2 + halfWidth;

        graphics.fill(
                this.panelLeft - 2,
                this.panelTop - 2,
                this.panelRight + 2,
                this.panelBottom + 2,
                0xC0302F30);
        graphics.fill(
                this.panelLeft,
                this.panelTop,
                this.panelRight,
                this.panelBottom,
                0xFF373737);
        graphics.fill(
                this.panelLeft + 1,
                this.panelTop + 1,
                this.panelRight - 1,
                this.panelBottom - 1,
                0xFFBEBEBE);
        graphics.fill(
                this.panelLeft + 1,
                this.panelTop + 1,
                this.panelRight - 1,
                this.panelTop + headerHeight,
                0xFFE0E0E0);

        this.renderContainer(
                graphics,
                leftBoxLeft,
                containerTop,
                leftBoxLeft + halfWidth,
                this.panelBottom - PADDING);
        this.renderContainer(
                graphics,
                rightBoxLeft,
                containerTop,
                rightBoxLeft + halfWidth,
                this.panelBottom - PADDING);

        graphics.drawString(
                this.font,
                this.title,
                this.panelLeft + PADDING,
                this.panelTop + 10,
                0x3F3F3F,
                false);
        graphics.drawString(
                this.font,
                TranslationConfig.text("screen.required_label"),
                leftBoxLeft + 4,
                this.panelTop + 34,
                0x4F4F4F,
                false);
        // Right-aligned: the label's pixel width is subtracted from the inner right edge, so it
        // ends PADDING before panelRight whatever its translated length.
        String resultLabel = TranslationConfig.text("screen.result_label");
        graphics.drawString(
                this.font,
                resultLabel,
                this.panelRight - PADDING - this.font.width(resultLabel),
                this.panelTop + 34,
                0x4F4F4F,
                false);
    }

    /**
     * The body fill comes first and the four 1-pixel edge fills after it, so the border paints
     * over the body.
     */
    private void renderContainer(GuiGraphics graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, 0xFFD0D0D0);
        graphics.fill(left, top, right, top + 1, 0xFF8B8B8B);
        graphics.fill(left, bottom - 1, right, bottom, 0xFF8B8B8B);
        graphics.fill(left, top, left + 1, bottom, 0xFF8B8B8B);
        graphics.fill(right - 1, top, right, bottom, 0xFF8B8B8B);
    }

    private List<SlotRenderData> buildSlots() {
        // Slots are laid out in an area from 32 below the panel top to PADDING above its bottom,
        // which is 180 - 32 - 12 = 136 pixels high.
        int headerHeight = 32;
        int containerTop = this.panelTop + headerHeight;
        int containerBottom = this.panelBottom - PADDING;
        int halfWidth = PANEL_WIDTH / 2 - PADDING - PADDING / 2;
        int leftBoxLeft = this.panelLeft + PADDING;
        int rightBoxLeft = this.panelLeft + PADDING * 2 + halfWidth;

        List<SlotRenderData> renderSlots = new ArrayList<>();

        int outputAreaX = rightBoxLeft + (halfWidth - SLOT_SIZE) / 2;

        int containerHeight = containerBottom - containerTop;
        // (106 + 10) / 28 = 4 columns would fit, capped at 3; the max(1, ...) floors keep columns
        // at least 1, so the division and modulo below never see zero, even with no inputs.
        int maxColumns = Math.min(3, Math.max(1, (halfWidth + SLOT_SPACING) / (SLOT_SIZE + SLOT_SPACING)));
        int inputCount = this.recipe.inputs().size();
        int columns = Math.min(maxColumns, Math.max(1, inputCount));
        // With four inputs: 3 columns and 2 rows give a block 3*18 + 2*10 = 74 wide and 2*18 + 10
        // = 46 high, placed (106-74)/2 = 16 into the box and (136-46)/2 = 45 below the area top;
        // the 4 and 8 floors apply only when the block nearly fills the box.
        int rows = (int) Math.ceil((double) inputCount / columns);
        int inputBlockWidth =
                columns * SLOT_SIZE + Math.max(0, columns - 1) * SLOT_SPACING;
        int inputBlockHeight =
                rows * SLOT_SIZE + Math.max(0, rows - 1) * SLOT_SPACING;
        int inputStartX = leftBoxLeft + Math.max(4, (halfWidth - inputBlockWidth) / 2);
        int inputStartY = containerTop + Math.max(8, (containerHeight - inputBlockHeight) / 2);

        // Inputs fill row by row: with 3 columns, index 4 goes to row 1, column 1.
        for (int i = 0; i < inputCount; i++) {
            int row = i / columns;
            int col = i % columns;
            int x = inputStartX + col * (SLOT_SIZE + SLOT_SPACING);
            int y = inputStartY + row * (SLOT_SIZE + SLOT_SPACING);
            renderSlots.add(new SlotRenderData(x, y, this.recipe.inputs().get(i)));
        }

        // The result is centred in the right box, (106 - 18) / 2 = 44 pixels in and 68 - 9 = 59
        // pixels below the area top.
        int outputY = containerTop + containerHeight / 2 - SLOT_SIZE / 2;
        renderSlots.add(new SlotRenderData(outputAreaX, outputY, this.recipe.result()));

        // Inputs come first and the result last, and the returned list cannot be modified.
        return List.copyOf(renderSlots);
    }

    private void renderSlots(GuiGraphics graphics) {
        for (SlotRenderData slot : this.slots) {
            // A dark 1-pixel frame around an 18-pixel light square, then the item and its count
            // and durability overlay.
            graphics.fill(slot.x - 1, slot.y - 1, slot.x + SLOT_SIZE + 1, slot.y + SLOT_SIZE + 1, 0xFF8B8B8B);
            graphics.fill(slot.x, slot.y, slot.x + SLOT_SIZE, slot.y + SLOT_SIZE, 0xFFC6C6C6);
            graphics.renderItem(slot.stack, slot.x, slot.y);
            graphics.renderItemDecorations(this.font, slot.stack, slot.x, slot.y);
        }
    }

    private void renderFlowArrows(GuiGraphics graphics) {
        // Anchored 12 pixels left of the panel's horizontal centre and 4 above its vertical
        // centre; the label sits 20 pixels left of the arrow and 20 above it.
        int centerY = this.panelTop + (this.panelBottom - this.panelTop) / 2 - 4;
        int startX = this.panelLeft + PANEL_WIDTH / 2 - 12;
        graphics.drawString(
                this.font,
                TranslationConfig.text("screen.flow_label"),
                startX - 20,
                centerY - 20,
                0x3F3F3F,
                false);
        graphics.drawString(this.font, "=>", startX, centerY, 0x3F3F3F, false);
    }

    private void renderTooltipIfNeeded(GuiGraphics graphics, int mouseX, int mouseY) {
        SlotRenderData hovered = hoveredSlot(mouseX, mouseY);
        if (hovered != null) {
            graphics.renderTooltip(this.font, hovered.stack, mouseX, mouseY);
        }
    }

    /**
     * Returns the first slot in list order whose square contains the mouse, edges included, or
     * null if none does.
     */
    private SlotRenderData hoveredSlot(int mouseX, int mouseY) {
        for (SlotRenderData slot : this.slots) {
            if (mouseX >= slot.x
                    && mouseX <= slot.x + SLOT_SIZE
                    && mouseY >= slot.y
                    && mouseY <= slot.y + SLOT_SIZE) {
                return slot;
            }
        }
        return null;
    }

    /**
     * x and y are the top-left corner of the slot's square.
     */
    private record SlotRenderData(int x, int y, ItemStack stack) {}
}
