package soba.simulation;

import idebug.DebugConstants;

/**
 *	SobaSimulationLogConstants
 *	Log constants for the simulation package.
 */


public interface SobaSimulationLogConstants extends DebugConstants 
{
}
