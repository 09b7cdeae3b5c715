package com.prisania;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's Unity player, opened once the consent popups are accepted.
 */
public class DPUnityPlayerActivity extends UnityPlayerActivity {
}
