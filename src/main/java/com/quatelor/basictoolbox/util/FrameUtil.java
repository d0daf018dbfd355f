package com.quatelor.basictoolbox.util;

import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.AxisAngleRotation;
import com.quatelor.roboticsAPI.geometricModel.math.Point;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

/**
 * Utility class for Frames
 */
public final class FrameUtil {
    /**
     * Exception to indicate that an expected Frame lookup by path fails.
     *
     */
    public static final class NotFoundException extends RuntimeException {
        /**
         * Generated serial version UID.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Instantiate the exception object including a message.
         *
         * @param message description of the error
         */
        private NotFoundException(final String message) {
            super(message);
        }
    }

    /**
     * Private constructor to avoid instantiation.
     */
    private FrameUtil() {
    }

    /**
     * Provides the name of the TCPs belonging to a given {@link ObjectFrame}.
     *
     * @param aFrame the Frame for which we need the TCP
     * @return name of the TCP related to a frame. If the frame belongs to a tool, the name is the tool template name
     *         followed by the path relative to the root frame of the tool. If the frame belongs to the World, the
     *         teached TCP name is returned, or "*" if there is no teach information. Otherwise <b>null</b>.
     */
    public static String getToolTCPName(final ObjectFrame aFrame) {
        String resultName = null;
        if (aFrame != null) {
            if (aFrame.getOwner() instanceof Tool) { // TCP located on a Tool


                final Tool currTool = (Tool) aFrame.getOwner();
                // The "ToolTemplate" tag must hold a ToolTemplate, or this cast fails.
                final ToolTemplate tTemplate = (ToolTemplate) currTool.getTag("ToolTemplate");

                // The substring strips the tool root frame's path from the front, so the name is
                // the template name plus the frame's path below the root. For example, root path
                // "/r" and frame path "/r/tcp" give the template name followed by "/tcp". This
                // assumes the frame's path starts with the root frame's path.
                resultName = tTemplate.getName()
                        + aFrame.getPath().substring(currTool.getRootFrame().getPath().length());

            } else if (aFrame.getOwner() instanceof World) { // TCP located on a World (probably
                // external tool)


                TeachInformation ti =
                        (TeachInformation) aFrame.getAdditionalParameter("TeachInformation");

                if (ti != null) {
                    resultName = ti.getTcpName();
                } else {
                    // "*" acts as a wildcard in compareTCP and matches any other non-null name.
                    resultName = "*"; // World without TeachInformation (e.g. Payload)
                }

            }
        }
        // Stays null for a null frame, or for an owner that is neither a Tool nor the World.
        return resultName;
    }

