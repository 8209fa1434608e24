package net.solmedex;

import android.content.Context;

import net.solmedex.sdk.api.Channel;

/** A "btlespp" channel with the Context that BleClient reaches Bluetooth through. */
public class BtleSppChannel extends Channel {

    private final Context context;

    public BtleSppChannel(Context context, Channel channel) {
        super(channel.getId(), channel.getUrl());
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
