/*
 * Holds one polygon's vertex, texture-coordinate and normal index lists plus its material, and
 * converts the indices from 1-based to 0-based on construction. Callers bind each vertex position
 * to a joint name through bindVertex and then call specificationComplete. That call classifies the
 * polygon as UNKNOWN, FIXED or DEFORMABLE and, for FIXED, records the shared joint as the primary
 * joint. The constructor requires the three index arrays to share one length, the vertex count,
 * which also sizes the binding array.
 */
package dali.loaders;

import dali.GDebug;

import java.io.Serializable;

/**
 * A PolygonSpec is the primary means of constructing a polygon component
 * from input files.  It's largely a wrapper for an ordered list of vertex
 * references.
 */
public class PolygonSpec implements Serializable {
    /**
     * Vertex indices, already shifted to 0-based; its length is the vertex count that size()
     * reports and that bindVertex and getBinding use as their upper bound.
     */
    private int[] verticesIndexList;
    private int[] textureCoordinatesIndexList;
    private int[] normalsIndexList;
    private String material;
    /**
     * Set by specificationComplete when every vertex shares one joint, or directly through
     * setPrimaryJoint; otherwise it stays null.
     */
    private String primaryJoint;
    /**
     * One joint name per vertex position, all null until bindVertex fills them; any null entry
     * keeps the polygon UNKNOWN.
     */
    private String[] jointBindings;
    
    // Polygon categories, as determined by specificationComplete:
    private int polygonType = UNKNOWN;
    public static final int UNKNOWN = 0;
    public static final int FIXED = 1;
    public static final int BOUNDARY = 2;
    public static final int DEFORMABLE = 4;
    
    /**
     * Copies the three arrays, so later changes to the caller's arrays do not reach this spec,
     * then shifts every copied index down by one; for example, vertex indices {1, 2, 3} are stored
     * as {0, 1, 2}.
     */
    PolygonSpec(int[] vi, int[] ti, int[] ni, String mat) {
        GDebug.Assert(
            vi != null && ti != null && ni != null && mat != null);
        GDebug.Assert(vi.length == ti.length && vi.length == ni.length);
        verticesIndexList = new int[vi.length];
        System.arraycopy(vi, 0, verticesIndexList, 0, vi.length);
        textureCoordinatesIndexList = new int[ti.length];
        System.arraycopy(ti, 0, textureCoordinatesIndexList, 0, ti.length);
        normalsIndexList = new int[ni.length];
        System.arraycopy(ni, 0, normalsIndexList, 0, ni.length);
        correctIndices();  //Adjust from 1-biased to 0-biased indexing
        
        jointBindings = new String[vi.length];
        material = mat;
    }
    
    /**
     * The index is a position within this polygon, not the vertex index stored there; a second
     * call for the same position overwrites the earlier joint.
     */
    public void bindVertex(int index, String jointName) {
        GDebug.Assert(index >= 0,
                        "Illegal index: " + index);
        GDebug.Assert(index < verticesIndexList.length,
                        "Illegal index: " + index);
        GDebug.Assert(jointName != null,
                        "Illegal joint name: " + jointName);
        jointBindings[index] = jointName;
    }
    
    public String getBinding(int index) {
        GDebug.Assert(index >= 0);
        GDebug.Assert(index < verticesIndexList.length);
        return jointBindings[index];
    }
    
    /**
     * Returns the live array, so writes through it change this spec without the null check that
     * bindVertex applies.
     */
    public String[] getAllBindings() {
        return jointBindings;
    }
    
    public int getType() {
        return polygonType;
    }
        
