/*
 * Holds one request's URL, optional body, owning RequestThread, type and header values. The mode
 * given at construction decides which headers are filled, and retryCount decides what canRetry
 * answers. Device and version values are taken from MainCanvas once, at class initialization.
 */
package unnamed;

public final class HttpRequest {
	byte mode;

	public String url;

	public byte[] body;

	public RequestThread connector;

	public byte requestType;

	public String contentType;

	public String authorization;

	public String accept;

	public String connection;

	public String userAgent;

	public String profileUrl;

	private static String imei;

	private static String clientVersion;

	public String gimei;

	public String gver;

	byte retryCount;

	public HttpRequest(RequestThread connector, String url, byte requestType, byte mode) {
		this(connector, url, null, requestType, mode);
	}

	public HttpRequest(RequestThread connector, String url, byte[] body, byte requestType, byte mode) {
		super();
		this.mode = 0;
		this.retryCount = 0;
		this.connector = connector;
		this.mode = mode;
		this.requestType = requestType;
		this.url = url;
		this.body = body;
		this.connection = "Keep-Alive";
		this.authorization = null;
		// Mode 1 fills a fixed user agent, HTML content type, accept list and profile URL; mode 2
		// fills the device and version values with a form content type; other modes leave these
		// null.
		if (mode == 1) {
			this.userAgent = "Nokia7610/2.0 (6.0525.0ch) SymbianOS/7.0s Series60/2.1 Profile/MIDP-2.0 Configuration/CLDC-1.0";
			this.contentType = "text/html;charset=utf-8";
			this.accept = "\"http://nds1.nds.nokia.com/uaprof/N7610r100.xml\", \"http://nds1.nds.nokia.com/uaprof/N6230r200.xml\"";
			this.profileUrl = "http://nds1.nds.nokia.com/uaprof/N7610r100.xml";
		} else if (mode == 2) {
			this.gimei = HttpRequest.imei;
			this.gver = HttpRequest.clientVersion;
			this.contentType = "application/x-www-form-urlencoded";
		}
	}

	public final boolean canRetry() {
		// True while retryCount is 0 or 1; this class itself does not change the counter.
		if (this.retryCount >= 2)
			return false;
		return true;
	}

	static {
		DebugLog.create("Request");
		// Read once here, so MainCanvas must already hold these values when HttpRequest is first
		// used, and later changes to them are not seen.
		HttpRequest.imei = MainCanvas.deviceId;
		HttpRequest.clientVersion = MainCanvas.mobileModel + '_' + MainCanvas.colorMode + '.' + MainCanvas.fontStyle + '_'
				+ MainCanvas.mobileId;
	}
}
