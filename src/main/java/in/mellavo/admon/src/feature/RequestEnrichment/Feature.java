/*
 * Declares an empty abstract base type with no fields or methods.
 */
package in.mellavo.admon.src.feature.RequestEnrichment;

public abstract class Feature {
}
