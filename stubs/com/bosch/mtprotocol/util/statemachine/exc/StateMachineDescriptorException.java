// Stand-in for the descriptor error of the Bosch laser-meter (GLM) "mtprotocol" device SDK's state machine,
// which no registry serves.
package com.bosch.mtprotocol.util.statemachine.exc;

public class StateMachineDescriptorException extends Exception {
	public StateMachineDescriptorException(String message) {
		super(message);
	}
}
