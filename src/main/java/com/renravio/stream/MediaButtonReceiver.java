/*
 * Turns system broadcasts into action intents for the class that
 * StreamPlayerService.getServiceClass returns, starting each one with startService. Media keys
 * become play/pause, pause or play actions, and the stop key also sends pause. Audio becoming
 * noisy sends an attenuate action, and a Bluetooth disconnect sends pause. A connectivity change
 * forwards the network state name. A volume change forwards the new level, or forwards a dump of
 * its extras as an anomaly when the level extras are missing. sendServiceAction handles every
 * action that carries no extras.
 */
package com.renravio.stream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * BroadcastReceiver to handle media button events
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * The platform creates manifest-declared receivers through a public no-argument constructor,
     * so this one has to stay.
     */
    public MediaButtonReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A switch on a String throws NullPointerException when the broadcast has no action.
        switch (intent.getAction()) {
            case Intent.ACTION_MEDIA_BUTTON:

                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) {
                    return;
                }

                int action = event.getAction();
                // Only key release acts. The ACTION_DOWN of the same press is ignored, so one
                // press sends one service intent.
                if (action == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.v(MediaButtonReceiver.class.getSimpleName(),
                                    String.format("MediaButtonIntent: ACTION_MEDIA_BUTTON - play/pause toggle [%s]", intent));
                            sendServiceAction(context, "com.renravio.action.PLAYPAUSE");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Log.v(MediaButtonReceiver.class.getSimpleName(),
                                    String.format("MediaButtonIntent: KEYCODE_MEDIA_STOP - stop: [%s]", intent));
                            // The stop key sends the same pause action as the pause key, so the
                            // service keeps its player instead of being told to stop.
                            sendServiceAction(context, "com.renravio.action.PAUSE");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.v(MediaButtonReceiver.class.getSimpleName(),
                                    String.format("MediaButtonIntent: KEYCODE_MEDIA_PAUSE - pause: [%s]", intent));
                            sendServiceAction(context, "com.renravio.action.PAUSE");
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.v(MediaButtonReceiver.class.getSimpleName(),
                                    String.format("MediaButtonIntent: KEYCODE_MEDIA_PLAY - play: [%s]", intent));
                            sendServiceAction(context, "com.renravio.action.PLAY");
                            break;
                        default:
                            Log.w(MediaButtonReceiver.class.getSimpleName(),
                                    String.format("MediaButtonIntent: unhandled! - [%s]", intent));
                            break;
                    }
                }
                break;
            // Headphones unplugging lowers the output through ATTENUATE rather than pausing
            // playback.
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                sendServiceAction(context, "com.renravio.action.ATTENUATE");
                break;
            // A requested disconnect and a completed disconnect fall through to the same pause.
            case "android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED":
            case "android.bluetooth.device.action.ACL_DISCONNECTED":
                Log.v(MediaButtonReceiver.class.getSimpleName(), String.format("BlueToothIntent: [%s]", intent));
                sendServiceAction(context, "com.renravio.action.PAUSE");
                break;
            // A Bluetooth connection is only logged. Playback is not resumed.
            case "android.bluetooth.device.action.ACL_CONNECTED":
                Log.v(MediaButtonReceiver.class.getSimpleName(), String.format("BlueToothIntent: ACL_CONNECTED: [%s]", intent));
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                // network information
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                Log.i(MediaButtonReceiver.class.getSimpleName(), String.format("Connectivity update detected: %s", networkInfo));
                Intent startIntent = new Intent(context, StreamPlayerService.getServiceClass());

                // If the broadcast has no network info extra, networkInfo is null and this line
                // throws. Otherwise the extra holds the NetworkInfo.State enum name, such as
                // "CONNECTED" or "DISCONNECTED".
                startIntent.putExtra("EXTRA_STATE", networkInfo.getState().name());
                startIntent.setAction("com.renravio.action.ACTION_CHANGE_STREAM");
                context.startService(startIntent);

                break;
            case "android.media.VOLUME_CHANGED_ACTION":
                Bundle extras = intent.getExtras();
                // Both the new and the previous level are needed to decide whether anything
                // changed. If either is missing, the else branch reports the broadcast as an
                // anomaly.
                if (extras != null && extras.containsKey("android.media.EXTRA_VOLUME_STREAM_VALUE")
                        && extras.containsKey("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE")) {

                    int currentVol = extras.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
                    int initialVol = extras.getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");

                    // The service is only told about real changes. For example, previous 5 and
                    // current 7 sends EXTRA_VOLUME 7, while previous 7 and current 7 sends
                    // nothing.
                    if(initialVol != currentVol) {
                        Intent volumeChangedIntent = new Intent(context, StreamPlayerService.getServiceClass());
                        volumeChangedIntent.setAction("com.renravio.action.HARDWARE_VOLUME_CHANGED");
                        volumeChangedIntent.putExtra("EXTRA_VOLUME", currentVol);
                        context.startService(volumeChangedIntent);
                    }

                } else {

                    // capture the extras of the unexpected intent for logging

                    StringBuffer sb = new StringBuffer();
                    // Each extra becomes one "Key: [k] Value: [v]" line. When there are no extras
                    // at all, the text is "No extras!".
                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            sb.append("Key: [")
                                    .append(key)
                                    .append("] ")
                                    .append("Value: [")
                                    .append(extras.get(key))
                                    .append("] ")
                                    .append('\n');
                        }
                    } else {
                        sb.append("No extras!");
                    }

                    Log.w("MediaButtonReceiver", sb.toString());

                    // notify the service of the anomaly
                    Intent anomolyIntent =  new Intent(context, StreamPlayerService.getServiceClass());
                    // The service receives exactly the same text that was just logged.
                    anomolyIntent.setAction("com.renravio.action.ACTION_ANOMOLY");
                    anomolyIntent.putExtra("EXTRA_INFORMATION", sb.toString());
                    context.startService(anomolyIntent);
                }
                break;
            default:
                Log.v(MediaButtonReceiver.class.getSimpleName(), String.format("unhandled intent: [%s]", intent));
                break;
        }
    }

    /**
     * Every action that carries no extras goes through this helper, with the action name as the
     * only payload.
     */
    private void sendServiceAction(Context context, String actionName) {
        Intent startIntent = new Intent(context, StreamPlayerService.getServiceClass());
        startIntent.setAction(actionName);
        context.startService(startIntent);
    }
}
