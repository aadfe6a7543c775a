// Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): it only prints each
// message that the game shell sends to Unity.
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + " " + message);
    }
}
