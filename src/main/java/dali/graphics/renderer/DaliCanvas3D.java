package dali.graphics.renderer;

import dali.graphics.gui.OverlayContainer;

import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

class DaliCanvas3D extends Canvas3D {
	OverlayContainer overlayContainer=null;
	boolean overlayPlaced=false;

	DaliCanvas3D(GraphicsConfiguration config) {
		super(config);
		// Rendering stays stopped until startRenderer is called on this canvas.
		stopRenderer();
	}

	public void setOverlay(OverlayContainer newOverlayContainer) {
		overlayContainer=newOverlayContainer;
	}

	public void postSwap() {
		// Pixels map into the image plate only once the canvas has rendered, so the overlay is
		// placed after the first frame, on the event thread rather than the renderer's.
		if (overlayContainer!=null && !overlayPlaced) {
			overlayPlaced=true;
			EventQueue.invokeLater(new Runnable() {
				public void run() { overlayContainer.calculateOverlayPositioning(); }
			});
		}
	}

}
