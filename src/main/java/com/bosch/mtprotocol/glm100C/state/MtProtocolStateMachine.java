/*
 * Builds, once and lazily, a shared description of the protocol's states and hands it to each new
 * MtProtocolStateMachine through the superclass constructor. The description names twelve events
 * and six states and wires two paths. On the master path, the machine goes from ready to sending,
 * then to receiving, and back to ready. On the slave path, it goes from listening to receiving and
 * back to listening. Switch events move the machine between the two idle states.
 */
package com.bosch.mtprotocol.glm100C.state;

import com.bosch.mtprotocol.util.statemachine.Descriptor;
import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;
import com.bosch.mtprotocol.util.statemachine.impl.DescriptorImpl;
import com.bosch.mtprotocol.util.statemachine.impl.StateMachineImpl;

public class MtProtocolStateMachine extends StateMachineImpl {

	public static Descriptor descriptor;
	
	/**
	 * Synchronized so that racing first callers cannot each build a descriptor; every later call
	 * returns the instance already stored.
	 */
	public static synchronized Descriptor getOrCreateDescriptor() {
		if (descriptor == null) {
			descriptor = new DescriptorImpl();
			descriptor.defineEvent("INITIALIZE_MASTER");
			descriptor.defineEvent("INITIALIZE_SLAVE");
			descriptor.defineEvent("SWITCH_TO_SLAVE");
			descriptor.defineEvent("SWITCH_TO_MASTER");
			descriptor.defineEvent("SEND_START");
			descriptor.defineEvent("SEND_FINISH");
			descriptor.defineEvent("RECEIVE_START");
			descriptor.defineEvent("RECEIVE_FINISH");
			descriptor.defineEvent("RESEND");
			descriptor.defineEvent("SEND_ERROR_FRAME");
			descriptor.defineEvent("SET_TIMEOUT");
			descriptor.defineEvent("RESET");
			try {
				descriptor.defineState("NOT_INITIALIZED",
						true);
				descriptor.defineState("MASTER_READY");
				descriptor.defineState("MASTER_SENDING");
				descriptor.defineState("MASTER_RECEIVING");
				descriptor.defineState("SLAVE_LISTENING");
				descriptor.defineState("SLAVE_RECEIVING");
				// Initialization chooses the role: INITIALIZE_MASTER leads to MASTER_READY, and
				// INITIALIZE_SLAVE leads to SLAVE_LISTENING.
				descriptor.defineTransition(
						"NOT_INITIALIZED",
						"MASTER_READY",
						"INITIALIZE_MASTER");
				descriptor.defineTransition(
						"NOT_INITIALIZED",
						"SLAVE_LISTENING",
						"INITIALIZE_SLAVE");
				descriptor.defineTransition(
						"MASTER_READY",
						"SLAVE_LISTENING",
						"SWITCH_TO_SLAVE");
				descriptor.defineTransition(
						"SLAVE_LISTENING",
						"MASTER_READY",
						"SWITCH_TO_MASTER");
				descriptor.defineTransition(
						"MASTER_READY",
						"MASTER_SENDING",
						"SEND_START");
				descriptor.defineTransition(
						"MASTER_SENDING",
						"MASTER_RECEIVING",
						"SEND_FINISH");
				descriptor.defineTransition(
						"SLAVE_LISTENING",
						"SLAVE_RECEIVING",
						"RECEIVE_START");
				descriptor.defineTransition(
						"SLAVE_RECEIVING",
						"SLAVE_LISTENING",
						"RECEIVE_FINISH");
				// Both RECEIVE_FINISH and SET_TIMEOUT take MASTER_RECEIVING back to MASTER_READY.
				descriptor.defineTransition(
						"MASTER_RECEIVING",
						"MASTER_READY",
						"RECEIVE_FINISH");
				// RESEND loops back to MASTER_SENDING, so a cycle can repeat SEND_FINISH without
				// passing through MASTER_READY.
				descriptor.defineTransition(
						"MASTER_RECEIVING",
						"MASTER_SENDING",
						"RESEND");
				descriptor.defineTransition(
						"MASTER_SENDING",
						"MASTER_READY",
						"SET_TIMEOUT");
				descriptor.defineTransition(
						"MASTER_RECEIVING",
						"MASTER_READY",
						"SET_TIMEOUT");
				descriptor.defineTransition(
						"SLAVE_RECEIVING",
						"SLAVE_LISTENING",
						"SET_TIMEOUT");
				// RESET transitions are defined only from the two idle states, SLAVE_LISTENING and
				// MASTER_READY.
				descriptor.defineTransition(
						"SLAVE_LISTENING",
						"NOT_INITIALIZED",
						"RESET");
				descriptor.defineTransition(
						"MASTER_READY",
						"NOT_INITIALIZED",
						"RESET");
			} catch (StateMachineDescriptorException e) {
				// The field is assigned before this block, so after this failure a later call
				// returns the partly defined descriptor instead of rebuilding it.
				throw new RuntimeException("Can't define a state machine", e);
			}
		}
		return descriptor;
	}

	/**
	 * Every instance is given the same descriptor object.
	 */
	public MtProtocolStateMachine() {
		super(getOrCreateDescriptor());
	}

}
