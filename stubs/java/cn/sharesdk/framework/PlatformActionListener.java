/*
 * Stand-in for the ShareSDK share service's PlatformActionListener (cn.sharesdk.framework), which
 * no registry serves. The callbacks the app implements.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    public void onComplete(Platform platform, int action, HashMap<String, Object> result);

    public void onError(Platform platform, int action, Throwable throwable);

    public void onCancel(Platform platform, int action);
}
