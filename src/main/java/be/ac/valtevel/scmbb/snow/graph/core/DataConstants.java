/*
 * Declares four string constants; interface fields are implicitly public, static and final, so
 * these values cannot be reassigned and are shared by every implementing class.
 */
package be.ac.valtevel.scmbb.snow.graph.core;

////////////////////////////////////////////////////////////////////////////////////////////////////////
public interface DataConstants
// ====================================================================================================
{
    public static String ARC_TYPE   = "type";

    public static String LABEL      = "Label";

    public static String NODE_TYPE  = "ObjectType";

    public static String WEIGHT     = "Weight";
}
// ====================================================================================================
