/*
 * Runs a settings panel with three entries: audio and auto-drink settings, scrolling help text,
 * and quit. nUILayer 0 means the panel is shown but not entered, and 1 means a list entry is
 * active. doKey turns a touch point into a key code through pointer rectangles, applies that key
 * to the cursors, and asks for a redraw. drawUI paints the entry list and the active entry's
 * content from the same cursors. Cursor state lives in disp.nOffsetY and disp.nOffsetX1/2/3/5, and
 * drawUI sets showLine, which doKey then uses to bound help scrolling.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_System extends GameUI {
    /**
     * Created for each settings save and dropped right after it, so it holds nothing between key
     * presses.
     */
    protected RMSMg Rms;
    /**
     * Starts as one empty line so that HelpInfo.length is valid in doKey before drawUI has split
     * the help text.
     */
    String[] HelpInfo = {""};
    /**
     * Index of the first visible help line, kept between 0 and HelpInfo.length - showLine by
     * runLRUD.
     */
    int nOff = 0;
    /**
     * Number of help lines that fit in the content frame. drawUI sets it; before the first help
     * draw it is 0.
     */
    int showLine;

    public UI_System(Games m) {
        super(m);
        disp = m.disp;
        // Height of the list column from frame parts 2 and 3, less 8 px of margin.
        int height = getHeightOrWidth(nDrawClass, 2, nDrawClass, 3, true) - 8;

        nGoodsTotal = 3;
        // Row height splits the column over the three entries, with a 26 px minimum. For example,
        // a height of 100 gives 33 px rows and 100/33 = 3 visible rows. A height of 60 gives 20,
        // raised to 26, so only 60/26 = 2 rows fit.
        nByteDataWH[2] = (byte) (height / nGoodsTotal);
        if (nByteDataWH[2] < 26) {
            nByteDataWH[2] = 26;
        }
        nByteDataWH[1] = (byte) (height / nByteDataWH[2]);
        if (nByteDataWH[1] > nGoodsTotal) {
            nByteDataWH[1] = (byte) nGoodsTotal;
        }
        nOff = 0;
        disp.nOffsetY = 0;
        // The setting cursors mirror the stored values. AutoDrink is kept in tenths, so 30 becomes
        // step 3.
        disp.nOffsetX1 = disp.soundLevel;
        disp.nOffsetX5 = disp.soundEffectsLevel;

        disp.nOffsetX2 = game.AutoDrink[0] / 10;
        disp.nOffsetX3 = game.AutoDrink[1] / 10;

        // Entries are numbered from 1 here; drawUI subtracts 1 to get the sprite index.
        nGoodsSelY = 1;
    }

    /**
     * key and scrKey are the pressed key codes. nPointYY carries a touch point with x in the high
     * 16 bits and y in the low 16, for example (300 << 16) | 200. It is 0 when there is no touch.
     */
    void doKey(int key, int scrKey, int nPointYY) {
        disp.ClearPointerRect();
        // Touch handling only replaces key with a key code. All real effects happen in the switch
        // below, so touch and key presses share one path.
        if (nPointYY != 0) {
            game.disp.playSound(36);
            int nPointX = (nPointYY >> 16);
            int nPointY = (nPointYY & 0xffff);

            short[] tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
            short nBtnX = tmpXY[0];
            short nBtnY = tmpXY[1];
            tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
            //左半部分背包按钮
            disp.setPointerRect(0, nBtnX, tmpXY[1] - 40, 40, 40, MainDisp.KEY_SOFTKEY1);
            //右半部分背包按钮
            disp.setPointerRect(1, tmpXY[0] - 50, nBtnY, 50, 50, MainDisp.KEY_SOFTKEY2);
            //
            key = disp.PointerArea(nPointX, nPointY);
            // The rectangles are tested in order. Each later PointerArea result overwrites key, so
            // the last matching test decides the action.
            PointBar(nPointX, nPointY);
            //
            if (nUILayer == 0) {
                //底框按钮
                disp.setPointerRect(2, MainDisp.decWidth / 2 - 240, MainDisp.decHeight / 2 - 110, 480, 270, MainDisp.KEY_SOFTKEY1);
                // On layer 0, a touch inside the large 480 by 270 px centred area acts as confirm
                // and enters the panel.
                key = disp.PointerArea(nPointX, nPointY);
            } else {
                // Zx records that the touch hit the entry list, so the same touch is not also
                // handled as a content-area touch.
                boolean Zx = false;
                //取外框2类型
                tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
                short nFrameOneX = tmpXY[0];
                short nFrameOneY = tmpXY[1];
                //取内框1类型
                tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
                // Hit-tests the visible list rows, 146 px wide and one row high each. The 0-based
                // row or -1 is shifted to the 1-based entry number.
                int nRow = disp.getPointerNum(nPointX, nPointY, nByteDataWH[1], 1, (tmpXY[0] + nFrameOneX) / 2 - 73, nFrameOneY + 4, 146, nByteDataWH[2], 0, 0);
                nRow = (nRow == -1 ? -1 : nRow + 1);
                if (nRow != -1) {
                    nGoodsSelY = (short) nRow;
                    // Touching the third entry is treated as confirm, which sends quit through the
                    // doSelect branch of the switch.
                    if (nGoodsSelY == 3) {
                        key = MainDisp.KEY_NUM5;
                    }
                    // Leaving help resets its scroll. Leaving settings discards the setting cursor
                    // and reloads the stored values, so each entry reopens in its initial state.
                    if (nGoodsSelY != 2) {
                        nOff = 0;
                    }
                    if (nGoodsSelY != 1) {
                        disp.nOffsetY = 0;
                        disp.nOffsetX1 = disp.soundLevel;
                        disp.nOffsetX5 = disp.soundEffectsLevel;
                        disp.nOffsetX2 = game.AutoDrink[0] / 10;
                        disp.nOffsetX3 = game.AutoDrink[1] / 10;
                    }
                    Zx = true;
                    disp.clearPointer();
                }

                //取内框2类型
                tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
                short nFrameThreeX = tmpXY[0];
                short nFrameThreeY = tmpXY[1];
                tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
                int bRet = 0;
                int[] Size = new int[]{nFrameThreeX, nFrameThreeY, tmpXY[0], tmpXY[1]};
                // Touches outside the content rectangle, given by frame parts 4 and 5, are ignored
                // for content handling.
                if (!MainDisp.isInRect(Size, nPointX, nPointY)) {
                    bRet = 1;
                }
                if (bRet == 0 && !Zx) {
                    //根据所在列处理
                    key = disp.PointerArea(nPointX, nPointY);

                    if (nGoodsSelY == 1) {
                        int nPat = 4;
                        // Settings rows are 60 px high and 360 px wide. Touching row n moves the
                        // setting cursor to n.
                        bRet = disp.getPointerNum(nPointX, nPointY, nPat, 1, (tmpXY[0] + nFrameThreeX) / 2 - 180, nFrameThreeY + 10, 360, 60, 0, 0);
                        if (bRet != -1) {
                            disp.nOffsetY = (short) bRet;
                        }
                        // Left and right hit boxes, 60 by 60 px, sit on the selected row at centre
                        // - 26 and centre + 71. Touching one becomes an arrow key that changes
                        // that row's value.
                        disp.setPointerRect(3, (tmpXY[0] + nFrameThreeX) / 2 + 4 - 20 - 10, nFrameThreeY + 10 - 10 + disp.nOffsetY * 60, 60, 60, MainDisp.KEY_LEFT_ARROW);
                        disp.setPointerRect(4, (tmpXY[0] + nFrameThreeX) / 2 + 81 - 10, nFrameThreeY + 10 - 10 + disp.nOffsetY * 60, 60, 60, MainDisp.KEY_RIGHT_ARROW);
                        key = disp.PointerArea(nPointX, nPointY);
                    }
                    if (nGoodsSelY == 2) {
                        // In help, a drag longer than one line height becomes an up or down arrow.
                        // Resetting the start point makes each further line-length of drag produce
                        // another step.
                        if ((disp.nEndPointY > disp.nStartPointY + disp.nLineH)) {
                            key = MainDisp.KEY_UP_ARROW;
                            disp.nStartPointY = disp.nEndPointY;
                        } else if (disp.nEndPointY < disp.nStartPointY - disp.nLineH) {
                            key = MainDisp.KEY_DOWN_ARROW;
                            disp.nStartPointY = disp.nEndPointY;
                        }
                    }
                }
            }
        }
        switch (key) {
            case MainDisp.KEY_SOFTKEY1://退出
            case MainDisp.KEY_NUM5:
            case MainDisp.KEY_SOFTKEY3:
                // On layer 0, confirm enters the panel with fresh cursors and the first entry
                // selected. On layer 1, entries 1 and 2 work in this panel; quit (3) is passed to
                // disp.doSelect, and a true result closes the UI.
                if (nUILayer == 0) {
                    nOff = 0;
                    disp.nOffsetY = 0;
                    disp.nOffsetX1 = disp.soundLevel;
                    disp.nOffsetX5 = disp.soundEffectsLevel;
                    disp.nOffsetX2 = game.AutoDrink[0] / 10;
                    disp.nOffsetX3 = game.AutoDrink[1] / 10;
                    nGoodsSelY = 1;

                    nUILayer = 1;
                } else {
                    disp.clearKey();
                    // The && means doSelect is reached only when the quit entry is selected. For
                    // entries 1 and 2, confirm only clears input.
                    if (nGoodsSelY == 3 && disp.doSelect(nGoodsSelY, 1)) {
                        ExitGameUI();
                        return;
                    }
                }
                disp.clearKey();
                disp.clearPointer();
                break;
            case MainDisp.KEY_SOFTKEY2://返回
                if (nUILayer == 1) {
                    nUILayer = 0;
                    // Setting the entry to 0 makes drawUI's cursor test (nImgS == -1) never match,
                    // so no list cursor is drawn.
                    nGoodsSelY = 0;
                    disp.clearKey();
                    disp.clearPointer();
                } else {
                    // Back on layer 0 leaves the whole game UI rather than just this panel.
                    game.inUI = false;
                    ExitGameUI();
                    return;
                }
                break;
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:

            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
                // On layer 0, left and right switch to a neighbouring panel and down enters this
                // panel with fresh cursors. Up does nothing except clear the key.
                if (nUILayer == 0) {
                    if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6) {
                        InterfaceSwitch(key, nDrawClass);
                    }
                    if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                        nOff = 0;
                        disp.nOffsetY = 0;
                        disp.nOffsetX1 = disp.soundLevel;
                        disp.nOffsetX5 = disp.soundEffectsLevel;
                        disp.nOffsetX2 = game.AutoDrink[0] / 10;
                        disp.nOffsetX3 = game.AutoDrink[1] / 10;
                        nGoodsSelY = 1;
                        nUILayer = 1;
                    }
                } else {
                    if (nGoodsSelY == 1) {
                        // The vertical move of the row cursor happens first. The value change
                        // below then applies to the row now selected.
                        disp.nOffsetY = (MainDisp.runLRUD(disp.nOffsetY, 4, key, 6));
                        switch (disp.nOffsetY) {
                            case 0:
                                // Sound and effects have two states, so the values cycle between 0
                                // and 1. The drawn text shows only 0 as off.
                                disp.nOffsetX1 = MainDisp.runLRUD(disp.nOffsetX1, 2, key, 5);
                                disp.soundLevel = (byte) disp.nOffsetX1;
                                if (disp.soundLevel > 0) {
                                    disp.savedSoundLevel = disp.soundLevel;
                                    disp.bSound = true;
                                    disp.playSound(disp.sound[game.TollGate], -1);
                                } else {
                                    // bSound is set only around the playSound(-1, -1) call and
                                    // left false afterwards, together with a saved level of 0.
                                    disp.savedSoundLevel = disp.soundLevel;
                                    disp.bSound = true;
                                    disp.playSound(-1, -1);
                                    disp.bSound = false;
                                }
                                break;
                            case 1:
                                disp.nOffsetX5 = MainDisp.runLRUD(disp.nOffsetX5, 2, key, 5);
                                disp.soundEffectsLevel = (byte) disp.nOffsetX5;
                                if (disp.soundEffectsLevel > 0) {
                                    disp.bSoundEffect = true;
                                } else {
                                    disp.bSoundEffect = false;
                                }
                                break;
                            case 2:
                                // Auto-drink thresholds take 10 steps stored as step * 10. For
                                // example, step 4 is stored as 40 and drawn as "40%".
                                disp.nOffsetX2 = MainDisp.runLRUD(disp.nOffsetX2, 10, key, 5);
                                game.AutoDrink[0] = (byte) (disp.nOffsetX2 * 10);
                                break;
                            case 3:

                                disp.nOffsetX3 = MainDisp.runLRUD(disp.nOffsetX3, 10, key, 5);
                                game.AutoDrink[1] = (byte) (disp.nOffsetX3 * 10);
                                break;
                        }

                        // Every arrow key in settings writes the settings out at once, even when
                        // the key only moved the row cursor.
                        Rms = new RMSMg(game);
                        Rms.saveSetting();
                        Rms = null;
                        disp.clearPointer();
                    }
                    if (nGoodsSelY == 2) {
                        // The range is HelpInfo.length - showLine + 1 positions. For example, 20
                        // lines with 8 shown gives 13 positions, 0 to 12, so the last screen ends
                        // on the last line.
                        nOff = MainDisp.runLRUD(nOff, HelpInfo.length - showLine + 0 + 1, key, 2);
                    }
                }
                disp.clearKey();
                break;
        }
        // Resets the draw class and sets bit 0 of bUpdate so the next frame repaints. drawUI
        // clears it again.
        nDrawClass = 8;
        game.bUpdate |= 1;
    }

    //绘制函数
    @Override
    void drawUI(Graphics g, int bRole) {
        drawRole(g, nDrawClass, 0);
        short[] tmpXY;
        int nBase_Y, nBase_X, nRows, x2, y2;
        //取外框2类型
        tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        int nFrameOneX = tmpXY[0];
        int nFrameOneY = tmpXY[1];
        //取内框1类型
        tmpXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
        nBase_Y = nFrameOneY + 8;
        nBase_X = (tmpXY[0] + nFrameOneX) / 2;
        nRows = nByteDataWH[1];
        x2 = -1;
        y2 = -1;
        // First visible entry, chosen so that the selected entry is the last visible row when the
        // list is taller than the column. With 2 rows and entry 3 selected, this gives 1 and shows
        // entries 2 and 3.
        int nS = nGoodsSelY - 1 - nRows + 1;
        if (nS < 0) {
            nS = 0;
        }
        int nHigh = nByteDataWH[2];
        for (int o = 0; o < nRows; o++) {
            // The modulo wraps the index, but with nS clamped it stays below nGoodsTotal for the
            // row counts the constructor allows.
            int nImgS = (o + nS) % nGoodsTotal;
            disp.drawUI(g, disp.uiSTRole, nBase_X, nBase_Y, 16, 12, null);
            // Each row draws a background sprite and then label sprite 25 + index, 6 px lower.
            disp.drawUI(g, disp.uiSTRole, nBase_X, nBase_Y + 6, (nImgS + 25), -1, null);
            if (nImgS == nGoodsSelY - 1) {
                x2 = nBase_X + 25;
                y2 = nBase_Y + 10 + 2;
            }
            nBase_Y += nHigh;
        }
        if (x2 != -1 && y2 != -1 && nUILayer == 1) {
            // The cursor offset cycles 1, 1, 2, 2, 3, 3 over the game counter, which makes it
            // drift diagonally by up to 3 px.
            int nFrame = game.nGameStatus[0] / 2 % 3 + 1;
            disp.drawUI(g, disp.uiSTRole, x2 + (nFrame), y2 + (nFrame), 5, 2, null);
        }
        short[] tmpXY2;
        //取内框2类型
        tmpXY2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
        nFrameOneX = tmpXY2[0];
        nFrameOneY = tmpXY2[1];
        //
        tmpXY2 = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
        // Clips content to frame parts 4 and 5, inset 2 px horizontally and 3 px vertically on
        // each side.
        g.setClip(nFrameOneX + 2, nFrameOneY + 3, tmpXY2[0] - nFrameOneX - 4, tmpXY2[1] - nFrameOneY - 6);
        if (nUILayer == 1) {
            if (nGoodsSelY == 1) {
                String[] ItemName = new String[]{"音乐", "音效", "自动补血", "自动补蓝"};
                String[] txt = new String[]{"开", "关"};

                //4个Y轴
                int nY = 0;
                // nF uses the same 1 to 3 cycle, taken from disp.nTimer. It pushes the selected
                // row's arrows outward so they pulse.
                int nF = disp.nTimer / 2 % 3 + 1;
                String is = txt[disp.nOffsetX1 == 0 ? 1 : 0];
                // Each row puts its label centred 60 px left of the frame centre and its value
                // centred 60 px right, with arrows 22 px to either side of the value. Rows are 60
                // px apart, matching the touch rows in doKey.
                MainDisp.drawDString(ItemName[0], (tmpXY2[0] + nFrameOneX) / 2 - 60 - MainDisp.font.stringWidth(ItemName[0]) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                MainDisp.drawDString(is, (tmpXY2[0] + nFrameOneX) / 2 + 60 - MainDisp.font.stringWidth(is) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 - 22 + (-(disp.nOffsetY == 0 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 0, null);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 + 22 + ((disp.nOffsetY == 0 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 1, null);
                nY += 60;

                is = txt[disp.nOffsetX5 == 0 ? 1 : 0];
                MainDisp.drawDString(ItemName[1], (tmpXY2[0] + nFrameOneX) / 2 - 60 - MainDisp.font.stringWidth(ItemName[1]) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                MainDisp.drawDString(is, (tmpXY2[0] + nFrameOneX) / 2 + 60 - MainDisp.font.stringWidth(is) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 - 22 + (-(disp.nOffsetY == 1 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 0, null);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 + 22 + ((disp.nOffsetY == 1 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 1, null);
                nY += 60;
                is = game.AutoDrink[0] + "%";
                if (game.AutoDrink[0] == 0) {
                    is = "无";
                }
                MainDisp.drawDString(ItemName[2], (tmpXY2[0] + nFrameOneX) / 2 - 60 - MainDisp.font.stringWidth(ItemName[2]) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                MainDisp.drawDString(is, (tmpXY2[0] + nFrameOneX) / 2 + 60 - MainDisp.font.stringWidth(is) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 - 22 + (-(disp.nOffsetY == 2 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 0, null);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 + 22 + ((disp.nOffsetY == 2 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 1, null);
                nY += 60;
                is = game.AutoDrink[1] +"%";
                if(game.AutoDrink[1] == 0){
                    is = "无";
                }
                MainDisp.drawDString(ItemName[3], (tmpXY2[0] + nFrameOneX) / 2 - 60 - MainDisp.font.stringWidth(ItemName[3]) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                MainDisp.drawDString(is, (tmpXY2[0] + nFrameOneX) / 2 + 60 - MainDisp.font.stringWidth(is) / 2, nFrameOneY + 10 + nY + 0, g, 16777215, 0, 20);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 - 22 + (-(disp.nOffsetY == 3 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 0, null);
                disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 60 + 22 + ((disp.nOffsetY == 3 ? nF : 0)), nFrameOneY + 10 + nY + 12, 4, 1, null);
            }

            if (nGoodsSelY == 2) {
                // The help text is re-split on every frame to fit the frame width less 10 px.
                HelpInfo = disp.splitString(disp.strGameData[3], tmpXY2[0] - nFrameOneX - 10, false, 0, true);
                int nShop_Y = 0;

                // Lines that fit, with the unused height split evenly above and below. A 200 px
                // frame with 24 px lines gives 8 lines and starts 4 px down.
                showLine = (tmpXY2[1] - nFrameOneY) / disp.nLineH;
                nHigh = nFrameOneY + (tmpXY2[1] - nFrameOneY - disp.nLineH * showLine) / 2;
                for (int y = 0; y < showLine; y++) {
                    // Stops early when the scroll is near the end of a short text, leaving the
                    // remaining rows blank.
                    if (y + nOff >= HelpInfo.length) {
                        break;
                    }
                    MainDisp.drawDString(HelpInfo[y + nOff], nFrameOneX + 5, nHigh + nShop_Y + 0, g, 16777215, 0, 20);
                    nHigh += disp.nLineH;
                }
                // The clip is lifted before drawing the scroll arrows, which sit just below the
                // content frame.
                g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
                // The up arrow shows while earlier lines are hidden. The down arrow shows until
                // the last line is on screen, which is the same bound runLRUD uses in doKey.
                if (nOff > 0) {
                    disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 - 25, tmpXY2[1] + 1 + 9, 4, 2, null);
                }
                if (nOff < HelpInfo.length - showLine + 0) {
                    disp.drawUI(g, disp.uiMenu, (tmpXY2[0] + nFrameOneX) / 2 + 20, tmpXY2[1] + 1 + 9, 4, 3, null);
                }
            }
        }
        g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
        disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);

        // Clears the redraw request that doKey raises after handling a key.
        game.bUpdate = 0;
    }
}
