package com.rallatra.libs.sqlite;

/**
 * Callback before committing push {@link #onCommit()}, rollback {@link #onRollback()} without commit
 */
public interface SQLiteCommitListener {
    /**
     * is performed before a commit
     */
    void onCommit();

    /**
     * if performed by rollback
     */
    void onRollback();
}
