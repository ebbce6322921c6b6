package dali.graphics.behaviors;

import dali.graphics.data.DynamicEntity;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.media.j3d.Canvas3D;

/*-------------------------------------------------------------------------*
 *                         EntityPickedEvent class                         *
 *-------------------------------------------------------------------------*
 * a description of an event in which an entity has been picked
 */
public class EntityPickedEvent extends EventObject {

	//
	// Pointer to the picked entity.
	//
	protected DynamicEntity	entity	= null;

	//
	// Event modifiers for the picking event.
	//
	protected int		modifiers	= 0;

	//
	// Time of the picking event.
	//
	protected long		when	= 0;

/**
 * The source is the canvas. picked_entity is null when the press hit no entity. Modifiers and time
 * are copied out of me, so me must not be null.
 */
public EntityPickedEvent(Canvas3D source, DynamicEntity picked_entity,
		MouseEvent me) {
	super(source);
	entity = picked_entity;
	modifiers = me.getModifiers();
	when = me.getWhen();
}

public DynamicEntity getEntity() {
	return entity;
}

public int getModifiers() {
	return modifiers;
}

public long getWhen() {
	return when;
}

} // End EntityPickedEvent class
