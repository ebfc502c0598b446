/*
 * Game-side helpers for a Games session that share its player, npcs and MainDisp tables. They
 * spawn and pool Magic bullets kept sorted by screen y, start skill attacks and arm the follow-up
 * QTE button state, toggle the player's flying, spawn enemies, and roll and pick up dropped goods.
 * Magic and enemy graphics are found by scanning game.nObjItem[1] for the item whose nObjSpeed
 * bits 4 to 9 match a skill id. Dropped goods are kept in downGoods as five-short records, written
 * by ObjDownGoods and picked up when FlyCrossMap lands the player. The flying flag is static, so
 * every instance shares it.
 */
package com.yc;

import com.ycgame.t31.GameActivity;

import java.util.Vector;

public class GamesData
{
	protected Games game;
	protected MainDisp disp;
	/**
	 * Pool of Magic objects, kept ordered by Fin_MagicInsert; it is not created here, so it must
	 * be assigned before Fin_CreatMagic or Fin_MagicInsert run.
	 */
	protected Vector magics;
	/**
	 * True while the player is flying; FlyCrossMap flips it on each take-off or clear landing.
	 */
	static boolean FlyCrossMap = false;
    
	public GamesData(Games game)
	{
		this.game = game;
		this.disp = game.disp;
	}
	/**
	 * Each entry is a short[5] holding the value or id, pixel x, pixel y, goods type and count, as
	 * built in ObjDownGoods.
	 */
	protected Vector downGoods = new Vector();
	/**
	 * Grid offsets for successive drops from one object: the first lands on its own cell and the
	 * next four on neighbouring cells; with five rows there are at most five drops.
	 */
	protected byte[][] nGoodsXY ={
		{ 0, 0 },
		{ 0, 1 },
		{ 1, 0 },
		{ 0, -1 },
		{ -1, 0 } };
	
