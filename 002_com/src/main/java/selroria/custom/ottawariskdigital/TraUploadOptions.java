/*
 * Declares an empty public class holding no fields or methods.
 */
package selroria.custom.ottawariskdigital;

public class TraUploadOptions {
}
