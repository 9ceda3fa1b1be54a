package org.zenmeren.imagegenerator;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

/**
 * An image of fixed size that text is written on line by line. The settings apply to the lines
 * written after them; each setter returns the image so calls can be chained.
 */
public interface TextImage {

	TextImage withAlignment(Alignment alignment);

	TextImage withFont(Font font);

	TextImage withColor(Color color);

	/**
	 * Smooths the edges of the text drawn from now on.
	 */
	TextImage withAntialiasing(boolean antialiasing);

	/**
	 * Draws text as one line below the lines already written, then moves to the next line.
	 */
	TextImage write(String text);

	/**
	 * Image writers such as PngImageWriter read the pixels to save from here, once per write.
	 */
	BufferedImage getBufferedImage();

}
