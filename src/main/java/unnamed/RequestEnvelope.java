/*
 * Pairs a request with a state value and an optional payload; the two-argument form passes a null
 * payload.
 */
package unnamed;

public final class RequestEnvelope {
	public int state;

	public HttpRequest request;

	public byte[] payload;

	/**
	 * responseCode is not stored.
	 */
	public RequestEnvelope(int state, int responseCode, HttpRequest request, byte[] payload) {
		super();
		this.state = state;
		this.request = request;
		this.payload = payload;
	}

	public RequestEnvelope(int state, HttpRequest request) {
		this(state, 0, request, null);
	}
}
