package za.co.dorvilor.easyscan.bean;

/**
 * Holds how EasyScan was invoked: from its command line or as a library.
 */
public class InvocationBean
{
    private static final InvocationBean instance = new InvocationBean();

    private boolean invokedViaCommandLine;

    private InvocationBean()
    {
    }

    public static InvocationBean getInstance()
    {
        return instance;
    }

    public boolean isInvokedViaCommandLine()
    {
        return invokedViaCommandLine;
    }

    public void setInvokedViaCommandLine(boolean invokedViaCommandLine)
    {
        this.invokedViaCommandLine = invokedViaCommandLine;
    }
}
