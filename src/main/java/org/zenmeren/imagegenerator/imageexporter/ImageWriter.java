package org.zenmeren.imagegenerator.imageexporter;

import java.io.File;
import java.io.IOException;

import org.zenmeren.imagegenerator.TextImage;

/**
 * Writes a text image to a file in one format.
 */
public interface ImageWriter {

	/**
	 * Failures to create or write the file surface as IOException.
	 */
	void writeImageToFile(TextImage image, File file) throws IOException;

}
