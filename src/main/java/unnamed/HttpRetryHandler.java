/*
 * Apache HttpClient retry policy that stops after five executions and always retries when the
 * server sent no response. In all other cases it retries only requests that carry no entity body.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class HttpRetryHandler implements HttpRequestRetryHandler {
	
	
	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		Logger.debug("current retry time:" + executionCount
				+ "and exception:" + exception);
		// executionCount is the number of attempts made so far, so at 5 or more no further retry
		// happens.
		if (executionCount >= 5) {
			return false;
		}
		if (exception instanceof NoHttpResponseException) {
			return true;
		}
		HttpRequest request = (HttpRequest) context
				.getAttribute(ExecutionContext.HTTP_REQUEST);
		boolean enclosing = (request instanceof HttpEntityEnclosingRequest);
		// Requests without a body, such as GET, are retried here, while entity-enclosing requests
		// such as POST are not.
		if (!enclosing) {
			Logger.debug("current request is HttpEntityEnclosingRequest!");
			return true;
		}
		return false;
	}
	
}
