package org.zenmeren.imagegenerator;

/**
 * A text fragment and the x offset, from the left edge of its line, where it is drawn.
 */
public final class DrawableText {

	private final String text;
	/**
	 * Measured from the left edge of the line, as Align.layout returns it, not from the image
	 * edge.
	 */
	private final int xPosition;

	public DrawableText(final String text, final int xPosition) {
		this.text = text;
		this.xPosition = xPosition;
	}

	public String getText() {
		return text;
	}

	public int getXPosition() {
		return xPosition;
	}

}
