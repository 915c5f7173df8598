/*
 * Extends Listener with queries for whether a step has ended and whether it succeeded.
 */
package com.telrafen.mission;

import app.graphics.Listener;

public interface MissionStep extends Listener 
{

	boolean isFinished();

	boolean isSuccessful();
	
}
