package aspose.pcl.exception;

/**
 * Thrown when the byte after ESC can start no escape sequence.
 */
public class InvalidEscapeSequenceException extends RuntimeException
{
    public InvalidEscapeSequenceException(int character)
    {
        super("Invalid escape sequence character: " + character);
    }
}
