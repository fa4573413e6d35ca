/*
 * Receives media-button broadcasts and turns presses of next, previous, play and pause into
 * MusicControlBussBean events on the default EventBus, each carrying the matching key code. Other
 * actions and other keys post nothing, so the subscribers of that event decide what each press
 * does.
 */
package com.jalbebex.smartbulb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;

public class BluetoothBoxControl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        KeyEvent key_event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

            // 如果是音乐媒体涉及到的快捷键
            int keyCode = key_event.getKeyCode();

            int keyAction = key_event.getAction();

            // 按下与松开均会发送广播，这里只处理按下
            if (keyAction == KeyEvent.ACTION_DOWN) {
                // Only these four key codes post an event. Each posts the same code it matched, so
                // a subscriber can compare the value against KeyEvent constants directly.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT: //切换下一首
                        EventBus.getDefault().post(new MusicControlBussBean(KeyEvent.KEYCODE_MEDIA_NEXT));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS: //切换上一首
                        EventBus.getDefault().post(new MusicControlBussBean(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY: //播放
                        EventBus.getDefault().post(new MusicControlBussBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE: //暂停
                        EventBus.getDefault().post(new MusicControlBussBean(KeyEvent.KEYCODE_MEDIA_PAUSE));
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
