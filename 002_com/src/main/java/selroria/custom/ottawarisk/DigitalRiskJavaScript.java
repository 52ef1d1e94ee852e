/*
 * Sets the response Content-Type to text/javascript, adding a charset parameter only when
 * getBugCharset returns a non-empty value, and logs the original and current page attributes when
 * the logJsContentType global property exists.
 */
package selroria.custom.ottawarisk;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.MyByteArrayOutputStream;
import com.other.Request;
import com.other.SecurityOverride;

public class DigitalRiskJavaScript implements Action, SecurityOverride {

	@Override
	public void process(Request req) {
		// Serve the response with the 'text/javascript' content-type, plus the bug charset when one is set.
		String charset = MyByteArrayOutputStream.getBugCharset();
		if (charset != null && charset.length() > 0) {
			// Example: a charset of UTF-8 gives the header value text/javascript; charset=UTF-8.
			charset = "; charset=" + charset;
		} else {
			charset = "";
		}
		// Only the property's presence is checked; its value is never read.
		if (ContextManager.getGlobalProperties(0).get("logJsContentType") != null) {
			ExceptionHandler.addMessage(
					"FAJS JS Content-type for: " + req.getAttribute("origPage") + "->" + req.getAttribute("page"));
		}
		req.mHttpHeaders.put("Content-Type", "text/javascript" + charset);
	}

}
