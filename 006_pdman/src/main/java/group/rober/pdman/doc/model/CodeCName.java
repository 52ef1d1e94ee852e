/*
 * Pairs a code with its display name.
 */
package group.rober.pdman.doc.model;

public interface CodeCName {
	String getCode();

	String getCName();
}
