package be.ac.valtevel.bigre.pathwayinference.core.database;

import be.ac.valtevel.bigre.pathwayinference.core.validation.Configuration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCConfigurationDAO extends JDBCEvaluationResultsDAO {
	
	/**
	 * The column order here fixes parameter indices 1 to 17 in saveConfiguration. Adding or moving
	 * a column means renumbering every setter there.
	 */
	private final static String INSERT = 
		"INSERT INTO configurations" +
		"(exp_unid,seedstp,timeout,weight,arc_weights,ksp_algorithm,maxl,maxw,exclusion,limited,upto,restricted,maxs,subgraph_extraction,extraction_modus,extraction_percentage,iterations)" +
		" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private final static String DELETE = "DELETE FROM configurations WHERE exp_unid=?";
		
	private final static String GET_CONFIGURATION = "SELECT * FROM configurations WHERE exp_unid=?";
	
	/**
	 * The constructor sets up a connection via the given object.
	 * 
	 * @param conn Connection to database.
	 */
	public JDBCConfigurationDAO(Connection conn) {
		super.setConnection(conn);
	}
	
	/**
	 * Delete configuration from database with given experiment id. 
	 * This only works if the experiment id already exists within the database.
	 * Otherwise nothing is done.
	 * 
	 * @param expUnid unique experiment id.
	 * @throws SQLException
	 */
	public void deleteConfiguration(int expUnid) throws SQLException {
		try (PreparedStatement stmt = super.getConnection().prepareStatement(DELETE)) {
			stmt.setInt(1, expUnid);
			int success = stmt.executeUpdate();
			// executeUpdate returns the number of rows removed. An unknown id removes zero rows and
			// prints nothing.
			if (success > 0) System.out.println("Successfully deleted configuration with experiment id "+expUnid);
		}
	}
	
	/**
	 * Gets a configuration from database with given experiment id. 
	 * If the experiment id is not existing an empty configuration is returned.
	 * 
	 * @param expUnid unique experiment id.
	 * @return Configuration object with given experiment id.
	 * @throws SQLException
	 */
	public Configuration getConfiguration(int expUnid) throws SQLException {
		// Starting from a default Configuration means an unknown id returns an object with default
		// values instead of null.
		Configuration conf = new Configuration();
		try (PreparedStatement stmt = super.getConnection().prepareStatement(GET_CONFIGURATION)) {
			stmt.setInt(1,expUnid);
		
		    ResultSet rs = stmt.executeQuery();
		    // If several rows share the id, each one overwrites the fields, so the last row read wins.
		    while (rs.next()) {
		    	conf.setArcWeights(rs.getBoolean("arc_weights"));
		    	conf.setExclusionAttribute(rs.getString("exclusion"));
		    	conf.setExtractionModus(rs.getInt("extraction_modus"));
		    	conf.setKShortestPathAlg(rs.getString("ksp_algorithm"));
		    	conf.setLimited(rs.getBoolean("limited"));
		    	conf.setMaxL(rs.getInt("maxl"));
		    	conf.setMaxS(rs.getInt("maxs"));
		    	conf.setMaxW(rs.getInt("maxw"));
		    	conf.setPercentage(rs.getDouble("extraction_percentage"));
		    	conf.setRestricted(rs.getBoolean("restricted"));
		    	conf.setSeedsTP(rs.getBoolean("seedstp"));
		    	conf.setSubgraphExtraction(rs.getString("subgraph_extraction"));
		    	conf.setTimeout(rs.getInt("timeout"));
		    	conf.setUpTo(rs.getBoolean("upto"));
		    	conf.setWeightPolicy(rs.getInt("weight"));
		    	conf.setIterations(rs.getInt("iterations"));
		    }
		}
	    
	    return conf;

	}
	
	/**
	 * Stores configuration to database. The expUnid is the 
	 * unique experiment id that must be handed to the result from the simulation to be able
	 * to view the results later.
	 * 
	 * @param conf Configuration object which should be saved to database.
	 * @param expUnid unique experiment id.
	 * @throws SQLException
	 */
	public void saveConfiguration(Configuration conf, int expUnid) throws SQLException {
		// Each parameter index matches its position in the INSERT column list, with expUnid first.
		try (PreparedStatement stmt = super.getConnection().prepareStatement(INSERT)) {
		
			stmt.setInt(1, expUnid);
			stmt.setBoolean(2, conf.isSeedsTP());
			stmt.setInt(3, conf.getTimeout());
			stmt.setInt(4, conf.getWeightPolicy());
			stmt.setBoolean(5, conf.isArcWeights());
			stmt.setString(6, conf.getKShortestPathAlg());
			stmt.setInt(7, conf.getMaxL());
			stmt.setInt(8, conf.getMaxW());
			stmt.setString(9, conf.getExclusionAttribute());
			stmt.setBoolean(10, conf.isLimited());
			stmt.setBoolean(11, conf.isUpTo());
			stmt.setBoolean(12, conf.isRestricted());
			stmt.setInt(13, conf.getMaxS());
			stmt.setString(14, conf.getSubgraphExtraction());
			stmt.setInt(15, conf.getExtractionModus());
			stmt.setDouble(16, conf.getPercentage());
			stmt.setInt(17, conf.getIterations());
		
			int success = stmt.executeUpdate();
			if (success > 0) System.out.println("Successfully saved configuration with experiment id "+expUnid);	
		}
	}
	
	
	public static void main(String[] args) {
		Configuration conf = new Configuration();
		conf.setSeedsTP(true);
		
		int expUnid = 4;
		
		JDBCConfigurationDAO dao = null;
		
		try {
			// dao stays null if opening the connection throws, and the null check in finally
			// depends on that.
			dao = new JDBCConfigurationDAO(ConnectionHelper.getConnection());
			
			Configuration conf2 = dao.getConfiguration(expUnid);
			System.out.println(conf2.getExtractionModus());
			
		} catch (SQLException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} finally {
			if (dao != null) dao.closeConnection();
		}
		
	}

}
