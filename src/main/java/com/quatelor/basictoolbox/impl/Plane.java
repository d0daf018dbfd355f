package com.quatelor.basictoolbox.impl;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * Helper class to store information that has to do with a {@link Plane}.
 */
public final class Plane
{

    /** The _point. */
    private final Vector _point;

    /** The _normal. */
    private final Vector _normal;

    /**
     * Instantiates a new plane.
     * 
     * @param p
     *            the p
     * @param pa
     *            the pa
     * @param pb
     *            the pb
     */
    private Plane(final Vector p, final Vector pa, final Vector pb)
    {
	// The two edge vectors must not be parallel or zero; otherwise the cross product is zero and
	// has no direction to normalize. Their order fixes the normal's sign: swapping p2 and p3 flips
	// it.
	_normal = pa.crossProduct(pb).normalize();
	_point = p;
    }

    /**
     * Instantiates a new plane.
     * 
     * @return the plane
     */
    public static Plane createPlane(final AbstractFrame p1, final AbstractFrame p2,
	    final AbstractFrame p3)
    {
	if (p1 == null)
	    throw new IllegalArgumentException("Frame p1 is null.");
	if (p2 == null)
	    throw new IllegalArgumentException("Frame p2 is null.");
	if (p3 == null)
	    throw new IllegalArgumentException("Frame p3 is null.");
	// position of p1 in world coordinates
	final Vector oa = p1.transformationFromWorld().getTranslation();

	// vector from p1 to p2
	final Vector ab = p2.transformationFromWorld().getTranslation().subtract(oa);

	// vector from p1 to p3
	final Vector ac = p3.transformationFromWorld().getTranslation().subtract(oa);

	return new Plane(oa, ab, ac);
    }
    
    /**
     * Here ac is a direction vector from p1, not a point, and must be given in world coordinates
     * to match ab.
     */
    public static Plane createPlane(final AbstractFrame p1, final AbstractFrame p2, final Vector ac)
    {
	if (p1 == null)
	    throw new IllegalArgumentException("Frame p1 is null.");
	if (p2 == null)
	    throw new IllegalArgumentException("Frame p2 is null.");
	if (ac == null)
	    throw new IllegalArgumentException("Vector ac is null.");

	// position of p1 in world coordinates
	final Vector oa = p1.transformationFromWorld().getTranslation();

	// vector from p1 to p2
	final Vector ab = p2.transformationFromWorld().getTranslation().subtract(oa);

	return new Plane(oa, ab, ac);
    }
    
    /**
     * Both edges are given as world-coordinate direction vectors from p1.
     */
    public static Plane createPlane(final AbstractFrame p1, final Vector ab, final Vector ac)
    {
	if (p1 == null)
	    throw new IllegalArgumentException("Frame p1 is null.");
	if (ab == null)
	    throw new IllegalArgumentException("Vector ab is null.");
	if (ac == null)
	    throw new IllegalArgumentException("Vector ac is null.");

	// position of p1 in world coordinates
	final Vector oa = p1.transformationFromWorld().getTranslation();

	return new Plane(oa, ab, ac);
    }

    /**
     * Gets the normal.
     * 
     * @return the normal
     */
    public Vector getNormal()
    {
	// The normal has unit length, so getDistance is the signed distance of the plane from the
	// world origin along it; e.g. normal (0,0,1) and point (1,2,3) give 3.
	return _normal;
    }

    /**
     * Gets the position.
     * 
     * @return the position
     */
    public Vector getPosition()
    {
	return _point;
    }

    /**
     * Gets the distance.
     * 
     * @return the distance
     */
    public double getDistance()
    {
	// constant of the plane equation, same for all points in the plane:
	// dot product of the normal vector and a position vector in the plane
	return _normal.dotProduct(_point);
    }
}
