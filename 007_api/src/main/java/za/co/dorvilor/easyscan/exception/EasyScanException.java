package za.co.dorvilor.easyscan.exception;

/**
 * Raised when EasyScan cannot carry out a request: an unknown document type or source, a
 * conversion that left no PDF, or a missing argument.
 */
public class EasyScanException extends Exception
{
    public EasyScanException(String message)
    {
        super(message);
    }
}
