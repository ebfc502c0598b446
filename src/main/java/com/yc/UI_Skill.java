package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Skill screen. nUILayer 0 is the outer page and 1 the skill grid; nSelDetailed picks the open
 * popup on layer 1: 0 none, 1 shortcut slot picker, 2 description viewer, 3 action menu built from
 * Button.
 */
public   class UI_Skill extends GameUI
{
   int  nOffset;
    /**
     * MoveStr is the pixel scroll of the description box and MoveTime the frame counter that paces
     * it; both are zeroed whenever the selected skill changes so the new text starts at the top.
     */
    short MoveStr, MoveTime;
    String[] SkillInfo;
    public UI_Skill(Games g) {
        super(g);
        SkillInfo = new String[] { "" };
        MoveStr = 0;
        MoveTime = 0;
        this.disp = g.disp;
        this.nGoodsSel = 0;
    }

    /**
     * Builds Button, the ascending list of action ids whose ButtonType entry is 1. Entries 1 and 8
     * are always set, and 3 is set when SkillType is not 1. Entries set earlier stay set until
     * resetButton clears them, so a skill's menu can keep action 3 from a previous skill.
     */
    void checkButtonType(final int n) {
        byte b = 0;
        this.ButtonType[1] = 1;
        if (game.gamesData.SkillType((byte)n) != 1) {
            this.ButtonType[3] = 1;
        }
        this.ButtonType[8] = 1;
        // The first pass counts the set entries so Button can be sized exactly; the second pass
        // fills it. For example, with entries 1, 3 and 8 set, Button becomes {1, 3, 8}.
        for (int i = 0; i < this.ButtonType.length; ++i) {
            if (this.ButtonType[i] == 1) {
                ++b;
            }
        }
        this.Button = new byte[b];
        byte b2 = 0;
        for (int j = 0; j < this.ButtonType.length; ++j) {
            if (this.ButtonType[j] == 1) {
                this.Button[b2] = (byte)j;
                ++b2;
            }
        }
    }

