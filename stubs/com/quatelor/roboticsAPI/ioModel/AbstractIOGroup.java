// Stand-in for the robot controller's robotics API (not the maker's code): a named group of digital inputs and outputs.
package com.quatelor.roboticsAPI.ioModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractIOGroup {
    private final List<Input> _inputs = new ArrayList<Input>();
    private final List<Output> _outputs = new ArrayList<Output>();

    protected AbstractIOGroup(String name, int inputCount, int outputCount) {
        for (int i = 1; i <= inputCount; i++) {
            _inputs.add(new Input(name + "/Input" + i));
        }
        for (int i = 1; i <= outputCount; i++) {
            _outputs.add(new Output(name + "/Output" + i));
        }
    }

    public List<Input> getInputs() {
        return _inputs;
    }

    public List<Output> getOutputs() {
        return _outputs;
    }
}
