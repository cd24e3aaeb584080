package be.ac.garvevex.bsb.parsers.genomesize;

import be.ac.valtevel.bigre.pathwayinference.core.util.DiverseTools;
import be.ac.garvevex.bsb.cooccurrence.measures.StatsProvider;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;
import be.ac.garvevex.bsb.parsers.metahit.MetaHITSampleDBConnector;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyComparator;
import be.ac.garvevex.bsb.parsers.ncbi.TaxonomyProvider;
import be.ac.garvevex.bsb.parsers.util.GenericObjectMatrixProcessor;

import cern.colt.matrix.DoubleMatrix1D;
import cern.colt.matrix.impl.DenseDoubleMatrix1D;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ujmp.core.Matrix;

/**
 * Reads a table of taxa with genome sizes. Each taxon ranked above species and up to the maximal
 * allowed level gets the aggregate of the positive genome sizes of its species-level (or lower)
 * members. Optionally, species with no genome size can then take the size of their nearest
 * ancestor.
 */
public class GenomeSizeToHigherTaxaAssigner extends GenericObjectMatrixProcessor{
	public static String GENOME_SIZE_SET_FROM_SUPER_TAXON = "genome_size_set_from_super_taxon";
	
	/*
	 * If the genome size of taxon of a certain taxonomic rank (e.g. species) is assigned to the genome size of its parental taxon, the aggregating strategy defines how 
	 * the genome size of all child taxa are reduced to a single value. "median" takes the median value of all member taxa, while "mean" takes the arithmetic mean.
	 */
	public static String MEAN = "mean";
	public static String MEDIAN = "median";
	public static String[] SUPPORTED_AGGREGATION_STRATEGIES = new String[]{MEAN, MEDIAN};
	
	public static String DEFAULT_AGGREGATING_STRATEGY = MEDIAN;
	
	/**
	 * Only MEAN and MEDIAN are handled; any other value makes every aggregate 0.0.
	 */
	private String _aggregatingStrategy = DEFAULT_AGGREGATING_STRATEGY; // Options: MEAN, MEDIAN
	
	/*
	 * The maximal taxonomic level to which genome sizes should be assigned.
	 */
	private String _maxAllowedTaxonLevel = TaxonomyProvider.CLASS; // Option: every higher level than SPECIES.
	
	/*
	 * If this option is true, the taxon is considered to be an NCBI Id.
	 * If it is false, the taxon represents the taxon name.
	 */
	private boolean _taxonIsNCBIId = false;
	
	/*
	 * The column index of the taxon for which the genome size is to be determined.
	 */
	private int _taxonIdColumn = 0;
	
	/*
	 * The index of the column in which the complete lineages of the taxa are stored. If set to -100, lineages are retrieved via the TaxonomyProvider.
	 */
	private int _taxonLineageColumn = -100; 
	
	/*
	 * The index of the column in which the corresponding ranks of each lineage member of the column specified by _taxonLineageColumn is stored.
	 * If set to -100, the ranks of lineage members are retrieved via the TaxonomyProvider.
	 */
	private int _lineageRankColumn = -100;
	
	/*
	 * The separator with which lineage members are separated in _taxonLineageColumn.
	 */
	private String _lineageMemberSeparator = ",";
	
	/*
	 * The index of the column in which the rank of the individual taxon is stored (line-by-line).
	 * If set to -100, the rank is retrieved via the TaxonomyProvider.
	 */
	private int _taxonRankColumn = -100;
	
	private int _genomeSizeColumn = 0;

	private TaxonomyProvider _taxoProvider = new TaxonomyProvider();
	private TaxonomyComparator _taxoComparer = new TaxonomyComparator();
	
	/*
	 * If set to true and if the genome size of the entire family of a certain taxon is known, the genome size of all members of the family of which the genome size is unknown will be set to 
	 * that of the family.
	 */
	private boolean _fillMissingValuesWithNextHigherTaxonValue = false;
	
