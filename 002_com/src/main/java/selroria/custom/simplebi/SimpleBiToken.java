package selroria.custom.simplebi;

/**
 * Log-in tokens of the simpleBI reporting service. No such service is
 * configured for this server, so there is never a token.
 */
public class SimpleBiToken {

  /** the token for login, null when none can be had */
  public static String getToken(String login) {
    return null;
  }
}
