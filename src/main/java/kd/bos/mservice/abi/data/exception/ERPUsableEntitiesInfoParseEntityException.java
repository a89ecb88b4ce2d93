/*
 * Checked exception with only a constructor that takes a cause, so every instance wraps the
 * failure behind it.
 */
package kd.bos.mservice.abi.data.exception;

/**
 * Reading which host entities are usable (for example which support analysis) failed; the cause is kept.
 */
public class ERPUsableEntitiesInfoParseEntityException extends Exception {

    private static final long serialVersionUID = 1L;

    public ERPUsableEntitiesInfoParseEntityException(Throwable cause) {
        super(cause);
    }
}
