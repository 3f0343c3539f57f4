/*
 * Holds status details for one receiver: a serial, the hardware, a ReceiverState, and connected,
 * lastSeen and explain kept as raw Strings.
 */
package com.eldenia.app.generated.jvd.soa.receiver;

public class ReceiverInfo {

	/**
	 * connected and lastSeen are Strings, not boolean or time types, so any comparison or parsing
	 * of them happens in the caller.
	 */
	private String connected;
	private String explain;
	private String hardware;
	private String lastSeen;
	private String serial;
	/**
	 * state can be null, so switching on it needs a null check first.
	 */
	private ReceiverState state;

	public String getConnected() {
		return connected;
	}

	public String getExplain() {
		return explain;
	}

	public String getHardware() {
		return hardware;
	}

	public String getLastSeen() {
		return lastSeen;
	}

	public String getSerial() {
		return serial;
	}

	public ReceiverState getState() {
		return state;
	}

	public void setConnected(final String connected) {
		this.connected = connected;
	}

	public void setExplain(final String explain) {
		this.explain = explain;
	}

	public void setHardware(final String hardware) {
		this.hardware = hardware;
	}

	public void setLastSeen(final String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public void setSerial(final String serial) {
		this.serial = serial;
	}

	public void setState(final ReceiverState state) {
		this.state = state;
	}

}
