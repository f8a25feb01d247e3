// Stand-in for the Newland NSDK's module manager interface, as NewlandDevice calls it.
package com.newland.nsdk.core.api.internal;

import android.content.Context;

public interface NSDKModuleManager {
    void init(Context context);

    /** The SDK module of the given name. */
    Object getModule(String name);
}
