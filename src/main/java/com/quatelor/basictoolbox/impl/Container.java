package com.quatelor.basictoolbox.impl;

import com.quatelor.basictoolbox.container.IContainer;
import com.quatelor.basictoolbox.container.IGeometry;
import com.quatelor.basictoolbox.util.SceneGraphUtil;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.Workpiece;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link IContainer}.
 */
public final class Container extends PhysicalObject implements IContainer
{
    /** The _geometry. */
    private final IGeometry _geometry;
    /** Id of the container - the path of the root frame */
    private String _id;
    /** The _slots. */
    private final List<Slot> _slots = new ArrayList<Slot>();
    /** The _grip positions. */
    private final List<IGeometry.Slot> _gripPositions = new ArrayList<IGeometry.Slot>();
    /** The _filled slots. */
    private int _filledSlots = 0;

    /**
     * Names of the reference frames expected below the root frame of the {@link Container}.
     */
    private static final String GRIP = "Grip", APPROACH = "Approach", FIRST = "First",
	    LAST_IN_COL = "LastInCol", LAST_IN_ROW = "LastInRow", ENTRY = "Entry";

    /**
     * Instantiates a new container.
     * 
     * @param name
     *            the name
     * @param geometry
     *            the geometry
     */
    public Container(final String name, final IGeometry geometry)
    {
	// The language requires the super call first, so the superclass receives the name before it is
	// checked.
	super(name);
	if (name == null || name.trim().isEmpty())
	    throw new IllegalArgumentException(
		    "Basic Toolbox: Initializing container without a name.");
	if (geometry == null)
	    throw new IllegalArgumentException(
		    "Basic Toolbox: Initializing container without geometry");
	if (geometry.getEntry() == null)
	    throw new IllegalArgumentException("Entry point is null.");
	if (geometry.getRoot() == null)
	    throw new IllegalArgumentException("Root frame is null.");

	_geometry = geometry;

	// Grip positions are copied into the container's own list at construction.
	for (IGeometry.Slot slot : _geometry.getGripPositions())
	    _gripPositions.add(slot);

	final ObjectFrame root = _geometry.getRoot();
	if (root.getParent() == null)
	    throw new IllegalArgumentException("Cannot create container at '"
		    + _geometry.getRoot().getPath() + "' - frame has no parent.");
	// Dispatches to the override below, which refuses a frame path already used by another
	// container and sets _id to that path.
	attachTo(root);

	// add entry frame as a child of root
	addChildFrame(_geometry.getEntry().getName(), getRootFrame(), _geometry
		.getRoot().transformationTo(_geometry.getEntry()));
    // Slot child frames are named position0/approach0, position1/approach1 and so on, in the order
    // the geometry lists its slots; that order is the fill order used by add and remove. Offsets
    // are taken from the geometry root, the same frame the container was just attached to.
    int i = 0;
	for (IGeometry.Slot s : _geometry.getSlots())
	{
	    final ObjectFrame position = addChildFrame("position"+i, getRootFrame(),
		    _geometry.getRoot().transformationTo(s.getPosition()));
	    final ObjectFrame approach = addChildFrame("approach"+i, getRootFrame(), _geometry.getRoot()
		    .transformationTo(s.getApproach()));
	    _slots.add(new Slot(approach, position));
	    i++;
	}
    }
    
