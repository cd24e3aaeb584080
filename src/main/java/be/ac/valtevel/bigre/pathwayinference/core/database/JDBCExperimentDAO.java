package be.ac.valtevel.bigre.pathwayinference.core.database;

import be.ac.valtevel.bigre.pathwayinference.core.validation.Experiment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class JDBCExperimentDAO extends JDBCEvaluationResultsDAO {

	/**
	 * unid is left out, so the database assigns it. The generated id is not returned, but
	 * getIdOfLatestExperiment or getExperimentsGivenFields can look it up afterwards.
	 */
	private final static String INSERT = "INSERT INTO experiments" +
	"(date,pathwaydb,pathwayorg,graphdb,graphorg,graphall,algorithms," +
	"seedselection,graphstruc,main_side,subreaction_type,ubicompounds_filtered)" +
	" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	
	private final static String INSERT_WITH_GIVEN_UNID = "INSERT INTO experiments" +
	"(unid,date,pathwaydb,pathwayorg,graphdb,graphorg,graphall,algorithms," +
	"seedselection,graphstruc,main_side,subreaction_type,ubicompounds_filtered)" +
	" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private final static String DELETE = "DELETE FROM experiments WHERE unid=?";

	private final static String GET_EXPERIMENT_GIVEN_ID = "SELECT * FROM experiments WHERE unid=?";

	/**
	 * This is strictly later. An experiment dated exactly at the given time is in neither this
	 * list nor the "before" list.
	 */
	private final static String GET_EXPERIMENTS_ABOVE_DATE = "SELECT * FROM experiments WHERE date > ?";

	private final static String GET_EXPERIMENTS_BELOW_DATE = "SELECT * FROM experiments WHERE date < ?";

	/**
	 * Every column except unid and date must be equal. Stored copies of one experiment therefore
	 * differ only in those two. Because SQL equality is used, a null field never matches any row.
	 */
	private final static String GET_EXPERIMENTS_GIVEN_FIELDS = "SELECT * FROM experiments WHERE pathwaydb=? AND pathwayorg=? " +
	"AND graphdb=? AND graphorg=? AND graphall=? AND algorithms=? AND seedselection=? AND graphstruc=? AND main_side=? AND " +
	"subreaction_type=? AND ubicompounds_filtered=?";

	/**
	 * This returns every unid tied at the latest date, not just one.
	 */
	private final static String GET_LATEST_EXPERIMENT = "SELECT unid FROM experiments WHERE date = (SELECT max(date) FROM experiments)";
	
	/**
	 * This is at or before the given date, so an exact match lands here with distance 0 and never
	 * in the "after" query.
	 */
	private final static String GET_EXPERIMENT_GIVEN_DATE_BELOW = "SELECT * FROM experiments WHERE date = (SELECT max(date) FROM experiments WHERE date <= ? )";

	/**
	 * This is strictly after the date. Together with the query above, every row falls on exactly
	 * one side.
	 */
	private final static String GET_EXPERIMENT_GIVEN_DATE_ABOVE = "SELECT * FROM experiments WHERE date = (SELECT min(date) FROM experiments WHERE date > ?)";

	/**
	 * The constructor sets up a connection via the given object.
	 * 
	 * @param conn Connection to database.
	 */
	public JDBCExperimentDAO(Connection conn) {
		super.setConnection(conn);
	}

	/**
	 * Gets experiment from database given the experiment id. If the experiment id
	 * does not exists an empty experiment is returned.
	 * 
	 * @param id unique experiment id.
	 * @return Experiment object with given experiment id.
	 * @throws SQLException
	 */
	public Experiment getExperiment(int id) throws SQLException {
		Experiment e = new Experiment();
		try (PreparedStatement stmt = super.getConnection().prepareStatement(GET_EXPERIMENT_GIVEN_ID)) {
			stmt.setInt(1, id);
			ResultSet rs = stmt.executeQuery();
			// With no matching row, the Experiment stays as constructed, and
			// saveExperimentWithGivenUnid reads that as "unid is free". Several rows for one unid
			// would overwrite each other.
			while (rs.next()) {
				e.setDate(new Date(rs.getTimestamp("date").getTime()));
				e.setPathwayDB(rs.getString("pathwaydb"));
				e.setPathwayOrg(rs.getString("pathwayorg"));
				e.setGraphDB(rs.getString("graphdb"));
				// The casts require StringToCollection to return a HashSet. Any other collection type
				// throws ClassCastException here.
				e.setGraphOrg((HashSet<String>) SQLTypeHelper.StringToCollection(rs.getString("graphorg")));
				e.setGraphAll(rs.getBoolean("graphall"));
				e.setAlgorithms((HashSet<String>) SQLTypeHelper.StringToCollection(rs.getString("algorithms")));
				e.setSeedSelectionModus(rs.getString("seedselection"));
				e.setGraphStructure(rs.getInt("graphstruc"));
				e.setMainSideAnnotation(rs.getString("main_side"));
				e.setSubreactionType(rs.getString("subreaction_type"));
				e.setUbicompoundsFiltered(rs.getBoolean("ubicompounds_filtered"));			
			}
		}

		return e;
	}

	/**
	 * Gets the experiment id(s) of experiment(s) closest to the given timestamp. 
	 * The date of the closest timestamp at or before and the closest timestamp after the given
	 * timestamp are taken. If they have the same distance from the given
	 * timestamp, the later timestamp is preferred.
	 * Multiple experiment ids are returned if several experiments share the chosen timestamp.
	 * If no date entry exists at all an empty Arraylist is returned.
	 * 
	 * 
	 * @param date timestamp as java.util.Date
	 * @return experiment id(s) as ArrayList object
	 * @throws SQLException
	 */
	public ArrayList<Integer> getIdOfExperimentsClosestToGivenDate(Date date) throws SQLException {
		ArrayList<Integer> idsA = new ArrayList<Integer>();
		ArrayList<Integer> idsB = new ArrayList<Integer>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Long.MAX_VALUE marks a side with no match, so that side can never be the closer one.
		Long diffA = Long.MAX_VALUE;
		Long diffB = Long.MAX_VALUE;
		Timestamp timeA = null;
		Timestamp timeB = null;

		try (PreparedStatement stmtA = super.getConnection().prepareStatement(GET_EXPERIMENT_GIVEN_DATE_BELOW)) {
			stmtA.setTimestamp(1, new Timestamp(date.getTime()));
			ResultSet rs = stmtA.executeQuery();
			while (rs.next()) {
				// All rows here share the single date chosen by the subquery, so keeping the last
				// timestamp is enough.
				timeA = rs.getTimestamp("date");
				idsA.add(rs.getInt("unid"));			
			}
		}

		try (PreparedStatement stmtB = super.getConnection().prepareStatement(GET_EXPERIMENT_GIVEN_DATE_ABOVE)) {
			stmtB.setTimestamp(1, new Timestamp(date.getTime()));
			ResultSet rs = stmtB.executeQuery();
			while (rs.next()) {
				timeB = rs.getTimestamp("date");
				idsB.add(rs.getInt("unid"));			
			}
		}

		if (!idsA.isEmpty())
			diffA = Math.abs(timeA.getTime()- date.getTime());

		if (!idsB.isEmpty())
			diffB = Math.abs(timeB.getTime()- date.getTime());

		// Example: for a query date of 10:00:00, a row at 09:58:00 gives diffA = 120000 ms and a
		// row at 10:02:00 gives diffB = 120000 ms. The tie fails diffA < diffB, so the later ids
		// are returned. When only one side has rows, the other side stays at Long.MAX_VALUE and
		// loses.
		if (idsA.isEmpty() && idsB.isEmpty())
			System.err.println(JDBCExperimentDAO.class.getName()+
					" No date entry in table experiments in database evaluationResults!");
		else if (diffA < diffB)
			ids.addAll(idsA);
		else 
			ids.addAll(idsB);
		
		return ids;
	}
	
	public int getIdOfLatestExperiment() throws SQLException {
		// 0 is returned when the table is empty. If several experiments share the latest date, the
		// one read last wins, and the query fixes no order.
		int id = 0;
		
		try (PreparedStatement stmt = super.getConnection().prepareStatement(GET_LATEST_EXPERIMENT)) {
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				id = rs.getInt("unid");
			}
		}
		return id;
	}
	

	/**
	 * Gets the experiment id(s) of experiment(s) later than the given timestamp. 
	 * If no date entry exists an empty Arraylist is returned.
	 * 
	 * 
	 * @param date timestamp as java.util.Date
	 * @return experiment id(s) as ArrayList object
	 * @throws SQLException
	 */
	public ArrayList<Integer> getExperimentIdsAfter(Date date) throws SQLException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		PreparedStatement stmt = super.getConnection().prepareStatement(GET_EXPERIMENTS_ABOVE_DATE);
		stmt.setTimestamp(1, new Timestamp(date.getTime()));
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			ids.add(rs.getInt("unid"));			
		}

		return ids;
	}

	/**
	 * Gets the experiment id(s) of experiment(s) earlier than the given timestamp. 
	 * If no date entry exists an empty Arraylist is returned.
	 * 
	 * 
	 * @param date timestamp as java.util.Date 
	 * @return experiment id(s) as ArrayList object
	 * @throws SQLException
	 */
	public ArrayList<Integer> getExperimentIdsBefore(Date date) throws SQLException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		PreparedStatement stmt = super.getConnection().prepareStatement(GET_EXPERIMENTS_BELOW_DATE);
		stmt.setTimestamp(1, new Timestamp(date.getTime()));
		ResultSet rs = stmt.executeQuery();
		while (rs.next()) {
			ids.add(rs.getInt("unid"));			
		}

		return ids;
	}

	/**
	 * Gets the experiment id(s) of experiment(s) with the same fields as the
	 * experiment object handed over.
	 * 
	 * @param exp experiment object whose fields are matched
	 * @return experiment id(s) as ArrayList object
	 * @throws SQLException
	 */
	public ArrayList<Integer> getExperimentsGivenFields(Experiment exp) throws SQLException {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try (PreparedStatement stmt = super.getConnection().prepareStatement(GET_EXPERIMENTS_GIVEN_FIELDS)) {
			stmt.setString(1, exp.getPathwayDB());
			stmt.setString(2, exp.getPathwayOrg());
			stmt.setString(3, exp.getGraphDB());
			// Sets are compared as the strings produced by collectionToString. The save methods store
			// them through the same helper, so both sides use one encoding.
			stmt.setString(4, SQLTypeHelper.collectionToString(exp.getGraphOrg()));
			stmt.setBoolean(5, exp.isGraphAll());
			stmt.setString(6, SQLTypeHelper.collectionToString(exp.getAlgorithms()));
			stmt.setString(7, exp.getSeedSelectionModus());
			stmt.setInt(8, exp.getGraphStructure());
			stmt.setString(9, exp.getMainSideAnnotation());
			stmt.setString(10, exp.getSubreactionType());
			stmt.setBoolean(11, exp.isUbicompoundsFiltered());
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getInt("unid"));			
			}
		}

		return ids;
	}

	/**
	 * Delete experiment from database with given experiment id. 
	 * This only works if the experiment id already exists within the database.
	 * Otherwise nothing is done.
	 * 
	 * Also the experiments' configuration and corresponding results with the
	 * same expUnid are deleted.
	 * 
	 * @param id unique experiment id.
	 * @throws SQLException
	 */
	public void deleteExperiment(int id) throws SQLException {		
		// The configuration and results with this id are removed first, then the experiment row.
		// These helper DAOs share this connection and must not close it.
		JDBCConfigurationDAO configDAO = new JDBCConfigurationDAO(super.getConnection());
		configDAO.deleteConfiguration(id);

		JDBCResultDAO resultDAO = new JDBCResultDAO(super.getConnection());
		resultDAO.deleteResults(id);

		try (PreparedStatement stmt = super.getConnection().prepareStatement(DELETE)) {
			stmt.setInt(1, id);
			int success = stmt.executeUpdate();
			if (success > 0) System.out.println("Successfully deleted experiment with id "+id);
		}
	}
	
	/**
	 * Saves experiment to database with the given unique experiment id. The expUnid must be
	 * handed to the configuration and result from the simulation to be able
	 * to view the results later.
	 * 
	 * @param exp Experiment object which should be saved to database.
	 * @param override false: if experiment with unid already exists, nothing happens.
	 * 			true: experiment with unid already exists, remove experiment from database, and save the new one.
	 * 			If unid does not exist, the experiment is saved in either case.
	 * @param expUnid int, unique experiment id. 
	 * @throws SQLException
	 */
	public void saveExperimentWithGivenUnid(Experiment exp, boolean override, int expUnid) throws SQLException {
		boolean unidExists = false;
		
		// An empty Experiment back from getExperiment means the unid is not taken.
		Experiment expOld = getExperiment(expUnid);
		if (!expOld.isEmpty()) {
			System.err.println("Warning: An experiment with the given unid exists already.");
			unidExists = true;
		}
		
		// Insert when the unid is free or when override is set. Both operands are plain booleans,
		// so | behaves like || here.
		if (!unidExists | override) {
			if (unidExists) {
				System.out.println("Overriding experiment with same unid. The previous experiment is deleted.");
				// Override removes the old configuration and results with this unid as well, not
				// only the experiment row.
				deleteExperiment(expUnid);
			}
			
			try (PreparedStatement stmt = super.getConnection().prepareStatement(INSERT_WITH_GIVEN_UNID)) {

				// Here the caller supplies unid, unlike INSERT, where the database assigns it.
				stmt.setInt(1, expUnid);

				Timestamp timestamp = new Timestamp(exp.getDate().getTime());
				stmt.setTimestamp(2, timestamp);
				stmt.setString(3, exp.getPathwayDB());
				stmt.setString(4, exp.getPathwayOrg());
				stmt.setString(5, exp.getGraphDB());
				stmt.setString(6, SQLTypeHelper.collectionToString(exp.getGraphOrg()));
				stmt.setBoolean(7, exp.isGraphAll());
				stmt.setString(8, SQLTypeHelper.collectionToString(exp.getAlgorithms()));
				stmt.setString(9, exp.getSeedSelectionModus());
				stmt.setInt(10, exp.getGraphStructure());
				stmt.setString(11, exp.getMainSideAnnotation());
				stmt.setString(12, exp.getSubreactionType());
				stmt.setBoolean(13, exp.isUbicompoundsFiltered());

				int success = stmt.executeUpdate();
				if (success > 0) System.out.println("Successfully saved experiment with timestamp "+timestamp.toString());
			}
		} else {
			System.out.println("Override is false, so previous experiment is not overridden and current experiment has not been saved.");
		}
		
	}
	
	/**
	 * Saves experiment to database. The database assigns the 
	 * unique experiment id that must be handed to the configuration and result from the simulation to be able
	 * to view the results later.
	 * 
	 * @param exp Experiment object which should be saved to database.
	 * @param saveDuplicates true: saves duplicate Experiment with same fields, but different date and id added.
	 * 			false:  if duplicate exists, experiment is not saved to database, but nothing happens.
	 * @throws SQLException
	 */
	public void saveExperiment(Experiment exp, boolean saveDuplicates) throws SQLException, ClassNotFoundException {
		boolean isDuplicate = false;
		
		// Duplicates are judged by the field query, which ignores date and unid.
		ArrayList<Integer> duplicates = getExperimentsGivenFields(exp);
		if (!duplicates.isEmpty()) {
			System.err.println("Warning: An experiment with the given fields exists already.");
			isDuplicate = true;
		}
		
		// saveDuplicates only matters when a match exists. A new field combination is inserted
		// either way.
		if (!isDuplicate | saveDuplicates) {
			try (PreparedStatement stmt = super.getConnection().prepareStatement(INSERT)) {

				Timestamp timestamp = new Timestamp(exp.getDate().getTime());
				stmt.setTimestamp(1, timestamp);
				stmt.setString(2, exp.getPathwayDB());
				stmt.setString(3, exp.getPathwayOrg());
				stmt.setString(4, exp.getGraphDB());
				stmt.setString(5, SQLTypeHelper.collectionToString(exp.getGraphOrg()));
				stmt.setBoolean(6, exp.isGraphAll());
				stmt.setString(7, SQLTypeHelper.collectionToString(exp.getAlgorithms()));
				stmt.setString(8, exp.getSeedSelectionModus());
				stmt.setInt(9, exp.getGraphStructure());
				stmt.setString(10, exp.getMainSideAnnotation());
				stmt.setString(11, exp.getSubreactionType());
				stmt.setBoolean(12, exp.isUbicompoundsFiltered());

				int success = stmt.executeUpdate();
				if (success > 0) System.out.println("Successfully saved experiment with timestamp "+timestamp.toString());
			}
		} else {
			System.out.println("SaveDuplicates was set to false, so experiment has not been saved.");
		}
		
	}

	public static void main(String[] args) {
		
		JDBCExperimentDAO dao = null;

		try {
			
			String url = "jdbc:postgresql://" + ConnectionHelper.getEvaluationHost() + ":5432/evaluationResults";
			
			dao = new JDBCExperimentDAO(ConnectionHelper.getConnection(url));

			Experiment exp = new Experiment();
			exp.setGraphDB("test");
			exp.setPathwayDB("testDB");

		} catch (SQLException e) {
			e.printStackTrace();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} finally {
			if (dao != null) dao.closeConnection();
		}

	}

}
