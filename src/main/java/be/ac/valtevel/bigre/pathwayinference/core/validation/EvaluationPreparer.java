package be.ac.valtevel.bigre.pathwayinference.core.validation;

import be.ac.valtevel.scmbb.snow.graph.core.Data;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Static helpers that save an experiment first and its configuration second, because the
 * configuration is stored under the experiment's identifier.
 */
public class EvaluationPreparer {

	/**
	 * Saves a new experiment and its configuration.
	 * @return the identifier of the newly saved experiment
	 */
	public static int prepareEvaluation (Data kShortestPathData, Data pathwayinferenceData, Data evaluationConfigData, 
			ArrayList<String> algorithms, String url, boolean saveDuplicates){

		EvaluationTools.saveExperiment(evaluationConfigData, algorithms, saveDuplicates, url);
		// The identifier is read as the latest experiment, so this must follow the save. No other
		// experiment may be saved in between, or the configuration is stored under the wrong
		// identifier.
		int newExpId = EvaluationTools.getIdOfLatestExperiment(url);
		EvaluationTools.saveConfiguration(kShortestPathData, pathwayinferenceData, evaluationConfigData, 
				newExpId, url);

		return newExpId;
		
	}

	/**
	 * Saves a new experiment and its configuration using the given connection.
	 * @return the identifier of the newly saved experiment
	 */
	public static int prepareEvaluation (Data kShortestPathData, Data pathwayinferenceData, Data evaluationConfigData, 
			ArrayList<String> algorithms,  boolean saveDuplicates, Connection conn) throws SQLException, ClassNotFoundException{

		EvaluationTools.saveExperiment(evaluationConfigData, algorithms, saveDuplicates, conn);
		int newExpId = EvaluationTools.getIdOfLatestExperiment(conn);
		// Writes the new identifier to standard output.
		System.out.println(newExpId);
		EvaluationTools.saveConfiguration(kShortestPathData, pathwayinferenceData, evaluationConfigData, 
				newExpId, conn);

		return newExpId;
		
	}
	
	/**
	 * Saves an experiment with the given identifier and its configuration.
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public static void prepareEvaluation (Data kShortestPathData, Data pathwayinferenceData, Data evaluationConfigData, 
			ArrayList<String> algorithms,  boolean override, Connection conn, int expUnid) throws SQLException, ClassNotFoundException{

		// Here the caller supplies the identifier, so no lookup of the latest experiment is
		// needed.
		EvaluationTools.saveExperiment(evaluationConfigData, algorithms, override, conn, expUnid);
		EvaluationTools.saveConfiguration(kShortestPathData, pathwayinferenceData, evaluationConfigData, 
				expUnid, conn);

		
	}
	

}
