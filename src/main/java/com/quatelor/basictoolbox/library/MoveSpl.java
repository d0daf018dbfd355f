/*
 * Moves the TCP along a joint-space spline through a base frame and all its child frames. SplUtil
 * builds the path with the base frame first, followed by the children sorted by name ignoring
 * case, and turns each frame into a point-to-point segment. A blending distance of 0.0 runs the
 * spline blocking. Any other value runs it asynchronously with Cartesian blending.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.abstractBlock.AbstractMotionBlockWithBlending;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.CartesianPTP;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.task.ITaskLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

@UseRoboticsAPIContext
@Icon(id = BlockIcon.MOVE)
public class MoveSpl extends AbstractMotionBlockWithBlending<MoveSpl.Result> {
	public enum Result {
		OK
	}

	private final ITaskLogger _logger;
	private ObjectFrame _splineBaseFrame;

	@Inject
	public MoveSpl(ITaskLogger logger) {
		_logger = TaskLoggers.newWithPrefix(MoveSpl.class.getSimpleName(), logger);
	}

	@Input
	public void setSplineBaseFrame(ObjectFrame splineBaseFrame) {
		_splineBaseFrame = splineBaseFrame;
	}

	@Override
	public void checkPreconditions(IChecker checker) {
	}

	@Override
	public Result run() throws Exception {
		// The spline is rebuilt from the frame tree on every run, so frames added under the base
		// frame after the input was set are included.
		SplineJP spl = SplUtil.createSplineFromBase(_splineBaseFrame);
		if (_blendingDistance == 0.0) {
			_logger.fine("Commanding synchronous spline motion.");
			_tcp.move(spl.setJointVelocityRel(_jointVelocity));
		} else {
			_logger.fine("Commanding asynchronous spline motion.");
			_tcp.moveAsync(spl.setBlendingCart(_blendingDistance).setJointVelocityRel(_jointVelocity));
		}
		return Result.OK;
	}

	public static final class SplUtil {

		private SplUtil() {
		}
		
		public static final Comparator<ObjectFrame> OBJECT_FRAME_NAME_COMPARATOR_ALPHABETIC = new Comparator<ObjectFrame>() {
			@Override
			public int compare(ObjectFrame elementA, ObjectFrame elementB) {
				return elementA.getName().compareToIgnoreCase(elementB.getName());
			}
		};

		public static List<ObjectFrame> getSplineFrameListSortedAlphabetically(ObjectFrame baseFrame) {
			// Copied into an ArrayList so it can be sorted and extended; for example, children
			// "P2", "p1" and "P3" give [base, p1, P2, P3]. Names that differ only in case compare
			// equal and keep their snapshot order, since Collections.sort is stable.
			List<ObjectFrame> splineFrameList = new ArrayList<ObjectFrame>(baseFrame.getChildrenSnapshot());
			Collections.sort(splineFrameList, OBJECT_FRAME_NAME_COMPARATOR_ALPHABETIC);
			// include base frame in the spline definition
			splineFrameList.add(0, baseFrame);
			return splineFrameList;
		}

		public static SplineJP createSplineFromBase(ObjectFrame baseFrame) {
			List<ObjectFrame> splineFrameList = getSplineFrameListSortedAlphabetically(baseFrame);
			// One PTP segment per frame in list order, so a base frame with no children yields a
			// one-segment spline.
			CartesianPTP[] motionArray = new CartesianPTP[splineFrameList.size()];
			for (int i = 0; i < motionArray.length; ++i) {
				motionArray[i] = BasicMotions.ptp(splineFrameList.get(i));
			}
			return new SplineJP(motionArray);
		}
	}
}
