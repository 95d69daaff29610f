package standin;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request that the host is serving on this thread, or null outside a request.
 */
public class Requests
{
	private static final ThreadLocal<HttpServletRequest> CURRENT = new ThreadLocal<HttpServletRequest>();

	public static HttpServletRequest current()
	{
		return CURRENT.get();
	}

	public static void set(HttpServletRequest aRequest)
	{
		if (aRequest == null)
			CURRENT.remove();
		else
			CURRENT.set(aRequest);
	}
}
