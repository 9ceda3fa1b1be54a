/*
 * Right-aligns one line by starting at linewidth minus the text's width, for example 100 - 60 =
 * 40, then advancing by each word-plus-space width. The last piece's trailing space therefore
 * reaches one space width past linewidth.
 */
package org.zenmeren.imagegenerator.textalign;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import org.zenmeren.imagegenerator.Align;
import org.zenmeren.imagegenerator.DrawableText;

public final class RightAlign extends AbstractAlign implements Align {
	@Override
	public List<DrawableText> layout(final String text, final FontMetrics fm, final int linewidth) {
		List<DrawableText> result = new ArrayList<DrawableText>();
		
		String[] words = super.splitWords(text);
		
		// Text wider than linewidth gives a negative start.
		int xPosition = linewidth - fm.stringWidth(text);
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
