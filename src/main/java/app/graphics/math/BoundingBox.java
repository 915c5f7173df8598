package app.graphics.math;

import io.DataSource;
import io.FileSystem;

/**
 * Axis-aligned bounding box with a cached center and radius.
 */
public final class BoundingBox implements Bounds {
    /**
     * Live extents: the raw extents plus the offset last passed to rebuild.
     */
    protected float minX;
    protected float maxX;
    protected float minY;
    protected float maxY;
    protected float minZ;
    protected float maxZ;
    /**
     * Untranslated extents, kept so each translate is applied from these and offsets never add up.
     */
    private float rawMinX;
    private float rawMaxX;
    private float rawMinY;
    private float rawMaxY;
    private float rawMinZ;
    private float rawMaxZ;
    private float radius;
    private Vec3 center;

    /**
     * Arguments come as min/max pairs per axis: minX, maxX, minY, maxY, minZ, maxZ.
     */
    public BoundingBox(float dimX, float dimBX, float dimY, float dimBY, float dimZ, float dimBZ) {
        center = new Vec3();
        setExtents(dimX, dimBX, dimY, dimBY, dimZ, dimBZ);
    }

    private void setExtents(float dimX, float dimBX, float dimY, float dimBY, float dimZ, float dimBZ) {
        rawMinX = dimX;
        rawMaxX = dimBX;
        rawMinY = dimY;
        rawMaxY = dimBY;
        rawMinZ = dimZ;
        rawMaxZ = dimBZ;
        // Resets the offset to zero, so new extents discard any earlier translate.
        rebuild(0, 0, 0);
    }

    /**
     * Creates a new box initialized to the zero-sized box.
     */
    public BoundingBox() {
        center = new Vec3();
        setExtents(0, 0, 0, 0, 0, 0);
    }

    public BoundingBox(String boxName) {
        this();
        loadBox(boxName);
    }

    /**
     * The offset replaces the previous one. Example: raw X [-1, 3] with offset 2 gives [1, 5],
     * center x 3, half-extent 2.
     */
    private void rebuild(float dimX, float dimY, float dimZ) {
        minX = rawMinX + dimX;
        maxX = rawMaxX + dimX;
        minY = rawMinY + dimY;
        maxY = rawMaxY + dimY;
        minZ = rawMinZ + dimZ;
        maxZ = rawMaxZ + dimZ;

        float diffX = (maxX - minX) / 2f;
        float diffY = (maxY - minY) / 2f;
        float diffZ = (maxZ - minZ) / 2f;
        center.set(minX + diffX, minY + diffY, minZ + diffZ);
        // Radius is the largest half-extent, not half the diagonal, so corners lie farther out.
        // Example: a 2x4x6 box has radius 3.
        radius = diffX;
        if (diffY > radius) {
            radius = diffY;
        }
        if (diffZ > radius) {
            radius = diffZ;
        }
    }

    /**
     * Returns the ray parameter at which a ray given as origin plus direction enters the box, or the exit parameter
     * if the origin lies inside the box. 1E9 is returned on a miss.
     *
     * @param origin    The origin of the ray (defined in world-space).
     * @param rayDirection       The direction of the ray.
     * @return          The entry distance, the exit distance if the origin is inside the box, or 1E9 on a miss.
     */
    @Override
    public final float raycast(Vec3 origin, Direction rayDirection) {
        // Slab method: each axis narrows the interval [tnear, tfar], which starts wide enough for
        // the first axis to set it.
        float tnear = -1e9f, tfar = 1e9f;
        float t1, t2;
        float intermediate;

        float px = origin.getX();
        float py = origin.getY();
        float pz = origin.getZ();
        float dx = rayDirection.getX();
        float dy = rayDirection.getY();
        float dz = rayDirection.getZ();

        float boxMin_x = this.minX;
        float boxMax_x = this.maxX;

        float boxMin_y = this.minY;
        float boxMax_y = this.maxY;

        float boxMin_z = this.minZ;
        float boxMax_z = this.maxZ;

        // A near-zero component means the ray runs parallel to this slab and can only hit if the
        // origin lies between its planes. The negated test also sends NaN down this branch.
        if (!(Math.abs(dx) > 1e-19f)) {
            if (px > boxMax_x || px < boxMin_x) {
                return 1e9f;
            }
        } else {
            t1 = (boxMax_x - px) / dx;
            t2 = (boxMin_x - px) / dx;
            // A negative direction component makes the max plane the entry, so the two parameters
            // are ordered before narrowing.
            if (t1 < t2) {
                if (t1 > tnear) {
                    tnear = t1;
                }
                if (t2 < tfar) {
                    tfar = t2;
                }
            } else {
                if (t2 > tnear) {
                    tnear = t2;
                }
                if (t1 < tfar) {
                    tfar = t1;
                }
            }
            // Reject once the interval is empty or the whole box lies behind the origin.
            if (tnear > tfar || tfar < 0) {
                return 1e9f;
            }
        }

        if (!(Math.abs(dy) > 1e-19f)) {
            if (py > boxMax_y || py < boxMin_y) {
                return 1e9f;
            }
        } else {
            t1 = (boxMax_y - py) / dy;
            t2 = (boxMin_y - py) / dy;
            if (t1 < t2) {
                if (t1 > tnear) {
                    tnear = t1;
                }
                if (t2 < tfar) {
                    tfar = t2;
                }
            } else {
                if (t2 > tnear) {
                    tnear = t2;
                }
                if (t1 < tfar) {
                    tfar = t1;
                }
            }
            if (tnear > tfar || tfar < 0) {
                return 1e9f;
            }
        }

        if (!(Math.abs(dz) > 1e-19f)) {
            if (pz > boxMax_z || pz < boxMin_z) {
                return 1e9f;
            }
        } else {
            t1 = (boxMax_z - pz) / dz;
            t2 = (boxMin_z - pz) / dz;
            if (t1 < t2) {
                if (t1 > tnear) {
                    tnear = t1;
                }
                if (t2 < tfar) {
                    tfar = t2;
                }
            } else {
                if (t2 > tnear) {
                    tnear = t2;
                }
                if (t1 < tfar) {
                    tfar = t1;
                }
            }
            if (tnear > tfar || tfar < 0) {
                return 1e9f;
            }
        }

        // A non-positive entry means the origin is inside or on the box, so the exit is returned.
        // Example: origin x 0, box x [-1, 2], direction +1 gives tnear -1, tfar 2, and 2 is
        // returned.
        intermediate = tnear;
        if (!(intermediate > 0)) {
            intermediate = tfar;
        }
        return intermediate;
    }

