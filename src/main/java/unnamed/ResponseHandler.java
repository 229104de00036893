/*
 * Tracks a retry count with a phase and a ready flag: retry re-arms ready only for the first two
 * retries since the last reset, and handleResponse decodes the body as UTF-8, falling back to the
 * default charset, then resets all three.
 */
package unnamed;

public final class ResponseHandler
{
	private int retryCount;
	private int phase;
	boolean ready;

	private void clearFlags()
	{
		phase = 0;
		ready = false;
	}

	public final void retry()
	{
		retryCount++;
		if (retryCount < 3)
		{
			clearFlags();
			ready = true;
		}
	}

	public final void handleResponse(HttpRequest request, byte[] body)
	{
		String text;
		try
		{
			text = new String(body, "UTF-8");
		}
		catch (Exception e)
		{
			text = new String(body);
		}
		ResponseHandler handler = this;
		handler.resetState();
		((Net) null).paySystemSuccess();
	}

	void resetState()
	{
		clearFlags();
		retryCount = 0;
	}
}