    /**
     * Compares two frames considering their TCPs.
     *
     * @param aFrame first frame
     * @param bFrame second frame
     * @return true if two frames have a compatible TCP
     */
    public static boolean compareTCP(final ObjectFrame aFrame, final ObjectFrame bFrame) {
        // check if TCPs are equal

        if ((aFrame != null) && aFrame.equals(bFrame)) {
            // Equal frames match even when no TCP name can be derived for either of them.
            return true;
        }
        String aTCPPathString = getToolTCPName(aFrame);
        String bTCPPathString = getToolTCPName(bFrame);

        // A null name on either side never matches, so a null frame or an unknown owner only
        // matches an equal frame.
        if ((aTCPPathString != null) && (bTCPPathString != null)) {
            // A single "*" is enough, so two World frames without teach information also match.
            if (aTCPPathString.equals("*") || bTCPPathString.equals("*")) { // if one side world
                // without payload info
                return true;
            }
            if (aTCPPathString.equals(bTCPPathString)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a path relative to the given parent frame and returns the end of the path.
     *
     * <p><b>Example 1:</b> resolving a valid path<br>
     * If the given <i>path</i> is "someFrame/newMountingPlate/newCamera" then you'll get "newCamera" as a result.
     *
     * <p><b>Example 2:</b> resolving an invalid path<br>
     * If the given <i>path</i> is "someFrame/doesNotExist/newCamera" then it can not be resolved and an {@link NotFoundException} is
     * thrown.
     *
     * @param parent
     *            start point of the resolving procedure, the "namespace-root" for the given <i>path</i>
     * @param path
     *            a path according to the pattern "a/b/c" relative to the given <i>parent</i>
     * @return the {@link ObjectFrame frame} that belongs to the given <i>path</i>
     */
    public static ObjectFrame resolve(final ObjectFrame parent, final String path) {
        preCheckNull(parent);
        // The path must not be null. Surrounding whitespace is ignored, but whitespace inside an
        // element is kept and must match the child name.
        final String trimmedPath = path.trim();

        // A blank path resolves to the parent itself instead of failing.
        if (trimmedPath.isEmpty()) {
            return parent;
        }

        ObjectFrame frame = parent;
        // String.split drops trailing empty strings, so "a/b/" resolves like "a/b". A leading
        // slash or "a//b" still yields an empty element and is rejected.
        for (final String pathElem : trimmedPath.split("/")) {
            frame = resolvePathElement(frame, pathElem);
        }

        return frame;
    }

    /* ************************************************************
     * Helper methods
     **************************************************************/

    /**
     * Resolves a single part of a path relative to the given parent frame.
     *
     * @param parent
     *            start point of the resolving procedure, similar to the "current directory" for file systems
     * @param pathElem
     *            a path-element with no slashes
     * @return the {@link ObjectFrame frame} that belongs to the given path-element
     */
    private static ObjectFrame resolvePathElement(final ObjectFrame parent, final String pathElem) {
        if (pathElem.isEmpty()) {
            throw new IllegalArgumentException("Invalid empty path element");
        }

        final ObjectFrame child = parent.getChild(pathElem);

        if (child == null) {
            // NotFoundException is unchecked, so callers of resolve see it without declaring it.
            throw new NotFoundException("Child '" + pathElem + "' of frame [" + parent + "] not found");
        }
        return child;
    }

    /**
     * Moves {@code end} further along the line from {@code start} to {@code end} by the given distance {@code length}.
     *
     * @param start
     *            start point of {@code end}
     * @param end
     *            which is meant to be extended
     * @param length
     *            the distance by which {@code end} is moved along the line
     * @return extended frame
     */
    public static Frame extendWithLength(final AbstractFrame start, final AbstractFrame end, final double length) {
        preCheckNull(start, end);
        // Must run after the null check, because it calls getPath on each frame.
        preCheckParent(start, end);
        preCheckSameWorld(start, end);
        // do no move
        if (length == 0) {
            // A copy is returned even here, so the caller never gets end itself back.
            return end.copy();
        }
        // Both points are taken in end's parent, so the deltas are in the same frame as end's own
        // X/Y/Z and can be added directly.
        final Point providerP = end.getParent().getOriginOf(start);
        final Point targetP = end.getParent().getOriginOf(end);
        final Frame extendedEnd = end.copy();
        final double deltaX = targetP.getX() - providerP.getX();
        final double deltaY = targetP.getY() - providerP.getY();
        final double deltaZ = targetP.getZ() - providerP.getZ();
        final double oldLength = start.distanceTo(end);
        // Coincident frames give no direction, so the unmoved copy is returned.
        if (oldLength != 0) {
            // Example: start at the origin and end at (3,4,0) give oldLength 5. With length 10 the
            // multiplier is 2, so end moves by (6,8,0) to (9,12,0). A negative length moves end
            // back toward start.
            final double multiplier = length / oldLength;
            extendedEnd.setX(extendedEnd.getX() + (deltaX * multiplier));
            extendedEnd.setY(extendedEnd.getY() + (deltaY * multiplier));
            extendedEnd.setZ(extendedEnd.getZ() + (deltaZ * multiplier));
        }
        return extendedEnd;
    }

    /**
     * Get the direction of the {@code end} frame relative to the {@code start} frame. Both frames should belong to the same frame hierarchy.
     * The result is a frame at the origin of {@code start}, rotated so that its z axis points towards {@code end}.
     *
     * @param start
     *            of the direction
     * @param end
     *            of the direction
     * @return the direction frame
     */
    public static Frame getDirectionFrame(final AbstractFrame start, final AbstractFrame end) {
        preCheckNull(start, end);
        preCheckParent(start, end);
        preCheckSameWorld(start, end);

        // End's origin is taken in start's coordinates, so the direction is measured against
        // start's own z axis.
        final Point targetP = start.getOriginOf(end);

        final Vector vInitialDirection = Vector.of(0, 0, 1); // reference direction vector of z-direction
        final Vector vTargetDirection = Vector.of(targetP.getX(), targetP.getY(), targetP.getZ()); // vector to target

        // Coincident frames give no direction, so the result is an unrotated frame at start.
        if (vTargetDirection.equals(Vector.of(0, 0, 0))) {
            return new Frame(start);
        }
        // The angle lies between 0 and PI.
        final double dAngle = vInitialDirection.angleRad(vTargetDirection);

        final Vector vRotationAxis;
        // The cross product is zero for parallel vectors, so the x axis is used instead. A
        // rotation of PI about x turns +z into -z. Only exact 0 or PI take this branch.
        if (dAngle == 0 || dAngle == Math.PI) {
            // Rotation axis is arbitrary for parallel vectors
            vRotationAxis = Vector.of(1, 0, 0);
        } else {
            vRotationAxis = vInitialDirection.crossProduct(vTargetDirection);
        }

        // The zero translation keeps the result's origin on start.
        return new Frame(start, Transformation.of(Vector.of(0, 0, 0), AxisAngleRotation.of(vRotationAxis,
                        dAngle)));
    }

    /**
     * Moves {@code end} further away from {@code start} by the given distance {@code length}. Beforehand {@code end} is shifted along the z axis
     * of the given {@code base} frame to the height of {@code start}, so the extension runs parallel to the x-y plane of {@code base}.
     *
     * @param start
     *            start point of {@code end}
     * @param end
     *            which is meant to be extended
     * @param length
     *            the distance by which {@code end} is moved
     * @param base
     *            the base frame for the function
     * @return extended frame
     */
    public static Frame extendWithLengthOnBase(final AbstractFrame start, final AbstractFrame end, final double length,
            final AbstractFrame base) {
        preCheckNull(start, end, base);
        preCheckParent(start, end);
        preCheckSameWorld(start, end);
        preCheckSameWorld(start, base);

        final Point providerP = base.getOriginOf(start);
        final Point targetP = base.getOriginOf(end);
        // Example: start at z 100 and end at z 40 in base give deltaZ 60, so the copy of end is
        // lifted by 60 along base's z axis.
        final double deltaZ = providerP.getZ() - targetP.getZ();
        Frame end2 = end.copy();
        // After the shift, start and the copy differ only in base x-y, so the extension stays
        // parallel to that plane.
        end2.transform(base, Transformation.ofTranslation(0, 0, deltaZ));

        return extendWithLength(start, end2, length);
    }

    /**
     * This function is to compute the distance between two frames on one base height.
     * After calculation,frame's distance between them only in X-Y coordinates will be returned
     *
     * @param frameA
     *            one of the frames
     * @param frameB
     *            one of the frames
     * @param base
     *            the base frame for the function
     * @return Distance between two frames
     */
    public static double distOnBase(final AbstractFrame frameA, final AbstractFrame frameB, final AbstractFrame base) {
        preCheckNull(frameA, frameB, base);
        preCheckParent(frameA, frameB);
        preCheckSameWorld(frameA, base);
        preCheckSameWorld(frameB, base);

        final Point pointA = base.getOriginOf(frameA);
        final Point pointB = base.getOriginOf(frameB);
        final double deltaX = pointA.getX() - pointB.getX();
        final double deltaY = pointA.getY() - pointB.getY();
        // The z difference is ignored. For example, points (0,0,0) and (3,4,50) give 5.
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));

    }

    /**
     * Ensure that all params are not <b>null</b>.
     *
     * @param frames
     *            to check
     *
     * @throws NullPointerException
     *             if arg is <b>null</b>
     */
    private static void preCheckNull(final AbstractFrame... frames) {
        for (final AbstractFrame frame : frames) {
            if (frame == null) {
                throw new NullPointerException("frame argument must not be null");
            }
        }
    }

    /**
     * Ensure that all params are not root frames.
     *
     * @param frames
     *            to check
     *
     * @throws NullPointerException
     *             if arg has no parent
     */
    private static void preCheckParent(final AbstractFrame... frames) {
        for (final AbstractFrame frame : frames) {
            // A root frame is recognised by its empty path. This also throws NullPointerException,
            // like a null argument.
            if (frame.getPath().isEmpty()) {
                throw new NullPointerException("frame must have parent");
            }
        }
    }

    /**
     * Ensure that all params are offspring of the same World.
     *
     * @param frameA
     *            first frame
     * @param frameB
     *            second frame
     *
     * @throws NullPointerException
     *             if not within the same World
     */
    private static void preCheckSameWorld(final AbstractFrame frameA, final AbstractFrame frameB) {
        // The direction of the check matters only as far as hasPathTo is symmetric. Each caller
        // passes start or frameA first.
        if (!frameA.hasPathTo(frameB)) {
            throw new NullPointerException("frame must be offspring of the same World");
        }
    }
}
