package com.yc;

/**
 * 平台开关：MoreGame 为 true 时主菜单显示“更多游戏”。
 */
public class MainMIDlet {
	/**
	 * Static, so one switch holds for the whole process.
	 */
	static boolean MoreGame = true;
}
