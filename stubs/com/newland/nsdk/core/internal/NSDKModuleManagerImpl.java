// Stand-in for the Newland NSDK's module manager (com.newland.nsdk.core.internal.NSDKModuleManagerImpl),
// as NewlandDevice calls it. Its only module is the card reader of a terminal with no card
// presented, handed out for any module name.
package com.newland.nsdk.core.internal;

import android.content.Context;
import com.newland.nsdk.core.api.internal.NSDKModuleManager;
import com.newland.nsdk.core.internal.cardreader.CardReaderImpl;

public class NSDKModuleManagerImpl implements NSDKModuleManager {
    private static NSDKModuleManagerImpl instance;

    private final CardReaderImpl cardReader = new CardReaderImpl();

    private NSDKModuleManagerImpl() {
    }

    public static synchronized NSDKModuleManagerImpl getInstance() {
        if (instance == null) {
            instance = new NSDKModuleManagerImpl();
        }
        return instance;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Object getModule(String name) {
        return cardReader;
    }
}
