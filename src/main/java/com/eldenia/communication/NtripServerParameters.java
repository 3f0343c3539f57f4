package com.eldenia.communication;

/**
 * The receiver's NTRIP server (it sends its corrections to a caster): the caster's IP address or,
 * when the address is 0.0.0.0, its host name, the port, user, password, mount point, the host
 * field and the protocol version.
 */
public class NtripServerParameters
{
	public String _address = "";
	public String _name = "";
	public String _port = "";
	public String _user = "";
	public String _password = "";
	public String _mount_point = "";
	public String _host = "";
	public String _protocol_version = "";

	/**
	 * True when _address is a dotted IP address of its own (not empty and not 0.0.0.0), so the
	 * caster is reached by address and not by _name.
	 */
	public boolean isIP()
	{
		if (_address == null || _address.length() == 0 || _address.equals("0.0.0.0"))
			return false;
		for (int i = 0; i < _address.length(); i++)
		{
			char c = _address.charAt(i);
			if (c != '.' && (c < '0' || c > '9'))
				return false;
		}
		return true;
	}
}
