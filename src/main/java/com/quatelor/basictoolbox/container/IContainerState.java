package com.quatelor.basictoolbox.container;

/**
 * Nothing here ties size, capacity, isEmpty and isFull together; implementations define that
 * relation.
 */
public interface IContainerState {

	/** Is the container empty? */
	boolean isEmpty();

	/**
	 * Is the container full?
	 * 
	 * @return <code>true</code> if the container is full, <code>false</code> if the container is not full.
	 */
	boolean isFull();

	/** Get the capacity of this container */
	int capacity();

	/** Get the current size of this container */
	int size();

}
