package org.zenmeren.imagegenerator;

import org.zenmeren.imagegenerator.textalign.Center;
import org.zenmeren.imagegenerator.textalign.LeftAlign;
import org.zenmeren.imagegenerator.textalign.RightAlign;

/**
 * The horizontal alignments a text image can draw its lines with, each backed by its layout.
 */
public enum Alignment {

	/**
	 * Each constant holds one layout instance, created once and used by every image that draws
	 * with that alignment.
	 */
	LEFT(new LeftAlign()),
	CENTER(new Center()),
	RIGHT(new RightAlign());

	private final Align align;

	private Alignment(final Align align) {
		this.align = align;
	}

	public Align getAlign() {
		return align;
	}

}
