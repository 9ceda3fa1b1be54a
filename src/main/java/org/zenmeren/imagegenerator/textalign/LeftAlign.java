/*
 * Lays out one line flush left: pieces start at x 0, and each next x adds the FontMetrics width of
 * the previous word plus its trailing space. linewidth is not used.
 */
package org.zenmeren.imagegenerator.textalign;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import org.zenmeren.imagegenerator.Align;
import org.zenmeren.imagegenerator.DrawableText;

public final class LeftAlign extends AbstractAlign implements Align {
	@Override
	public List<DrawableText> layout(final String text, final FontMetrics fm, final int linewidth) {
		List<DrawableText> result = new ArrayList<DrawableText>();
		
		String[] words = super.splitWords(text);
		
		int xPosition = 0;
		for (String word : words) {
			
			// An empty token from adjacent spaces adds one space piece here and another from the
			// step below.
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