	/*
	 * The maximal replacement taxon rank (if _fillMissingValuesWithNextHigherTaxonValue = true) in case the genome size of a higher taxon is used in case that of a lower given that of the lower
	 * is unknown. 
	 */
	private String _maximalReplacementTaxonRank = TaxonomyProvider.FAMILY;
	
	
	/**
	 * taxonColumn and genomeSizeColumn are zero-based column indices in the table; row 0 is a
	 * header.
	 */
	public GenomeSizeToHigherTaxaAssigner(String taxonWithGenomeSizeTable, String columnSeparator, int taxonColumn, int genomeSizeColumn){
		_taxonIdColumn = taxonColumn;
		_genomeSizeColumn = genomeSizeColumn;
		super.setInputMatrixFile(taxonWithGenomeSizeTable,columnSeparator);
	}

	public GenomeSizeToHigherTaxaAssigner(Matrix taxonWithGenomeSizeTable, int taxonColumn, int genomeSizeColumn){
		_taxonIdColumn = taxonColumn;
		_genomeSizeColumn = genomeSizeColumn;
		super.setInputMatrix(taxonWithGenomeSizeTable);
	}
	
	/*
	 * Retrieves the genome sizes of all child taxa (of taxon) present in the input matrix table and aggregates them.
	 * 
	 * Linear search is conducted over the inputMatrix!
	 */
	private double getAggregateOfGenomeSizesOfAllMemberTaxa(String taxon){
		double aggregate = 0.0d;
		List<Double> genomeSizes = new ArrayList<Double>();
		String lineageOfCurrentTaxon = "";
		int rowIndex = 0;
		int colIndex = 0;
		double genomeSize = 0.0d;
		String rankOfCurrentTaxon = "";
		Set<String> lineageMembers = new HashSet<String>();
		
		for(long[] pos : super.getInputMatrix().allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			if(rowIndex>0){ // Skip header
				if(colIndex == getTaxonLineageColumn()){ // The lineage column is set.
					lineageOfCurrentTaxon = super.getInputMatrix().getAsString(pos);
				}
				if(colIndex == _taxonIdColumn){
					// The provider is only set when the lineage or the rank has to come from it.
					// NCBI ids are first turned into names.
					if(getTaxonLineageColumn() == -100 || getTaxonRankColumn() == -100){ // Lineage or rank have to be retrieved via the TaxonomyProvider.
						if(_taxonIsNCBIId==false){
							_taxoProvider.setTaxon(getInputMatrix().getAsString(pos));
						} else{
							_taxoProvider.setTaxon(TaxonomyProvider.getTaxonNameGiveId(getInputMatrix().getAsInt(pos)));
						}
					}
				}
				if(colIndex == _taxonRankColumn){
					rankOfCurrentTaxon = getInputMatrix().getAsString(pos); // retrieve the rank of the current row taxon.
				}
				if(colIndex == getInputMatrix().getSize()[1]-1){ // Last column; apply method.
					if(getTaxonRankColumn() == -100){
						rankOfCurrentTaxon = _taxoProvider.getTaxonomicLevel();
					}
					if(getTaxonLineageColumn() == -100){
						lineageOfCurrentTaxon = _taxoProvider.getTaxonomicClassification();
					}
					lineageMembers = DiverseTools.stringToSet(lineageOfCurrentTaxon, getLineageMemberSeparator());
					// Only rows at species level or below whose lineage contains the taxon
					// contribute. This keeps already aggregated higher-taxon rows from being
					// counted again.
					if(lineageMembers.contains(taxon) && _taxoComparer.compare(rankOfCurrentTaxon ,TaxonomyProvider.SPECIES)<=0){ // If rank is species level or below.
						genomeSize = getInputMatrix().getAsDouble(new long[]{rowIndex, _genomeSizeColumn});
						// Zero or negative sizes are treated as unknown and left out of the
						// aggregate.
						if(genomeSize > 0.0){
							genomeSizes.add(genomeSize);
						}
					}
				}
			}
		}
		DoubleMatrix1D vector = new DenseDoubleMatrix1D(ArrayTools.listToArray(genomeSizes));
		// An unsupported strategy only logs an error, and the aggregate stays 0.0.
		if(getAggregatingStrategy().equals(MEAN)){
			aggregate = StatsProvider.getMean(vector, true);
		} else if(getAggregatingStrategy().equals(MEDIAN)){
			aggregate = StatsProvider.getMedian(vector, true);
		}else{
			super.getLogger().error("Genome size aggregation strategy "+getAggregatingStrategy()+" is not supported! Supported aggregation strategies are "+ArrayTools.stringArrayToString(SUPPORTED_AGGREGATION_STRATEGIES, ", "));
		}
		return aggregate;
	}
	
