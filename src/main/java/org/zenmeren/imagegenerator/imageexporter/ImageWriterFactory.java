/*
 * Maps an image type to a new writer instance. Validate rejects a null type, and any type without
 * a case falls to default and throws IllegalArgumentException.
 */
package org.zenmeren.imagegenerator.imageexporter;

import org.zenmeren.imagegenerator.imageexporter.exporters.PngImageWriter;
import org.zenmeren.imagegenerator.util.Validate;

/**
 * Gives the writer for an image type.
 */
public final class ImageWriterFactory {

	private ImageWriterFactory() {
	}

	public static ImageWriter getImageWriter(final ImageType type) {
		Validate.checkNotNull(type, "The image type must not be null");
		switch (type) {
		case PNG:
			return new PngImageWriter();
		default:
			throw new IllegalArgumentException("No writer for " + type);
		}
	}

}
