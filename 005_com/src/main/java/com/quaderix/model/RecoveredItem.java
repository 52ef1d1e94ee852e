/*
 * Mutable holder pairing one EmailModel with its source type, an integer score, a folder name and
 * two flags. It applies no validation and is not Serializable. The no-arg constructor leaves every
 * field at null, 0 or false.
 */
package com.quaderix.model;

public class RecoveredItem {
    /**
     * Held by reference, so changes made through this object show in every other holder of the
     * same EmailModel.
     */
    private EmailModel email;
    private RecoverySourceType sourceType;
    private int score;
    private String classifiedFolder;
    private boolean deletedCandidate;
    private boolean skipped;

    public RecoveredItem() {
    }

    /**
     * Sets only the message and source type; score stays 0, the folder null and both flags false.
     */
    public RecoveredItem(EmailModel email, RecoverySourceType sourceType) {
        this.email = email;
        this.sourceType = sourceType;
    }

    public EmailModel getEmail() {
        return email;
    }

    public void setEmail(EmailModel email) {
        this.email = email;
    }

    public RecoverySourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(RecoverySourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getScore() {
        return score;
    }

    /**
     * Any int is accepted; no range is checked.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public String getClassifiedFolder() {
        return classifiedFolder;
    }

    public void setClassifiedFolder(String classifiedFolder) {
        // Null is stored as given.
        this.classifiedFolder = classifiedFolder;
    }

    public boolean isDeletedCandidate() {
        return deletedCandidate;
    }

    public void setDeletedCandidate(boolean deletedCandidate) {
        this.deletedCandidate = deletedCandidate;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }
}
