/*
 * Group type that adds nothing but a border-width constant of 580.
 */
package com.draratro.aclock.ui;

import jp.zalleza.gdx.scene2d.GroupEx;

public class Detail extends GroupEx {
	public static final float BORDER_WIDTH = 580f;
}
