package unnamed;

public final class RequestEnvelope {
	public int requestId;

	public HttpRequest request;

	public byte[] payload;

	/**
	 * priority is not stored.
	 */
	public RequestEnvelope(int requestId, int priority, HttpRequest request, byte[] payload) {
		super();
		this.requestId = requestId;
		this.request = request;
		this.payload = payload;
	}

	/**
	 * Leaves payload null.
	 */
	public RequestEnvelope(int requestId, HttpRequest request) {
		this(requestId, 0, request, null);
	}
}
