/*
 * Base for the alignment strategies: it supplies the shared single-space separator and word
 * splitting, and leaves layout abstract for each subclass.
 */
package org.zenmeren.imagegenerator.textalign;

import java.awt.FontMetrics;
import java.util.List;

import org.zenmeren.imagegenerator.Align;
import org.zenmeren.imagegenerator.DrawableText;

public abstract class AbstractAlign implements Align {
	static final String wordSeparator = " ";

	/**
	 * String.split takes a regex and drops trailing empty tokens, so trailing spaces vanish, while
	 * leading or doubled spaces leave empty strings.
	 */
	String[] splitWords(final String text) {
		return text.split(wordSeparator);
	}

	@Override
	public abstract List<DrawableText> layout(String text, FontMetrics fm, int linewidth);

}
