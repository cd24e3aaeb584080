/*
 * Abstract base that holds a table's id, its columns keyed by integer in a TreeMap so they iterate
 * in key order, and a list of pathway names. The public static strings are shared directory
 * settings, parameter keys and file suffixes. The setters store the given objects themselves, so
 * later changes by the caller show through the getters.
 */
package be.ac.valtevel.bigre.pathwayinference.core.publish;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract  class ParameterProvider  {
	
	/**
	 * The directory settings start empty and are static and non-final, so any code can set them
	 * for all instances.
	 */
	public static String ROOT_DIRECTORY = "";
	public static String GRAPH_DIRECTORY ="";
	public static String ANNOTATED_GRAPH_DIRECTORY = "";
	public static String DOCUMENT_DIRECTORY = "";
	
	public static String STATS_FILE = "statistics";
	public static String GRAPH_FILE = "graph";
	public static String ANNOTATED_GRAPH = "annotatedGraph";
	
	public static String SHOW_BORDER = "showBorder";
	public static String TABLE_HEADER = "tableHeader";
	public static String GRAPH_COLUMN_WIDTH = "graphColWidth";
	public static String STATS_COLUMN_WIDTH = "statsColWidth";
	public static String SHOW_SEED_NODE_NUMBER = "showSeedNumber";
	
	public static String STATISTIC_FILE_SUFFIX = ".html";
	public static String DOT_GRAPH_FILE_SUFFIX = ".dot";
	public static String PNG_GRAPH_PICTURE_SUFFIX = ".png";
	
	
	
	private String _tableId ;
	private TreeMap<Integer,ArrayList<Object>> _tableColumns;
	private List<String> _pathways;
	
	public ParameterProvider(){
		_tableColumns = new TreeMap<Integer,ArrayList<Object>>();
		_pathways = new ArrayList<String>();
	}
	
	public	void setTableId(String id){
		_tableId = id;
		}
	
	public String getTableId(){
		return _tableId;
		}
	
	public void setTableColumns(TreeMap<Integer,ArrayList<Object>> columns){
		_tableColumns = columns;
	}
	
	public TreeMap<Integer,ArrayList<Object>> getTableColumns(){
		return _tableColumns;
	}
	
	public void setPathways(List<String> pathways){
		_pathways = pathways;
	}
	
	public List<String> getPathways(){
		return _pathways;
	}
	

}
