/*
 * Fills missing (NaN) values in a sample-by-parameter metadata matrix. fillMissingValues first
 * reorders the rows by the numeric station index that comes before the first underscore of each
 * row name. Then, column by column, it replaces each NaN with the mean of the nearest earlier and
 * later rows of the same layer, or with whichever of the two exists. Values that cannot be filled
 * stay NaN and are reported, and counts of filled and unfilled values are printed at the end. Set
 * the metadata first; the reordered, filled matrix replaces it.
 */
package be.ac.garvevex.bsb.parsers.tara;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;
import be.ac.garvevex.bsb.cooccurrence.util.ArrayTools;

import cern.colt.matrix.DoubleMatrix1D;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class TaraMetadataMissingValuesFiller {
	
	private Matrix _metadata = new Matrix();

	public void fillMissingValues() {
		double prevStationValue = Double.NaN, nextStationValue = Double.NaN, fillValue = Double.NaN;
		String layer = "", name = "";
		int searchRowIndex = 0, stationIndex = 0, missingValuesReplaced = 0, missingValuesNotReplaced = 0;
		
		// order metadata
		Set<String> samples = new HashSet<String>();
		// The TreeMap sorts stations in ascending numeric order; samples within one station come
		// from a HashSet, so their order among themselves is not fixed.
		TreeMap<Integer, Set<String>> stationIndexVsSamples = new TreeMap<Integer, Set<String>>();
		// With duplicate row names, only the last such row is kept here and the sample set holds
		// the name once.
		TreeMap<String, DoubleMatrix1D> rowNameVsRow = new TreeMap<String, DoubleMatrix1D>();
		for(int rowIndex = 0; rowIndex < this.getMetadata().getMatrix().rows(); rowIndex++) {
			name = this.getMetadata().getRowName(rowIndex);
			// Row names must begin with an integer and an underscore, e.g. 23_DCM gives 23; a
			// non-numeric prefix makes parseInt throw NumberFormatException.
			stationIndex = Integer.parseInt(name.split("_")[0]);
			if(! stationIndexVsSamples.containsKey(stationIndex)) {
				samples = new HashSet<String>();
				samples.add(name);
				stationIndexVsSamples.put(stationIndex, samples);
			} else {
				stationIndexVsSamples.get(stationIndex).add(name);
			}
			rowNameVsRow.put(this.getMetadata().getRowName(rowIndex), this.getMetadata().getMatrix().viewRow(rowIndex));
		}
		Matrix orderedMetadata = new Matrix(this.getMetadata().getMatrix().rows(), this.getMetadata().getMatrix().columns());
		orderedMetadata.setColNames(this.getMetadata().getColNames());
		int reorderedRowIndex = 0;
		for(Integer stationInteger: stationIndexVsSamples.keySet()) {
			samples = stationIndexVsSamples.get(stationInteger);
			for(String sample: samples) {
				orderedMetadata.setRowName(reorderedRowIndex, sample);
				orderedMetadata.setRow(reorderedRowIndex, rowNameVsRow.get(sample).toArray());
				reorderedRowIndex++;
			}
		}
		// Reordering must come first, because the neighbour search below walks adjacent rows and
		// relies on station order.
		this.setMetadata(orderedMetadata);
		
		System.out.println(ArrayTools.arrayToString(this.getMetadata().getRowNames(), ", "));
		
		for(int colIndex = 0; colIndex < this.getMetadata().getMatrix().columns(); colIndex++) {
			for(int rowIndex = 0; rowIndex < this.getMetadata().getMatrix().rows(); rowIndex++) {
				if(Double.isNaN(this.getMetadata().getMatrix().get(rowIndex, colIndex))) {
					// replace with average over prev and next station of the same layer
					layer = this.getMetadata().getRowName(rowIndex).split("_")[1];
					prevStationValue = Double.NaN;
					nextStationValue = Double.NaN;
					for(searchRowIndex = rowIndex - 1; searchRowIndex >= 0; searchRowIndex--) {
						// Any row whose full name contains the layer text counts as the same
						// layer.
						if(this.getMetadata().getRowName(searchRowIndex).contains(layer)) {
							// Rows are handled top-down, so an earlier row's value here may
							// already be filled. A later row's value may still be NaN, and then it
							// counts as absent.
							prevStationValue = this.getMetadata().getMatrix().get(searchRowIndex, colIndex);
							break;
						}
					}
					for(searchRowIndex = rowIndex + 1; searchRowIndex < this.getMetadata().getMatrix().rows(); searchRowIndex++) {
						if(this.getMetadata().getRowName(searchRowIndex).contains(layer)) {
							nextStationValue = this.getMetadata().getMatrix().get(searchRowIndex, colIndex);
							break;
						}
					}
					if(! Double.isNaN(prevStationValue) && ! Double.isNaN(nextStationValue)) {
						// Both neighbours found: e.g. 10 before and 14 after give 12.
						fillValue = (prevStationValue + nextStationValue)/2d;
						missingValuesReplaced++;
					} else if (! Double.isNaN(prevStationValue) && Double.isNaN(nextStationValue)) {
						fillValue = prevStationValue;
						missingValuesReplaced++;
					} else if (Double.isNaN(prevStationValue) && ! Double.isNaN(nextStationValue)) {
						fillValue = nextStationValue;
						missingValuesReplaced++;
					} else {
						System.err.println("Could not fill missing value for sample " + this.getMetadata().getRowName(rowIndex) + " and environmental parameter: " + this.getMetadata().getColName(colIndex));
						fillValue = Double.NaN;
						missingValuesNotReplaced++;
					}
					// Writes into the reordered matrix, so later rows in this column can use this
					// filled value as their earlier neighbour.
					this.getMetadata().getMatrix().set(rowIndex, colIndex, fillValue);
				}
			}
		}
		System.out.println("Missing values replaced: " + missingValuesReplaced);
		System.out.println("Missing values not replaced: " + missingValuesNotReplaced);
	}
	
	public Matrix getMetadata() {
		return _metadata;
	}

	public void setMetadata(Matrix metadata) {
		this._metadata = metadata;
	}

	public static void main(String[] args) {
		String metadataLocation = "/Users/analyst/Documents/Documents_Analyst/BSB_Lab/Results/TARA-bio-abio/" +
				"Input/TARA_metadata_processed_noredundantstrict.txt";
		Matrix metadata = new Matrix();
		metadata.readMatrix(metadataLocation, false);
		TaraMetadataMissingValuesFiller nanFiller = new TaraMetadataMissingValuesFiller();
		nanFiller.setMetadata(metadata);
		nanFiller.fillMissingValues();
		nanFiller.getMetadata().writeMatrix("TARA_metadata_processed_noredundantstrict_nanfilled.txt", "\t", true, true);
		
		
	}

}