	/**
	 * n is the key code and n3 a packed pointer position (x in the high 16 bits, y in the low 16);
	 * a non-zero n3 is turned into a key code by hit-testing rects for the current layer or popup.
	 * Input is ignored entirely while either guide flag is on.
	 */
	void doKey(int n, final int n2, final int n3) {
        if (!game.player.SkillGuide && !game.player.PetGuide) {
            disp.ClearPointerRect();
            if (n3 != 0) {
            	 game.disp.playSound(36);
                // For example, n3 = 0x00640032 gives x = 100 and y = 50.
                final int n4 = n3 >> 16;
                final int n5 = n3 & 0xFFFF;
                disp.clearPointer();
                final short[] fin_getFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
                final short n6 = fin_getFrame[0];
                final short n7 = fin_getFrame[1];
                final short[] fin_getFrame2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
                disp.setPointerRect(0, n6, fin_getFrame2[1] - 40, 40, 40, -6);
                disp.setPointerRect(1, fin_getFrame2[0] - 50, n7, 50, 50, 4);
                n = disp.PointerArea(n4, n5);
                PointBar(n4, n5);
                if (nUILayer == 0) {
                    // On the outer layer, a tap anywhere in this 480x270 area centred on the
                    // screen maps to -6 and so enters the skill grid.
                    disp.setPointerRect(2, MainDisp.decWidth / 2 - 160 * 3 / 2, MainDisp.decHeight / 2 - 110, 480, 270, -6);
                    n = disp.PointerArea(n4, n5);
                }
                else if (nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    boolean b = false;
                    // Only a tap that matched no rect (code 0) is tested against the 14 skill
                    // icons, each a 30x30 box around its frame point.
                    if (n == 0) {
                        final int[] array = new int[4];
                        for (int i = 0; i < 14; ++i) {
                            final short[] fin_getFrame3 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
                            array[0] = fin_getFrame3[0] - 15;
                            array[1] = fin_getFrame3[1] - 15;
                            array[2] = fin_getFrame3[0] + 15;
                            array[3] = fin_getFrame3[1] + 15;
                            if (MainDisp.isInRect(array, n4, n5)) {
                                // A tap on the icon that is already selected confirms it as 12; a
                                // tap on another icon only moves the selection.
                                if (i == nGoodsSel) {
                                    n = 12;
                                }
                                else {
                                    MoveStr = 0;
                                }
                                nGoodsSel = (short)i;
                                b = true;
                            }
                        }
                    }
                    // When no icon was hit, test the reset-points button beside the points
                    // counter; it reports 7.
                    if (!b) {
                        final short n8 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2)[0];
                        final short n9 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3)[1];
                        disp.setPointerRect(2, n8 + 15, n9 - MainDisp.font.getHeight() - 2, 80, 24, 7);
                        n = disp.PointerArea(n4, n5);
                    }
                }
                else if (nSelDetailed == 3) {
                    // The menu popup is 30 px per button plus one row for the bottom bar; these
                    // numbers must match the frame drawn for nSelDetailed 3 in drawUI.
                    final short n10 = (short)((Button.length + 1) * 30);
                    final short n11 = 160;
                    disp.setPointerRect(0, MainDisp.decWidth / 2 - n11 / 2, MainDisp.decHeight / 2 + n10 / 2 - 40, 40, 40, -6);
                    disp.setPointerRect(1, MainDisp.decWidth / 2 + n11 / 2 - 40, MainDisp.decHeight / 2 + n10 / 2 - 40, 40, 40, 4);
                    n = disp.PointerArea(n4, n5);
                    // Rows are 30 px tall; tapping the already highlighted row confirms it as 12,
                    // as with the skill icons.
                    final int pointerNum = disp.getPointerNum(n4, n5, Button.length, 1, MainDisp.decWidth / 2 - n11 / 2 - 5, MainDisp.decHeight / 2 - n10 / 2, n11, 30, 0, 0);
                    if (pointerNum != -1) {
                        if (pointerNum == nGoodsSelY) {
                            n = 12;
                        }
                        nGoodsSelY = (short)pointerNum;
                    }
                }
                else if (nSelDetailed == 1) {
                    final short n12 = 240;
                    final short n13 = (short)(MainDisp.decWidth / 2 - n12 / 2 + 40);
                    final short n14 = (short)(MainDisp.decHeight / 2 - 45 + 30);
                    disp.clearPointer();
                    disp.setPointerRect(0, MainDisp.decWidth / 2 - n12 / 2, MainDisp.decHeight / 2 + 45 - 40, 40, 40, -6);
                    disp.setPointerRect(1, MainDisp.decWidth / 2 + n12 / 2 - 40, MainDisp.decHeight / 2 + 45 - 40, 40, 40, 4);
                    n = disp.PointerArea(n4, n5);
                    // Five 40 px slots in one row starting 40 px in; these match the slot
                    // positions drawn for nSelDetailed 1.
                    final int pointerNum2 = disp.getPointerNum(n4, n5, 1, 5, n13 - 20, n14 - 20, 40, 40, 0, 0);
                    if (pointerNum2 != -1) {
                        if (pointerNum2 == nGoodsType) {
                            n = 12;
                        }
                        nGoodsType = (short)pointerNum2;
                    }
                }
                else if (nSelDetailed == 2) {
                    disp.clearPointer();
                    disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 18, MainDisp.decHeight / 2 + 125 - 27, 21, 21, 9);
                    disp.setPointerRect(1, (MainDisp.decWidth >> 1) + 2, MainDisp.decHeight / 2 + 125 - 27, 21, 21, 15);
                    disp.setPointerRect(2, MainDisp.decWidth / 2 + 240 / 2 - 40, MainDisp.decHeight / 2 + 125 - 40, 40, 40, 4);
                    n = disp.PointerArea(n4, n5);
                }
            }
        }
        // Codes -6, 12 and 23 confirm, 4 goes back, 7 resets points, and the rest move the cursor.
        switch (n) {
            case -6:
            case 12:
            case 23: {
                if (nUILayer == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 1;
                    // Entering the grid always starts the selection on skill 2.
                    nGoodsSel = 2;
                }
                else if (nSelDetailed == 0) {
                    // Column 5 of nSkill is the open flag; only an open skill gets the action
                    // menu.
                    if (game.player.nSkill[nGoodsSel][5] == 1) {
                        checkButtonType(nGoodsSel);
                        nSelDetailed = 3;
                    }
                    else {
                       
                        Dialog.getInstance(game).alert("该技能尚未开启",null, 2);
                    }
                }
                else if (nSelDetailed == 1) {
                    // Binds the selected skill to the chosen slot, then clears any other slot
                    // holding the same skill, so a skill sits in at most one of the six slots.
                    game.player.nShortcut[nGoodsType] = (byte)nGoodsSel;
                    for (int j = 0; j < 6; ++j) {
                        if (j != nGoodsType && nGoodsSel == game.player.nShortcut[j]) {
                            game.player.nShortcut[j] = -1;
                        }
                    }
                    // Closes the picker and resets the slot cursor to 0 in one assignment.
                    nSelDetailed = (nGoodsType = 0);
                }
                else if (nSelDetailed == 3) {
                    doSelect(nGoodsSelY);
                }
                disp.clearKey();
                break;
            }
            case 4: {
                // Back on the grid with no popup returns to the outer layer; back on the outer
                // layer (nSelDetailed 0) leaves the UI and returns at once, skipping the redraw
                // flag at the end.
                if (nUILayer == 1 && nSelDetailed == 0) {
                    nUILayer = 0;
                    MoveStr = 0;
                    MoveTime = 0;
                    nGoodsSel = 0;
                }
                else {
                    switch (nSelDetailed) {
                        case 0: {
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
                            nGoodsSelY = 0;
                            // resetButton runs before closing the menu so the next checkButtonType
                            // starts from a clean ButtonType.
                            resetButton();
                            nSelDetailed = 0;
                            break;
                        }
                    }
                }
                disp.clearKey();
                break;
            }
            case 7: {
                // Reset works only on the grid with no popup open, and asks for confirmation
                // before anything else is checked.
                if (nUILayer != 0 && nSelDetailed == 0 && Dialog.getInstance(game).ask("是否花费10000金重置技能点数？", 0)) {
                    if (game.player.nMoney >= 10000) {
                        final Player player = game.player;
                        player.nMoney -= 10000;
                        int n15 = 0;
                        // Every point spent (column 1 of each skill) goes back to nSkillValue,
                        // then all levels and all six shortcuts are cleared. For example, levels
                        // 3, 2 and 0 refund 5 points for 10000 money.
                        for (int k = 0; k < game.player.nSkill.length; ++k) {
                            n15 += game.player.nSkill[k][1];
                        }
                        final Player player2 = game.player;
                        player2.nSkillValue += (short)n15;
                        for (int l = 0; l < game.player.nSkill.length; ++l) {
                            game.player.nSkill[l][1] = 0;
                        }
                        for (int n16 = 0; n16 < 6; ++n16) {
                            game.player.nShortcut[n16] = -1;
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
            case 11:
            case 13:
            case 15:
            case 19:
            case 20:
            case 21:
            case 22:
            case 9: {
                if (nUILayer == 0) {
                    if (n == 22 || n == 21 || n == 11 || n == 13) {
                        InterfaceSwitch(n, nDrawClass);
                    }
                    if (n == 20 || n == 15) {
                        MoveStr = 0;
                        MoveTime = 0;
                        nUILayer = 1;
                        nGoodsSel = 2;
                    }
                }
                else if (nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    final String[] array2 = { "" };
                    // Field 6 of the skill data holds four neighbour indices separated by '/', in
                    // the order up/down/left/right as used below; an empty field leaves the
                    // selection where it is.
                    game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 6, 0, array2, false);
                    if (!array2[0].equals("")) {
                        final String[] splitString = MainDisp.splitString(array2[0], '/');
                        // 20/15 take field 0, 22/13 field 1, 19/9 field 2, and 21/11 field 3.
                        if (n == 20 || n == 15) {
                            nGoodsSel = (short)Integer.parseInt(splitString[0]);
                        }
                        else if (n == 22 || n == 13) {
                            nGoodsSel = (short)Integer.parseInt(splitString[1]);
                        }
                        else if (n == 19 || n == 9) {
                            nGoodsSel = (short)Integer.parseInt(splitString[2]);
                        }
                        else {
                            nGoodsSel = (short)Integer.parseInt(splitString[3]);
                        }
                    }
                }
                else if (nSelDetailed == 1) {
                    nGoodsType = (byte)MainDisp.runLRUD(nGoodsType, 5, n, 1);
                }
                else if (nSelDetailed == 2) {
                    final String[] array3 = { "" };
                    game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, array3, false);
                    final String[] splitString2 = disp.splitString(getSkillName(nGoodsSel) + "：\n" + array3[0], 230, false, 0, true);
                    // The viewer shows 240 / nLineH lines; scrolling is allowed only when the text
                    // is longer, and the offset is capped so the last page stays full.
                    final int n17 = 240 / disp.nLineH;
                    if (splitString2.length > n17) {
                        nOffset = MainDisp.runLRUD(nOffset, splitString2.length - n17 + 1, n, 2);
                    }
                }
                else if (nSelDetailed == 3) {
                    nGoodsSelY = (byte)MainDisp.runLRUD(nGoodsSelY, Button.length, n, 2);
                }
                disp.clearKey();
                break;
            }
        }
        // Every input path ends with redraw class 2 and a request for a redraw.
        nDrawClass = 2;
        game.bUpdate |= 0x1;
    }

    /**
     * Runs the action Button[i]: 3 opens the shortcut picker, 8 opens the description viewer, and
     * 1 learns one level.
     */
    void doSelect(int i) {
        switch (Button[i]) {
            case 3: {
                // Only a skill with at least one learned level can be bound to a shortcut.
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
            case 8: {
                nOffset = 0;
                nGoodsSelY = 0;
                nSelDetailed = 2;
                resetButton();
                break;
            }
            case 1: {
                final String[] array = { "" };
                // Field 10 lists up to three prerequisites separated by '%', each
                // "skillIndex/requiredLevel"; an index of -1 means no requirement. Every listed
                // prerequisite must be met.
                disp.vecGetSetData(disp.nSkillData, nGoodsSel, 10, 0, array, false);
                // Field 9 is the skill's maximum level.
                final byte b = (byte)disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 9, 0, null, false);
                final MainDisp disp = game.disp;
                final String[] splitString3 = MainDisp.splitString(array[0], '%');
                final MainDisp disp2 = game.disp;
                final String[] splitString4 = MainDisp.splitString(splitString3[0], '/');
                boolean b2 = true;
                if (Integer.parseInt(splitString4[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString4[0])][1] < Integer.parseInt(splitString4[1])) {
                    b2 = false;
                }
                if (splitString3.length > 1) {
                    final MainDisp disp3 = game.disp;
                    final String[] splitString5 = MainDisp.splitString(splitString3[1], '/');
                    if (Integer.parseInt(splitString5[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString5[0])][1] < Integer.parseInt(splitString5[1])) {
                        b2 = false;
                    }
                }
                if (splitString3.length > 2) {
                    final MainDisp disp4 = game.disp;
                    final String[] splitString6 = MainDisp.splitString(splitString3[2], '/');
                    if (Integer.parseInt(splitString6[0]) != -1 && game.player.nSkill[Integer.parseInt(splitString6[0])][1] < Integer.parseInt(splitString6[1])) {
                        b2 = false;
                    }
                }
                if (b2) {
                    // A level is added only when the skill is below its maximum and at least one
                    // point is free. One point is spent, then column 3 is refreshed from field 1
                    // and columns 2 and 4 from field 4.
                    if (game.player.nSkill[nGoodsSel][1] < b) {
                        if (game.player.nSkillValue >= 1) {
                            final Player player = game.player;
                            final int n = nGoodsSel;
                            ++player.nSkill[n][1];
                            final Player player2 = game.player;
                            --player2.nSkillValue;
                            final byte[] array2 = game.player.nSkill[nGoodsSel];
                            final int n2 = 3;
                            final int n3 = nGoodsSel;
                            final MainDisp disp5 = game.disp;
                            array2[n2] = (byte)disp.vecGetSetData(disp5.nSkillData, n3, 1, 0, null, false);
                            final int vecGetSetData = disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 4, 0, null, false);
                            final byte[] array3 = game.player.nSkill[nGoodsSel];
                            final int n4 = 2;
                            final Player player3 = game.player;
                            player3.nSkill[nGoodsSel][4] = (array3[4] = (byte)vecGetSetData);
                            game.player.nSkill[nGoodsSel][n4] = (byte)vecGetSetData;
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
                // Every outcome of learning, success or refusal, closes the menu.
                nSelDetailed = 0;
                resetButton();
            }
        }
    }

    void drawAttribute(final Graphics graphics, final int n, final int n2, final String s, final short[] array) {
        game.disp.drawString(graphics, n, n2, s, false, array, 6, 7);
    }

    @Override
	void drawUI(final Graphics graphics, final int n) {
        // Draws the grid in three passes: link lines first so the icons cover them, then icons
        // with level labels, then the description box and any popup on top.
        drawRole(graphics, nDrawClass, 0);
        final short[] fin_getFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        final short n2 = fin_getFrame[0];
        short n3;
        final short n4 = n3 = fin_getFrame[1];
        final short[] fin_getFrame2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
        final short n5 = fin_getFrame2[0];
        final short n6 = fin_getFrame2[1];
        disp.drawFrame(graphics, n2, n4, MainDisp.decWidth - n2 * 2, fin_getFrame2[1] - n4, 16771517, 32, 32, 1, 5, 1);
        // Clip to the inside of the grid frame so lines and icons never spill onto the border.
        graphics.setClip(n2 + 4, n4 + 4 + 0, fin_getFrame2[0] - n2 - 7, fin_getFrame2[1] - n4 - 8 - 0);
        String[] array = new String[1];
        array[0] = "";
        final short[] fin_getFrame3 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, nGoodsSel + 4);
        final short n7 = fin_getFrame3[0];
        final short n8 = fin_getFrame3[1];
        final short[] fin_getFrame4 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
        // n9 and n10 shift line ends from frame points to icon centres: 45 and 62 px from frame
        // 4's offset against the screen centre.
        final short n9 = (short)(fin_getFrame4[0] - MainDisp.decWidth / 2 + 45);
        final short n10 = (short)(fin_getFrame4[1] - MainDisp.decHeight / 2 + 62);
        for (int i = 0; i < 14; ++i) {
            final short[] fin_getFrame5 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
            final short n11 = fin_getFrame5[0];
            final short n12 = fin_getFrame5[1];
            // Field 5 lists linked skill indices separated by '/'; entry 0 is always drawn, and
            // later entries are drawn only when non-zero.
            game.disp.vecGetSetData(disp.nSkillData, i, 5, 0, array, false);
            if (!array[0].equals("")) {
                graphics.setColor(0);
                final MainDisp disp = game.disp;
                array = MainDisp.splitString(array[0], '/');
                final short[] fin_getFrame6 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, Integer.parseInt(array[0]) + 4);
                graphics.drawLine(n11 - n9, n12 - n10, fin_getFrame6[0] - n9, fin_getFrame6[1] - n10);
                for (int j = 1; j < array.length; ++j) {
                    if (Integer.parseInt(array[j]) != 0) {
                        final short[] fin_getFrame7 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, Integer.parseInt(array[j]) + 4);
                        graphics.drawLine(n11 - n9, n12 - n10, fin_getFrame7[0] - n9, fin_getFrame7[1] - n10);
                    }
                }
            }
        }
        for (int k = 0; k < 14; ++k) {
            final short[] fin_getFrame8 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, k + 4);
            final short n13 = fin_getFrame8[0];
            final short n14 = fin_getFrame8[1];
            final short[] array2 = { (short)(n2 + 4), (short)(n4 + 4 + 0), (short)(n5 - 3), (short)(n6 - 4) };
            disp.drawUI(graphics, disp.uiSTRole, n13, n14, 8, 15, array2);
            disp.drawUI(graphics, disp.uiSTRole, n13, n14, 8, k, array2);
            // Closed skills get overlay 16 drawn over the icon, and their description is replaced
            // by "????" below.
            if (game.player.nSkill[k][5] == 0) {
                disp.drawUI(graphics, disp.uiSTRole, n13, n14, 8, 16, array2);
            }
            final int n15 = n13 - 12;
            final int n16 = n14 - 22;
            final int n17 = game.player.nSkill[k][1];
            final String str = "/";
            final MainDisp disp2 = game.disp;
            // The label reads "level/max", for example "2/5".
            drawAttribute(graphics, n15, n16, String.valueOf(n17) + str + disp.vecGetSetData(disp2.nSkillData, k, 9, 0, null, false), array2);
        }
        disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2 + 15, n6 - MainDisp.font.getHeight() - 2, 16, 21, null);
        game.disp.drawString(graphics, MainDisp.decWidth / 2 + 25 + MainDisp.font.stringWidth("天赋:"), n6 - MainDisp.font.getHeight() - 2 + 3, "" + game.player.nSkillValue, false, null, 10, 9);
        if (nUILayer == 1) {
            disp.drawUI(graphics, disp.uiSTRole, n2 + 15, n6 - MainDisp.font.getHeight() - 2, 16, 22, null);
            disp.drawUI(graphics, disp.uiSTRole, n2 + 15, n6 - MainDisp.font.getHeight() - 2, 16, 23, null);
        }
        final short[] fin_getFrame9 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
        final short n18 = fin_getFrame9[0];
        final short n19 = fin_getFrame9[1];
        final short[] fin_getFrame10 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
        disp.drawFrame(graphics, n18, n19, MainDisp.decWidth - n18 * 2, fin_getFrame10[1] - n19, 16771517, 32, 32, 1, 5, 1);
        disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2, n19, 17, -1, null);
        graphics.setClip(n18 + 2, n19 + 2, fin_getFrame10[0] - n18 - 4, fin_getFrame10[1] - n19 - 8);
        String s = "";
        final String string = s + getSkillName(nGoodsSel) + "：";
        game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, array, false);
        String string2 = string + array[0];
        if (game.player.nSkill[nGoodsSel][5] == 0) {
            string2 = "????";
        }
        final short n20 = (short)MainDisp.font.stringWidth(string2);
        if (nUILayer == 1) {
            SkillInfo = disp.splitString(string2, fin_getFrame10[0] - n18 - 10, false, 0, true);
            final int n21 = fin_getFrame10[1] - n19;
            // Vertically centres a two-line window in the box; longer text scrolls instead.
            int n22 = (fin_getFrame10[1] - n19 - disp.nLineH * 2) / 2 + 2;
            for (int l = 0; l < n21 && l < SkillInfo.length; ++l) {
                MainDisp.drawDString(SkillInfo[l], MainDisp.decWidth / 2 - (fin_getFrame10[0] - n18) / 2 + 5 + 1, n19 + n22 - MoveStr, graphics, 16777215, 0, 20);
                n22 += disp.nLineH;
            }
            // Auto-scroll: each cycle waits nLineH frames, then moves 1 px per frame for nLineH
            // frames, so the text advances one line per cycle. It wraps to the top once the last
            // two lines are reached, and is paused while a popup is open.
            if (SkillInfo.length > 2 && nSelDetailed == 0) {
                ++MoveTime;
                if (MoveTime > disp.nLineH) {
                    if (MoveTime <= disp.nLineH * 2) {
                        ++MoveStr;
                    }
                    else {
                        MoveTime = 0;
                    }
                }
                if (MoveStr > (SkillInfo.length - 2) * disp.nLineH) {
                    MoveStr = (MoveTime = 0);
                }
            }
        }
        if (n7 != -1 && n8 != -1 && nUILayer == 1) {
            int n23 = 1;
            if (nSelDetailed == 0) {
                // nGameStatus[0] / 2 % 3 + 1 cycles 1, 2, 3 every two ticks and makes the cursor
                // bob. It is fixed at 1 while a popup is open.
                n23 = game.nGameStatus[0] / 2 % 3 + 1;
            }
            disp.drawUI(graphics, disp.uiSTRole, n7 + n23, n8 + n23, 5, 2, null);
        }
        // Clip is reset before the popups so they can draw over the whole screen.
        graphics.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
        if (nSelDetailed == 1) {
            final short n24 = 240;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - n24 / 2 - 5, MainDisp.decHeight / 2 - 45, n24 + 10, 90, 15196085, 32, 32, 1, 5, 3);
            for (int n25 = 0; n25 < 5; ++n25) {
                final short n26 = (short)(MainDisp.decWidth / 2 - n24 / 2 + 40 + n25 * 40);
                final short n27 = (short)(MainDisp.decHeight / 2 - 45 + 30);
                disp.drawUI(graphics, disp.uiSTRole, n26, n27, 8, 15, null);
                if (game.player.nShortcut[n25] != -1) {
                    game.disp.drawUI(graphics, game.disp.uiSTRole, n26, n27, 8, game.player.nShortcut[n25], null);
                }
                if (n25 == nGoodsType) {
                    final int n28 = game.nGameStatus[0] / 2 % 3 + 1;
                    disp.drawUI(graphics, disp.uiSTRole, n26 + n28, n27 + n28, 5, 2, null);
                }
            }
            drawButton(graphics, MainDisp.decWidth / 2 - n24 / 2, MainDisp.decHeight / 2 + 45, 3);
        }
        if (nSelDetailed == 2) {
            final short n29 = 240;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - n29 / 2 - 5, MainDisp.decHeight / 2 - 125, n29 + 10, 250, 15196085, 32, 32, 1, 5, 3);
            game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, array, false);
            final String[] splitString = disp.splitString(getSkillName(nGoodsSel) + "：\n" + array[0], n29 - 10, false, 0, true);
            Dialog.getInstance(game).drawMessage(graphics, MainDisp.decWidth / 2 - n29 / 2 + 5, MainDisp.decHeight / 2 - 125 + 5, n29 + 10, 245, splitString, nOffset, null, 16777215, 0, false);
            final int n30 = 240 / disp.nLineH;
            if (nOffset > 0) {
                disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2 - 15, MainDisp.decHeight / 2 + 125 - 15, 4, 2, null);
            }
            // The down arrow shows while lines remain past the visible page; the page size 240 /
            // nLineH is the same as in doKey.
            if (nOffset + n30 < splitString.length) {
                disp.drawUI(graphics, disp.uiMenu, MainDisp.decWidth / 2 + 5, MainDisp.decHeight / 2 + 125 - 15, 4, 3, null);
            }
            drawButton(graphics, MainDisp.decWidth / 2 - n29 / 2, MainDisp.decHeight / 2 + 125, 2);
        }
        if (nSelDetailed == 3) {
            final short n31 = (short)((Button.length + 1) * 30);
            final short n32 = 160;
            disp.drawFrame(graphics, MainDisp.decWidth / 2 - n32 / 2 - 5, MainDisp.decHeight / 2 - n31 / 2, n32 + 10, n31, 15196085, 32, 32, 1, 5, 3);
            drawButton(graphics, MainDisp.decWidth / 2 - n32 / 2, MainDisp.decHeight / 2 + n31 / 2, 3);
            // The first row rect is published through disp.RectX/Y/W/H, 20 px high at the first
            // row.
            disp.RectX = MainDisp.decWidth / 2 - n32 / 2;
            disp.RectY = MainDisp.decHeight / 2 - n31 / 2 + 30 + 5;
            disp.RectW = n32;
            disp.RectH = 20;
            for (int n33 = 0; n33 < Button.length; ++n33) {
                disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - n31 / 2 + 5 + 3 + n33 * 30, 22, Button[n33], null);
                if (n33 == nGoodsSelY) {
                    final int n34 = game.nGameStatus[0] / 2 % 3 + 1;
                    disp.drawUI(graphics, disp.uiSTRole, MainDisp.decWidth / 2 + 6 + n34, MainDisp.decHeight / 2 - n31 / 2 + 5 + n33 * 30 + n34 + 10, 5, 2, null);
                }
            }
        }
        // This call's result is discarded; it stays last because Fin_getFrame may have effects on
        // disp.
        disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
        // Clearing bUpdate marks the frame as drawn until input sets it again.
        game.bUpdate = 0;
    }

    /**
     * Field 0 of the skill data is the skill's name; an empty result passes through unchanged.
     */
    String getSkillName(final int n) {
        final String[] array = { "" };
        game.disp.vecGetSetData(disp.nSkillData, n, 0, 0, array, false);
        return array[0];
    }
}
