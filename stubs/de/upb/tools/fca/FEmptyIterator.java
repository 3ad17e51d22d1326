/*
 * Stand-in for FEmptyIterator of the model-code generator's runtime library (de.upb.tools.fca),
 * which no registry here serves; written from its callers in src/main/java/many.
 */
package de.upb.tools.fca;

import java.util.Collections;
import java.util.Iterator;

public class FEmptyIterator {
	/** An iterator over nothing. */
	public static Iterator get() {
		return Collections.emptyIterator();
	}
}
