package dali.graphics.data;

import dali.graphics.renderer.State;
import dali.graphics.settings.Monitoring;
import dali.graphics.settings.Rendering;
import dali.loaders.MaterialSpec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Serializable, uncompressed form of a polygon model.  The
 * appearances, polygons and shapes used for rendering are
 * built from it on first use.
 */
public class UncompressedShapes implements Serializable {
    // serialized instance varibles
    private HashSet polygonSpecifications;
    /**
     * These five fields plus name and variant are what gets serialized; everything transient is
     * rebuilt from them.
     */
    private Hashtable materialSpecifications;
    private ArrayList vertices;
    private ArrayList textureCoords;
    private ArrayList normals;

    // Program convenience variables
    private transient Monitoring monitoring = State.monitoring;
    /**
     * Java serialization does not run initializers of transient fields, so after reading a stream
     * these stay null until the setters are called.
     */
    private transient Rendering rendering = State.rendering;
    /**
     * Static, so every call to deserialize replaces the one shared value. Each Shapes keeps the
     * Appearances it was constructed with.
     */
    private static transient Appearances appearances;
    private transient Polygons polygons;
    private transient Shapes shapes;
    /**
     * Not transient. It takes part in the Shapes cache keys, so instances with equal names share
     * cached groups.
     */
    private String name;
    /**
     * Null selects no variant; the value is passed straight to Appearances.
     */
    private String variant = null;

    /**
     * Creates an empty instance.
     */
    public UncompressedShapes() {}

    /**
     * Creates shapes from the given material, polygon and vertex data.
     */
    public UncompressedShapes(String name, Hashtable materialSpecifications, HashSet polygonSpecifications, ArrayList vertices, ArrayList textureCoords, ArrayList normals) {
        this(name, null, materialSpecifications, polygonSpecifications, vertices, textureCoords, normals);
    }

    /**
     * Creates shapes of the given variant from the given material, polygon and vertex data.
     */
    public UncompressedShapes(String name, String variant, Hashtable materialSpecifications, HashSet polygonSpecifications, ArrayList vertices, ArrayList textureCoords, ArrayList normals) {
        this.name = name;
        this.variant = variant;
        this.materialSpecifications = materialSpecifications;
        this.polygonSpecifications = polygonSpecifications;
        this.vertices = vertices;
        this.textureCoords = textureCoords;
        this.normals = normals;
    }

    /** Builds the shapes for rendering on first use and returns them. */
    public Shapes getShapesForRendering() {
        // Transient fields are null after construction or after reading a stream, so the first
        // call builds everything and later calls reuse it.
        if (shapes == null) {
            deserialize();
        }
        return shapes;
    }

    /** Set the monitoring information object. */
    public void setMonitoring(Monitoring monitoring) {
        this.monitoring = monitoring;
    }

    /** Set the rendering information object. */
    public void setRendering(Rendering rendering) {
        this.rendering = rendering;
    }
    
    private void deserialize() {
        Enumeration materialScan;

        // Materials need monitoring before Appearances reads them.
        for (materialScan = materialSpecifications.elements(); materialScan.hasMoreElements();) {
            ((MaterialSpec) materialScan.nextElement()).setMonitoring(monitoring);
        }
        appearances = new Appearances(materialSpecifications, variant);

        polygonSummary();

        polygons = new Polygons(vertices, textureCoords, normals,
                                polygonSpecifications, materialSpecifications);

        polygonSummary();

        // Shapes builds all its groups in its constructor, so appearances and polygons must be
        // complete by now.
        shapes = new Shapes(name, appearances, polygons);
    }


    private void polygonSummary() {
    }
}
