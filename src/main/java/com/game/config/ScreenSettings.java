/*
 * Global mutable display and motion values kept as static fields: a 520×640 screen, a unit scale,
 * alpha, speed and gain, and a maxSpeed of 5; any code may overwrite them.
 */
package com.game.config;

public class ScreenSettings {
	public static int screenWidth = 520;
	public static int screenHeight = 640;
	public static float scale = 1.0f;
	public static float alpha = 1.0f;
	public static float speed = 1.0f;
	public static float gain = 1.0f;
	public static float maxSpeed = 5.0f;
	public static float offsetX = 0f;
	public static float offsetY = 0f;
	
	public static float velocityX = 0;
	public static float velocityY = 0;
	public static float accel = 0f;
	
	public static final int[] shadeLevels = {
		255,187,173,160
	};
}
