package aspose.pcl.exception;

/**
 * Thrown when HP-GL/2 data holds a mnemonic that is not two letters.
 */
public class InvalidHPGL2MnemonicException extends RuntimeException
{
    public InvalidHPGL2MnemonicException(String mnemonic)
    {
        super("Invalid HP-GL/2 mnemonic: " + mnemonic);
    }
}
