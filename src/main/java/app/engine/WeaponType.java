/*
 * Enumerates the weapon kinds; reordering or inserting constants changes their ordinal values.
 */
package app.engine;

public enum WeaponType
{
	EXPLOSION,
	BEAM, 
	GATLINGBEAM,
	GATLING,
	CANNON,
	FLAMER,
	MINE,
	GUN,
	MISSILE,
	ROCKET,
	LASERGUN,
	WATER,
	BUBBLE,
	EMP
}
