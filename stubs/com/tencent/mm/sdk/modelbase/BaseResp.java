// Stand-in for the WeChat SDK (libammsdk) class of the same name: WeChat itself is not part of this build.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * A reply from WeChat; errCode is one of {@link ErrCode}.
 */
public abstract class BaseResp implements Serializable {

	/**
	 * Fewer codes than the SDK, which also defines ERR_COMM, ERR_SENT_FAILED and ERR_UNSUPPORT.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
