package be.ac.valtevel.bigre.pathwayinference.core.data;

import be.ac.valtevel.bigre.pathwayinference.core.core.PathwayinferenceConstants;
import be.ac.valtevel.bigre.pathwayinference.core.io.IOTools;
import be.ac.valtevel.bigre.pathwayinference.core.util.BranoTix;
import be.ac.valtevel.scmbb.snow.graph.core.Arc;
import be.ac.valtevel.scmbb.snow.graph.core.Data;
import be.ac.valtevel.scmbb.snow.graph.core.Graph;
import be.ac.valtevel.scmbb.snow.graph.core.GraphDataLinker;
import be.ac.valtevel.scmbb.snow.graph.core.Node;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns aMAZE query results into a KEGG-style graph. Each reaction node is keyed by the first KEGG
 * reaction id of a BioEvent, and each compound node by the KEGG compound id of a BioIntermediate
 * or BioPool. Input compounds get arcs compound->reaction, and output compounds get arcs
 * reaction->compound.
 */
public class PathwayExtractor {

	/**
	 * Species of interest
	 */
	private String _organism;
	
	private Hashtable<String, String> _organisms; 
	
	public int testNumber = 3;
	
	/**
	 * All attribute names for which annotations are needed
	 */
	private final String BIOEVENT = "BioEvent";
	private final String BIOPOOL = "BioPool";
	private final String BIOINTERMEDIATE = "BioIntermediate";
	private final String BIOEVENT_REFERENCEDOBJECT_PUBLICID = "InteractionEvidence?Reaction.ReferencedObject.PublicId";
	private final String BIODIRECTOR = "BioDirector.Label";
	private final String GENE_ATTRIBUTE = "Gene";
	private final String POLYPEPTIDE_ATTRIBUTE = "Polypeptide";
	private final String ECNUMBER = "ECNumber";
	private final String REGULATOR_POLYPEPTIDE_ATTRIBUTE = "TranscriptionalRegulator";
	
	/**
	 * Arc relations between nodes 
	 */
	private final String BIOEVENT_BIOPARTICIPANT_ARC = "BioEvent.BioOutput.BioParticipant?BioIntermediate";
	private final String BIOPARTICIPANT_BIOEVENT_ARC = "BioParticipant.BioInput.BioEvent";
	
	/**
	 * Directories where the GDL files for KEGG pathways are stored
	 */
	public final String YEAST_DIRECTORY = "/Users/jdoe/Documents/user_workspace/GDL_files/Yeast_pathways";
	public final String HUMAN_DIRECTORY = "/Users/jdoe/Documents/user_workspace/GDL_files/Human_pathways";
	public final String ECOLI_DIRECTORY = "/Users/jdoe/Documents/user_workspace/GDL_files/Ecoli_pathways";
	
	public boolean test = false;
	public boolean verbose = false;
	
	public PathwayExtractor(String organism){
		
		_organism = organism;
		_organisms = new Hashtable<String, String>();
		_organisms.put("Yeast", "Saccharomyces cerevisiae");
		_organisms.put("coli", "Escherichia coli%");
		_organisms.put("Human", "Homo sapiens");
		
	}
	
	/**
	 * Displays the KEGG format of the pathway in cytoscape. Neccessary nodes and arcs will be created too.
	 * @param pathwayName
	 */
	public void displayPathwayInCytoscape(String pathwayName) {

		/* Get pathway from knowledge base aMAZE */
		GraphDataLinker pathway = extractPathway(pathwayName);
		
		/* Construct KEGG graph */
		pathway = constructKEGGGraph(pathway);

		/* Displays the constructed graph in cytoscape */
		BranoTix.displayInCytoscapeWithCheck(pathway, "pathway");
		
	}
	