    /**
     * Creates a tray from a root frame
     * @param root the root
     * @param numOfItemsInRow numer of items in a row
     * @param numOfItemsInCol number of items in a column
     * @return the container of type Tray
     */
    public static Container createTray(ObjectFrame root, final int numOfItemsInRow, final int numOfItemsInCol)
    {
	if (root == null)
	    throw new IllegalArgumentException("Root frame is null.");
	if (numOfItemsInRow <= 0)
	    throw new IllegalArgumentException(
		    "The number of items in a row has to be greater than zero.");
	if (numOfItemsInCol <= 0)
	    throw new IllegalArgumentException(
		    "The number of items in a column has to be greater than zero.");

	// All required frames are checked first so that a single exception can list every missing one.
	checkTrayFrames(root);

	// Grid.createTray takes the column count before the row count, so the two counts swap places
	// relative to this method's parameters.
	final IGeometry geometry = Grid.createTray(root.getChild(FIRST),
		root.getChild(LAST_IN_COL), root.getChild(LAST_IN_ROW), root.getChild(FIRST)
			.getChild(APPROACH), root.getChild(ENTRY), root, numOfItemsInCol, numOfItemsInRow);

	// The container takes the root frame's name.
	return new Container(root.getName(), geometry);
    }

    
    /** Checks whether there is 
     * Grip,  Grip/Approach, 
     * First, First/Approach,
     * LastInCol, LastInRow and Entry
    */
    private static void checkTrayFrames(ObjectFrame root)
    {
	// Check if all frames are there
	List<String> missingFrames = new ArrayList<String>();
	
	// Grip is optional; only when it exists must it have an Approach child.
	ObjectFrame grip = root.getChild(GRIP);
	if (grip != null && grip.getChild(APPROACH) == null)missingFrames.add(GRIP + "/" + APPROACH);
	
	ObjectFrame first = root.getChild(FIRST);
	// A missing First also means its Approach is missing, so both are listed.
	if (first == null) 
	{
	    missingFrames.add(FIRST);
	    missingFrames.add(FIRST+"/"+APPROACH);
	}
	else if (first.getChild(APPROACH) == null) missingFrames.add(FIRST + "/" + APPROACH);
	    
	if (root.getChild(LAST_IN_COL) == null) missingFrames.add(LAST_IN_COL);
	if (root.getChild(LAST_IN_ROW) == null) missingFrames.add(LAST_IN_ROW);
	if (root.getChild(ENTRY) == null)  missingFrames.add(ENTRY);
	
        // Names are joined with commas, e.g. "The following frames are missing: LastInRow, Entry".
        if (!missingFrames.isEmpty())
        {
            final StringBuilder sb = new StringBuilder();
            sb.append("The following frames are missing: ");
            for (int i = 0; i < missingFrames.size(); i++)
            {
        	sb.append(missingFrames.get(i));
        	if (i < missingFrames.size() - 1)
        	    sb.append(", ");
            }
            throw new IllegalArgumentException(sb.toString());
        }
        
    }
    
    /**
     * Create a container of type "Stack" only with 2 reference frames for the first and last element
     * in the "first column"
     * @param root the root frame
     * @param size of the stack
     * @return the container
     */
    public static Container createStack(ObjectFrame root, final int size)
    {
	if (root == null)
	    throw new IllegalArgumentException("Root frame is null.");
	if (size <= 0) 
	    throw new IllegalArgumentException("The number of elements must be greater than zero.");
	checkStackFrames(root);
	
	// LastInRow is not needed here because Grid.createStack reuses First as the row end with a row
	// count of one.
	IGeometry geometry = Grid.createStack(root.getChild(FIRST), root.getChild(LAST_IN_COL), 
		root.getChild(FIRST).getChild(APPROACH),root.getChild(ENTRY), root,
		size);
	return new Container(root.getName(), geometry);
    }
    
