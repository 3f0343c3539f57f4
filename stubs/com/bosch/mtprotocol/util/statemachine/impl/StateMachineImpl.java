// Stand-in for the state machine base of the Bosch laser-meter (GLM) "mtprotocol" device SDK,
// which no registry serves. MtProtocolStateMachine only builds it on a descriptor; it starts in the
// descriptor's initial state.
package com.bosch.mtprotocol.util.statemachine.impl;

import com.bosch.mtprotocol.util.statemachine.Descriptor;

public class StateMachineImpl {
	public final Descriptor _descriptor;
	public String _state;

	public StateMachineImpl(Descriptor descriptor) {
		_descriptor = descriptor;
		if (descriptor instanceof DescriptorImpl)
			_state = ((DescriptorImpl) descriptor)._initialState;
	}
}
