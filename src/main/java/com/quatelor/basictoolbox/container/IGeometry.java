/*
 * Describes a container's layout as lists of slots, each pairing a position frame with an approach
 * frame, plus an entry frame and a root object frame.
 */
package com.quatelor.basictoolbox.container;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;

import java.util.List;

public interface IGeometry {

	/**
	 * Keeps both frames as given; neither is checked for null.
	 */
	public static class Slot {

		private Frame _position;
		private Frame _approach;

		public Slot(Frame position, Frame approach) {
			_position = position;
			_approach = approach;
		}

		public Frame getPosition() {
			return _position;
		}

		public Frame getApproach() {
			return _approach;
		}

	}

	public List<Slot> getSlots();

	public AbstractFrame getEntry();

	public ObjectFrame getRoot();

	public List<Slot> getGripPositions();

}
