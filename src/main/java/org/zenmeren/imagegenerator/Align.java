package org.zenmeren.imagegenerator;

import java.awt.FontMetrics;
import java.util.List;

/**
 * Lays out one line of text: splits it into fragments and gives each its x offset within a line
 * of the given width.
 */
public interface Align {

	/**
	 * Returns the fragments of text with their x offsets in pixels, measured from the left edge of
	 * a line that is linewidth pixels wide.
	 */
	List<DrawableText> layout(String text, FontMetrics fm, int linewidth);

}
