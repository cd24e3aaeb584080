#!/usr/bin/env bash
# Stand-in for the Cytoscape command (a desktop host program that can't run here), as started by
# BranoTix.displayInCytoscapeWithCheck: cytoscape.sh -N network.sif [-n nodes.noa ...] [-e arcs.eda ...]
# It shows nothing: it reports the network it was given (nodes, interactions, attribute files).
set -e
network=""; attrs=()
while [ $# -gt 0 ]; do
  case "$1" in
    -N) network="$2"; shift 2 ;;
    -n|-e) attrs+=("$(basename "$2")"); shift 2 ;;
    *) shift ;;
  esac
done
[ -f "$network" ] || { echo "cytoscape stand-in: no network file given (-N)" >&2; exit 1; }
awk -v name="$network" -v attrs="${attrs[*]}" '
  NF == 1 { nodes[$1] = 1 }
  NF >= 3 { nodes[$1] = 1; nodes[$3] = 1; edges++; types[$2]++ }
  END {
    n = 0; for (x in nodes) n++
    t = ""; for (x in types) t = t (t == "" ? "" : ", ") x " " types[x]
    printf "cytoscape stand-in: network %s: %d nodes, %d interactions (%s); attribute files: %s\n", name, n, edges, t, (attrs == "" ? "none" : attrs)
  }' "$network"
