// Stand-in for the state-machine descriptor of the Bosch laser-meter (GLM) "mtprotocol" device SDK,
// which no registry serves. Holds the members MtProtocolStateMachine calls.
package com.bosch.mtprotocol.util.statemachine;

import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;

public interface Descriptor {
	void defineEvent(String name);
	void defineState(String name) throws StateMachineDescriptorException;
	void defineState(String name, boolean initial) throws StateMachineDescriptorException;
	void defineTransition(String from, String to, String event) throws StateMachineDescriptorException;
}
