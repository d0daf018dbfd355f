package com.quatelor.basictoolbox.impl;

import com.quatelor.basictoolbox.container.IGeometry;
import com.quatelor.basictoolbox.util.GeometryUtil;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for creating a grid, stack or position {@link IGeometry}.
 */
public final class Grid implements IGeometry
{
    /** The _root. */
    private final ObjectFrame _root;

    /** The _first. */
    private final ObjectFrame _first;
    /** The _last in column. */
    private final ObjectFrame _lastInColumn;
    /** The _last in row. */
    private final ObjectFrame _lastInRow;
    /** The _entry. */
    private final ObjectFrame _entry;
    /** The _first approach. */
    private final ObjectFrame _firstApproach;
    /** The _slots. */
    private final List<Slot> _slots;
    /** The _grip positions. */
    private final List<Slot> _gripPositions = new ArrayList<Slot>();
    /** The _num elements in column. */
    private final int _numElementsInColumn;
    /** The _num elements in row. */
    private final int _numElementsInRow;

    /**
     * Instantiates a new grid.
     * 
     * @param first
     *            the first
     * @param lastInColumn
     *            the last in column
     * @param lastInRow
     *            the last in row
     * @param approach
     *            the approach
     * @param entry
     *            the entry
     * @param root
     *            the root
     * @param numElementsInColumn
     *            the num elements in column
     * @param numElementsInRow
     *            the num elements in row
     * @param gripPositions
     *            the grip positions
     */
    private Grid(final ObjectFrame first, final ObjectFrame lastInColumn,
            final ObjectFrame lastInRow, final ObjectFrame approach, final ObjectFrame entry,
            final ObjectFrame root, final int numElementsInColumn, final int numElementsInRow,
            final Slot... gripPositions)
    {
        // Grip positions are stored as given; they play no part in slot computation.
        for (Slot slot : gripPositions)
            _gripPositions.add(slot);

        if (numElementsInColumn <= 0)
            throw new IllegalArgumentException(
                    "Value of 'numElementsInColumn' has to be postive. Given: "
                            + numElementsInColumn);
        if (numElementsInRow <= 0)
            throw new IllegalArgumentException("Value of 'numElementsInRow' has to be postive. Given: "
                    + numElementsInRow);
        if (first == null)
            throw new IllegalArgumentException("Frame 'first' is null.");
        if (lastInColumn == null)
            throw new IllegalArgumentException("Frame 'lastInColumn' is null.");
        if (lastInRow == null)
            throw new IllegalArgumentException("Frame 'lastInRow' is null.");
        if (approach == null)
            throw new IllegalArgumentException("Frame 'approach' is null.");
        if (entry == null)
            throw new IllegalArgumentException("Frame 'entry' is null.");
        if (root == null)
            throw new IllegalArgumentException("Frame 'root' is null.");

        _first = first;
        _lastInColumn = lastInColumn;
        _lastInRow = lastInRow;
        _firstApproach = approach;
        _entry = entry;

        _root = root;
        _numElementsInColumn = numElementsInColumn;
        _numElementsInRow = numElementsInRow;

        // Computed last, because createSlots reads every field set above.
        _slots = createSlots();
    }

    /**
     * Creates the slots.
     * 
     * @return the list
     */
    private List<Slot> createSlots()
    {
        final List<Slot> result = new ArrayList<Slot>();
        // Slots are ordered with u over the column count outside and v over the row count inside,
        // so index = u * rowCount + v; with 2 columns and 3 rows, index 4 is u=1, v=1.
        for (int u = 0; u < _numElementsInColumn; u++)
            for (int v = 0; v < _numElementsInRow; v++)
            {
                // Place and approach frames start from First and firstApproach and get the same
                // u,v offsets, so each approach keeps the offset firstApproach has from First.
                final Frame placePos = calculateFrame(_root.copyWithRedundancy().transform(
                        _root.transformationTo(_first)), u, v);
                final Frame prePos = calculateFrame(_root.copyWithRedundancy().transform(
                        _root.transformationTo(_firstApproach)), u, v);

                result.add(new Slot(placePos, prePos));
            }

        return result;
    }

    @Override
    public List<Slot> getSlots()
    {
        return _slots;
    }

    @Override
    public AbstractFrame getEntry()
    {
        return _entry;
    }

    @Override
    public ObjectFrame getRoot()
    {
        return _root;
    }

