package dali.graphics.renderer;

import dali.graphics.gui.OverlayContainer;

import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

class DaliCanvas3D extends Canvas3D {
	OverlayContainer overlayContainer=null;

	DaliCanvas3D(GraphicsConfiguration config) {
		super(config);
		// Rendering stays stopped until startRenderer is called on this canvas.
		stopRenderer();
	}

	public void setOverlay(OverlayContainer newOverlayContainer) {
		overlayContainer=newOverlayContainer;
	}

}
