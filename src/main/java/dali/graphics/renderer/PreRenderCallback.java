package dali.graphics.renderer;

/**
 * A PreRenderCallback is an object specified to be called before
 * stuff is rendered to the screen.
 */
public interface PreRenderCallback {

	//_____________________________________________________________________
	// Methods
	//

	public boolean preRender();

}