    /**
     * Calculate frame.
     * 
     * @param baseFrame
     *            the base frame
     * @param u
     *            the u
     * @param v
     *            the v
     * @return the frame
     */
    private Frame calculateFrame(final AbstractFrame baseFrame, final int u, final int v)
    {
        // The factor runs linearly from 0 to 1; with 5 elements, u=2 gives 0.5, so the slot is
        // shifted by half the vector between First and LastInColumn, and u=4 reaches the
        // LastInColumn end.
        final double factorU = calculateVectorFactor(u, _numElementsInColumn);
        final double factorV = calculateVectorFactor(v, _numElementsInRow);

        // The two offsets are added independently, so the slots span a parallelogram defined by
        // the First-LastInColumn and First-LastInRow edges.
        Frame f = baseFrame.copyWithRedundancy();

        // offset u start
        f = GeometryUtil.translateFrame(f, GeometryUtil.vectorBetweenFrames(_lastInColumn, _first)
                .multiply(factorU));

        // offset v start
        f = GeometryUtil.translateFrame(f,
                GeometryUtil.vectorBetweenFrames(_lastInRow, _first).multiply(factorV));

        return f;
    }

    /**
     * Calculate vector factor.
     * 
     * @param positionIndex
     *            the position index
     * @param elementCount
     *            the element count
     * @return the double
     */
    private double calculateVectorFactor(final double positionIndex, final double elementCount)
    {
        double factor = 0;
        // A single element gets factor 0, which avoids dividing by zero and keeps the slot at
        // First.
        if (elementCount > 1)
            factor = positionIndex / (elementCount - 1);

        return factor;
    }

    /**
     * Creates the tray.
     * 
     * @param first
     *            the first
     * @param lastInColumn
     *            the last in column
     * @param lastInRow
     *            the last in row
     * @param approach
     *            the approach
     * @param entry
     *            the entry
     * @param root
     *            the root
     * @param elementsInColumn
     *            the elements in column
     * @param elementsInRow
     *            the elements in row
     * @param gripPositions
     *            the grip positions
     * @return the i geometry
     */
    public static IGeometry createTray(final ObjectFrame first, final ObjectFrame lastInColumn,
            final ObjectFrame lastInRow, final ObjectFrame approach, ObjectFrame entry, ObjectFrame root,
            final int elementsInColumn, final int elementsInRow, final Slot... gripPositions)
    {
        // The column count comes before the row count.
        return new Grid(first, lastInColumn, lastInRow, approach, entry, root, elementsInColumn, elementsInRow,
                gripPositions);
    }

    /**
     * A stack is actually a grid/tray with just one column.
     * 
     * @param firstInColumn
     *            first in column
     * @param lastInColumn
     *            last in column
     * @param firstApproach
     *            approach of the first element
     * @param entryPoint
     *            entry point
     * @param root
     *            root frame
     * @param elementsInColumn
     *            elements in stack
     * @param gripPositions
     *            grip positions
     * @return geometry for a stack
     */
    public static IGeometry createStack(final ObjectFrame firstInColumn,
            final ObjectFrame lastInColumn, final ObjectFrame firstApproach, final ObjectFrame entryPoint,
            final ObjectFrame root, final int elementsInColumn, final Slot... gripPositions)
    {
        // Passing First as lastInRow with a row count of 1 makes every row offset zero, leaving a
        // single column.
        return new Grid(firstInColumn, lastInColumn, firstInColumn, firstApproach, entryPoint, root,
                elementsInColumn, 1, gripPositions);
    }

    /**
     * A position is actually a grid/tray with just one position.
     * 
     * @param position
     *            position
     * @param firstApproach
     *            approach of the position
     * @param entryPoint
     *            entry point
     * @param root
     *            root frame
     * @param gripPositions
     *            grip positions
     * @return geometry for a position
     */
    public static IGeometry createPosition(final ObjectFrame position, final ObjectFrame firstApproach,
            final ObjectFrame entryPoint, final ObjectFrame root, final Slot... gripPositions)
    {
        // With one row and one column every factor is 0, so only the position frame and its
        // approach matter.
        return new Grid(position, position, position, firstApproach, entryPoint, root, 1, 1,
                gripPositions);
    }

    @Override
    public List<Slot> getGripPositions()
    {
        return _gripPositions;
    }
}