	/**
	 * Gathers the needed information for given pathway name from knowledge base aMAZE
	 * @param pathwayName Name of pathway of interest
	 * @return pathway A graphdatalinker object containing the graph with all nodes and arcs needed.
	 */
	public GraphDataLinker extractPathway(String pathwayName){
		
		/**
		 * get bioevents that result in this pathway, needed attributes filled, incoming biointermediates, biopools taken from bioevents. And get biodirector annotation.
		 */
		String query  = "GET " + BIOEVENT + " HAVING ProcessStep.Process.Label ~ '" + pathwayName + "' ";
		// The < and > FILL clauses pull in the input and output intermediates. These arcs are what
		// constructKEGGGraph later matches with BIOPARTICIPANT_BIOEVENT_ARC and
		// BIOEVENT_BIOPARTICIPANT_ARC. Every attribute and arc read later (PublicId,
		// BioDirector.Label, ECNumber, Gene) must stay in this FILL list, or the annotation steps
		// find nothing.
		query += "FILL " + BIOEVENT_REFERENCEDOBJECT_PUBLICID + ", < BioInput.BioParticipant?BioIntermediate, > BioOutput.BioParticipant?BioIntermediate,";
		query += " BioDirector.Label, InteractionEvidence?Reaction.ECNumber, BioDirector.BioParticipant.PhysicalEntity?Polypeptide.Expression.Gene; ";
		
		
		System.out.println(query);
		// Only the first graph of the query result is used.
		return IglooInterface.getFirstIglooGraphUsingXmlRpc(query);
		
	}
	
