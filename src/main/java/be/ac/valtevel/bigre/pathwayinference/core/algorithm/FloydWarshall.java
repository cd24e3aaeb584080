package be.ac.valtevel.bigre.pathwayinference.core.algorithm;

import cern.colt.matrix.impl.SparseDoubleMatrix2D;

import java.util.Vector;

/**
 * All-pairs shortest paths (Floyd-Warshall) on a weighted adjacency matrix, where entry (i,j) is
 * the weight of the arc i->j and 0 means no arc. In the distance matrix a pair without a path,
 * and every node to itself, keeps NO_PATH.
 */
public class FloydWarshall {

	/** distance of a pair without a path */
	public static final double NO_PATH = Double.MAX_VALUE;

	private SparseDoubleMatrix2D _adjacencyMat;
	private SparseDoubleMatrix2D _distanceMat;
	/** _predecessor[i][j]: node before j on the shortest path from i to j, -1 if none */
	private int[][] _predecessor;

	public FloydWarshall(SparseDoubleMatrix2D adjacencyMat) {
		this._adjacencyMat = adjacencyMat;
	}

	/**
	 * Computes the distances and paths.
	 */
	public void execute() {
		// The matrix must be square; only the row count is read.
		int n = this._adjacencyMat.rows();
		double[][] dist = new double[n][n];
		this._predecessor = new int[n][n];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				double w = this._adjacencyMat.getQuick(i, j);
				// The diagonal and zero entries start as NO_PATH, so a weight of 0 cannot stand
				// for an arc, and a node never gets a path to itself.
				if (i != j && w != 0) {
					dist[i][j] = w;
					this._predecessor[i][j] = i;
				} else {
					dist[i][j] = NO_PATH;
					this._predecessor[i][j] = -1;
				}
			}
		}
		for (int k = 0; k < n; k++) {
			for (int i = 0; i < n; i++) {
				// Pairs through an unreachable k are skipped, so NO_PATH is never added to a
				// distance; two NO_PATH values added would give infinity.
				if (i == k || dist[i][k] == NO_PATH) continue;
				for (int j = 0; j < n; j++) {
					// Skipping j == i keeps dist[i][i] at NO_PATH even where a cycle through i
					// exists.
					if (j == i || j == k || dist[k][j] == NO_PATH) continue;
					double d = dist[i][k] + dist[k][j];
					if (d < dist[i][j]) {
						dist[i][j] = d;
						// i->j now runs through k, so the node before j is the one on the best
						// k->j path.
						this._predecessor[i][j] = this._predecessor[k][j];
					}
				}
			}
		}
		// Every pair is stored, including NO_PATH entries, so this matrix is dense in content.
		this._distanceMat = new SparseDoubleMatrix2D(n, n);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				this._distanceMat.setQuick(i, j, dist[i][j]);
			}
		}
	}

	/**
	 * @return the distance matrix (NO_PATH where there is no path)
	 */
	public SparseDoubleMatrix2D getDistanceMat() {
		return this._distanceMat;
	}

	/**
	 * The shortest path from i to j, read from its end: j first, i last (0-based indices).
	 * @param i start index
	 * @param j end index
	 * @return the path, empty when there is none (or i == j)
	 */
	public Vector<Integer> getPath(int i, int j) {
		Vector<Integer> path = new Vector<Integer>();
		// Both indices must lie within 0..n-1 and execute must have run, or the array access
		// fails.
		if (i == j || this._predecessor[i][j] == -1) {
			return path;
		}
		int current = j;
		path.add(current);
		while (current != i) {
			// Follows predecessors back from j. For 0->1->2, predecessor[0][2] = 1 and
			// predecessor[0][1] = 0, giving [2, 1, 0].
			current = this._predecessor[i][current];
			path.add(current);
		}
		return path;
	}
}