    /**
     * Returns the center of the box.
     *
     * @return Center of the bounding box.
     */
    @Override
    public final Vec3 getCenter() {
        return this.center;
    }

    /**
     * Moves the box to raw extents plus offset, replacing any earlier offset.
     */
    public final void translate(Vec3 offset) {
        rebuild(offset.getX(), offset.getY(), offset.getZ());
    }

    /**
     * Reads six floats from boxName + ".box" in the constructor's argument order, and clears any
     * earlier offset.
     */
    public final void loadBox(String boxName) {
        DataSource r = FileSystem.openSource(boxName + ".box", true);

        float rawMinX = r.readFloat();
        float rawMaxX = r.readFloat();

        float rawMinY = r.readFloat();
        float rawMaxY = r.readFloat();

        float rawMinZ = r.readFloat();
        float rawMaxZ = r.readFloat();

        setExtents(rawMinX, rawMaxX, rawMinY, rawMaxY, rawMinZ, rawMaxZ);

        r.close();
    }

    /**
     * Determines whether a given sphere intersects this BoundingBox.
     *
     * @param center The center of the sphere.
     * @param radius The radius of the sphere.
     * @return true if the sphere touches or overlaps this BoundingBox, false otherwise.
     */
    @Override
    public final boolean intersectsSphere(Vec3 center, float radius) {
        // d accumulates the squared distance from the sphere center to the nearest point of the
        // box. An axis gap larger than the radius rejects at once.
        float d = 0;

        if ((center.getX() - minX) < 0) {
            if ((center.getX() - minX) < -radius) {
                return false;
            } else {
                d += ((center.getX() - minX) * (center.getX() - minX));
            }
        } else if ((center.getX() - maxX) > 0) {
            if ((center.getX() - maxX) > radius) {
                return false;
            } else {
                d += ((center.getX() - maxX) * (center.getX() - maxX));
            }
        }

        if ((center.getY() - minY) < 0) {
            if ((center.getY() - minY) < -radius) {
                return false;
            } else {
                d += ((center.getY() - minY) * (center.getY() - minY));
            }
        } else if ((center.getY() - maxY) > 0) {
            if ((center.getY() - maxY) > radius) {
                return false;
            } else {
                d += ((center.getY() - maxY) * (center.getY() - maxY));
            }
        }

        if ((center.getZ() - minZ) < 0) {
            if ((center.getZ() - minZ) < -radius) {
                return false;
            } else {
                d += ((center.getZ() - minZ) * (center.getZ() - minZ));
            }
        } else if ((center.getZ() - maxZ) > 0) {
            if ((center.getZ() - maxZ) > radius) {
                return false;
            } else {
                d += ((center.getZ() - maxZ) * (center.getZ() - maxZ));
            }
        }

        // A sphere that only touches the box (d equal to radius squared) counts as intersecting.
        if (d > radius * radius) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Determines whether this BoundingBox lies completely inside the given BoundingBox.
     *
     * @param c The potentially enclosing BoundingBox.
     * @return true if this BoundingBox is completely contained within the given BoundingBox, false otherwise.
     */
    @Override
    public final boolean contains(BoundingBox c) {
        // Bounds are inclusive, so two equal boxes contain each other.
        return (minX >= c.minX && maxX <= c.maxX && minY >= c.minY && maxY <= c.maxY && minZ >= c.minZ && maxZ <= c.maxZ);
    }

    /**
     * Return the bounding box's radius, its largest half-extent
     * @return radius
     */
    @Override
    public final float getRadius() {
        return this.radius;
    }
}