	/**
	 * Gathers the needed information for a list of pathways from aMAZE and saves the pathways in a file.
	 * The directory where the GDL files are saved is specified as variable
	 */
	public void processPathways() {
		
		System.out.println("Start extracting...");
		
		/* get the list of all pathways */
		HashSet<String> pathwayList = getPathwayList();
		
		GraphDataLinker pathway = null;
		
		/* Iterates over all pathways and saves them in GDL files */
		int counter = 0;
		for(String pathwayName : pathwayList){
			
			counter++;
			// The counter is raised before the check, so with testNumber = 3 pathways 1 to 3 are
			// written and the JVM exits on the 4th. In that case "Extraction done." is never
			// printed. pathwayList is a HashSet, so which pathways fall within the first
			// testNumber is not fixed.
			if(test && counter > testNumber){
				System.out.println("Done.");
				System.exit(0);
			}
			
			/* Get pathway from knowledge base aMAZE */
			pathway = extractPathway(pathwayName);
		
			/* Construct KEGG graph */
			pathway = constructKEGGGraph(pathway);
			
			/* Remove all spaces from the pathway name to use it as file name and remove all dots */
			String[] nameParts = pathwayName.split(" ");
			
			// Example: "Citrate cycle (TCA cycle)" gives "Citratecycle(TCAcycle).gdl". Runs of
			// spaces give empty parts, which add nothing.
			String fileName = "";
			for(int i = 0; i < nameParts.length; i++){
				fileName += nameParts[i];
			}
			
			// Dots are removed before ".gdl" is appended, so the extension dot is kept.
			fileName = fileName.replace(".", "");
			fileName += ".gdl";
			
			System.out.println(fileName);
			
			
			// The organism must match the constructor argument exactly ("coli", "Yeast" or
			// "Human"). Any other value only prints a warning, but each pathway is still queried
			// and built first.
			if(_organism.equals("coli")){
				/* Create file in folder. If folder does not exists it will be created */
				File graphDir = new File(ECOLI_DIRECTORY);
				if(!graphDir.exists()){
					
					graphDir.mkdirs();
					pathway.save(ECOLI_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
				
				}
				else{
					
					// An existing file is never overwritten, so a rerun keeps earlier output. The
					// pathway is still extracted and built before this check.
					if(!IOTools.filePresentInDirectory(fileName, ECOLI_DIRECTORY)){
						pathway.save(ECOLI_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
					}	
				}

			} else if (_organism.equals("Yeast")){
				
				/* Create file in folder. If folder does not exists it will be created */
				File graphDir = new File(YEAST_DIRECTORY);
				if(!graphDir.exists()){
					
					graphDir.mkdirs();
					pathway.save(YEAST_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
				
				}
				else{
					
					if(!IOTools.filePresentInDirectory(fileName, YEAST_DIRECTORY)){
						pathway.save(YEAST_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
					}	
				}

			} else if(_organism.equals("Human")){
				
				/* Create file in folder. If folder does not exists it will be created */
				File graphDir = new File(HUMAN_DIRECTORY);
				if(!graphDir.exists()){
					
					graphDir.mkdirs();
					pathway.save(HUMAN_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
				
				}
				else{
					
					if(!IOTools.filePresentInDirectory(fileName, HUMAN_DIRECTORY)){
						pathway.save(HUMAN_DIRECTORY + PathwayinferenceConstants.PATH_SEPARATOR + fileName);
					}	
				}

			} else{
				System.err.println(PathwayExtractor.class.getName() + " Warning: No directory for given organism specified!");
			}
			
		}
		
		System.out.println("Extraction done.");
		
	}
	
	
	/*****************************
	 * Create needed annotations *
	 *****************************/
	
	protected void addGenesToKeggData(Data keggData, GraphDataLinker pathway){
		
		// For each BioEvent->Gene arc, merges the gene label into the Gene list of every KEGG id
		// of that BioEvent. Only ids already present as elements of keggData get genes. Those
		// elements are the reaction nodes made in constructKEGGGraph, so ids beyond the first are
		// skipped unless another BioEvent used them as its first id.
		if(verbose) System.out.println("Adding genes...");
		
		Vector<String> genes = new Vector<String>();
		Vector<String> previousGenes = new Vector<String>();
		String bioeventToGeneArc = "BioEvent.BioDirector.BioParticipant.PhysicalEntity?Polypeptide.Expression.Gene"; 
			
		Collection<Arc> arcs = pathway.getGraph().getArcs();
		/* For each arc get the head and tail */
		for(Arc arc : arcs){
			
			// Arc identifiers are matched by substring.
			if(arc.getIdentifier().contains(bioeventToGeneArc)){
				
				Node reactionNode = pathway.getGraph().getTail(arc);
				Node geneNode = pathway.getGraph().getHead(arc);
				
				/* Get gene name */
				String geneName = (String) pathway.getDatas().get(0).getAnnotation(geneNode.getIdentifier(), "Label");
				if(verbose) System.out.println("Gene " + geneName);
								
				/* Get the kegg id for this reaction 
				 * For some amaze ids there is no kegg id! */
				Vector<String> reactionKeggIds = !pathway.getDatas().get(0).hasAnnotation(reactionNode.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID) ? new Vector<String>() : (Vector<String>) pathway.getDatas().get(0).getAnnotation(reactionNode.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID);
				
				for(int index = 0; index < reactionKeggIds.size(); index++){
					
					if(keggData.hasElement(reactionKeggIds.get(index))){
						
						if(keggData.hasAnnotation(reactionKeggIds.get(index), GENE_ATTRIBUTE)){
							// Merge example: existing Gene [g1, g2] plus new gene g2 stays [g1,
							// g2]; plus g3 gives [g1, g2, g3].
							previousGenes.addAll((Vector<String>)keggData.getAnnotation(reactionKeggIds.get(index), GENE_ATTRIBUTE));
							
							for(int geneIndex = 0; geneIndex < previousGenes.size(); geneIndex++){
								if(!genes.contains(previousGenes.get(geneIndex))){
									genes.add(previousGenes.get(geneIndex));
								}
							}
							
							if(!genes.contains(geneName)){
								genes.add(geneName);
							}
							
							// The old list is removed before put, so the merged list replaces it.
							keggData.remove(reactionKeggIds.get(index), GENE_ATTRIBUTE);
						
						}else{
							if(!genes.contains(geneName)){
								genes.add(geneName);
							}
						}
						
						keggData.put(reactionKeggIds.get(index), GENE_ATTRIBUTE, genes);

					}
					
					// New vectors for each id, so one reaction id's list never leaks into the
					// next.
					previousGenes = new Vector<String>();
					genes = new Vector<String>();

									
				}
				
			}
		}
	
	}
	
	protected void addECNumbersToKeggData(Data keggData, GraphDataLinker pathway){
		
		// Same merge rule as addGenesToKeggData, applied to ECNumber. The label of the EC node is
		// added without duplicates to every known KEGG id of the BioEvent.
		if(verbose) System.out.println("Adding EC numbers...");
		
		Vector<String> ECNumbers = new Vector<String>();
		Vector<String> previousECNumbers = new Vector<String>();
		String bioeventToECArc = "BioEvent.InteractionEvidence?Reaction.ECNumber"; 
			
		Collection<Arc> arcs = pathway.getGraph().getArcs();
		/* For each arc in bioevent to ec relation, get the head and tail */
		for(Arc arc : arcs){
			
			/* Is it relation between bioevent and ec nodes */
			if(arc.getIdentifier().contains(bioeventToECArc)){
				
				Node reactionNode = pathway.getGraph().getTail(arc);
				Node ecNode = pathway.getGraph().getHead(arc);
				if(verbose) System.out.println("EC number " + ecNode.getIdentifier());
				
				/* Get ECnumber */
				String ECNumber = (String) pathway.getDatas().get(0).getAnnotation(ecNode.getIdentifier(), "Label");
				
				/* Get the kegg id for this reaction 
				 * For some amaze ids there is no kegg id! */
				Vector<String> reactionKeggIds = !pathway.getDatas().get(0).hasAnnotation(reactionNode.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID) ? new Vector<String>() : (Vector<String>) pathway.getDatas().get(0).getAnnotation(reactionNode.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID);
				
				for(int index = 0; index < reactionKeggIds.size(); index++){
					
					if(keggData.hasElement(reactionKeggIds.get(index))){
						
						if(keggData.hasAnnotation(reactionKeggIds.get(index), ECNUMBER)){
							previousECNumbers.addAll((Vector<String>)keggData.getAnnotation(reactionKeggIds.get(index), ECNUMBER));
							
							for(int ecIndex = 0; ecIndex < previousECNumbers.size(); ecIndex++){
								if(!ECNumbers.contains(previousECNumbers.get(ecIndex))){
									ECNumbers.add(previousECNumbers.get(ecIndex));
								}
							}
							
							if(!ECNumbers.contains(ECNumber)){
								ECNumbers.add(ECNumber);
							}
							
							keggData.remove(reactionKeggIds.get(index), ECNUMBER);
						
						}else{
							if(!ECNumbers.contains(ECNumber)){
								ECNumbers.add(ECNumber);
							}
						}
						
						keggData.put(reactionKeggIds.get(index), ECNUMBER, ECNumbers);

					}
					
					previousECNumbers = new Vector<String>();
					ECNumbers = new Vector<String>();

					
				}
			}
		}
	
	}
	
	/**
	 * Looks which genes in this graph are regulated by which polypeptide and adds the regulator to the given data object.
	 * Is done based on the aMAZE graph.
	 * TODO This method could be improved by performing a vector search and using somthing like 'GET Polypeptides from Genes WHOSE ...'
	 * @param keggData
	 */
	protected void addRegulatorsToKeggData(Data keggData){
		
		// Must run after addGenesToKeggData, since it only reads the Gene annotation. Each gene
		// costs one XML-RPC query. The regulator union of all genes of an element is stored only
		// when it is non-empty.
		Vector<String> regulators = new Vector<String>();
		Vector<String> tempRegulators = new Vector<String>();
		Vector<String> genes = new Vector<String>();
		
		for(String identifier : keggData.getElements()){
			
			if(keggData.hasAnnotation(identifier, GENE_ATTRIBUTE)){
				
				genes = (Vector<String>) keggData.getAnnotation(identifier, GENE_ATTRIBUTE);
				
				for(int index = 0; index < genes.size(); index++){
					
					tempRegulators.addAll(getRegulatorHavingGene(genes.get(index)));
					
					for(int regIndex = 0; regIndex < tempRegulators.size(); regIndex++){
						// Regulators shared by several genes are listed once.
						if(!regulators.contains(tempRegulators.get(regIndex))){
							regulators.add(tempRegulators.get(regIndex));	
						}
						
					}
				
				}	
				if(!regulators.isEmpty()){
					keggData.put(identifier, REGULATOR_POLYPEPTIDE_ATTRIBUTE, regulators);
				}
			}
			
			regulators = new Vector<String>();
			tempRegulators = new Vector<String>();
			
		}
		
	}
	
	/****************************************************************************
	 * Construction of KEGG graph from amaze graph obtained in extractPathway() *
	 ****************************************************************************/

	
	protected GraphDataLinker constructKEGGGraph(GraphDataLinker amazeGraph){
		
		/* The needed quantities */
		Graph keggGraph = Graph.newGraph(amazeGraph.getGraph().getIdentifier());
		// Only the first Data object of the aMAZE graph is read. The new Data keeps its
		// identifier.
		Data keggData = Data.newData(amazeGraph.getDatas().get(0).getIdentifier());
		Date date = new Date();
		// The date is stored as an element named after the Data itself. It has no Gene annotation,
		// so addRegulatorsToKeggData passes over it.
		keggData.put(keggData.getIdentifier(), "ExtractionDate", date.toString());
		
		/* Get all nodes, if node is type BioEvent or BioIntermediate or BioPool, add this node into KEGG graph */
		Collection<Node> nodes = amazeGraph.getGraph().getNodes();
		
		/* All catalysators for a given reaction */
		Vector<String> catalysators = new Vector<String>();
		Vector<String> previousCatalysators = new Vector<String>();
		
		for(Node node : nodes){
			
			if(verbose) System.out.println(node.getIdentifier());
			
			// Nodes without ObjectType, or of any type other than BioEvent, BioIntermediate or
			// BioPool, get no node in the KEGG graph.
			if(amazeGraph.hasDataAnnotation(node.getIdentifier(), "ObjectType")){
				
				/* If node is of type BioEvent, construct reaction node*/
				if(amazeGraph.getDataAnnotation(node.getIdentifier(), "ObjectType").equals(BIOEVENT)){
					
					/* If this BioEvent has a KEGG id, construct reaction node */
					if(amazeGraph.hasDataAnnotation(node.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID)){
					
						/* Get the kegg id for this reaction 
						 * For some amaze ids there is no kegg id! */
						Vector<String> keggReactionIds = (Vector<String>) amazeGraph.getDataAnnotation(node.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID);
						
						if(keggReactionIds.isEmpty()){
							
							System.err.println(PathwayExtractor.class.getName() + " Warning: No KEGG id found for this aMAZE id (" + node.getIdentifier() + ")");
						
						}else{
							
							if(verbose) System.out.println("Kegg reaction ids: " + keggReactionIds);
							
							
							// Only the first KEGG id becomes a node. Extra ids are only reported.
							if(keggReactionIds.size() > 1){
								System.err.println(PathwayExtractor.class.getName() + " Warning: More than one KEGG id found for this aMAZE id (" + node.getIdentifier() + ")");
							}
							
							/* If this node is not yet in the graph */
							if(!keggGraph.hasNode(keggReactionIds.get(0))){
							
								/* Create reaction node */
								keggGraph.addNode(keggReactionIds.get(0));
								keggData.put(keggReactionIds.get(0), "ObjectType", "Reaction");
								keggData.put(keggReactionIds.get(0), "Label", amazeGraph.getDataAnnotation(node.getIdentifier(), "Label"));
								
							}
							
							/* If there are annotations for the bio directors */
							if(amazeGraph.hasDataAnnotation(node.getIdentifier(), BIODIRECTOR)){
								
								// Several BioEvents can map to the same KEGG reaction id. Their
								// BioDirector labels are then joined, without duplicates, into one
								// Polypeptide list.
								if(keggData.hasAnnotation(keggReactionIds.get(0), POLYPEPTIDE_ATTRIBUTE)){
									previousCatalysators.addAll((Vector<String>) keggData.getAnnotation(keggReactionIds.get(0), POLYPEPTIDE_ATTRIBUTE));
									for(int catIndex = 0; catIndex < previousCatalysators.size(); catIndex++){
										if(!catalysators.contains(previousCatalysators.get(catIndex))){
											catalysators.add(previousCatalysators.get(catIndex));
										}
									}
									previousCatalysators = (Vector<String>) amazeGraph.getDataAnnotation(node.getIdentifier(), BIODIRECTOR);
									for(int catIndex = 0; catIndex < previousCatalysators.size(); catIndex++){
										if(!catalysators.contains(previousCatalysators.get(catIndex))){
											catalysators.add(previousCatalysators.get(catIndex));
										}
									}
									keggData.remove(keggReactionIds.get(0), POLYPEPTIDE_ATTRIBUTE);
								}else{
									/* Create Catalysator polypeptide string */
									catalysators = (Vector<String>) amazeGraph.getDataAnnotation(node.getIdentifier(), BIODIRECTOR);
								}
								
								if(verbose) System.out.println("put polypeptides: " + catalysators);
								
								keggData.put(keggReactionIds.get(0), POLYPEPTIDE_ATTRIBUTE, catalysators);
								
							}
							
							// Reset so catalysators of one BioEvent are not carried into the next.
							previousCatalysators = new Vector<String>();
							catalysators = new Vector<String>();

						
						}
							
					}else {
						System.err.println(PathwayExtractor.class.getName() + " Warning: For aMAZE reaction id " + node.getIdentifier() + " there is no KEGG reaction id!");
					}
					
				/* If node is of type BioIntermediate or BioPool, construct compound node */
				}else if(amazeGraph.getDataAnnotation(node.getIdentifier(), "ObjectType").equals(BIOINTERMEDIATE) || amazeGraph.getDataAnnotation(node.getIdentifier(), "ObjectType").equals(BIOPOOL)){
					
					/* Get kegg compound id */
					String keggCompoundId = getKEGGIdForBioIntermediate(node.getIdentifier());
					
					/* If this node is not yet in the graph */
					if(!keggCompoundId.equals("") && !keggGraph.hasNode(keggCompoundId)){
					
						/* Create node */
						keggGraph.addNode(keggCompoundId);
						// The first BioIntermediate or BioPool seen for a compound id sets
						// CompoundStatus. Later nodes with the same id leave it unchanged.
						keggData.put(keggCompoundId, "ObjectType", "Compound");
						keggData.put(keggCompoundId, "Label", amazeGraph.getDataAnnotation(node.getIdentifier(), "Label"));
						
						if(amazeGraph.getDataAnnotation(node.getIdentifier(), "ObjectType").equals(BIOINTERMEDIATE))
							keggData.put(keggCompoundId, "CompoundStatus", "BioIntermediate");
						else
							keggData.put(keggCompoundId, "CompoundStatus", "BioPool");
	
					}
					
				}
				
					
			}
			
			
		}
		
		/* Create EC numbers attribute in data */
		addECNumbersToKeggData(keggData, amazeGraph);
		
		/* Create Gene attribute in data */
		addGenesToKeggData(keggData, amazeGraph);
		
		/* Create regulator polypeptides attribute in data */
		addRegulatorsToKeggData(keggData);
		
		
		/* Get all arcs, and add respective arcs */
		Collection<Arc> arcs = amazeGraph.getGraph().getArcs();
		
		/* For each arc get the head and tail */
		for(Arc arc : arcs){
			
			/* If this arc is a BioParticipant->BioEvent arc, add this relation into the kegg graph*/
			if(arc.getIdentifier().contains(BIOPARTICIPANT_BIOEVENT_ARC)){
				
				// Arc endpoints are looked up in keggGraph, so this loop relies on the node loop
				// above having created every reaction and compound node first.
				Node head = amazeGraph.getGraph().getHead(arc);
				Node tail = amazeGraph.getGraph().getTail(arc);
				
				/* Get the reaction (ie head in kegg graph) */
				/* Get the kegg id for this reaction 
				 * For some amaze ids there is no kegg id!*/
				Vector<String> reactionKeggIds = !amazeGraph.hasDataAnnotation(head.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID) ? new Vector<String>() : (Vector<String>) amazeGraph.getDataAnnotation(head.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID);
				
				// Input relation: in aMAZE the participant is the tail and the BioEvent the head.
				// The KEGG arc keeps that direction, compound->reaction.
				if(!reactionKeggIds.isEmpty()){
					/* and corresponding node in kegg graph */
					Node keggHead = keggGraph.getNode(reactionKeggIds.get(0));
					
					/* Get the compound (ie tail in kegg graph) */
					String compoundKeggId = getKEGGIdForBioIntermediate(tail.getIdentifier());
					if(compoundKeggId.equals("")) continue;
					
					/* and corresponding node in kegg graph */
					Node keggTail = keggGraph.getNode(compoundKeggId);
				
					/* Add arc */
					String keggArc = keggTail.getIdentifier() + "->" + keggHead.getIdentifier();
					// The arc id "tail->head" merges identical relations coming from several
					// BioEvents that map to the same KEGG ids.
					if(!keggGraph.hasArc(keggArc)){
						keggGraph.addArc(keggArc, keggTail, keggHead);
					}

				}else{
					System.err.println(PathwayExtractor.class.getName() + " Warning: No KEGG id found for given aMAZE id " + head.getIdentifier() + "!");
				}
			
				
			/* If this arc is a BioEvent->BioParticipant arc, add this relation into the kegg graph*/
			}else if(arc.getIdentifier().contains(BIOEVENT_BIOPARTICIPANT_ARC)){
				
				Node head = amazeGraph.getGraph().getHead(arc);
				Node tail = amazeGraph.getGraph().getTail(arc);
				
				/* Get the reaction (ie tail in kegg graph) */
				/* Get the kegg id for this reaction 
				 * For some amaze ids there is no kegg id!*/
				Vector<String> reactionKeggIds = !amazeGraph.hasDataAnnotation(tail.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID) ? new Vector<String>() : (Vector<String>) amazeGraph.getDataAnnotation(tail.getIdentifier(), BIOEVENT_REFERENCEDOBJECT_PUBLICID);

				// Output relation: the BioEvent is the tail, giving reaction->compound.
				if(!reactionKeggIds.isEmpty()){
					/* and corresponding node in kegg graph */
					Node keggTail = keggGraph.getNode(reactionKeggIds.get(0));
					
					/* Get the compound (ie head in kegg graph) */
					String compoundKeggId = getKEGGIdForBioIntermediate(head.getIdentifier());
					if(compoundKeggId.equals("")) continue;
					
					/* and corresponding node in kegg graph */
					Node keggHead = keggGraph.getNode(compoundKeggId);
				
					/* Add arc */
					String keggArc = keggTail.getIdentifier() + "->" + keggHead.getIdentifier();
					if(!keggGraph.hasArc(keggArc)){
						keggGraph.addArc(keggArc, keggTail, keggHead);
					}

				}else{
					System.err.println(PathwayExtractor.class.getName() + " Warning: No KEGG id found for given aMAZE id " + tail.getIdentifier() + "!");
				}
			}
		}
		
		/* Create GDL for KEGG graph and its data */
		GraphDataLinker keggPathway = GraphDataLinker.newGraphDataLinker(keggGraph);
		keggPathway.addData(keggData);

		return keggPathway;
		
	}
	

	
	/***********************
	 * Some helper methods *
	 ***********************/
	
	
	/**
	 * Gets the list of pathways for the given organism of this PathwayExtractor object
	 * @return pathwayList
	 */
	protected HashSet<String> getPathwayList(){
		
		// The species name of the organism key is wrapped in % in the query, so any Process label
		// containing it is taken. For example, "Human" selects labels containing "Homo sapiens".
		String query = "GET Process HAVING  Label ~ '%" + _organisms.getOrDefault(_organism, _organism) + "%' FILL Label;";		

		GraphDataLinker pathways = IglooInterface.getFirstIglooGraphUsingXmlRpc(query);
		
		if(verbose) System.out.println("Pathway list obtained." );
				
		// A set, so Process nodes sharing a label yield one pathway.
		HashSet<String> pathwayList = new HashSet<String>();
		Vector<Data> datas = pathways.getDatas();
		// Only the first Data object is read.
		if(datas.size() > 1)
			System.err.println("Warning: More than one data object in pathway list!");
		
		String label;
		for(String identifier : datas.get(0).getElements()){
			
			if(datas.get(0).hasAnnotation(identifier, "Label")){
			
				label = (String) datas.get(0).getAnnotation(identifier, "Label");
				
				pathwayList.add(label);
	
			}
			
		}
		System.out.println("Pathway List contains " + pathwayList.size() + " entries.");
		
		return pathwayList;
		
	}
	
	/**
	 * Gets the KEGG id for a given amaze id of bioIntermediate/bioPool
	 * @param bioIntermediate
	 * @return
	 */
	protected String getKEGGIdForBioIntermediate(String bioIntermediate){
		
		// Returns "" when no node carries a KEGG id.
		String keggId = "";
		
		// Node ids carry this prefix, while PublicId in the query does not.
		bioIntermediate = bioIntermediate.replaceFirst("aMAZE Database-", "");
		if(verbose) System.out.println(bioIntermediate);
		/* Build query */
		String query = "GET Compound HAVING BioParticipant?BioIntermediate.PublicId~ '" + bioIntermediate + "' OR BioParticipant?BioPool.PublicId ~ '" + bioIntermediate + "' FILL ReferencedObject.PublicId;";
		
		/* run query */
		GraphDataLinker result = IglooInterface.getFirstIglooGraphUsingXmlRpc(query);
		
		/* get all nodes in the result */
		Collection<Node> nodes = result.getGraph().getNodes();
		if(nodes.size() > 1)
			System.err.println(PathwayExtractor.class.getName() + " Warning: More than one node obtained for given aMAZE id (" + bioIntermediate + ")!");
		
		if(nodes.size() < 1)
			System.err.println(PathwayExtractor.class.getName() + " Warning: Less than one node obtained for given aMAZE id (" + bioIntermediate + ")!");
		
		
		for(Node node : nodes){
			
			if(result.hasDataAnnotation(node.getIdentifier(), "ReferencedObject.PublicId")){
				Vector<String> keggIds = (Vector<String>) result.getDataAnnotation(node.getIdentifier(), "ReferencedObject.PublicId");
				if(keggIds.size() > 1)
					System.err.println(PathwayExtractor.class.getName() + " Warning: More than one KEGG id obtained for given aMAZE id (" + bioIntermediate + ")!");
				
				if(keggIds.size() < 1)
					System.err.println(PathwayExtractor.class.getName() + " Warning: Less than one KEGG id obtained for given aMAZE id (" + bioIntermediate + ")!");
				
				if(keggIds.isEmpty()){
					System.err.println(PathwayExtractor.class.getName() + " Warning: No KEGG id obtained for given aMAZE id (" + bioIntermediate + ")!");
				}else{
				
					// If several nodes carry ids, the first id of the last such node wins.
					keggId = keggIds.get(0);
				}
				
			}

		}
		
		return keggId;
		
	}
	
	/**
	 * Gets all polypeptide regulators for a given genename
	 * TODO what about families?
	 * @param genename
	 * @return
	 */
	protected Vector<String> getRegulatorHavingGene(String genename){
		
		// Only nodes typed Polypeptide count, and their Label is returned. The result is empty,
		// never absent, when nothing matches.
		Vector<String> regulators = new Vector<String>();
		
		/* Build query */
		String query = "GET Polypeptide HAVING BioParticipant.BioEffector.BioControl.BioEvent.InteractionEvidence?TranscriptionalRegulation.Gene.Name ~ '" + genename + "' FILL Label;";
		
		/* run query */
		GraphDataLinker result = IglooInterface.getFirstIglooGraphUsingXmlRpc(query);
		
		/* get all nodes in the result */
		Collection<Node> nodes = result.getGraph().getNodes();
		
		if(nodes.size() > 0){
			
			for(Node node : nodes){
				
				if(result.hasDataAnnotation(node.getIdentifier(), "ObjectType")){
					if(result.getDataAnnotation(node.getIdentifier(), "ObjectType").equals("Polypeptide")){
						regulators.add((String) result.getDataAnnotation(node.getIdentifier(), "Label"));
					}
				}

			}
		}
		
		if(!regulators.isEmpty()) System.out.println("Regulators found!");
		
		return regulators;

		
	}
	
	public static void main(String[] args){
		// The organism is fixed to "Human" here, so files go to HUMAN_DIRECTORY.
		PathwayExtractor pathwayExtractor = new PathwayExtractor("Human");
		pathwayExtractor.processPathways();

	}
	

}
