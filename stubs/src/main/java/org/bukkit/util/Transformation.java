// Stand-in for the Minecraft server API (Bukkit), written for NitroCasino's stand-in server: only what the plug-in calls.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** How a display entity is moved, turned and scaled: only a game client draws it, so nothing keeps it. */
public class Transformation {
    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
    }
}