	/**
	 * Only conditionId 0 is handled. It sets the magic frame shown on the player (param1 == 1) or
	 * on every drawn npc whose nByteData[8] equals param1, or clears it when param2 is 5. Frames
	 * come from nObjPos of the first nObjItem[1] entry whose skill bits equal 53, falling back to
	 * entry 0 when none match.
	 */
	void EventTask(XObj p, int conditionId, int param1, int param2, int param3)
	{
		switch (conditionId)
		{
			case 0:
			{
				if (param1 == 1) // player
				{
					if (param2 == 5) game.player.nMagicPos = null;
					else
					{
						int mIndex = 0;
						for (int i = 0; i < game.nObjItem[1].length; i++)
						{
							short item = game.nObjItem[1][i];
							// (speed >> 4) & 0x3f keeps bits 4 to 9; for example, a speed of 0x350
							// gives 0x35, which is 53.
							if ((game.disp.nObjSpeed[item] >> 4 & 0x3f) == 53)
							{
								mIndex = i;
								break;
							}
						}
						game.player.nMagicPos = game.disp.nObjPos[game.nObjItem[1][mIndex]][param2];
					}
				}
				else
				{
					// Xac dinh npcindex
					for (int npcIndex = 0; npcIndex < game.npcs.size(); npcIndex++)
					{
						XObj obj = (XObj) game.npcs.elementAt(npcIndex);
						if (obj.nDrawPos != null)
						{
							// There is no break, so every matching npc is updated, not just the
							// first.
							if (obj.nByteData[8] == param1)
							{
								if (param2 == 5) obj.nMagicPos = null;
								else
								{
									int mIndex = 0;
									for (int i = 0; i < game.nObjItem[1].length; i++)
									{
										short item = game.nObjItem[1][i];
										if ((game.disp.nObjSpeed[item] >> 4 & 0x3f) == 53)
										{
											mIndex = i;
											break;
										}
									}
									obj.nMagicPos = game.disp.nObjPos[game.nObjItem[1][mIndex]][param2];
								}
							}
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Fires a magic of the given skill at x, y. It reuses the first inactive pooled Magic if there
	 * is one, otherwise it makes a new one. In both cases the magic is inserted with bForce set.
	 */
	protected void Fin_CreatMagic(int x, int y, int dir, int skill, int param, XObj p)
	{
		int mIndex = 0;
		// Falls back to entry 0 when no item's skill bits match.
		for (int i = 0; i < game.nObjItem[1].length; i++)
		{
			short item = game.nObjItem[1][i];
			if ((disp.nObjSpeed[item] >> 4 & 0x3f) == skill)
			{
				mIndex = i;
				break;
			}
		}
		int mi = -1;
		for (int i = 0; i < magics.size(); i++)
		{
			Magic mc = (Magic) magics.elementAt(i);
			if (mc.nPos[3] < 0) // inactive
			{
				mc = (Magic) magics.elementAt(i);
				// The magic is taken out before setBullet changes its position, then reinserted at
				// its new sorted place. Left where it was, it would break the order that
				// Fin_MagicInsert's binary search relies on.
				magics.removeElementAt(i);
				mi = 1;
				int itemid = game.nObjItem[1][mIndex];
				mc.setBullet(x, y, disp.nObjPos[itemid], disp.nObjSpeed[itemid], skill, dir, param, p, i);
				Fin_MagicInsert(mc, true);
				break;
			}
		}
		if (mi < 0)
		{
			Magic mc = new Magic(game);
			int itemid = game.nObjItem[1][mIndex];
			// A new magic gets magics.size() + 1 as its index, while a reused one keeps its old
			// slot i.
			mc.setBullet(x, y, disp.nObjPos[itemid], disp.nObjSpeed[itemid], skill, dir, param, p, magics.size() + 1);
			Fin_MagicInsert(mc, true);
		}
	}
	/**
	 * Keeps magics sorted by ascending nPelsPos[1] (screen y), which is the order they are drawn
	 * in. Returns false without inserting when the magic is inactive, or when nPos[11] is 0 and
	 * bForce is false.
	 */
	public boolean Fin_MagicInsert(Magic mc, boolean bForce)
	{
		if ((mc.nPos[11] == 0 && !bForce) || mc.nPos[3] < 0) return false;
		if (magics.size() == 0) magics.addElement(mc);
		else
		{
			int count = magics.size();
			int min = 0;
			int max = count - 1;
			int mid = (max + min) / 2;
			short yPos = mc.nPelsPos[1];
			// A y not greater than the first one goes to the front, and one not less than the last
			// goes to the end. So the search below only runs when yPos lies strictly between the
			// two ends.
			if (yPos <= ((Magic) magics.elementAt(min)).nPelsPos[1]) magics.insertElementAt(mc, 0);
			else if (yPos < ((Magic) magics.elementAt(max)).nPelsPos[1])
			{
				// Keeps the y at min below yPos and the y at max above it until the two are
				// adjacent. Example with ys 2, 5, 9 and yPos 6: mid 1 gives 5 < 6, so min = 1;
				// then max - min = 1 ends the loop and the magic goes in at index 2. On an equal y
				// it goes right after that element.
				while (max - min > 1)
				{
					short yy = ((Magic) magics.elementAt(mid)).nPelsPos[1];
					if (yPos == yy)
					{
						min = mid;
						break;
					}
					else if (yPos > yy) min = mid;
					else max = mid;
					mid = (max + min) / 2;
				}
				magics.insertElementAt(mc, min + 1);
			}
			else magics.insertElementAt(mc, max + 1);
		}
		return true;
	}
	/**
	 * Skill ids 6 to 13 give type 1; all others give 0.
	 */
	byte SkillType(byte skillid)
	{
		switch (skillid)
		{
			case 6:
			{
				return 1;
			}
			case 7:
			{
				return 1;
			}
			case 8:
			{
				return 1;
			}
			case 9:
			{
				return 1;
			}
			case 10:
			{
				return 1;
			}
			case 11:
			{
				return 1;
			}
			case 12:
			{
				return 1;
			}
			case 13:
			{
				return 1;
			}
			default:
			{
				return 0;
			}
		}
	}

	/**
	 * Starts a skill when game.player can answer an attack and the given player's nByteData[10]
	 * state is 0, 1, 4 or 7, and returns true only then. skill[3] chooses the action played.
	 * skill[1] and attackIndex decide whether a follow-up QTE button is armed through
	 * game.lastButton, QTEButton, SkillNum, SkillButtonTime and the five disp.QTEButton flags.
	 */
	public boolean Fin_UsedSkill(XObj player, byte[] skill, byte dir, int button, int attackIndex)
	{
		if (game.player.AnswerAttack())
		{
			if ((player.nByteData[10] == 0 || player.nByteData[10] == 1 || player.nByteData[10] == 4 || player.nByteData[10] == 7))
			{
				game.SkillIndex = (byte) attackIndex;
				// skill[3] maps to actions: 10 to 26, 9 to 30, 11 to 14, 12 to 17, 13 to 20, 14 to
				// 23. Any other value keeps the current action but still returns true.
				switch (skill[3])
				{
					case 10:
					{
						// The third hit of skill 10 also sets nByteData[42] to 5 and clears
						// nByteData[6] before playing the same action.
						if (game.SkillIndex == 2)
						{
							player.nByteData[42] = 5;
							player.nByteData[6] = 0;
							player.setAction(dir, dir, 26, false);
						}
						else player.setAction(dir, dir, 26, false);
						break;
					}
					case 9:
					{
						player.setAction(dir, dir, 30, false);
						break;
					}
					case 11:
					{
						player.setAction(dir, dir, 14, false);
						break;
					}
					case 12:
					{
						player.setAction(dir, dir, 17, false);
						break;
					}
					case 13:
					{
						player.setAction(dir, dir, 20, false);
						break;
					}
					case 14:
					{
						player.setAction(dir, dir, 23, false);
						break;
					}
					default:
					{
						break;
					}
				}
				// Skills below level 5 in skill[1], and skill 9, leave the QTE state as it is.
				if (skill[1] >= 5 && skill[3] != 9)
				{
					// First hit: the pressed button goes into lastButton with a 60 tick window,
					// and only that button's flag is lit. A button outside 1 to 5 lights no flag
					// but still sets the other fields.
					if (game.SkillIndex == 0)
					{
						game.lastButton = (byte) button;
						game.QTEButton = 0;
						game.SkillNum = skill;
						game.SkillButtonTime = 60;
						if (button == 1)
						{
							disp.QTEButton1 = true;
							disp.QTEButton2 = false;
							disp.QTEButton3 = false;
							disp.QTEButton4 = false;
							disp.QTEButton5 = false;
						}
						else if (button == 2)
						{
							disp.QTEButton2 = true;
							disp.QTEButton1 = false;
							disp.QTEButton3 = false;
							disp.QTEButton4 = false;
							disp.QTEButton5 = false;
						}
						else if (button == 3)
						{
							disp.QTEButton3 = true;
							disp.QTEButton1 = false;
							disp.QTEButton2 = false;
							disp.QTEButton4 = false;
							disp.QTEButton5 = false;
						}
						else if (button == 4)
						{
							disp.QTEButton4 = true;
							disp.QTEButton1 = false;
							disp.QTEButton2 = false;
							disp.QTEButton3 = false;
							disp.QTEButton5 = false;
						}
						else if (button == 5)
						{
							disp.QTEButton5 = true;
							disp.QTEButton1 = false;
							disp.QTEButton2 = false;
							disp.QTEButton3 = false;
							disp.QTEButton4 = false;
						}
					}
					else if (game.SkillIndex == 1)
					{
						// Second hit: skill 10 at level 10 or more gets an 80 tick window, and any
						// skill at level 15 or more gets a 60 tick one. Here the button goes into
						// QTEButton and lastButton is cleared. Example: level 12 with skill 11
						// meets neither test and falls through to the reset.
						if (skill[1] >= 10 && skill[3] == 10)
						{
							game.lastButton = 0;
							game.QTEButton = (byte) button;
							game.SkillNum = skill;
							game.SkillButtonTime = 80;
							if (button == 1)
							{
								disp.QTEButton1 = true;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 2)
							{
								disp.QTEButton2 = true;
								disp.QTEButton1 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 3)
							{
								disp.QTEButton3 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 4)
							{
								disp.QTEButton4 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 5)
							{
								disp.QTEButton5 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
							}
						}
						else if (skill[1] >= 15)
						{
							game.lastButton = 0;
							game.QTEButton = (byte) button;
							game.SkillNum = skill;
							game.SkillButtonTime = 60;
							if (button == 1)
							{
								disp.QTEButton1 = true;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 2)
							{
								disp.QTEButton2 = true;
								disp.QTEButton1 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 3)
							{
								disp.QTEButton3 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton4 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 4)
							{
								disp.QTEButton4 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton5 = false;
							}
							else if (button == 5)
							{
								disp.QTEButton5 = true;
								disp.QTEButton1 = false;
								disp.QTEButton2 = false;
								disp.QTEButton3 = false;
								disp.QTEButton4 = false;
							}
						}
						else
						{
							game.lastButton = 0;
							game.SkillNum = null;
							game.SkillButtonTime = 0;
							game.QTEButton = 0;
							disp.QTEButton1 = false;
							disp.QTEButton2 = false;
							disp.QTEButton3 = false;
							disp.QTEButton4 = false;
							disp.QTEButton5 = false;
						}
					}
					else if (game.SkillIndex == 2)
					{
						game.lastButton = 0;
						game.SkillNum = null;
						game.SkillButtonTime = 0;
						game.QTEButton = 0;
						disp.QTEButton1 = false;
						disp.QTEButton2 = false;
						disp.QTEButton3 = false;
						disp.QTEButton4 = false;
						disp.QTEButton5 = false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Toggles flight. Taking off needs disp.cannotFly() to be false, but landing is allowed even
	 * where flying is barred. Only player states 0, 1, 11 and 12 act, and getSetStatus(2, 0,
	 * false) is called first in every case.
	 */
	public void FlyCrossMap(byte dir)
	{
		game.getSetStatus(2, 0, false);
		if (!disp.cannotFly() || FlyCrossMap)
		{
			if (game.player.nByteData[10] == 0
			|| game.player.nByteData[10] == 1
			|| game.player.nByteData[10] == 11
			|| game.player.nByteData[10] == 12)
			{
				if (game.player.nByteData[10] != 6
				&& game.player.nByteData[10] != 9)
				{
					game.player.nByteData[6] = 0;
					if (!FlyCrossMap)
					{
						game.player.setAction(dir, dir, 12, false);
					}
					else
					{
						// The landing spot is worked out from the player's position fields and
						// nByteData[22] and [9].
						short[] pl = game.getNewPos(game.player.nShortData[0], game.player.nShortData[1], game.player.nByteData[22], game.player.nByteData[9]);
						int landX = pl[0];
						int landY = pl[1];
						// isKey is held true only for the passAble test and is cleared on both
						// exits.
						game.isKey = true;
						// landing spot is blocked
						if (game.passAble(landX, landY,
						(game.player.nObjSpeed >> 16 & 0xff), (game.player.nObjSpeed >> 24 & 0xff),
						game.player, true, null, 3) != null)
						{
							game.isKey = false;
							// When the spot is blocked, this returns before the toggle, so the
							// player stays flying.
							return;
						}
						game.isKey = false;
						// Landing restores nByteData[22] from nByteData[32].
						game.player.nByteData[22] = game.player.nByteData[32];
						game.player.setAction(dir, dir, 0, false);
						// A hit box of ±7 pixels around each dropped item. After a removal k
						// steps back, so the item that moves into slot k is tested too.
						for (int k = 0; k < downGoods.size(); k++)
						{
							short[] dg = (short[]) downGoods.elementAt(k);
							short[] ds = new short[4];
							ds[0] = (short) (dg[1] - 7);// goods_x
							ds[1] = (short) (dg[2] - 7);// goods_y
							ds[2] = (short) (dg[1] + 7);
							ds[3] = (short) (dg[2] + 7);
							if (game.player.hitObj(ds))
							{
								// An item that addObj refuses stays on the ground.
								if (game.player.addObj(dg[0], dg[3], dg[4], true))
								{
									downGoods.removeElementAt(k--);
								}
							}
						}
					}
					// Reached only after a take-off or a clear landing, so the flag matches the
					// state actually entered.
					FlyCrossMap = !FlyCrossMap;
				}
			}
		}
	}
	/**
	 * Updates nCurrentTotal, the player's count of goods slots, for a change of num in goods
	 * goodId. Types above 8 stack: the count rises only when the amount at nArrayGoods[goodId][2]
	 * is 0 or less before adding, and falls only when the change takes it to 0 or less. Other
	 * types change the count by one per call, up when num is positive and down otherwise.
	 */
	boolean GoodsCounter(int goodId, int type, int num, boolean fx)
	{
		boolean flag = true;
		if (type > 8)
		{
			if (num > 0)
			{
				if (game.player.nArrayGoods[goodId][2] <= 0) game.player.nCurrentTotal++;
			} else if (num < 0)
			{
				if ((game.player.nArrayGoods[goodId][2] + num) <= 0) game.player.nCurrentTotal--;
			}
		}
		else if (num > 0)
		{
			game.player.nCurrentTotal++;
		}
		else
		{
			game.player.nCurrentTotal--;
		}
		// When the cap nGoodsTotal is passed, the count is clamped and false is returned, unless
		// fx allows the overflow. Example: with cap 20 and count 20, a type 3 item with num 1
		// makes 21, which is put back to 20, and the method returns false.
		if (game.player.nCurrentTotal > game.player.nGoodsTotal && !fx)
		{
			game.player.nCurrentTotal = game.player.nGoodsTotal;
			flag = false;
		}
		return flag;
	}
	/**
	 * Rolls each of the object's five drop slots k and adds a record to downGoods for each one
	 * that succeeds. Slot k's kind is nByteData[49 + k], its chance is nByteData[14 + k] compared
	 * against getRand(100), and its value is nShortData[15 + k].
	 */
	void ObjDownGoods(XObj obj)
	{
		byte g = 0;
		short[] pli = new short[2];
		// g counts only placed drops, so skipped slots do not use up an offset in nGoodsXY.
		for (int k = 0; k < 5 && g < 5; k++)
		{
			int cnum = game.getRand(100);
			int cx = obj.nByteData[0] + nGoodsXY[g][0];
			int cy = obj.nByteData[1] + nGoodsXY[g][1];
			short[] ds = new short[5];
			byte bnum = 1;
			// A kind with no case here leaves ds[0] and ds[3] at 0 and is dropped without a chance
			// roll.
			switch (obj.nByteData[k + 49])
			{
				case 0:
				{
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] > 0)
					{
						ds[3] = 4;
						// Spreads the value by ratting percent. For example, value 200 and ratting
						// -10 give 200 + (-2000 / 100) = 180, which is doubled to 360 when
						// isPayForGold is set.
						int ratting = game.getRand(31) - 15;
						if (GameActivity.isPayForGold)
						{
							ds[0] = (short) (2 * (obj.nShortData[15 + k] + (obj.nShortData[15 + k] * ratting) / 100));
						}
						else
						{
							ds[0] = (short) (obj.nShortData[15 + k] + (obj.nShortData[15 + k] * ratting) / 100);
						}
					}
					else
					{
						continue;
					}
					break;
				}
				case 1:
				{
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] >= 0)
					{
						ds[3] = 0;
						ds[0] = obj.nShortData[15 + k];
					}
					else
					{
						continue;
					}
					break;
				}
				case 2:
				{
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] >= 0)
					{
						ds[3] = 5;
						// Kinds 2 to 4 drop a random count of getRand(3) + 1.
						bnum = (byte) (game.getRand(3) + 1);
						ds[0] = obj.nShortData[15 + k];
					}
					else
					{
						continue;
					}
					break;
				}
				case 3:
				{
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] >= 0)
					{
						ds[3] = 6;
						bnum = (byte) (game.getRand(3) + 1);
						ds[0] = obj.nShortData[15 + k];
					}
					else
					{
						continue;
					}
					break;
				}
				case 4:
				{
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] >= 0)
					{
						ds[3] = 7;
						bnum = (byte) (game.getRand(3) + 1);
						ds[0] = obj.nShortData[15 + k];
					}
					else
					{
						continue;
					}
					break;
				}
				case 5:
				{
					// Kind 5 uses the same spread as kind 0 but is never doubled.
					if (cnum < obj.nByteData[14 + k] && obj.nShortData[15 + k] > 0)
					{
						ds[3] = 8;
						int ratting = game.getRand(31) - 15;
						ds[0] = (short) (obj.nShortData[15 + k] + (obj.nShortData[15 + k] * ratting) / 100);
					}
					else
					{
						continue;
					}
					break;
				}
				case 9:
				{
					continue;
				}
			}
			g++;
			// pli is reused for every drop; its pixel values are copied into ds right away.
			game.gridToPos(cx, cy, pli);
			ds[1] = pli[0];
			ds[2] = pli[1];
			ds[4] = bnum;
			downGoods.addElement(ds);
		}
	}
	
	/**
	 * Spawns an npc at grid gx, gy using the graphics of the first nObjItem[1] entry whose skill
	 * bits match skill, or entry 0 when none do. npcId is stored in nByteData[8], the key that
	 * EventTask matches on.
	 */
	void createEnemy(int skill, int npcId, int dir, int gx, int gy, int camp)
	{
		XObj xo = new XObj(game);
		int mIndex = 0;
		for (int i = 0; i < game.nObjItem[1].length; i++)
		{
			short item = game.nObjItem[1][i];
			if ((game.disp.nObjSpeed[item] >> 4 & 0x3f) == skill)
			{
				mIndex = i;
				break;
			}
		}
		short itemid = game.nObjItem[1][mIndex];
		int speed = disp.nObjSpeed[itemid];
		short[][] pos = disp.nObjPos[itemid];
		if (pos == null)
		{
			xo.init(false);
		}
		else xo.init(true);
		xo.setData(gx, gy, pos, speed, 0, itemid);
		game.npcs.addElement(xo);
		xo.nByteData[8] = (byte) npcId;//dwCharacterIndex
		xo.nByteData[13] = (byte) dir;
		xo.setLevel(1, camp, 0, false);
		// The action uses the object's own nByteData[11], not the dir argument.
		xo.setAction(xo.nByteData[11], xo.nByteData[11], 0, false);
		// Sets the two low bits of bUpdate.
		game.bUpdate |= 0x03;
	}
}
