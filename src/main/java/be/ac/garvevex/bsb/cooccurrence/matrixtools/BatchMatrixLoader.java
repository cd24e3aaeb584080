package be.ac.garvevex.bsb.cooccurrence.matrixtools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.ac.garvevex.bsb.cooccurrence.measures.Matrix;

/**
 * Reads every matrix file of a folder (files only, in name order; hidden files, whose names
 * start with ".", are skipped). Each matrix is named after its file.
 */
public class BatchMatrixLoader {

	private String _matrixFolder = "";
	private List<Matrix> _matrices = new ArrayList<Matrix>();

	public void loadMatrices(){
		File folder = new File(_matrixFolder);
		// list returns null when the path is not a directory or cannot be read.
		String[] children = folder.list();
		if(children == null){
			throw new IllegalArgumentException("Matrix folder " + _matrixFolder + " is not a readable directory!");
		}
		// Names sort by character code, so "B" comes before "a" and "10" before "2".
		Arrays.sort(children);
		// Each call replaces the previous list.
		_matrices = new ArrayList<Matrix>();
		for(String child : children){
			File file = new File(folder, child);
			if(file.isFile() && !child.startsWith(".")){
				Matrix matrix = new Matrix();
				matrix.readMatrix(file.getPath(), false);
				_matrices.add(matrix);
			}
		}
	}

	public void setMatrixFolder(String matrixFolder){
		_matrixFolder = matrixFolder;
	}

	public List<Matrix> getMatrices(){
		return _matrices;
	}
}
