/*
 * Centres one line of text by placing words left to right from an offset that splits the spare
 * width evenly. For example, linewidth 100 and text width 60 start at 20, and each piece's x is
 * that start plus the FontMetrics widths summed so far.
 */
package org.zenmeren.imagegenerator.textalign;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import org.zenmeren.imagegenerator.Align;
import org.zenmeren.imagegenerator.DrawableText;

public final class Center extends AbstractAlign implements Align {
	@Override
	public List<DrawableText> layout(final String text, final FontMetrics fm, final int linewidth) {
		List<DrawableText> result = new ArrayList<DrawableText>();
		
		String[] words = super.splitWords(text);
		
		// Integer division rounds toward zero, and text wider than linewidth gives a negative
		// start.
		int xPosition = (linewidth - fm.stringWidth(text)) / 2;
		for (String word : words) {
			
			// An empty token, which split yields between adjacent spaces, gets one space piece
			// here and another from the step below.
			if (word.length() == 0) {
				// two spaces next to each other
				result.add(new DrawableText(wordSeparator, xPosition));
				xPosition += fm.stringWidth(wordSeparator);
			}
			word = word + wordSeparator;
			result.add(new DrawableText(word, xPosition));
			xPosition += fm.stringWidth(word);
		}
		return result;
	}
}
