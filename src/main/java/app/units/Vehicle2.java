/*
 * Contract for spawnable units, combining Mover, Effect and ObjectParts with driving, aiming and
 * state methods. UnitSpawner2 builds units through it and hands them to AI controllers, and
 * TurretDrive reports ground contact through its owner.
 */
package app.units;

import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.graphics.math.Direction;
import app.graphics.math.Vec3;

public interface Vehicle2 extends Mover, Effect, ObjectParts {

	void markDirty();

	/**
	 * UnitSpawner2 treats true as destroyed; ArmorVehicle then draws its wreck and ignores driving
	 * input.
	 */
	boolean isSelected();
	
	void setTarget(Vec3 vector);

	void setEngaged(boolean engaged);
	
	void setStates(boolean first, boolean second, boolean third, boolean fourth, 
            boolean fifth);

	void setSpeed(float speed);
	
	void steer(float f, float sideways);

	void setVisible(boolean visible);

	void strafe(float steer, float throttle);

	void fire();

	void setDriving(boolean driving);

	float getMinRange();

	float getMaxRange();
	
	boolean canAim();
	boolean isHidden();
	boolean isSolid();
	boolean isEngaged();

	float getTurretYaw();
	float getTurretPitch();
	float getGunPitch();
	
	Vec3 getMount();

	Direction getRotation();
}
