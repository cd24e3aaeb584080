package be.ac.valtevel.bigre.pathwayinference.core.publish;

/**
 * Pieces of HTML shared by the pages the project writes.
 */
public class HTMLProvider {

	/**
	 * @param title page title
	 * @return the head element of a page holding the title; callers wrap it into html and body
	 */
	public static String htmlHeader(String title) {
		// The title is inserted unchanged; only the head element is returned.
		return "<head>\n<title>" + title + "</title>\n</head>\n";
	}
}
