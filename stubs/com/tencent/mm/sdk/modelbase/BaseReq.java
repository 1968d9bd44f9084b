// Stand-in for the WeChat SDK (libammsdk) class of the same name: WeChat itself is not part of this build.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq implements Serializable {
}
