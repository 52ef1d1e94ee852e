/*
 * Three letter-case choices whose toString is the constant's own name.
 */
package group.rober.pdman.kit;

public enum UpOrLow {
    UPPERCASE("UPPERCASE"),LOWCASE("LOWCASE"),DEFAULT("DEFAULT");

    private String description;

    UpOrLow(String desc) {
        description = desc;
    }
    public String toString() {
        return description;
    }
}
