package mobi.caltetra.radiocore.utils;

/**
 * A server's answer. A new Response is a connection error: code 4 and the message
 * "errorConnection".
 */
public class Response {

	private int code = 4;
	private String message = "errorConnection";

	public Response() {
	}

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
