// Stand-in for the Datecs printer SDK's protocol adapter: the stand-in printer speaks plain text, no framed protocol.
package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolAdapter {

	public class Channel {
		public InputStream getInputStream() {
			return mIn;
		}

		public OutputStream getOutputStream() {
			return mOut;
		}
	}

	private final InputStream mIn;
	private final OutputStream mOut;

	public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
		mIn = in;
		mOut = out;
	}

	public boolean isProtocolEnabled() {
		return false;
	}

	public Channel getChannel(int channel) throws IOException {
		return new Channel();
	}
}
