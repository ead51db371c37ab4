package com.elrotro.starter.android;

import com.alibaba.fastjson.JSONObject;
import com.unity3d.player.UnityPlayer;

/**
 * The app's bridge to its Unity part: commands go to the Unity game object that listens for them.
 */
public class UnityBridge {
    private static final UnityBridge instance = new UnityBridge();

    public static UnityBridge Instance() {
        return instance;
    }

    public void sendCmd(String cmd, String data) {
        JSONObject message = new JSONObject();
        message.put("cmd", cmd);
        message.put("data", data);
        // The Unity side needs a game object named AndroidBridge with an OnCommand method that
        // takes this JSON.
        UnityPlayer.UnitySendMessage("AndroidBridge", "OnCommand", message.toJSONString());
    }
}