    /** Called after all joint bindings have been given, this function
     *  determines which category the polygon falls into.
     */
    public boolean specificationComplete() {
        boolean equivalentBindings = true;
        boolean incompletelySpecified = false;
        // Every binding is compared with the first; if the first is null the loop stops at once,
        // and a zero-vertex polygon makes this read throw ArrayIndexOutOfBoundsException.
        String theBinding = jointBindings[0];
        for (int i = 0; i < jointBindings.length; i++) {
            if (jointBindings[i] == null) {
                incompletelySpecified = true;
                // The first missing binding settles the result, whatever the remaining entries
                // hold.
                break;
            }
            if (!(jointBindings[i].equals(theBinding))) {
                equivalentBindings = false;
            }
        }
        
        boolean result;
        // An incomplete polygon is reset to UNKNOWN even if an earlier call classified it, and
        // primaryJoint keeps whatever value it already had.
        if (incompletelySpecified) {
            polygonType = UNKNOWN;
            result = false;
        } else if (equivalentBindings) {
            polygonType = FIXED;
            primaryJoint = theBinding;
            result = true;
        } else { //Bound to more than one joint
            // For bindings {"arm", "arm", "hand"} the loop clears equivalentBindings, so the
            // polygon becomes DEFORMABLE and primaryJoint is left unchanged.
            polygonType = DEFORMABLE;
            result = true;
        }
        return result;
    }
    
    public int size() {
        return verticesIndexList.length;
    }
    
    /**
     * Returns the stored array itself; PzmLoader.getPoint reads vertex positions through it.
     */
    public int[] getVertexIndices() {
        return verticesIndexList;
    }
    
    public int getVertexIndex(int index) {
        return verticesIndexList[index];
    }
    
    public int[] getTextureCoordIndices() {
        return textureCoordinatesIndexList;
    }
    
    public int getTextureCoordIndex(int index) {
        return textureCoordinatesIndexList[index];
    }
    
    public int[] getNormalIndices() {
        return normalsIndexList;
    }
    
    public int getNormalIndex(int index) {
        return normalsIndexList[index];
    }
    
    public String getMaterial() {
        return material;
    }
    
    public String getPrimaryJoint() {
        return primaryJoint;
    }
    
    public void setPrimaryJoint(String primaryJoint) {
        this.primaryJoint = primaryJoint;
    }
    
    /**
     * Stores the array as given, with no copy and no 1-to-0 shift, so it must already hold 0-based
     * indices; size() and the binding bounds follow its new length, while jointBindings keeps its
     * old length.
     */
    public void setVertexIndices(int[] vertices) {
        verticesIndexList = vertices;
    }
    
    public void setTextureCoordIndices(int[] texCoords) {
        textureCoordinatesIndexList = texCoords;
    }
    
    public void setNormalIndices(int[] normals) {
        normalsIndexList = normals;
    }
    
    /**
     * The primary joint prints as null until specificationComplete or setPrimaryJoint has set it.
     */
    public String toString() {
        GDebug.Assert(verticesIndexList != null);
        GDebug.Assert(textureCoordinatesIndexList != null);
        GDebug.Assert(normalsIndexList != null);
        String result = "Polygon specification:\n";
        result = result + "  " + verticesIndexList.length + " vertices.\n";
        result = result + "  " + textureCoordinatesIndexList.length +
            " texture coordinates.\n";
        result = result + "  " + normalsIndexList.length +
            " normals.\n";
        result = result + "  " + material +
            " material.\n";
        result = result + "  " + primaryJoint + " primary joint.";
        result = result + "  " + "Joint bindings:\n";
        for (int i = 0; i < jointBindings.length; i++)
            result = result + "    vertex " + i + " bound to joint " + jointBindings[i] + "\n";
        return result;
    }
    
    
    /** Convert from 1-based to 0-based vertex indexing.  This function
     *  should only ever be called by the constructor.
     */
    private void correctIndices() {
        GDebug.Assert(verticesIndexList != null);
        GDebug.Assert(textureCoordinatesIndexList != null);
        GDebug.Assert(normalsIndexList != null);
        
        // Works in place on the constructor's copies, so the caller's arrays keep their 1-based
        // values.
        for (int i = 0; i < verticesIndexList.length; i++) {
            verticesIndexList[i]--;
        }
        for (int i = 0; i < textureCoordinatesIndexList.length; i++) {
            textureCoordinatesIndexList[i]--;
        }
        for (int i = 0; i < normalsIndexList.length; i++) {
            normalsIndexList[i]--;
        }
    }
}
