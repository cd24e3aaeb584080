package be.ac.garvevex.bsb.cooccurrence.util;

import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;

import cern.colt.matrix.DoubleMatrix1D;

/**
 * Plots through R (Rserve), on the connection of RConnectionProvider.
 */
public class PlotTools {

	/** Freedman-Diaconis rule for histogram breaks. */
	public static String HIST_BREAK_FD = "FD";
	/** Break rule used by plotHistogramUsingR. */
	public static String HIST_BREAK_DEFAULT = "Sturges";

	/**
	 * Plots a histogram of the vector into a PDF file, with the breaks rule HIST_BREAK_DEFAULT.
	 * 
	 * @param pdfLocation PDF file (its folder must exist)
	 * @param vector values
	 * @param logScale plot the natural logarithm of the values
	 * @param title main title
	 * @param xLabel x axis label
	 * @param freeRConnection close the R connection afterwards
	 * @param breakNumber number of breaks; taken instead of the rule when above 0
	 * @throws REngineException
	 */
	public static void plotHistogramUsingR(String pdfLocation, DoubleMatrix1D vector, boolean logScale, String title, String xLabel, boolean freeRConnection, int breakNumber) throws REngineException {
		// The connection is shared, so x, pdfLocation, mainTitle and xLabel overwrite R variables
		// of the same name from earlier calls.
		RConnection connection = RConnectionProvider.getInstance();
		connection.assign("x", vector.toArray());
		if(logScale){
			// In R, log turns zero entries into -Inf and negative entries into NaN.
			connection.voidEval("x <- log(x)");
		}
		// Strings are assigned as R variables rather than pasted into the code, so quotes in a
		// path or title do not break the expression.
		connection.assign("pdfLocation", pdfLocation);
		connection.assign("mainTitle", title);
		connection.assign("xLabel", xLabel);
		// breakNumber 20 gives breaks=20. Zero or less gives breaks="Sturges", a rule name that
		// hist accepts.
		String breaks = breakNumber > 0 ? Integer.toString(breakNumber) : "\"" + HIST_BREAK_DEFAULT + "\"";
		connection.voidEval("pdf(pdfLocation)");
		connection.voidEval("hist(x, breaks=" + breaks + ", main=mainTitle, xlab=xLabel)");
		// dev.off() closes the PDF device, which completes the file.
		connection.voidEval("dev.off()");
		if(freeRConnection){
			// This closes the shared connection. The next RConnectionProvider.getInstance() call
			// opens a new one.
			connection.close();
		}
	}
}
