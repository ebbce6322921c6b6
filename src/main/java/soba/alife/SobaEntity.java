/*
 * A passive entity that holds rendering data, does nothing on each tick and has no body.
 */
package soba.alife;

import dali.alife.Entity;
import dali.graphics.data.RenderedEntity;
import dali.physics.Peabody;

import java.io.Serializable;

public class SobaEntity extends Entity implements RenderedEntity, Serializable {
    
    protected Serializable renderingData;

    public SobaEntity (int index) {
        super(index);
        renderingData = null;
    }
    
    public void doBehavior( long timeMillis) {
        // A plain entity has no behavior of its own.
    }
    
    public Serializable getRenderingData() {
        return renderingData;
    }
    
    public void setRenderingData(Serializable renderingData) {
        this.renderingData = renderingData;
    }
    
    public Peabody getPeabody() {
        // Always null, so any caller asking for a body must handle its absence.
        return null;
    }
}
