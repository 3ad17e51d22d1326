/*
 * Stand-in for JavaSDM of the model-code generator's runtime library (de.upb.tools.sdm), which no
 * registry here serves; written from its callers in src/main/java/many.
 */
package de.upb.tools.sdm;

public class JavaSDM {
	/** Throws JavaSDMException when the condition is false, so a rule drops the current candidate. */
	public static void ensure(boolean condition) {
		if (!condition)
			throw new JavaSDMException();
	}
}
