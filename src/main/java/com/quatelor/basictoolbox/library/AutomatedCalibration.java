/*
 * Recalibrates a base frame by having the robot touch six taught points and rebuilding the base
 * from three planes through them. checkPreconditions checks that the entry point and all six child
 * frames of the contact-frame group exist and are touched up, copies them into _pmeasured, builds
 * a provisional base from them and fails if it is more than 30 mm per axis or 5 degrees away from
 * the current base. run then compares each frame's TCP with the current one and asks the user
 * before going on. performBaseCalculation makes a force-limited contact move at each point along
 * directions taken from the provisional base, overwrites _pmeasured with the real contact poses,
 * recomputes the base and saves it to the persisted frame data. run relies on checkPreconditions
 * having filled _pmeasured, _calculatedBase and _touchUpFrameNull.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.IChecker;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.impl.Plane;
import com.quatelor.basictoolbox.util.DefaultValues;
import com.quatelor.basictoolbox.util.FrameUtil;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.conditionModel.ForceCondition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.motionModel.BasicMotions;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.persistenceModel.IPersistenceEngine;
import com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource;
import com.quatelor.roboticsAPI.uiModel.ApplicationDialogType;
import com.quatelor.roboticsAPI.uiModel.IApplicationUI;
import com.quatelor.task.ITaskLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

@Icon(id = BlockIcon.MEASURE_BASE)
@UseRoboticsAPIContext
public class AutomatedCalibration extends ApplicationBlock<AutomatedCalibration.Result> { 
	
	/**
	 * OK once the base is recomputed and saved; NOK when a frame is missing, the user declines at
	 * the TCP prompt, or a contact move detects no contact.
	 */
	public static enum Result {
		OK, NOK
	}
	
	private final String _calibrationEntryPointName = "EntryPoint";
	/**
	 * Order matters: indices 0-2 define the XY plane, 3-4 the YZ plane and 5 the XZ plane, both in
	 * calculateBase and in the contact directions of performBaseCalculation.
	 */
	private final List<String> _calibrationPointNames = new ArrayList<String>(Arrays
			.asList("XY_Plane1", "XY_Plane2", "XY_Plane3", "YZ_Plane1", "YZ_Plane2", "XZ_Plane1"));
	private final ITaskLogger _taskLogger;
	private ObjectFrame _tcp;
    private ObjectFrame _entryPoint;
    private ObjectFrame _contactFrames;
    private ObjectFrame _base;
    
    @Inject
    private LBR _lbr;
    
    @Inject
    private IApplicationUI _ui;
    
    /**
     * Number of leading points, the XY-plane ones, that are touched along the Z contact direction.
     */
    private final int _numOfContactVector  = 3;

    /**
     * Tolerances for framesAreSame, in millimetres per axis and degrees of rotational distance;
     * the degree value is converted to radians there.
     */
    private final double MAX_TRANSLATION_DIFFERENCE = 30;
    private final double MAX_ROTATION_DIFFERENCE = 5;
    
    /**
     * Holds copies of the taught frames after checkPreconditions; performBaseCalculation replaces
     * each entry with the measured contact pose.
     */
    private Frame[] _pmeasured = null;
	private Frame _calculatedBase = null;
	/**
	 * Set when any of the seven required frames is missing, and never reset, so run then returns
	 * NOK without moving.
	 */
	private boolean _touchUpFrameNull = false;

	@Inject
	public AutomatedCalibration(ITaskLogger logger) {
		_taskLogger = TaskLoggers.newWithPrefix(AutomatedCalibration.class.getSimpleName(), logger);
	}

	@Input
	public void setTCP(ObjectFrame tcp) {
		_tcp = tcp;
	}
	
	@Input
	public void setContactFrames(ObjectFrame contactFrames) {
		_contactFrames = contactFrames;
		// The entry point is looked up at once; if the child does not exist, _entryPoint stays
		// null and checkPreconditions reports it.
		_entryPoint = _contactFrames.getChild(_calibrationEntryPointName);
	}

	@Input
	public void setBase(ObjectFrame base) {
		_base = base;
	}
	
	@Override
	public void checkPreconditions(IChecker checker) {
		boolean touchedUp = false;
		// A new array with one slot per calibration point name is made on every check.
		_pmeasured = new Frame[_calibrationPointNames.size()];
		checker.check(_entryPoint != null, "The frame configuration is invalid: The touch-up frame 'EntryPoint' must exist.");
		if(_entryPoint != null) {			
			// A frame counts as touched up when its additional frame data holds the
			// "TeachInformation" key.
			touchedUp = _entryPoint.getAdditionalFrameData().containsKey("TeachInformation");
			checker.check(touchedUp, "The given destination frame '" + _entryPoint.getName()
					+ "' has to be touched up.");
		} else {
			_touchUpFrameNull = true;
		}
		
		for (int i = 0; i < _calibrationPointNames.size(); i++) {
			String point = _calibrationPointNames.get(i);
			ObjectFrame childFrame = _contactFrames.getChild(point);
			checker.check(childFrame != null, "The frame configuration is invalid: The touch-up frame '" + point + "' must exist.");
			
			if(childFrame != null) {
				// A copy is stored so the taught frame itself is not touched when entries are
				// overwritten later.
				_pmeasured[i] = childFrame.copy();
				touchedUp = childFrame.getAdditionalFrameData().containsKey("TeachInformation");
				checker.check(touchedUp, "The given destination frame '" + point
						+ "' has to be touched up.");
			} else {
				_touchUpFrameNull = true;
			}
		}

		// The provisional base is built only when all frames exist, because calculateBase reads
		// every entry of _pmeasured and the entry point.
		if (!_touchUpFrameNull) {
			try {
				_calculatedBase = calculateBase(_pmeasured, _entryPoint.copy());
			} catch (ArithmeticException e) {
				// An arithmetic failure in the plane calculation becomes a failed check instead of
				// an exception out of checkPreconditions.
				checker.check(false, "calculation error in input frames: "+e.getMessage());
			}
			
			if(_calculatedBase != null) {
				// Rejects input whose provisional base is more than 30 mm off on any axis or more
				// than 5 degrees off in rotation from the current base.
				checker.check(framesAreSame(_base, _calculatedBase, MAX_TRANSLATION_DIFFERENCE, MAX_ROTATION_DIFFERENCE), "The six touch up frames may lead to a base with large difference from the original base!");
			}
		}
	}

	@Override
	public Result run() throws Exception {
		if (_touchUpFrameNull) {
			this._taskLogger.error("One or more of the touch-up frames is Null.");
			return Result.NOK;
		}

		// Confirm TCP
		StringBuffer strBuffer = new StringBuffer();
		for (String point : _calibrationPointNames) {
			// Collects a comma-separated list of the points whose frame TCP differs from the
			// current TCP according to FrameUtil.compareTCP.
			if (!FrameUtil.compareTCP(_contactFrames.getChild(point), _tcp)) {
				strBuffer.append(point + ",");
			}
		}
		if (strBuffer.length() > 0) {
			// Drops the trailing comma, so "XY_Plane1,YZ_Plane2," becomes "XY_Plane1,YZ_Plane2".
			strBuffer.deleteCharAt(strBuffer.length() - 1);
			int selection = _ui.displayModalDialog(ApplicationDialogType.QUESTION,
					"Frames:" + strBuffer + " have different TCP with current TCP! Continue?", "Yes", "No");
			// Selection 1 is the second button, "No".
			if (selection == 1) {
				return Result.NOK;
			}
		}
			
		MotionResult result = performBaseCalculation();

		// Waits for the last queued asynchronous motion, the return to the entry point, before the
		// block reports its result.
		result.getMotionContainer().await();
		return result.getBlockResult();
	}

	/**
	 * Queues an approach to p shifted back by the offset, moves linearly toward p shifted forward
	 * by the same offset until the force condition breaks it, and records the TCP pose at contact.
	 * Both shifts are world translations: an offset of (0,0,-20) gives an approach pose 20 mm
	 * above p and a target 20 mm below. Returns null when no contact happened.
	 */
	private Frame performContact(AbstractFrame p, Vector offsetOrientation) {
		Frame contactFrame = null;

		Frame prePos = p.copyWithRedundancy().transform(World.Current.getRootFrame(),
				Transformation.ofTranslation(offsetOrientation.multiply(-1d)));
		Frame targetPos = p.copyWithRedundancy().transform(World.Current.getRootFrame(),
				Transformation.ofTranslation(offsetOrientation));
		
		_tcp.moveAsync(BasicMotions.ptp(prePos).setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_CALIBRATION_BLENDING));
		final ITaskLogger processLogger = TaskLoggers.newWithPrefix("SpatialContact-Process", _taskLogger);
		boolean isContact = spatialContact(targetPos, _tcp, DefaultValues.DEFAULT_CONTACT_FORCE_THRESHOLD, processLogger);

		if (isContact) {
			// Read after the force condition has stopped the motion, so this is the pose where the
			// surface was touched.
			contactFrame = _lbr.getCurrentCartesianPosition(_tcp).copyWithRedundancy(World.Current.getRootFrame());
		}
		// The retreat to the approach pose is queued whether or not contact occurred.
		_tcp.moveAsync(BasicMotions.lin(prePos).setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_CALIBRATION_BLENDING));
		return contactFrame;
	}

	private boolean spatialContact(Frame targetFrame, ObjectFrame measureFrame, double threshold, ITaskLogger logger) {
		logger.fine("Spatial contact process started.");

		final ForceCondition fc = magnitudeForceCondition(measureFrame, threshold, logger);

		// The motion ends either at the target or when the force condition breaks it; hasFired
		// tells the two apart.
		final IMotionContainer mc = measureFrame
				.move(BasicMotions.lin(targetFrame).setCartVelocity(DefaultValues.DEFAULT_CONTACT_VELOCITY).breakWhen(fc));

		// the force condition fired if the motion was stopped by contact
		if (!mc.hasFired(fc)) {
			logger.error("No physical contact detected.");
			return false;
		}

		logger.fine("Physical contact detected.");
		return true;
	}

	/**
	 * creates spatial force condition to detect "touching" of the environment
	 * this is the magnitude of all motions
	 */
	private ForceCondition magnitudeForceCondition(ObjectFrame objectFrame, double threshold, ITaskLogger logger) {
		logger.fine("Creating magnitude force condition with threshold of " + threshold + "N of the object frame "
				+ objectFrame + ".");

		// The threshold is logged in newtons and is passed as given to the spatial force condition
		// on the measured frame.
		return ForceCondition.createSpatialForceCondition(objectFrame, threshold);
	}

	private MotionResult performBaseCalculation() {
		// This container is replaced by each later entry-point move, so the returned one belongs
		// to the last motion queued.
		IMotionContainer motionContainer = _tcp.moveAsync(BasicMotions.ptp(_entryPoint)
				.setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_CALIBRATION_BLENDING));

		Vector contactOffsetDirection = Vector.of(0, 0, 0);
		// Directions come from the provisional base and the taught poses, before any entry of
		// _pmeasured is overwritten.
		Vector[] contactVectors = calculateContactVectors(_calculatedBase, _entryPoint.copy(), _pmeasured);

		// Points 0-2 are touched along the Z contact vector, 3-4 along X and 5 along Y, each
		// scaled by DEFAULT_CONTACT_TARGET_SCALAR to set the approach and overshoot distance.
		for (int i = 0; i < _calibrationPointNames.size(); i++) {
			// calculate the direction which the robot should contact the plane,
			// the
			// plane is defined by the calibration points
			if (i < _numOfContactVector) {
				this._taskLogger
						.fine("Perform contact move " 
								+ i + " in the direction of " + contactVectors[2] + "\n");
				contactOffsetDirection = contactVectors[2].multiply(DefaultValues.DEFAULT_CONTACT_TARGET_SCALAR);
			} else if (i < 5) {
				this._taskLogger
						.fine("Perform contact move " 
								+ i + " in the direction of " + contactVectors[0] + "\n");
				contactOffsetDirection = contactVectors[0].multiply(DefaultValues.DEFAULT_CONTACT_TARGET_SCALAR);
			} else {
				this._taskLogger
						.fine("Perform contact move " 
								+ i + " in the direction of " + contactVectors[1] + "\n");
				contactOffsetDirection = contactVectors[1].multiply(DefaultValues.DEFAULT_CONTACT_TARGET_SCALAR);
			}

			// Overwrites the taught pose with the measured contact pose for this point.
			_pmeasured[i] = performContact(_contactFrames.getChild(_calibrationPointNames.get(i)),
					contactOffsetDirection);

			if (_pmeasured[i] == null) {
				this._taskLogger.error("No contact was detected during the contact motion.\n"
						+ "Please make sure the object and the robot are on the correct position.");
				// On a missed contact the robot goes back to the entry point and the block ends
				// with NOK; the base is not changed.
				motionContainer = _tcp.moveAsync(BasicMotions.ptp(_entryPoint));
				return new MotionResult(motionContainer, Result.NOK);
			}

			// After the last point of each plane group (indices 2, 4 and 5) the robot returns to
			// the entry point before the next group; other indices go straight on.
			switch (i) {
			case 2:
			case 4:
			case 5:
				motionContainer = _tcp.moveAsync(BasicMotions.ptp(_entryPoint)
						.setBlendingCart(DefaultValues.DEFAULT_CARTESIAN_CALIBRATION_BLENDING));
			default:
				break;
			}
		}
		this._taskLogger.fine("New origin is being calculated.");
		// The base is recomputed from the measured poses in place of the taught ones.
		Frame result = calculateBase(_pmeasured, _entryPoint.copy());

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		// Logged deltas are current base minus new base; angles are the differences of each Euler
		// component converted to degrees.
		this._taskLogger.info("Delta of origin relative to world:\n" + "X: "
				+ df.format(this._base.getX() - result.getX()) + "mm, Y: "
				+ df.format(this._base.getY() - result.getY()) + "mm, Z: "
				+ df.format(this._base.getZ() - result.getZ()) + "mm\n" + "A: "
				+ df.format(Math.toDegrees(this._base.getAlphaRad() - result.getAlphaRad())) + "°, "
				+ "B: " + df.format(Math.toDegrees(this._base.getBetaRad() - result.getBetaRad())) + "°, "
				+ "C: " + df.format(Math.toDegrees(this._base.getGammaRad() - result.getGammaRad())) + "°");
		// Persists the new base before the block returns OK.
		updateFrame(_base, result);
		return new MotionResult(motionContainer, Result.OK);
	}

	/**
	 * Calculate the contact direction vectors based on the {@code rawBaseFrame},
	 * the {@code entryPoint} and the {@code contactFrames}. The contact direction
	 * vectors are represented in world coordinates.</p>
	 * 
	 * @param rawBaseFrame
	 *            the temporary base frame
	 * @param entryPoint
	 *            the entry point frame
	 * @param contactFrames
	 *            touched up frames
	 * 
	 * @return three vectors in the rawBaseFrame.
	 */
	private Vector[] calculateContactVectors(final Frame rawBaseFrame, final Frame entryPoint,
			final Frame[] contactFrames) {
		// Slots 0, 1 and 2 hold the X, Y and Z contact directions, matching how
		// performBaseCalculation indexes them.
		Vector[] contactVectors = new Vector[3];

		// calculate the z contact vector
		Vector vectorZ = rawBaseFrame.transformationFromWorld().getUnitVectorZ();
		// Z points from the entry point toward the first XY point, X toward the first YZ point,
		// and Y toward the XZ point.
		contactVectors[2] = getNormalVectorByProjection(vectorZ, entryPoint, contactFrames[0]);

		// calculate the x contact vector
		Vector vectorX = rawBaseFrame.transformationFromWorld().getUnitVectorX();
		contactVectors[0] = getNormalVectorByProjection(vectorX, entryPoint, contactFrames[3]);

		// calculate the y contact vector
		Vector vectorY = rawBaseFrame.transformationFromWorld().getUnitVectorY();
		contactVectors[1] = getNormalVectorByProjection(vectorY, entryPoint, contactFrames[5]);

		for (int i = 0; i < contactVectors.length; i++) {
			if (contactVectors[i] == null) {
				return null;
			}
		}

		return contactVectors;
	}

	/**
	 * Get the normal vector of the {@code intialNormalVector} based on its
	 * projection. It makes sure that the vector would be pointed from
	 * {@code fromFrame} to {@code toFrame}.</p>
	 * 
	 * @param intialNormalVector
	 *            the initial normal vector
	 * @param fromFrame
	 *            the frame pointing from
	 * @param toFrame
	 *            the frame pointing to
	 * 
	 * @return the normalized normal vector
	 */
	private Vector getNormalVectorByProjection(final Vector intialNormalVector, final Frame fromFrame,
			final Frame toFrame) {
		if (intialNormalVector == null || fromFrame == null || toFrame == null) {
			throw new RuntimeException("The value of the parameter is null : intialNormalVector, fromFrame, toFrame.");
		}

		// Projects the vector from fromFrame to toFrame onto the given axis and normalizes it,
		// giving the axis signed to point toward toFrame. Example: axis (0,0,1), fromFrame at
		// z=100, toFrame at z=0: the dot product is -100, giving (0,0,-100), which normalizes to
		// (0,0,-1).
		final Transformation toTransformation = toFrame.transformationFromWorld();
		final Transformation fromTransformation = fromFrame.transformationFromWorld();
		// represents the vector from fromFrame to toFrame
		final Vector entryContactVector = Vector.of(toTransformation.getX() - fromTransformation.getX(),
				toTransformation.getY() - fromTransformation.getY(), toTransformation.getZ() - fromTransformation.getZ());
		return intialNormalVector.multiply(entryContactVector.dotProduct(intialNormalVector))
				.normalize();
	}

	public Frame calculateBase(Frame[] pmeasured, Frame entryPoint) {
		// The YZ and XZ planes are built perpendicular to the planes before them, so the three
		// normals can serve as the columns of a rotation matrix.
		Plane planeXY = Plane.createPlane(pmeasured[0], pmeasured[1], pmeasured[2]); // pmeasured[0-2], a plane

		// YZ plane through pmeasured[3] and pmeasured[4], perpendicular to the XY plane
		Plane planeYZ = Plane.createPlane(pmeasured[3], pmeasured[4], planeXY.getNormal());
		// XZ plane through pmeasured[5], perpendicular to the XY and YZ planes
		Plane planeXZ = Plane.createPlane(pmeasured[5], planeXY.getNormal(), planeYZ.getNormal());

		Matrix rotationMatrix = Matrix.ofColumns(planeYZ.getNormal(), planeXZ.getNormal(), planeXY.getNormal());
		Vector origin = rotationMatrix.multiply(
				Vector.of(planeYZ.getDistance(), planeXZ.getDistance(), planeXY.getDistance()));
		Frame initialBaseFrame = new Frame(Transformation.of(origin,
				rotationMatrix));  // initial base frame

		// orient the z axis of the initial base frame towards the entry point
		Vector vectorZ = initialBaseFrame.transformationFromWorld().getUnitVectorZ();
		// The Z axis keeps its line but is flipped if needed so it points from the first XY point
		// toward the entry point.
		Vector vectorZFixed = getNormalVectorByProjection(vectorZ, pmeasured[0], entryPoint).normalize();

		// orient the x axis of the initial base frame from pmeasured[3] towards pmeasured[0]
		Vector vectorX = initialBaseFrame.transformationFromWorld().getUnitVectorX();
		// The X axis is signed to point from the first YZ point toward the first XY point.
		Vector vectorXFixed = getNormalVectorByProjection(vectorX, pmeasured[3], pmeasured[0]).normalize();

		// calculate y contact vector from x contact vector and
		// z contact vector
		Vector vectorYFixed = vectorZFixed.crossProduct(vectorXFixed).normalize();

		// calculate new origin
		Vector originVector = initialBaseFrame.transformationFromWorld().getTranslation();

		// Y is Z cross X, which completes a right-handed frame; the origin from the plane
		// calculation is kept unchanged.
		rotationMatrix = Matrix.ofColumns(vectorXFixed, vectorYFixed, vectorZFixed);

		return new Frame(Transformation.of(originVector, rotationMatrix));
	}

	/**
	 * Compares world translation per axis and the rotational distance in radians against the
	 * limits; a value exactly at a limit passes. Example with 30 mm: dX = 30 passes, dX = 30.5
	 * fails.
	 */
	private boolean framesAreSame(AbstractFrame frameA, AbstractFrame frameB, double translation, double rotation) {
		double dX = frameA.transformationFromWorld().getX() - frameB.transformationFromWorld().getX();
		double dY = frameA.transformationFromWorld().getY() - frameB.transformationFromWorld().getY();
		double dZ = frameA.transformationFromWorld().getZ() - frameB.transformationFromWorld().getZ();
		double dR = frameA.rotationalDistanceTo(frameB);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);

		this._taskLogger.info("\nDelta of origin relative to world:\n" + "X: " + df.format(dX) + "mm, Y: "
				+ df.format(dY) + "mm, Z: " + df.format(dZ) + "mm" + "\nDelta of rotation:\n" + "R: "
				+ df.format(Math.toDegrees(dR)) + "°");

		if (Math.abs(dX) > translation || Math.abs(dY) > translation || Math.abs(dZ) > translation
				|| Math.abs(dR) > Math.toRadians(rotation))
			return false;
		return true;
	}

	private void updateFrame(final ObjectFrame baseName, final AbstractFrame newBase) {
		// Update the reference base
		final RoboticsAPIContext context = this._lbr.getContext();
		final IPersistenceEngine engine = context.getEngine(IPersistenceEngine.class);
		final XmlApplicationDataSource defaultDataSource = (XmlApplicationDataSource) engine.getDefaultDataSource();
		// The new base is stored relative to the existing frame's parent in the default XML data
		// source, and the file is then saved.
		defaultDataSource.changeFrameTransformation(baseName,
				baseName.getParent().transformationTo(newBase));
		defaultDataSource.saveFile(false);
	}


	/**
	 * Pairs the block result with the last queued motion so run can wait for that motion before
	 * returning.
	 */
	static final class MotionResult {

		private final Result _blockResult;
		private final IMotionContainer _container;

		public MotionResult(final IMotionContainer container, final Result blockResult) {
			this._blockResult = blockResult;
			this._container = container;
		}

		public Result getBlockResult() {
			return this._blockResult;
		}

		public IMotionContainer getMotionContainer() {
			return this._container;
		}

	}

}
