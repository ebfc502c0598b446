/*
 * Runs the skill-tree screen: a 14-icon grid with prerequisite lines, a scrolling description box,
 * and popups for an action menu, shortcut assignment and a full description. doKey turns taps into
 * key codes, then updates the shared selection state (nUILayer, nSelDetailed, nGoodsSel,
 * nGoodsSelY, nGoodsType) and sets a redraw bit. drawUI reads the same state each frame and clears
 * that bit. nUILayer 0 is the top layer and 1 is the grid. nSelDetailed 0 is plain grid browsing,
 * 1 the shortcut popup, 2 the description popup and 3 the action menu. Skill levels, points, money
 * and shortcuts live on game.player and are changed only by confirm, reset and doSelect.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public   class UI_Skill extends GameUI
{
   /**
    * First wrapped line shown in the description popup; doSelect resets it to 0 when that popup
    * opens and the direction keys move it.
    */
   int  nOffset;
    /**
     * MoveStr is the pixel scroll of the description-box marquee and MoveTime the frame counter
     * that paces it; both are zeroed whenever the selection or layer changes so the new text
     * starts at the top.
     */
    short MoveStr, MoveTime;
    /**
     * Wrapped lines of the current description, rebuilt on each frame while nUILayer is 1.
     */
    String[] SkillInfo;
    /**
     * Starts on the top layer with skill 0 selected; disp is taken from the game so later calls
     * share its pointer rects and skill table.
     */
    public UI_Skill(Games g) {
        super(g);
        SkillInfo = new String[] { "" };
        MoveStr = 0;
        MoveTime = 0;
        this.disp = g.disp;
        this.nGoodsSel = 0;
    }

    /**
     * Builds the action-menu entries for one skill. Entries 1 and 8 are always switched on, and
     * entry 3 only for skills whose SkillType is not 1. The set entries are then packed in
     * ascending order into Button, which doSelect and the menu drawing index by row.
     */
    void checkButtonType(final int nSkillIndex) {
        byte nCount = 0;
        this.ButtonType[1] = 1;
        if (game.gamesData.SkillType((byte)nSkillIndex) != 1) {
            this.ButtonType[3] = 1;
        }
        // For example, with no other ButtonType entries set, a skill of type 1 gives Button = {1,
        // 8} and any other type gives {1, 3, 8}.
        this.ButtonType[8] = 1;
        for (int i = 0; i < this.ButtonType.length; ++i) {
            if (this.ButtonType[i] == 1) {
                ++nCount;
            }
        }
        // The first pass counts set entries so that Button can be sized exactly, and the second
        // pass fills it.
        this.Button = new byte[nCount];
        byte nPos = 0;
        for (int j = 0; j < this.ButtonType.length; ++j) {
            if (this.ButtonType[j] == 1) {
                this.Button[nPos] = (byte)j;
                ++nPos;
            }
        }
    }

	/**
	 * key is the key code and pointer a packed pointer position (x in the high 16 bits, y in the low
	 * 16); a non-zero pointer is turned into a key code by hit-testing rects for the current layer or
	 * popup. Input is ignored entirely while either guide flag is on.
	 */
	void doKey(int key, final int type, final int pointer) {
        if (!game.player.SkillGuide && !game.player.PetGuide) {
            disp.ClearPointerRect();
            // Every tap plays sound 36, even when it lands on nothing.
            if (pointer != 0) {
            	 game.disp.playSound(36);
                // For example, pointer = 0x00640032 gives x = 100 and y = 50.
                final int nPointX = pointer >> 16;
                final int nPointY = pointer & 0xFFFF;
                disp.clearPointer();
                // Frame points 0 and 1 of the status layout anchor the two soft-key hot spots: a
                // 40-px square at frame 0's x for SOFTKEY1 and a 50-px square left of frame 1's x
                // for SOFTKEY2.
                final short[] fin_getFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
                final short nBtnX = fin_getFrame[0];
                final short nBtnY = fin_getFrame[1];
                final short[] fin_getFrame2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
                disp.setPointerRect(0, nBtnX, fin_getFrame2[1] - 40, 40, 40, MainDisp.KEY_SOFTKEY1);
                disp.setPointerRect(1, fin_getFrame2[0] - 50, nBtnY, 50, 50, MainDisp.KEY_SOFTKEY2);
                // PointerArea returns the key bound to the rect containing the point; later
                // branches overwrite key after adding rects, so the last lookup wins.
                key = disp.PointerArea(nPointX, nPointY);
                PointBar(nPointX, nPointY);
                if (nUILayer == 0) {
                    // On the top layer a 480x270 area around the screen centre acts as SOFTKEY1,
                    // so a tap on the grid enters it.
                    disp.setPointerRect(2, MainDisp.decWidth / 2 - 160 * 3 / 2, MainDisp.decHeight / 2 - 110, 480, 270, MainDisp.KEY_SOFTKEY1);
                    key = disp.PointerArea(nPointX, nPointY);
                }
                else if (nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    boolean bHitIcon = false;
                    if (key == 0) {
                        final int[] rect = new int[4];
                        // Each icon is hit-tested as a 30x30 square centred on frame point i+4.
                        // The loop does not stop at a hit, so where squares overlap the higher
                        // index wins.
                        for (int i = 0; i < 14; ++i) {
                            final short[] fin_getFrame3 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
                            rect[0] = fin_getFrame3[0] - 15;
                            rect[1] = fin_getFrame3[1] - 15;
                            rect[2] = fin_getFrame3[0] + 15;
                            rect[3] = fin_getFrame3[1] + 15;
                            if (MainDisp.isInRect(rect, nPointX, nPointY)) {
                                // A tap on the icon that is already selected becomes KEY_NUM5 and
                                // opens its menu; a tap on another icon only selects it.
                                if (i == nGoodsSel) {
                                    key = MainDisp.KEY_NUM5;
                                }
                                else {
                                    MoveStr = 0;
                                }
                                nGoodsSel = (short)i;
                                bHitIcon = true;
                            }
                        }
                    }
                    // When no icon was hit, rect 2 becomes the reset button at the grid's
                    // bottom-left and maps to KEY_NUM0, which the switch below handles.
                    if (!bHitIcon) {
                        final short nGridLeft = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2)[0];
                        final short nGridBottom = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3)[1];
                        disp.setPointerRect(2, nGridLeft + 15, nGridBottom - MainDisp.font.getHeight() - 2, 80, 24, MainDisp.KEY_NUM0);
                        key = disp.PointerArea(nPointX, nPointY);
                    }
                }
                else if (nSelDetailed == 3) {
                    // The menu is one 30-px row per button plus one row for the soft keys; with 3
                    // buttons it is 120 px tall. drawUI uses the same formula, so the hot spots
                    // line up with the drawing.
                    final short nMenuH = (short)((Button.length + 1) * 30);
                    final short nMenuW = 160;
                    disp.setPointerRect(0, MainDisp.decWidth / 2 - nMenuW / 2, MainDisp.decHeight / 2 + nMenuH / 2 - 40, 40, 40, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(1, MainDisp.decWidth / 2 + nMenuW / 2 - 40, MainDisp.decHeight / 2 + nMenuH / 2 - 40, 40, 40, MainDisp.KEY_SOFTKEY2);
                    key = disp.PointerArea(nPointX, nPointY);
                    // Hit-tests the menu rows, 30 px tall and 160 px wide; a second tap on the
                    // highlighted row confirms it as KEY_NUM5.
                    final int pointerNum = disp.getPointerNum(nPointX, nPointY, Button.length, 1, MainDisp.decWidth / 2 - nMenuW / 2 - 5, MainDisp.decHeight / 2 - nMenuH / 2, nMenuW, 30, 0, 0);
                    if (pointerNum != -1) {
                        if (pointerNum == nGoodsSelY) {
                            key = MainDisp.KEY_NUM5;
                        }
                        nGoodsSelY = (short)pointerNum;
                    }
                }
                else if (nSelDetailed == 1) {
                    final short nPopupW = 240;
                    final short nSlotX = (short)(MainDisp.decWidth / 2 - nPopupW / 2 + 40);
                    final short nSlotY = (short)(MainDisp.decHeight / 2 - 45 + 30);
                    disp.clearPointer();
                    disp.setPointerRect(0, MainDisp.decWidth / 2 - nPopupW / 2, MainDisp.decHeight / 2 + 45 - 40, 40, 40, MainDisp.KEY_SOFTKEY1);
                    disp.setPointerRect(1, MainDisp.decWidth / 2 + nPopupW / 2 - 40, MainDisp.decHeight / 2 + 45 - 40, 40, 40, MainDisp.KEY_SOFTKEY2);
                    key = disp.PointerArea(nPointX, nPointY);
                    // Hit-tests the five 40-px shortcut cells that drawUI draws from nSlotX;
                    // tapping the highlighted cell again confirms it.
                    final int pointerNum2 = disp.getPointerNum(nPointX, nPointY, 1, 5, nSlotX - 20, nSlotY - 20, 40, 40, 0, 0);
                    if (pointerNum2 != -1) {
                        if (pointerNum2 == nGoodsType) {
                            key = MainDisp.KEY_NUM5;
                        }
                        nGoodsType = (short)pointerNum2;
                    }
                }
                else if (nSelDetailed == 2) {
                    disp.clearPointer();
                    // The two 21-px arrows under the description popup act as KEY_NUM2 and
                    // KEY_NUM8, so taps scroll it through the same path as the keypad.
                    disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 18, MainDisp.decHeight / 2 + 125 - 27, 21, 21, MainDisp.KEY_NUM2);
                    disp.setPointerRect(1, (MainDisp.decWidth >> 1) + 2, MainDisp.decHeight / 2 + 125 - 27, 21, 21, MainDisp.KEY_NUM8);
                    disp.setPointerRect(2, MainDisp.decWidth / 2 + 240 / 2 - 40, MainDisp.decHeight / 2 + 125 - 40, 40, 40, MainDisp.KEY_SOFTKEY2);
                    key = disp.PointerArea(nPointX, nPointY);
                }
            }
        }
        switch (key) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_NUM5:
            case MainDisp.KEY_SOFTKEY3: {
                // Confirm on the top layer enters the grid with skill 2 preselected, matching the
                // down-arrow path below.
                if (nUILayer == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 1;
                    nGoodsSel = 2;
                }
                else if (nSelDetailed == 0) {
                    // Column 5 of the player's skill row is 1 when the skill is unlocked; only
                    // unlocked skills get an action menu.
                    if (game.player.nSkill[nGoodsSel][5] == 1) {
                        checkButtonType(nGoodsSel);
                        nSelDetailed = 3;
                    }
                    else {
                       
                        Dialog.getInstance(game).alert("该技能尚未开启",null, 2);
                    }
                }
                else if (nSelDetailed == 1) {
                    // Binds the skill to the chosen slot, then clears any of the six slots that
                    // held the same skill, so a skill sits in at most one slot.
                    game.player.nShortcut[nGoodsType] = (byte)nGoodsSel;
                    for (int j = 0; j < 6; ++j) {
                        if (j != nGoodsType && nGoodsSel == game.player.nShortcut[j]) {
                            game.player.nShortcut[j] = -1;
                        }
                    }
                    // Closes the popup and resets the slot cursor to 0 for the next opening.
                    nSelDetailed = (nGoodsType = 0);
                }
                else if (nSelDetailed == 3) {
                    doSelect(nGoodsSelY);
                }
                disp.clearKey();
                break;
            }
            case MainDisp.KEY_SOFTKEY2: {
                // Back from plain grid browsing returns to the top layer. In every other state it
                // closes the open popup, or leaves the screen from the top layer.
                if (nUILayer == 1 && nSelDetailed == 0) {
                    nUILayer = 0;
                    MoveStr = 0;
                    MoveTime = 0;
                    nGoodsSel = 0;
                }
                else {
                    switch (nSelDetailed) {
                        case 0: {
                            // Leaving clears inUI and returns at once, so the redraw bit at the
                            // end is not set.
                            game.inUI = false;
                            MoveStr = 0;
                            MoveTime = 0;
                            nGoodsSel = 0;
                            ExitGameUI();
                            return;
                        }
                        case 2: {
                            nSelDetailed = 0;
                            break;
                        }
                        case 1: {
                            nSelDetailed = (nGoodsType = 0);
                            break;
                        }
                        case 3: {
                            // Closing the menu resets its row cursor and button flags, so
                            // checkButtonType starts from a fresh set next time.
                            nGoodsSelY = 0;
                            resetButton();
                            nSelDetailed = 0;
                            break;
                        }
                    }
                }
                disp.clearKey();
                break;
            }
            case MainDisp.KEY_NUM0: {
                // The confirmation dialog is shown only in grid browsing on the grid layer,
                // because && skips ask in every other state.
                if (nUILayer != 0 && nSelDetailed == 0 && Dialog.getInstance(game).ask("是否花费10000金重置技能点数？", 0)) {
                    if (game.player.nMoney >= 10000) {
                        game.player.nMoney -= 10000;
                        int nRefund = 0;
                        // Refunds every point spent: the sum of all levels in column 1 goes back
                        // to nSkillValue. For example, levels 3, 2 and 0 return 5 points. All
                        // levels and all six shortcut slots are then cleared.
                        for (int k = 0; k < game.player.nSkill.length; ++k) {
                            nRefund += game.player.nSkill[k][1];
                        }
                        game.player.nSkillValue += (short)nRefund;
                        for (int l = 0; l < game.player.nSkill.length; ++l) {
                            game.player.nSkill[l][1] = 0;
                        }
                        for (int nSlot = 0; nSlot < 6; ++nSlot) {
                            game.player.nShortcut[nSlot] = -1;
                        }
                        Dialog.getInstance(game).alert(game.StrWords[90],null, 2);
                    }
                    else {
                        Dialog.getInstance(game).alert("金钱不足",null, 2);
                    }
                }
                disp.clearKey();
                break;
            }
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
            case MainDisp.KEY_NUM2: {
                // On the top layer, left and right switch to a neighbouring screen, down enters
                // the grid, and up does nothing.
                if (nUILayer == 0) {
                    if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6) {
                        InterfaceSwitch(key, nDrawClass);
                    }
                    if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                        MoveStr = 0;
                        MoveTime = 0;
                        nUILayer = 1;
                        nGoodsSel = 2;
                    }
                }
                else if (nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    final String[] strNeighbours = { "" };
                    // Field 6 of the skill data holds four neighbour indices separated by '/', in
                    // the order down/right/up/left as used below; an empty field leaves the
                    // selection where it is.
                    game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 6, 0, strNeighbours, false);
                    if (!strNeighbours[0].equals("")) {
                        final String[] splitString = MainDisp.splitString(strNeighbours[0], '/');
                        if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                            nGoodsSel = (short)Integer.parseInt(splitString[0]);
                        }
                        else if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_NUM6) {
                            nGoodsSel = (short)Integer.parseInt(splitString[1]);
                        }
                        else if (key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2) {
                            nGoodsSel = (short)Integer.parseInt(splitString[2]);
                        }
                        else {
                            nGoodsSel = (short)Integer.parseInt(splitString[3]);
                        }
                    }
                }
                else if (nSelDetailed == 1) {
                    // Moves the slot cursor over the five shortcut cells.
                    nGoodsType = (byte)MainDisp.runLRUD(nGoodsType, 5, key, 1);
                }
                else if (nSelDetailed == 2) {
                    final String[] strDesc = { "" };
                    game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, strDesc, false);
                    final String[] splitString2 = disp.splitString(getSkillName(nGoodsSel) + "：\n" + strDesc[0], 230, false, 0, true);
                    // The popup shows 240 px of text, so with nLineH of 20 a page holds 12 lines.
                    // A 20-line description then gives runLRUD a range of 20 - 12 + 1 = 9 offsets,
                    // and text that fits on one page does not scroll.
                    final int nPageLines = 240 / disp.nLineH;
                    if (splitString2.length > nPageLines) {
                        nOffset = MainDisp.runLRUD(nOffset, splitString2.length - nPageLines + 1, key, 2);
                    }
                }
                else if (nSelDetailed == 3) {
                    // Moves the menu cursor over the Button rows.
                    nGoodsSelY = (byte)MainDisp.runLRUD(nGoodsSelY, Button.length, key, 2);
                }
                disp.clearKey();
                break;
            }
        }
        // Whatever the key, the screen is drawn in class 2 afterwards, and bit 0 of bUpdate asks
        // for the redraw that drawUI clears.
        nDrawClass = 2;
        game.bUpdate |= 0x1;
    }

    /**
     * Carries out the menu entry in row i. The switch is on the entry number stored in Button, not
     * on the row, so the actions keep their numbers whichever entries are present.
     */
    void doSelect(int i) {
        switch (Button[i]) {
            case 3: {
                // A skill can be bound to a shortcut only once it has at least one level;
                // otherwise an alert is shown and the menu stays open.
                if (game.player.nSkill[nGoodsSel][1] > 0) {
                    nGoodsSelY = 0;
                    nSelDetailed = 1;
                }
                else {
                    Dialog.getInstance(game).alert(game.StrWords[96],null, 2);
                }
                resetButton();
                break;
            }
            // Opens the description popup scrolled to the top.
            case 8: {
                nOffset = 0;
                nGoodsSelY = 0;
                nSelDetailed = 2;
                resetButton();
                break;
            }
            case 1: {
                final String[] strPrereq = { "" };
                // Field 10 of the skill table holds up to three prerequisites separated by '%',
                // each "skill/level". For example, "3/5%-1/0" requires skill 3 at level 5 or more,
                // and an index of -1 means no requirement.
                disp.vecGetSetData(disp.nSkillData, nGoodsSel, 10, 0, strPrereq, false);
                // Field 9 is the maximum level; the grid labels show it as the denominator.
                final byte nMaxLevel = (byte)disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 9, 0, null, false);
                final MainDisp disp = game.disp;
                final String[] strPrereqs = MainDisp.splitString(strPrereq[0], '%');
                final String[] splitString4 = MainDisp.splitString(strPrereqs[0], '/');
                boolean bPrereqMet = true;
                // The first prerequisite pair is always parsed, while the second and third are
                // checked only when present; any unmet pair blocks the upgrade.
                if (Integer.parseInt(splitString4[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString4[0])][1] < Integer.parseInt(splitString4[1])) {
                    bPrereqMet = false;
                }
                if (strPrereqs.length > 1) {
                    final String[] splitString5 = MainDisp.splitString(strPrereqs[1], '/');
                    if (Integer.parseInt(splitString5[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString5[0])][1] < Integer.parseInt(splitString5[1])) {
                        bPrereqMet = false;
                    }
                }
                if (strPrereqs.length > 2) {
                    final String[] splitString6 = MainDisp.splitString(strPrereqs[2], '/');
                    if (Integer.parseInt(splitString6[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString6[0])][1] < Integer.parseInt(splitString6[1])) {
                        bPrereqMet = false;
                    }
                }
                if (bPrereqMet) {
                    // An upgrade needs the prerequisites met, a level below the maximum and at
                    // least one unspent point, checked in that order with a separate alert for
                    // each failure.
                    if (game.player.nSkill[nGoodsSel][1] < nMaxLevel) {
                        if (game.player.nSkillValue >= 1) {
                            ++game.player.nSkill[nGoodsSel][1];
                            --game.player.nSkillValue;
                            // After the level rises, column 3 is reloaded from field 1 and columns
                            // 4 and 2 from field 4.
                            game.player.nSkill[nGoodsSel][3] = (byte)disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 1, 0, null, false);
                            final int nCooldown = disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 4, 0, null, false);
                            game.player.nSkill[nGoodsSel][4] = (byte)nCooldown;
                            game.player.nSkill[nGoodsSel][2] = (byte)nCooldown;
                        }
                        else {
                           
                            Dialog.getInstance(game).alert(game.StrWords[93] + "1" ,null, 2);
                        }
                    }
                    else {
                       
                        Dialog.getInstance(game).alert(game.StrWords[94],null, 2);
                    }
                }
                else {
                  
                    Dialog.getInstance(game).alert("需加满上一级技能",null, 2);
                }
                // The menu closes whatever the outcome of the upgrade attempt, including after an
                // alert.
                nSelDetailed = 0;
                resetButton();
            }
        }
    }

    /**
     * Draws small text such as the level labels, using drawString with a fixed pair of style
     * arguments and the caller's clip.
     */
    void drawAttribute(final Graphics graphics, final int x, final int y, final String str, final short[] clip) {
        game.disp.drawString(graphics, x, y, str, false, clip, 6, 7);
    }

    @Override
	void drawUI(final Graphics graphics, final int n) {
        drawRole(graphics, nDrawClass, 0);
        final short[] fin_getFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        final short nGridLeft = fin_getFrame[0];
        final short nGridTop = fin_getFrame[1];
        final short[] fin_getFrame2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
        final short nGridRight = fin_getFrame2[0];
        final short nGridBottom = fin_getFrame2[1];
        disp.drawFrame(graphics, nGridLeft, nGridTop, MainDisp.decWidth - nGridLeft * 2, fin_getFrame2[1] - nGridTop, 16771517, 32, 32, 1, 5, 1);
        // Clips to the inside of the grid frame so lines and icons cannot spill over its border.
        graphics.setClip(nGridLeft + 4, nGridTop + 4, fin_getFrame2[0] - nGridLeft - 7, fin_getFrame2[1] - nGridTop - 8);
        String[] strData = new String[1];
        strData[0] = "";
        final short[] fin_getFrame3 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, nGoodsSel + 4);
        final short nSelX = fin_getFrame3[0];
        final short nSelY = fin_getFrame3[1];
        final short[] fin_getFrame4 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
        // nLineOffX and nLineOffY shift line ends from frame points to icon centres: 45 and 62 px
        // from frame 4's offset against the screen centre.
        final short nLineOffX = (short)(fin_getFrame4[0] - MainDisp.decWidth / 2 + 45);
        final short nLineOffY = (short)(fin_getFrame4[1] - MainDisp.decHeight / 2 + 62);
        // All lines are drawn before any icon, so the icons cover the line ends.
        for (int i = 0; i < 14; ++i) {
            final short[] fin_getFrame5 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
            final short nIconX = fin_getFrame5[0];
            final short nIconY = fin_getFrame5[1];
            game.disp.vecGetSetData(disp.nSkillData, i, 5, 0, strData, false);
            if (!strData[0].equals("")) {
                graphics.setColor(0);
                final MainDisp disp = game.disp;
                // Field 5 lists linked skills separated by '/'. The first link is always drawn,
                // while later entries of 0 are skipped, so 0 in those positions means no link.
                strData = MainDisp.splitString(strData[0], '/');
                final short[] fin_getFrame6 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, Integer.parseInt(strData[0]) + 4);
                graphics.drawLine(nIconX - nLineOffX, nIconY - nLineOffY, fin_getFrame6[0] - nLineOffX, fin_getFrame6[1] - nLineOffY);
                for (int j = 1; j < strData.length; ++j) {
                    if (Integer.parseInt(strData[j]) != 0) {
                        final short[] fin_getFrame7 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, Integer.parseInt(strData[j]) + 4);
                        graphics.drawLine(nIconX - nLineOffX, nIconY - nLineOffY, fin_getFrame7[0] - nLineOffX, fin_getFrame7[1] - nLineOffY);
                    }
                }
            }
        }
        // Each icon is built in up to three layers: slot background 15, skill picture k, and
        // overlay 16 for a locked skill.
        for (int k = 0; k < 14; ++k) {
            final short[] fin_getFrame8 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, k + 4);
            final short nIconX = fin_getFrame8[0];
            final short nIconY = fin_getFrame8[1];
            final short[] clip = { (short)(nGridLeft + 4), (short)(nGridTop + 4), (short)(nGridRight - 3), (short)(nGridBottom - 4) };
            disp.drawUI(graphics, disp.uiSTRole, nIconX, nIconY, 8, 15, clip);
            disp.drawUI(graphics, disp.uiSTRole, nIconX, nIconY, 8, k, clip);
            if (game.player.nSkill[k][5] == 0) {
                disp.drawUI(graphics, disp.uiSTRole, nIconX, nIconY, 8, 16, clip);
            }
            final int nLabelX = nIconX - 12;
            final int nLabelY = nIconY - 22;
            final int nLevel = game.player.nSkill[k][1];
            // Shows the level as "current/max", for example "2/5", just above and left of the
            // icon.
            drawAttribute(graphics, nLabelX, nLabelY, nLevel + "/" + disp.vecGetSetData(disp.nSkillData, k, 9, 0, null, false), clip);
        }
        // Talent points counter at the bottom centre; the number is offset by the width of the
        // label text so that it sits after it.
        disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2 + 15, nGridBottom - MainDisp.font.getHeight() - 2, 16, 21, null);
        game.disp.drawString(graphics, MainDisp.decWidth / 2 + 25 + MainDisp.font.stringWidth("天赋:"), nGridBottom - MainDisp.font.getHeight() - 2 + 3, "" + game.player.nSkillValue, false, null, 10, 9);
        if (nUILayer == 1) {
            disp.drawUI(graphics, disp.uiSTRole, nGridLeft + 15, nGridBottom - MainDisp.font.getHeight() - 2, 16, 22, null);
            disp.drawUI(graphics, disp.uiSTRole, nGridLeft + 15, nGridBottom - MainDisp.font.getHeight() - 2, 16, 23, null);
        }
        final short[] fin_getFrame9 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
        final short nDescX = fin_getFrame9[0];
        final short nDescY = fin_getFrame9[1];
        final short[] fin_getFrame10 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
        disp.drawFrame(graphics, nDescX, nDescY, MainDisp.decWidth - nDescX * 2, fin_getFrame10[1] - nDescY, 16771517, 32, 32, 1, 5, 1);
        disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2, nDescY, 17, -1, null);
        graphics.setClip(nDescX + 2, nDescY + 2, fin_getFrame10[0] - nDescX - 4, fin_getFrame10[1] - nDescY - 8);
        final String strTitle = getSkillName(nGoodsSel) + "：";
        game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, strData, false);
        String strDesc = strTitle + strData[0];
        // A locked skill shows "????" in place of its name and description.
        if (game.player.nSkill[nGoodsSel][5] == 0) {
            strDesc = "????";
        }
        if (nUILayer == 1) {
            SkillInfo = disp.splitString(strDesc, fin_getFrame10[0] - nDescX - 10, false, 0, true);
            final int nBoxH = fin_getFrame10[1] - nDescY;
            // Starts the text so that two lines sit centred vertically in the box; the marquee
            // then shifts the text up by MoveStr pixels.
            int nLineY = (fin_getFrame10[1] - nDescY - disp.nLineH * 2) / 2 + 2;
            for (int l = 0; l < nBoxH && l < SkillInfo.length; ++l) {
                MainDisp.drawDString(SkillInfo[l], MainDisp.decWidth / 2 - (fin_getFrame10[0] - nDescX) / 2 + 5 + 1, nDescY + nLineY - MoveStr, graphics, 16777215, 0, 20);
                nLineY += disp.nLineH;
            }
            // The marquee runs only when the text wraps to more than two lines and no popup is
            // open.
            if (SkillInfo.length > 2 && nSelDetailed == 0) {
                ++MoveTime;
                // Each cycle pauses for nLineH frames and then scrolls 1 px per frame for nLineH
                // frames, one line in all. With nLineH 20, frames 1–20 wait, 21–40 scroll, and the
                // counter then resets.
                if (MoveTime > disp.nLineH) {
                    if (MoveTime <= disp.nLineH * 2) {
                        ++MoveStr;
                    }
                    else {
                        MoveTime = 0;
                    }
                }
                // Once every line beyond the first two has scrolled past, the text jumps back to
                // the top.
                if (MoveStr > (SkillInfo.length - 2) * disp.nLineH) {
                    MoveStr = (MoveTime = 0);
                }
            }
        }
        // Frame point -1 marks a missing position, so the cursor is skipped for it.
        if (nSelX != -1 && nSelY != -1 && nUILayer == 1) {
            int nBob = 1;
            if (nSelDetailed == 0) {
                // nGameStatus[0] / 2 % 3 + 1 makes the cursor bob by 1–3 px; a status of 10 gives
                // 5 % 3 + 1 = 3. It bobs only while browsing and sits still at 1 px under a popup.
                nBob = game.nGameStatus[0] / 2 % 3 + 1;
            }
            disp.drawUI(graphics, disp.uiSTRole, nSelX + nBob, nSelY + nBob, 5, 2, null);
        }
        // The clip is reset to the full screen so the popups, which extend past the grid and
        // description boxes, draw whole.
        graphics.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
        if (nSelDetailed == 1) {
            final short nPopupW = 240;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - nPopupW / 2 - 5, MainDisp.decHeight / 2 - 45, nPopupW + 10, 90, 15196085, 32, 32, 1, 5, 3);
            // The popup draws five slots while the confirm and reset code work on six, so slot 5
            // is never shown here.
            for (int nSlot = 0; nSlot < 5; ++nSlot) {
                final short nSlotX = (short)(MainDisp.decWidth / 2 - nPopupW / 2 + 40 + nSlot * 40);
                final short nSlotY = (short)(MainDisp.decHeight / 2 - 45 + 30);
                disp.drawUI(graphics, disp.uiSTRole, nSlotX, nSlotY, 8, 15, null);
                // An empty slot holds -1 and shows only its background.
                if (game.player.nShortcut[nSlot] != -1) {
                    game.disp.drawUI(graphics, game.disp.uiSTRole, nSlotX, nSlotY, 8, game.player.nShortcut[nSlot], null);
                }
                if (nSlot == nGoodsType) {
                    final int nBob = game.nGameStatus[0] / 2 % 3 + 1;
                    disp.drawUI(graphics, disp.uiSTRole, nSlotX + nBob, nSlotY + nBob, 5, 2, null);
                }
            }
            drawButton(graphics, MainDisp.decWidth / 2 - nPopupW / 2, MainDisp.decHeight / 2 + 45, 3);
        }
        if (nSelDetailed == 2) {
            final short nPopupW = 240;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - nPopupW / 2 - 5, MainDisp.decHeight / 2 - 125, nPopupW + 10, 250, 15196085, 32, 32, 1, 5, 3);
            game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, strData, false);
            final String[] splitString = disp.splitString(getSkillName(nGoodsSel) + "：\n" + strData[0], nPopupW - 10, false, 0, true);
            Dialog.getInstance(game).drawMessage(graphics, MainDisp.decWidth / 2 - nPopupW / 2 + 5, MainDisp.decHeight / 2 - 125 + 5, nPopupW + 10, 245, splitString, nOffset, null, 16777215, 0, false);
            final int nPageLines = 240 / disp.nLineH;
            // The up arrow appears once the text has scrolled, and the down arrow while lines
            // remain below the page; both use the same 240/nLineH page size as doKey.
            if (nOffset > 0) {
                disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2 - 15, MainDisp.decHeight / 2 + 125 - 15, 4, 2, null);
            }
            if (nOffset + nPageLines < splitString.length) {
                disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2 + 5, MainDisp.decHeight / 2 + 125 - 15, 4, 3, null);
            }
            drawButton(graphics, MainDisp.decWidth / 2 - nPopupW / 2, MainDisp.decHeight / 2 + 125, 2);
        }
        if (nSelDetailed == 3) {
            // Uses the same height formula as the menu hit test in doKey, so the drawn rows match
            // the tap areas.
            final short nMenuH = (short)((Button.length + 1) * 30);
            final short nMenuW = 160;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - nMenuW / 2 - 5, MainDisp.decHeight / 2 - nMenuH / 2, nMenuW + 10, nMenuH, 15196085, 32, 32, 1, 5, 3);
            drawButton(graphics, MainDisp.decWidth / 2 - nMenuW / 2, MainDisp.decHeight / 2 + nMenuH / 2, 3);
            // Publishes the first row's bounds through disp.RectX/Y/W/H for the display to read.
            disp.RectX = MainDisp.decWidth / 2 - nMenuW / 2;
            disp.RectY = MainDisp.decHeight / 2 - nMenuH / 2 + 30 + 5;
            disp.RectW = nMenuW;
            disp.RectH = 20;
            for (int nRow = 0; nRow < Button.length; ++nRow) {
                disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - nMenuH / 2 + 5 + 3 + nRow * 30, 22, Button[nRow], null);
                if (nRow == nGoodsSelY) {
                    final int nBob = game.nGameStatus[0] / 2 % 3 + 1;
                    disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2 + 6 + nBob, MainDisp.decHeight / 2 - nMenuH / 2 + 5 + nRow * 30 + nBob + 10, 5, 2, null);
                }
            }
        }
        disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
        // Clears the redraw flags that doKey set, so the screen is not drawn again until the next
        // input.
        game.bUpdate = 0;
    }

    /**
     * Returns field 0 of the skill's data row, which the description box and popup put before the
     * description text.
     */
    String getSkillName(final int nSkillIndex) {
        final String[] array = { "" };
        game.disp.vecGetSetData(disp.nSkillData, nSkillIndex, 0, 0, array, false);
        return array[0];
    }
}
