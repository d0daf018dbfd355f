/*
 * A block that binds to the awaitable found through Awaitables.of for a given object frame and
 * releases it when run. setAwaitableObject must be called before run, since run uses the stored
 * awaitable directly. Any exception from release propagates out of run.
 */
package com.quatelor.basictoolbox.library;

import com.quatelor.appframework.ApplicationBlock;
import com.quatelor.appframework.BlockIcon;
import com.quatelor.appframework.Icon;
import com.quatelor.appframework.Input;
import com.quatelor.basictoolbox.blocking.Awaitables;
import com.quatelor.basictoolbox.blocking.IAwaitable;
import com.quatelor.basictoolbox.util.TaskLoggers;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.task.ITaskLogger;

import javax.inject.Inject;

/**
 * Releases the awaitable bound to the given frame using {@link IAwaitable#release()}.
 *
 * Frame must be properly set.
 *
 * @see Awaitables
 * @see IAwaitable
 */
@UseRoboticsAPIContext
@Icon(id=BlockIcon.ON_OFF)
public class Release extends ApplicationBlock<Release.Result> {
    private final ITaskLogger _logger;
    private IAwaitable _awaitable;

    /**
     * OK is the only value, so a run that returns has always succeeded.
     */
    public enum Result {
        OK
    }

    @Inject
    public Release(ITaskLogger logger) {
        this._logger = TaskLoggers.newWithPrefix(Release.class.getSimpleName(), logger);
    }

    @Input
    public void setAwaitableObject(ObjectFrame awaitableObject) {
        // Each call replaces the awaitable bound earlier, so the last frame set wins.
        _awaitable = Awaitables.of(awaitableObject);
        _logger.fine(awaitableObject.getName() + " set as IAwaitable.");
    }

    @Override
    public Result run() throws Exception {
        _awaitable.release();
        _logger.info("Awaitable released: " + _awaitable);
        return Result.OK;
    }
}
