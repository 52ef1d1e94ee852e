/*
 * Immutable holder for the three outputs of one pipeline run: the RecoveryContext, the
 * RecoveryResult and the RecoveredMailboxIndex, all set once in the constructor.
 */
package com.jalnotor.engine;

import com.jalnotor.builder.RecoveredMailboxIndex;
import com.quaderix.model.RecoveryResult;

public class RecoveryPipelineResult {

    private final RecoveryContext context;
    private final RecoveryResult recoveryResult;
    private final RecoveredMailboxIndex mailboxIndex;

    /**
     * References are stored as given, without null checks; the pipeline's early exits pass a new
     * empty result and index rather than null.
     */
    public RecoveryPipelineResult(RecoveryContext context,
                                  RecoveryResult recoveryResult,
                                  RecoveredMailboxIndex mailboxIndex) {
        this.context = context;
        this.recoveryResult = recoveryResult;
        this.mailboxIndex = mailboxIndex;
    }

    public RecoveryContext getContext() {
        return context;
    }

    public RecoveryResult getRecoveryResult() {
        return recoveryResult;
    }

    public RecoveredMailboxIndex getMailboxIndex() {
        return mailboxIndex;
    }
}
