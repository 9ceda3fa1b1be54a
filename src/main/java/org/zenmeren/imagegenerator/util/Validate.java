package org.zenmeren.imagegenerator.util;

/**
 * Static argument checks only. The private constructor keeps the class from being instantiated.
 */
public final class Validate {

	private Validate() {
	}

	/**
	 * 
	 * @param object PRE: The object to test (should not be null)
	 * @param message PRE: The message to display if the object is null
	 * @throws IllegalArgumentException if the object is null
	 */
	public static void checkNotNull(final Object object, final String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

}
