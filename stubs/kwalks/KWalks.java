package kwalks;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the kWalks program (bounded random walks between seed groups; outside code that
 * can't be had), as run by KWalksWrapper: kWalks input-file. Prints node and arc relevances.
 *
 * Input lines: "steps L" (walk length bound, 0 = until the walks are absorbed), "upto true|false"
 * (walks of up to L steps, or of exactly L steps), "group n1 n2 ..." (one seed group of node
 * integers), "arc tail head weight" (directed arc; the weight is a cost: a walk leaves a node by
 * an arc with probability proportional to 1/weight).
 * Output lines: "node n relevance", "arc tail head relevance". For every group, walks start
 * uniformly on its members and end on the first member of another group they reach; the
 * relevance of a node (arc) is the expected number of passages through it of such a walk,
 * given it ends within the bound, summed over the groups.
 */
public class KWalks {

	/** bound of the walk length when unlimited */
	private static final int UNLIMITED_STEPS = 10000;

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: kWalks input-file");
			System.exit(1);
		}
		System.out.print(compute(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
	}

	/**
	 * @param input the input text
	 * @return the relevances text
	 */
	public static String compute(String input) {
		int steps = 0;
		boolean upTo = true;
		List<int[]> groups = new ArrayList<int[]>();
		List<double[]> arcs = new ArrayList<double[]>();
		TreeSet<Integer> nodes = new TreeSet<Integer>();
		for (String line : input.split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("steps")) steps = Integer.parseInt(f[1]);
			else if (f[0].equals("upto")) upTo = Boolean.parseBoolean(f[1]);
			else if (f[0].equals("group")) {
				int[] group = new int[f.length - 1];
				for (int i = 1; i < f.length; i++) {
					group[i - 1] = Integer.parseInt(f[i]);
					nodes.add(group[i - 1]);
				}
				groups.add(group);
			} else if (f[0].equals("arc")) {
				double weight = Double.parseDouble(f[3]);
				if (weight > 0) {
					arcs.add(new double[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]), 1.0 / weight });
					nodes.add(Integer.parseInt(f[1]));
					nodes.add(Integer.parseInt(f[2]));
				}
			}
		}
		// dense indices and transition probabilities
		Map<Integer, Integer> index = new HashMap<Integer, Integer>();
		int[] ids = new int[nodes.size()];
		for (int id : nodes) {
			ids[index.size()] = id;
			index.put(id, index.size());
		}
		int n = ids.length;
		int[] tail = new int[arcs.size()], head = new int[arcs.size()];
		double[] prob = new double[arcs.size()], out = new double[n];
		for (int a = 0; a < arcs.size(); a++) {
			tail[a] = index.get((int) arcs.get(a)[0]);
			head[a] = index.get((int) arcs.get(a)[1]);
			out[tail[a]] += arcs.get(a)[2];
		}
		for (int a = 0; a < arcs.size(); a++) prob[a] = arcs.get(a)[2] / out[tail[a]];

		double[] nodeRel = new double[n], arcRel = new double[arcs.size()];
		for (int g = 0; g < groups.size(); g++) {
			boolean[] target = new boolean[n];
			for (int h = 0; h < groups.size(); h++)
				if (h != g) for (int id : groups.get(h)) target[index.get(id)] = true;
			// f[t][v]: probability to be on v after t steps, not yet absorbed before
			List<double[]> f = new ArrayList<double[]>();
			double[] start = new double[n];
			for (int id : groups.get(g)) if (!target[index.get(id)]) start[index.get(id)] = 1.0 / groups.get(g).length;
			f.add(start);
			int bound = steps > 0 ? steps : UNLIMITED_STEPS;
			for (int t = 1; t <= bound; t++) {
				double[] prev = f.get(t - 1), next = new double[n];
				double moving = 0;
				for (int a = 0; a < tail.length; a++)
					if (!target[tail[a]]) next[head[a]] += prev[tail[a]] * prob[a];
				f.add(next);
				for (int v = 0; v < n; v++) if (!target[v]) moving += next[v];
				if (steps <= 0 && moving < 1e-12) break;
			}
			int length = f.size() - 1;
			// b[s][v]: probability that a walk on v ends on a target after exactly s steps
			double[][] b = new double[length + 1][n];
			for (int v = 0; v < n; v++) b[0][v] = target[v] ? 1 : 0;
			for (int s = 1; s <= length; s++)
				for (int a = 0; a < tail.length; a++)
					if (!target[tail[a]]) b[s][tail[a]] += prob[a] * b[s - 1][head[a]];
			// c[k][v]: probability that a walk on v ends on a target within k steps (upto), or after exactly k steps
			// (summed up in place: b is not needed any more)
			if (upTo)
				for (int k = 1; k <= length; k++)
					for (int v = 0; v < n; v++) b[k][v] += b[k - 1][v];
			double[][] c = b;
			// walks counted: ending within the bound (upto), or after exactly the bound
			double total = 0;
			for (int v = 0; v < n; v++) total += start[v] * c[length][v];
			if (total == 0) continue;
			for (int t = 0; t <= length; t++) {
				double[] ft = f.get(t);
				for (int v = 0; v < n; v++) nodeRel[v] += ft[v] * c[length - t][v] / total;
				if (t == length) continue;
				for (int a = 0; a < tail.length; a++)
					if (!target[tail[a]]) arcRel[a] += ft[tail[a]] * prob[a] * c[length - t - 1][head[a]] / total;
			}
		}
		StringBuilder result = new StringBuilder();
		for (int v = 0; v < n; v++) result.append("node ").append(ids[v]).append(' ').append(nodeRel[v]).append('\n');
		for (int a = 0; a < tail.length; a++)
			result.append("arc ").append(ids[tail[a]]).append(' ').append(ids[head[a]]).append(' ').append(arcRel[a]).append('\n');
		return result.toString();
	}
}
