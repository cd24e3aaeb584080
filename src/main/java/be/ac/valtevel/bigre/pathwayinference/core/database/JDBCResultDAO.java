package be.ac.valtevel.bigre.pathwayinference.core.database;

import be.ac.valtevel.bigre.pathwayinference.core.validation.Result;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class JDBCResultDAO extends JDBCEvaluationResultsDAO {

	/**
	 * The 16 placeholders follow the column list, matching setters 1 to 16 in saveResult. unid is
	 * not listed, so it is left to the database.
	 */
	private final static String INSERT = "INSERT INTO results" +
	"(exp_unid,pathway,algorithm,rank,runtime,seeds,inferred_pathway,kwalk_relevances," +
	"union_compounds,union_reactions,tp_compounds,tp_reactions,fp_compounds,fp_reactions,fn_compounds,fn_reactions)" +
	" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * This removes every row of the experiment, whatever the pathway or algorithm.
	 */
	private final static String DELETE = "DELETE FROM results WHERE exp_unid=?";

	/** rows come back in the order they were saved */
	private final static String GET_RESULTS = "SELECT * FROM results WHERE exp_unid=? ORDER BY unid";

	private final static String GET_RESULTS_GIVEN_PATHWAY = "SELECT * FROM results WHERE exp_unid=? AND pathway=? ORDER BY unid";

	private final static String COUNT_RESULTS = "SELECT count(*) FROM results WHERE exp_unid=? AND pathway=? AND algorithm=?";

	/**
	 * Seeds are compared as text, which matches only because collectionToString writes equal sets
	 * identically.
	 */
	private final static String COUNT_RESULTS_GIVEN_SEEDS = "SELECT count(*) FROM results WHERE exp_unid=? AND pathway=? AND seeds=? AND algorithm=?";

	private final static String COUNT_PATHWAYS = "SELECT count(DISTINCT pathway) FROM results WHERE exp_unid=?";

	/**
	 * The constructor sets up a connection via the given object.
	 * 
	 * @param conn Connection to database.
	 */
	public JDBCResultDAO(Connection conn) {
		super.setConnection(conn);
	}

	/**
	 * Gets the results of an experiment in the order they were saved.
	 * 
	 * @param expUnid unique experiment id.
	 * @return results as ArrayList (empty if there are none).
	 * @throws SQLException
	 */
	public List<Result> getResults(int expUnid) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(GET_RESULTS);
		stmt.setInt(1, expUnid);
		return toResults(stmt.executeQuery());
	}

	/**
	 * Gets the results of an experiment for one annotated pathway in the order they were saved.
	 * 
	 * @param expUnid unique experiment id.
	 * @param pathway name of the annotated pathway.
	 * @return results as ArrayList (empty if there are none).
	 * @throws SQLException
	 */
	public List<Result> getResultsGivenExpUnidAndPathway(int expUnid, String pathway) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(GET_RESULTS_GIVEN_PATHWAY);
		stmt.setInt(1, expUnid);
		stmt.setString(2, pathway);
		return toResults(stmt.executeQuery());
	}

	/**
	 * @return true if a result of the experiment exists for the pathway, seed set and algorithm.
	 * @throws SQLException
	 */
	public boolean containsResult(int expUnid, String pathway, HashSet<String> seeds, String algorithm) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(COUNT_RESULTS_GIVEN_SEEDS);
		stmt.setInt(1, expUnid);
		stmt.setString(2, pathway);
		// Use the same sorted form as saveResult, so an equal seed set matches whatever its
		// iteration order.
		stmt.setString(3, SQLTypeHelper.collectionToString(seeds));
		stmt.setString(4, algorithm);
		return count(stmt) > 0;
	}

	/**
	 * @return true if a result of the experiment exists for the pathway and algorithm.
	 * @throws SQLException
	 */
	public boolean containsResult(int expUnid, String pathway, String algorithm) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(COUNT_RESULTS);
		stmt.setInt(1, expUnid);
		stmt.setString(2, pathway);
		stmt.setString(3, algorithm);
		return count(stmt) > 0;
	}

	/**
	 * @param expUnid unique experiment id.
	 * @return number of distinct annotated pathways with results in the experiment.
	 * @throws SQLException
	 */
	public int getProcessedPathwayNumber(int expUnid) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(COUNT_PATHWAYS);
		stmt.setInt(1, expUnid);
		return count(stmt);
	}

	/**
	 * Delete all results of the experiment with given id. Nothing is done if there are none.
	 * 
	 * @param expUnid unique experiment id.
	 * @throws SQLException
	 */
	public void deleteResults(int expUnid) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(DELETE);
		stmt.setInt(1, expUnid);
		int success = stmt.executeUpdate();
		// The message appears only when rows were deleted; zero rows passes silently.
		if (success > 0) System.out.println("Successfully deleted results with experiment id "+expUnid);
	}

	/**
	 * Stores a result of the experiment with the given id.
	 * 
	 * @param res Result object which should be saved to database.
	 * @param expUnid unique experiment id.
	 * @param verbose true: prints that the result was saved.
	 * @throws SQLException
	 */
	public void saveResult(Result res, int expUnid, boolean verbose) throws SQLException {
		PreparedStatement stmt = super.getConnection().prepareStatement(INSERT);
		stmt.setInt(1, expUnid);
		stmt.setString(2, res.getPathwayName());
		stmt.setString(3, res.getAlgorithm());
		stmt.setInt(4, res.getRank());
		stmt.setLong(5, res.getRuntime());
		stmt.setString(6, SQLTypeHelper.collectionToString(res.getSeeds()));
		stmt.setString(7, res.getInferredPathway());
		stmt.setString(8, res.getKWalkRelevances());
		stmt.setInt(9, res.getUnionCompounds());
		stmt.setInt(10, res.getUnionReactions());
		stmt.setInt(11, res.getTPCompounds());
		stmt.setInt(12, res.getTPReactions());
		stmt.setInt(13, res.getFPCompounds());
		stmt.setInt(14, res.getFPReactions());
		stmt.setInt(15, res.getFNCompounds());
		stmt.setInt(16, res.getFNReactions());
		int success = stmt.executeUpdate();
		if (success > 0 && verbose) System.out.println("Successfully saved result of pathway "+res.getPathwayName()+" with experiment id "+expUnid);
	}

	private static int count(PreparedStatement stmt) throws SQLException {
		ResultSet rs = stmt.executeQuery();
		// count(*) always yields exactly one row, so next() lands on it.
		rs.next();
		return rs.getInt(1);
	}

	private static ArrayList<Result> toResults(ResultSet rs) throws SQLException {
		ArrayList<Result> results = new ArrayList<Result>();
		// With no matching rows, the result is an empty list.
		while (rs.next()) {
			Result res = new Result();
			res.setPathwayName(rs.getString("pathway"));
			res.setAlgorithm(rs.getString("algorithm"));
			res.setRank(rs.getInt("rank"));
			res.setRuntime(rs.getLong("runtime"));
			// The cast requires StringToCollection to return a HashSet, which it does for a null
			// column.
			res.setSeeds((HashSet<String>) SQLTypeHelper.StringToCollection(rs.getString("seeds")));
			res.setInferredPathway(rs.getString("inferred_pathway"));
			res.setKWalkRelevances(rs.getString("kwalk_relevances"));
			res.setUnionCompounds(rs.getInt("union_compounds"));
			res.setUnionReactions(rs.getInt("union_reactions"));
			res.setTPCompounds(rs.getInt("tp_compounds"));
			res.setTPReactions(rs.getInt("tp_reactions"));
			res.setFPCompounds(rs.getInt("fp_compounds"));
			res.setFPReactions(rs.getInt("fp_reactions"));
			res.setFNCompounds(rs.getInt("fn_compounds"));
			res.setFNReactions(rs.getInt("fn_reactions"));
			results.add(res);
		}
		return results;
	}
}
