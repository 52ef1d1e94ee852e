package SK.gnome.twain;

/**
 * Stand-in for the TWAIN bridge's exception (SK.gnome.twain, not served by any registry): the
 * error a scan raises, here when the stand-in device has no page to give.
 */
public class TwainException extends Exception {

    public TwainException(String message) {
        super(message);
    }
}
