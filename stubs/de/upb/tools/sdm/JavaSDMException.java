/*
 * Stand-in for JavaSDMException of the model-code generator's runtime library (de.upb.tools.sdm),
 * which no registry here serves; written from its callers in src/main/java/many.
 */
package de.upb.tools.sdm;

/** Unchecked: the rules catch it around blocks that throw no checked exception. */
public class JavaSDMException extends RuntimeException {
}