    private static void checkStackFrames(ObjectFrame root)
    {
	List<String> missingFrames = new ArrayList<String>();
	
	ObjectFrame grip = root.getChild(GRIP);
	// Missing approach children are listed as plain "Approach", without the parent frame's name.
	if (grip != null && grip.getChild(APPROACH) == null)
	    missingFrames.add(APPROACH);
	
	ObjectFrame first = root.getChild(FIRST);
	if (first == null) 
	{
	    missingFrames.add(FIRST);
	    missingFrames.add(APPROACH);
	}
	else if (first.getChild(APPROACH) == null) missingFrames.add(APPROACH);
	    
	if (root.getChild(LAST_IN_COL) == null)
	    missingFrames.add(LAST_IN_COL);
	if (root.getChild(ENTRY) == null)
	    missingFrames.add(ENTRY);
	
        if (!missingFrames.isEmpty())
        {
            final StringBuilder sb = new StringBuilder();
            sb.append("The following frames are missing: ");
            for (int i = 0; i < missingFrames.size(); i++)
            {
        	sb.append(missingFrames.get(i));
        	if (i < missingFrames.size() - 1)
        	    sb.append(", ");
            }
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * Creates a container of type "Position" 
     * @param root that contains the reference frames
     * @return the container
     */
    public static Container createPosition(ObjectFrame root)
    {
	if (root == null)
	    throw new IllegalArgumentException("Root frame is null.");
	checkPositionFrames(root);
	
	// First is passed for every grid corner, so the single slot lies at First.
	IGeometry geometry = Grid.createPosition(root.getChild(FIRST), root.getChild(FIRST).getChild(APPROACH),
		root.getChild(ENTRY), root);
	return new Container(root.getName(), geometry);
    }

    private static void checkPositionFrames(ObjectFrame root)
    {
	// Check if all frames are there
		List<String> missingFrames = new ArrayList<String>();
		
		// Only First, First/Approach and Entry are required; a Grip frame is not checked.
		ObjectFrame first = root.getChild(FIRST);
		if (first == null) 
		{
		    missingFrames.add(FIRST);
		    missingFrames.add(APPROACH);
		}
		else if (first.getChild(APPROACH) == null) missingFrames.add(APPROACH);
		    
		if (root.getChild(ENTRY) == null)
		    missingFrames.add(ENTRY);
		
	        if (!missingFrames.isEmpty())
	        {
	            final StringBuilder sb = new StringBuilder();
	            sb.append("The following frames are missing: ");
	            for (int i = 0; i < missingFrames.size(); i++)
	            {
	        	sb.append(missingFrames.get(i));
	        	if (i < missingFrames.size() - 1)
	        	    sb.append(", ");
	            }
	            throw new IllegalArgumentException(sb.toString());
	        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
	if (_filledSlots == 0)
	    return true;

	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#isFull()
     */
    @Override
    public boolean isFull()
    {
	// A container with no slots reports both empty and full.
	if (_filledSlots == _slots.size())
	    return true;

	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#addWorkpiece(com.quatelor.roboticsAPI.geometricModel.Workpiece,
     * com.quatelor.roboticsAPI.geometricModel.ObjectFrame)
     */
    @Override
    public void addWorkpiece(final Workpiece wp, final ObjectFrame attachFrame)
    {
	if (wp == null)
	    throw new IllegalArgumentException("wp is null");
	if (attachFrame == null)
	    throw new IllegalArgumentException("attachFrame is null");
	// It is this frame, not the workpiece root, that is attached to the slot's place position.
	if (attachFrame.getOwner() != wp)
	    throw new IllegalArgumentException("attachFrame doesn't belong to the workpiece");
	if (_filledSlots == _slots.size())
	    throw new IllegalStateException("Cannot add workpiece to [" + _geometry.getRoot().getName()
		    + "]: the container is full.");
	// The workpiece must be free; it is never detached from a previous parent here.
	if (wp.getRootFrame().getParent() != null)
	    throw new IllegalStateException("Cannot add workpiece to [" + _geometry.getRoot().getName()
		    + "]: workpiece is currently attached.");

	// _filledSlots is the index of the next free slot. Slots are filled in order and emptied from
	// the end, like a stack: add uses index n, while remove, get and the pick frames use n-1.
	final Slot slot = _slots.get(_filledSlots);
	attachFrame.attachTo(slot.getPlacePosition());

	// keep reference
	slot.setWorkpiece(wp);
	_filledSlots++;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#removeWorkpiece()
     */
    @Override
    public void removeWorkpiece()
    {
	// Only the most recently added workpiece can be removed.
	if (_filledSlots >= 1)
	{
	    // detach the workpiece of the last filled slot
	    final Slot slot = _slots.get(_filledSlots - 1);

	    final Workpiece workpiece = slot.getWorkpiece();
	    // Removal succeeds only if the workpiece root is still parented directly to this slot's
	    // place frame; otherwise the exception leaves the count and the slot reference unchanged.
	    if (workpiece.getRootFrame().getParent() == slot.getPlacePosition())
	    {
		workpiece.detach();
		_filledSlots--;
		slot.setWorkpiece(null);
	    }
	    else
		throw new IllegalStateException(
			"Cannot remove workpiece from [" + _geometry.getRoot().getName()
				+ "]: workpiece [" + workpiece.getName() + "] is not attached correctly.");
	}
	else
	    throw new IllegalStateException("Cannot remove workpiece from ["
		    + _geometry.getRoot().getName() + "]: the container is already empty.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#capacity()
     */
    @Override
    public int capacity()
    {
	return _slots.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#size()
     */
    @Override
    public int size()
    {
	return _filledSlots;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getWorkpiece()
     */
    @Override
    public Workpiece getWorkpiece()
    {

	// Returns the most recently added workpiece without removing it.
	if (_filledSlots >= 1)
	    return _slots.get(_filledSlots - 1).getWorkpiece();

	throw new IllegalStateException("Cannot get workpiece from [" + _geometry.getRoot().getName()
		+ "]: container is empty");
    }

    /**
     * Internal class that contains:.
     * <ul>
     * <li>The approach frame for the workpiece</li>
     * <li>The position frame for the workpiece</li>
     * <li>The actual {@link Workpiece}</li>
     * </ul>
     */
    static class Slot
    {
	/** The _approach. */
	private ObjectFrame _approach;
	/** The _position. */
	private ObjectFrame _position;
	/** The _workpiece. */
	private Workpiece _workpiece;

	/**
	 * Instantiates a new slot.
	 * 
	 * @param approach
	 *            the approach
	 * @param position
	 *            the position
	 */
	public Slot(final ObjectFrame approach, final ObjectFrame position)
	{
	    _approach = approach;
	    _position = position;
	}

	/**
	 * Gets the approach.
	 * 
	 * @return the approach
	 */
	public ObjectFrame getApproach()
	{
	    return _approach;
	}

	/**
	 * Gets the place position.
	 * 
	 * @return the place position
	 */
	public ObjectFrame getPlacePosition()
	{
	    return _position;
	}

	/**
	 * Gets the workpiece.
	 * 
	 * @return the workpiece
	 */
	public Workpiece getWorkpiece()
	{
	    return _workpiece;
	}

	/**
	 * Sets the workpiece.
	 * 
	 * @param wp
	 *            the new workpiece
	 */
	public void setWorkpiece(final Workpiece wp)
	{
	    _workpiece = wp;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPlaceEntryPoint()
     */
    @Override
    public AbstractFrame getPlaceEntryPoint()
    {
	// Returns the geometry's own entry frame, not the child copy added under the container's root;
	// pick and place share it.
	return _geometry.getEntry();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPickEntryPoint()
     */
    @Override
    public AbstractFrame getPickEntryPoint()
    {
	return _geometry.getEntry();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPickPlacePos()
     */
    @Override
    public AbstractFrame getPickPlacePos()
    {
	// Pick frames belong to the last filled slot and place frames to the first free one; with 3 of
	// 6 filled, picking uses slot 2 and placing uses slot 3.
	if (_filledSlots >= 1)
	    return _slots.get(_filledSlots - 1).getPlacePosition();
	throw new RuntimeException(
		"Basic Toolbox: Can't get a workpiece pick place position because the box is empty");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPickPrePos()
     */
    @Override
    public AbstractFrame getPickPrePos()
    {
	if (_filledSlots >= 1)
	    return _slots.get(_filledSlots - 1).getApproach();
	throw new RuntimeException(
		"Basic Toolbox: Can't get a workpiece pick pre-position because the box is empty.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPlaceGripPos()
     */
    @Override
    public AbstractFrame getPlaceGripPos()
    {
	if (_filledSlots < _slots.size())
	    return _slots.get(_filledSlots).getPlacePosition();
	throw new RuntimeException(
		"Basic Toolbox: Can't get a workpiece place grip position because the box is full.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#getPlacePrePos()
     */
    @Override
    public AbstractFrame getPlacePrePos()
    {
	if (_filledSlots < _slots.size())
	    return _slots.get(_filledSlots).getApproach();
	throw new RuntimeException(
		"Basic Toolbox: Can't get a workpiece place pre-position because the box is full.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.quatelor.basictoolbox.container.IContainer#toPhysicalObject()
     */
    @Override
    public PhysicalObject toPhysicalObject()
    {
	// The container is itself the physical object, so no separate object is created.
	return this;
    }

    public void attachTo(ObjectFrame frame)
    {
	// With the identity transformation the container's root coincides with the given frame.
	attachTo(frame, MatrixTransformation.IDENTITY);
    }

    @Override
    public void attachTo(ObjectFrame frame, ITransformation trans)
    {
	// check if there is a container already in this Frame
	if (SceneGraphUtil.findHandlingObjectById(frame.getPath()) != null)
	{
	    throw new RuntimeException("A container is already present at " + frame.getPath()
		    + " - Cannot create/attach more than one container to the same frame");
	}
	super.attachTo(frame, trans);
	_id = frame.getPath();
    }

    @Override
    public String getId()
    {
	// Set by the attach in the constructor to the path of the frame the container sits on.
	return _id;
    }

}
