package za.co.dorvilor.easyscan.util;

/**
 * Constants shared by EasyScan.
 */
public class EasyScanVars
{
    public static final String EASYSCAN_VERSION = "1.0";
}
