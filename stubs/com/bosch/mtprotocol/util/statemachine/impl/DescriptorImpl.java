// Stand-in for the descriptor of the Bosch laser-meter (GLM) "mtprotocol" device SDK's state machine,
// which no registry serves. Records events, states and transitions; a state or transition that names
// an unknown state or event, or a second initial state, is refused.
package com.bosch.mtprotocol.util.statemachine.impl;

import com.bosch.mtprotocol.util.statemachine.Descriptor;
import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DescriptorImpl implements Descriptor {
	public final Set<String> _events = new HashSet<>();
	public final Set<String> _states = new HashSet<>();
	// key: from state + "/" + event, value: target state
	public final Map<String, String> _transitions = new HashMap<>();
	public String _initialState;

	public void defineEvent(String name) {
		_events.add(name);
	}

	public void defineState(String name) throws StateMachineDescriptorException {
		defineState(name, false);
	}

	public void defineState(String name, boolean initial) throws StateMachineDescriptorException {
		if (!_states.add(name))
			throw new StateMachineDescriptorException("State defined twice: " + name);
		if (initial) {
			if (_initialState != null)
				throw new StateMachineDescriptorException("Second initial state: " + name);
			_initialState = name;
		}
	}

	public void defineTransition(String from, String to, String event) throws StateMachineDescriptorException {
		if (!_states.contains(from) || !_states.contains(to))
			throw new StateMachineDescriptorException("Unknown state in transition " + from + " -> " + to);
		if (!_events.contains(event))
			throw new StateMachineDescriptorException("Unknown event: " + event);
		_transitions.put(from + "/" + event, to);
	}
}
