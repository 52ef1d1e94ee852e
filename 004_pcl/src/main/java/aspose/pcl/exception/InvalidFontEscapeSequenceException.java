package aspose.pcl.exception;

/**
 * Thrown when a font command does not start with "(s" or ")s".
 */
public class InvalidFontEscapeSequenceException extends RuntimeException
{
    public InvalidFontEscapeSequenceException(String sequence)
    {
        super("Invalid font escape sequence: " + sequence);
    }
}
