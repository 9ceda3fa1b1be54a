package org.zenmeren.imagegenerator;

/**
 * Space in pixels kept free inside a text image. The first line of text starts top pixels below
 * the upper edge; lines are laid out between the left and right margins.
 */
public final class Margin {

	private final int left;
	private final int top;
	private final int right;
	private final int bottom;

	/**
	 * The argument order is left, top, right, bottom, unlike java.awt.Insets, which takes top,
	 * left, bottom, right.
	 */
	public Margin(final int left, final int top, final int right, final int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}

}