	private double getGenomeSizeGivenTaxonViaDBQuery(Object taxonId){
		String statement = "select genome_size from taxon where name=?";
		double genomeSize = 0.0d;
		try {
			PreparedStatement stmt = MetaHITSampleDBConnector.getMetaHITSampleDBConnection().prepareStatement(statement);
			if(_taxonIsNCBIId==false){
				stmt.setString(1, (String)taxonId);
			} else{
				stmt.setInt(1, (Integer)taxonId);
			}
			ResultSet rs = stmt.executeQuery();
			while(rs.next()){
				genomeSize = rs.getDouble("genome_size");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return genomeSize;
	}
	
	/**
	 * Returns the genome size of the first row in the output matrix whose taxon equals taxonId, or
	 * 0.0 when none matches. The taxonId is an Integer NCBI id, or a String name (of an NCBI id's
	 * taxon when taxa are NCBI ids).
	 */
	private double getGenomeSizeGivenTaxonViaMatrixSearch(Object taxonId){
		int colIndex = 0;
		double genomeSize = 0.0d;
		int ncbiId = 0;
		String taxonName = "";
		
		for(long[] pos: super.getOutputMatrix().allCoordinates()){
			colIndex = Long.valueOf(pos[1]).intValue();
			// The genome size cell is read while scanning the row, so it must be checked together
			// with the taxon cell once the last column is reached.
			if(colIndex == _genomeSizeColumn){ // The genome size is read from the output matrix, so values assigned before are taken into account.
				genomeSize = super.getOutputMatrix().getAsDouble(pos);
			}
			if(colIndex == _taxonIdColumn){
				if(_taxonIsNCBIId){
					ncbiId = super.getOutputMatrix().getAsInt(pos);
					taxonName = taxonId instanceof String ? TaxonomyProvider.getTaxonNameGiveId(ncbiId) : "";
				} else{
					taxonName = super.getOutputMatrix().getAsString(pos);
				}
			}
			if(colIndex == super.getOutputMatrix().getSize()[1]-1){ //last column
				if(taxonId instanceof Integer){
					if((Integer)taxonId==ncbiId){
						return genomeSize;
					}
				} else{
					if(((String)taxonId).equals(taxonName)){
						return genomeSize;
					}
				}
			}
		}
		return 0.0d;
	}
	
	private void fillMissingValuesWithHigherTaxon(){
		// Clamps the replacement rank to the assignment limit. For example, with FAMILY as the
		// replacement rank and ORDER as the limit, FAMILY stays; with CLASS as the replacement
		// rank and ORDER as the limit, it becomes ORDER.
		if(_taxoComparer.compare(getMaximalReplacementTaxonRank(), getMaxAllowedTaxonLevel())>0){ // The maximal replacement taxon rank can never be higher than the maximal rank up to which genome sizes are assigned.
			getLogger().error("The maximal replacement rank for taxa whose genome size is assigned to species with unknown genome size cannot be larger than the maximal rank up to"
					+ " which genome sizes are assigned! The rank is set to the maximal rank up to which genome sizes are assigned.");
			setMaximalReplacementTaxonRank(getMaxAllowedTaxonLevel());
		}
		int rowIndex = 0;
		int colIndex = 0;
		double genomeSize = 0.0d;
		double genomeSizeHigherLevel = 0.0d;
		boolean ok = true;
		String lineage = "";
		List<String> higherLevelTaxa = new ArrayList<String>();
		List<String> higherLevelTaxaRanks = new ArrayList<String>();
		String taxonRank = "";
		String lineageRanks = "";
		String higherTaxonRank = "";
		int higherTaxaIndex = 0;
		
		for(long[] pos : super.getOutputMatrix().allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			
			if(colIndex == _genomeSizeColumn){
				genomeSize = super.getOutputMatrix().getAsDouble(pos);
			}
			if(colIndex == _taxonIdColumn && (getTaxonLineageColumn() == -100 || getTaxonRankColumn() == -100)){ // The provider gives rank and lineage where no column does.
				_taxoProvider.setTaxon(_taxonIsNCBIId ? TaxonomyProvider.getTaxonNameGiveId(super.getOutputMatrix().getAsInt(pos)) : super.getOutputMatrix().getAsString(pos));
			}
			if(colIndex == _taxonLineageColumn){
				lineage = super.getOutputMatrix().getAsString(pos);
			}
			if(colIndex == _taxonRankColumn){
				taxonRank = super.getOutputMatrix().getAsString(pos);
			}
			if(colIndex == _lineageRankColumn){
				lineageRanks = super.getOutputMatrix().getAsString(pos);
			}
			if(colIndex==super.getOutputMatrix().getSize()[1]-1){ // Last column; Start actual assignment.
				ok = true;
				if(getTaxonRankColumn() == -100){ // No rank column given; use the TaxonomyProvider.
					taxonRank = _taxoProvider.getTaxonomicLevel();
				}
				if(getTaxonLineageColumn() == -100){
					lineage = _taxoProvider.getTaxonomicClassification();
				}
				// A genome size of 0.0 marks it as unknown. Only species-rank rows are filled;
				// other ranks keep 0.0.
				if(genomeSize==0.0){ // The genome size of the taxon is unknown.
					if(_taxoComparer.compare(taxonRank, TaxonomyProvider.SPECIES)==0){ // The rank of the taxon is species.
						getLogger().info("Trying to assign genome size for taxon "+super.getOutputMatrix().getAsString(new long[]{rowIndex, _taxonIdColumn}));
						// Reset per row, so a size found for an earlier species is never reused
						// when no ancestor here has one.
						genomeSizeHigherLevel = 0.0d;
						higherLevelTaxa = DiverseTools.stringToList(lineage, _lineageMemberSeparator);
						higherLevelTaxaRanks = DiverseTools.stringToList(lineageRanks, _lineageMemberSeparator);
						// A count mismatch only matters when ranks come from a column. Without
						// one, each member's rank is looked up through the TaxonomyProvider.
						if(!(higherLevelTaxa.size()==higherLevelTaxaRanks.size()) && !(_lineageRankColumn==-100)){
							getLogger().warn("The number of taxa names ("+higherLevelTaxa.toString()+") and ranks ("+higherLevelTaxaRanks.toString()
									+") is not identical!");
							ok=false; // Stop processing the current record.
						}
						if(ok){ // The number of lineage taxa and their ranks are identical
							// The lineage is walked from its last member backwards, so the nearest
							// ancestor is tried first. This assumes members are listed from
							// highest to lowest rank. Once a member ranks above the maximal
							// replacement rank, all remaining ones do too, so the loop stops.
							higherTaxaIndex = higherLevelTaxa.size()-1;
							while(higherTaxaIndex>=0){
								if(_lineageRankColumn == -100){
									_taxoProvider.setTaxon(higherLevelTaxa.get(higherTaxaIndex));
									higherTaxonRank = _taxoProvider.getTaxonomicLevel();
								}else{
									higherTaxonRank = higherLevelTaxaRanks.get(higherTaxaIndex);
								}
								if(_taxoComparer.compare(higherTaxonRank, getMaximalReplacementTaxonRank())>0){ // If higher taxon level is higher than the maximal replacement taxon rank.
									break;
								}
								if(_taxonIsNCBIId && getTaxonLineageColumn() != -100){ // Lineages from the TaxonomyProvider hold names.
									genomeSizeHigherLevel = getGenomeSizeGivenTaxonViaMatrixSearch(Integer.parseInt(higherLevelTaxa.get(higherTaxaIndex)));
								}else{
									genomeSizeHigherLevel = getGenomeSizeGivenTaxonViaMatrixSearch(higherLevelTaxa.get(higherTaxaIndex));
								}
								if(genomeSizeHigherLevel>0.0d){
									break;
								}
								higherTaxaIndex --;
							}
							if(genomeSizeHigherLevel!=0.0){ // A genome size at a higher taxonomic level could be found.
								getLogger().info("Setting higher taxon level genome size: "+genomeSizeHigherLevel);
								super.getOutputMatrix().setAsDouble(genomeSizeHigherLevel, new long[]{rowIndex, _genomeSizeColumn});
								// Flags the row by overwriting its last column with
								// GENOME_SIZE_SET_FROM_SUPER_TAXON.
								super.getOutputMatrix().setAsString(GENOME_SIZE_SET_FROM_SUPER_TAXON, new long[]{rowIndex, getOutputMatrix().getSize()[1]-1});
							}
						}
					}
				}
			}
		}
	}

	
	

	@Override
	public void processMatrix(){
		this.assignGenomeSizeToHigherTaxa();
	}
	
	/**
	 * Detects the identifier type, aggregates sizes for higher taxa, publishes the result as
	 * output, and then optionally fills missing species sizes.
	 */
	public void assignGenomeSizeToHigherTaxa(){
		/*
		 * Without a lineage column, lineages come from the TaxonomyProvider and are split at semicolons.
		 */
		if(_taxonLineageColumn == -100){
			setLineageMemberSeparator(";");
		}
		
		int rowIndex = 0;
		int colIndex = 0;
		String taxonRank = "";
		double aggregatedGenomeSize = 0.0d;
		
		/*
		 * Check whether the taxon identifier column is represented as the ncbi taxon id or as a taxon name.
		 */
		int ncbiTaxonId = getInputMatrix().getAsInt(new long[]{2, _taxonIdColumn});
		if(ncbiTaxonId==0){ // Taxon name.
			_taxonIsNCBIId = false;
		}else{ // A taxon name is converted to 0 and therefore does not act as an ncbi identifier.
			_taxonIsNCBIId = true;
		}
		
		for(long[] pos:getInputMatrix().allCoordinates()){
			rowIndex = Long.valueOf(pos[0]).intValue();
			colIndex = Long.valueOf(pos[1]).intValue();
			if(rowIndex>0){ // Skip header
				if(colIndex == _taxonIdColumn){
					if(_taxonIsNCBIId==false){
						_taxoProvider.setTaxon(getInputMatrix().getAsString(pos));
					} else{
						_taxoProvider.setTaxon(TaxonomyProvider.getTaxonNameGiveId(getInputMatrix().getAsInt(pos)));
					}
				}
				if(colIndex == getTaxonRankColumn()){
					taxonRank = getInputMatrix().getAsString(pos); // retrieve the rank of the current row taxon.
				}
				// Each row is handled once its last column is reached. This relies on the
				// coordinates arriving row by row with the last column last, so the taxon and rank
				// cells of the row are already read.
				if(colIndex == getInputMatrix().getSize()[1]-1){ // Last column; apply method.
					if(getTaxonRankColumn() == -100){ // No rank column given; use the TaxonomyProvider.
						taxonRank = _taxoProvider.getTaxonomicLevel();
					}
					// Ranks at or below species keep their own genome size; only higher ranks are
					// overwritten with an aggregate.
					if(_taxoComparer.compare(taxonRank, TaxonomyProvider.SPECIES)>0){ // If rank is above species level.
						if(_taxoComparer.compare(taxonRank, getMaxAllowedTaxonLevel())>0){ // If rank is above the maximal allowed taxonomic assignment level.
							super.getLogger().warn("Genome size of higher level taxon "+_taxoProvider.getTaxon()+" is not computed, because its taxonomic level ("+taxonRank+") is above the permitted maximum level ("+ 
									getMaxAllowedTaxonLevel()+").");
							// Skipping here leaves the row's genome size as it was read.
							continue;
						}
						// A lineage column of NCBI ids is searched for the row's id, other lineages for its name.
						aggregatedGenomeSize = getAggregateOfGenomeSizesOfAllMemberTaxa(_taxonIsNCBIId && getTaxonLineageColumn() != -100 ? getInputMatrix().getAsString(new long[]{rowIndex, _taxonIdColumn}) : _taxoProvider.getTaxon());
						// Written into the input matrix, so later rows see aggregates computed for
						// earlier ones.
						getInputMatrix().setAsDouble(aggregatedGenomeSize, new long[]{rowIndex, _genomeSizeColumn});
					}
				}
			}
		}
		// The fill step below reads from the output matrix. It must run after this assignment so
		// the aggregated higher-taxon sizes can serve as replacement values.
		super.setOutputMatrix(super.getInputMatrix());
		if(isFillMissingValuesWithNextHigherTaxonValue()){
			fillMissingValuesWithHigherTaxon();
		}
	}
	
	
	public void setFillMissingValuesWithNextHigherTaxonValue(boolean fillMissingValuesWithNextHigherTaxonValue) {
		this._fillMissingValuesWithNextHigherTaxonValue = fillMissingValuesWithNextHigherTaxonValue;
	}

	public boolean isFillMissingValuesWithNextHigherTaxonValue() {
		return _fillMissingValuesWithNextHigherTaxonValue;
	}

	public void setTaxonLineageColumn(int taxonLineageColumn) {
		this._taxonLineageColumn = taxonLineageColumn;
	}

	public int getTaxonLineageColumn() {
		return _taxonLineageColumn;
	}
	
	public void setLineageMemberSeparator(String lineageMemberSeparator) {
		this._lineageMemberSeparator = lineageMemberSeparator;
	}

	public String getLineageMemberSeparator() {
		return _lineageMemberSeparator;
	}
	
	public void setTaxonRankColumn(int taxonRankColumn) {
		this._taxonRankColumn = taxonRankColumn;
	}

	public int getTaxonRankColumn() {
		return _taxonRankColumn;
	}
	
	public void setLineageRankColumn(int lineageRankColumn) {
		this._lineageRankColumn = lineageRankColumn;
	}

	public int getLineageRankColumn() {
		return _lineageRankColumn;
	}
	
	public void setMaxAllowedTaxonLevel(String maxAllowedTaxonLevel) {
		this._maxAllowedTaxonLevel = maxAllowedTaxonLevel;
	}

	public String getMaxAllowedTaxonLevel() {
		return _maxAllowedTaxonLevel;
	}
	
	public void setMaximalReplacementTaxonRank(String maximalReplacementTaxonRank) {
		this._maximalReplacementTaxonRank = maximalReplacementTaxonRank;
	}

	public String getMaximalReplacementTaxonRank() {
		return _maximalReplacementTaxonRank;
	}
	
	public void setAggregatingStrategy(String aggregatingStrategy) {
		this._aggregatingStrategy = aggregatingStrategy;
	}

	public String getAggregatingStrategy() {
		return this._aggregatingStrategy;
	}
	
	
	/**
	 * Example layout: column 0 taxon, 1 rank, 2 lineage, 3 lineage ranks, 5 genome size. Species
	 * sizes are aggregated up to superkingdom, and missing species sizes are filled up to family.
	 */
	public static void main(String[] args){
		String taxonWithGenomeSizeTable = "taxonVsGenomeSizePreproc.txt";
		GenomeSizeToHigherTaxaAssigner taxaAssigner = new GenomeSizeToHigherTaxaAssigner(taxonWithGenomeSizeTable, "\t",0,5);
		taxaAssigner.setLineageRankColumn(3);
		taxaAssigner.setTaxonLineageColumn(2);
		taxaAssigner.setTaxonRankColumn(1);
		taxaAssigner.setMaxAllowedTaxonLevel(TaxonomyProvider.SUPERKINGDOM);
		taxaAssigner.setFillMissingValuesWithNextHigherTaxonValue(true);
		taxaAssigner.setMaximalReplacementTaxonRank(TaxonomyProvider.FAMILY);
		taxaAssigner.setAggregatingStrategy(MEDIAN);
		taxaAssigner.assignGenomeSizeToHigherTaxa();
		try {
			taxaAssigner.getOutputMatrix().exportTo().file("completedTaxonWithGenomeSize.txt").asDenseCSV('\t');
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
