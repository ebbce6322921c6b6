package dali.graphics.data;

import dali.physics.Peabody;

import java.io.Serializable;

/**
 * Used to encapsulate data pertaining to a Peabody object that is rendered.
 * This interface must be implemented by the composite structure for
 * whatever renderer is being used.
 */
public interface RenderedEntity {
    /**
     * Returns the Peabody object that this RenderedEntity is representing.
     * @return The Peabody object that this RenderedEntity is representing.
     */
    public Peabody getPeabody();

    /**
     * Returns the rendering data associated with this object.
     */
    public Serializable getRenderingData();
    /**
     * Counterpart of getRenderingData. The renderer keeps its per-entity data here, and that data
     * must be Serializable.
     */
    public void setRenderingData(Serializable data);

}
