/*
 * Renders text onto a transparent ARGB image, with settings chosen through chained with* setters
 * that return the same object. Each write opens its own Graphics2D, applies the current font,
 * color and antialiasing, asks the alignment's layout for positioned fragments within the width
 * between the margins, draws them on one baseline and moves the shared y down by one line height.
 * Settings affect only later writes, and earlier text stays on the image that getBufferedImage
 * returns.
 */
package org.zenmeren.imagegenerator.impl;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.zenmeren.imagegenerator.Alignment;
import org.zenmeren.imagegenerator.DrawableText;
import org.zenmeren.imagegenerator.Margin;
import org.zenmeren.imagegenerator.TextImage;
import org.zenmeren.imagegenerator.util.Validate;

/**
 * A transparent image of the given size. The first line's top is at the top margin (its baseline
 * one font ascent lower); each line is laid out across the width left between the left and right
 * margins.
 */
public class TextImageImpl implements TextImage {

	private final BufferedImage image;
	private final Margin margin;
	private Alignment alignment = Alignment.LEFT;
	/**
	 * Null until withFont is called; write then keeps the Graphics2D's default font.
	 */
	private Font font;
	private Color color = Color.BLACK;
	private boolean antialiasing = false;
	/**
	 * Top of the next line to write.
	 */
	private int y;

	public TextImageImpl(final int width, final int height, final Margin margin) {
		Validate.checkNotNull(margin, "The margin must not be null");
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		this.margin = margin;
		this.y = margin.getTop();
	}

	@Override
	public TextImage withAlignment(final Alignment alignment) {
		Validate.checkNotNull(alignment, "The alignment must not be null");
		this.alignment = alignment;
		return this;
	}

	@Override
	public TextImage withFont(final Font font) {
		Validate.checkNotNull(font, "The font must not be null");
		this.font = font;
		return this;
	}

	@Override
	public TextImage withColor(final Color color) {
		Validate.checkNotNull(color, "The color must not be null");
		this.color = color;
		return this;
	}

	@Override
	public TextImage withAntialiasing(final boolean antialiasing) {
		this.antialiasing = antialiasing;
		return this;
	}

	@Override
	public TextImage write(final String text) {
		Validate.checkNotNull(text, "The text must not be null");
		Graphics2D g = image.createGraphics();
		try {
			if (font != null) {
				g.setFont(font);
			}
			g.setColor(color);
			if (antialiasing) {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			FontMetrics fm = g.getFontMetrics();
			// Width between the margins, e.g. a 200-pixel image with left 10 and right 20 leaves
			// 170 for layout.
			int lineWidth = image.getWidth() - margin.getLeft() - margin.getRight();
			// With y at 10, ascent 12 and height 15, the line draws at baseline 22 and the next
			// write starts at y 25; every fragment returned for this call shares that baseline.
			int baseline = y + fm.getAscent();
			for (DrawableText fragment : alignment.getAlign().layout(text, fm, lineWidth)) {
				g.drawString(fragment.getText(), margin.getLeft() + fragment.getXPosition(), baseline);
			}
			y += fm.getHeight();
		} finally {
			// Disposed in finally so each call releases its graphics context even when layout or
			// drawing throws.
			g.dispose();
		}
		return this;
	}

	@Override
	public BufferedImage getBufferedImage() {
		return image;
	}

}
