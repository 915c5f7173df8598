/*
 * Declares what a vehicle exposes: two vectors, a speed and an alive flag.
 */
package com.telrafen.mission;

import app.graphics.math.Vec3;

public interface Vehicle {
	public Vec3 getBody();
	public float getSpeed();
	public boolean isAlive2();
	public Vec3 getMount();
}
