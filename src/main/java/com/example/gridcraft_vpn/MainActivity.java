/*
 * Entry activity. On create, it builds the V2Ray plug-in and registers one handler per channel
 * name. It then forwards every activity result to that plug-in, so the two share the plug-in
 * instance.
 */
package com.example.gridcraft_vpn;

import android.content.Intent;
import android.os.Bundle;

import app.channel.ChannelCallHandler;
import app.channel.MethodCallDispatcher;
import app.tasks.BaseActivity;

import billing.BillingState;

import calls.CallHandler;

import common.Pair;

import java.util.HashMap;
import java.util.Map;

import plugin.V2rayPlugin;

/**
 * The program's start. It holds the channel table that the Flutter engine would hold: the Dart side
 * sends each call to the handler registered under the channel's name.
 */
public class MainActivity extends BaseActivity {
    /**
     * Keyed by channel name; a later put under the same name replaces the earlier handler.
     */
    public final Map<String, CallHandler> channels = new HashMap<>();
    /**
     * Null until onCreate, and onActivityResult depends on it being set.
     */
    public V2rayPlugin plugin;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // super runs first, so lifecycle observers run before any channel exists.
        super.onCreate(savedInstanceState);
        plugin = new V2rayPlugin(this);
        // apps, country and dns use the same handler class, told apart by the kind number.
        channels.put("apps", new ChannelCallHandler(this, 0));
        channels.put("country", new ChannelCallHandler(this, 1));
        channels.put("dns", new ChannelCallHandler(this, 2));
        // The v2ray channel goes through a dispatcher over the plug-in, with the application
        // context, not the activity, as the first element of the pair.
        channels.put("v2ray", new MethodCallDispatcher(plugin, 0, new Pair(getApplicationContext(), null)));
        channels.put("billing", new BillingState(this));
    }

    /**
     * The VPN consent screen answers here; the plug-in completes the waiting permission request.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after super, for every request code; the plug-in decides which ones are its own.
        plugin.onActivityResult(requestCode, resultCode, data);
    }
}
