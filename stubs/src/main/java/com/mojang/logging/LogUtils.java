// Stand-in for the host's LogUtils (skeleton; members follow the mod's calls).
package com.mojang.logging;

public class LogUtils {
}
