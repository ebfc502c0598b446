/*
 * Runs the character attribute screen in two layers: layer 0 only shows the stats, and layer 1
 * lets the player spend status points on four attributes or pay to reset them. doKey turns a touch
 * into a key code through pointer rectangles and on-screen hit boxes, then applies that key to
 * nUILayer, nGoodsSelY and the player's stat arrays. drawUI reads the same player arrays to draw
 * every value, and in layer 1 it scrolls the description of the selected attribute. MoveStr and
 * MoveTime carry that scroll state between draws, and doKey sets them back to 0 whenever the layer
 * or the selection changes.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * 属性界面
 */
public class UI_Status extends GameUI {
    /**
     * Vertical pixel offset subtracted from each description line's y, so the text moves up one
     * pixel per step while scrolling.
     */
    short MoveStr = 0;//属性说明滚动的距离
    /**
     * Counts drawUI calls within one scroll cycle; drawUI only moves the text while this lies
     * between nLineH+1 and 2*nLineH.
     */
    short MoveTime = 0;//属性说明滚动的计时
    /**
     * Wrapped lines of the selected attribute's description, rebuilt by drawUI on every layer-1
     * draw.
     */
    String[] StatusInfo = {""};
    /**
     * One description per attribute, indexed by nGoodsSelY, so it needs at least four entries.
     */
    protected String []PointInfo;

    public UI_Status(Games game) {
        super(game);
        // disp has to be set before the next line, which reads its strGameData.
        disp = game.disp;

        PointInfo = MainDisp.splitString(disp.strGameData[17], '\n');
    }

    /**
     * p packs the touch point, x in the high 16 bits and y in the low 16 bits, with 0 meaning no
     * touch; e.g. (120 << 16) | 300 gives x 120 and y 300.
     */
    void doKey(int key, int type, int p) {
        if (!game.player.StatusGuide) {
            disp.ClearPointerRect();
            if (p != 0) {
                game.disp.playSound(36);

                int pointX = p >> 16;
                int pointY = p & 0xFFFF;

                disp.clearPointer();
                short[] f = disp.Fin_getFrame(null,
                        disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
                short start_x = f[0];
                short start_y = f[1];
                short[] f1 = disp.Fin_getFrame(null,
                        disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
                // Slot 0 is a 40x40 box whose x comes from frame 0 and whose y is frame 1's y less
                // 40; a hit there maps to SOFTKEY1.
                disp.setPointerRect(0, start_x, f1[1] - 40, 40, 40, MainDisp.KEY_SOFTKEY1);
                // Slot 1 is a 50x50 box that ends at frame 1's x; it maps to SOFTKEY2, which
                // leaves the layer or the screen.
                disp.setPointerRect(1, f1[0] - 50, start_y, 50, 50, MainDisp.KEY_SOFTKEY2);
                key = disp.PointerArea(pointX, pointY);// 获取选中框的下标

                PointBar(pointX, pointY);

                if (nUILayer != 0) {
                    boolean isUI = false;
                    int selPos = -1;
                    // The hit box for each plus button spans 87 px left to 32 px right of the
                    // frame's x and 32 px down from its y. The loop does not break, so if boxes
                    // overlap, the last match wins.
                    for (int i = 0; i < 4; i++) {
                        short[] frame = disp.Fin_getFrame(null,
                                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i+13);
                        if (pointX <= frame[0] + 32 && pointX >= frame[0] - 87 && pointY <= frame[1] + 32 && pointY >= frame[1]) {
                            selPos = i;
                        }
                    }
                    if (selPos != -1){
                        // 再次点中已选属性时视为确认加点
                        if (selPos == nGoodsSelY){
                            key = MainDisp.KEY_NUM5;
                        }
                        // Only the first tap on an attribute changes the selection; tapping the
                        // same attribute again becomes NUM5, so each further tap adds one point.
                        nGoodsSelY = (short) selPos;
                        isUI = true;
                    }
                    if (!isUI) {
                        // Frame 31 is where drawUI draws the reset button, so a touch on this
                        // 80x24 box becomes KEY_NUM0.
                        short[] frame = disp.Fin_getFrame(null,
                                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 31);
                        disp.setPointerRect(2, frame[0] - 10, frame[1] - 12, 80, 24, MainDisp.KEY_NUM0);
                        key = disp.PointerArea(pointX, pointY);// 获取选中框的下标
                    }
                } else {
                    // In layer 0 almost the whole screen acts as SOFTKEY1: 480x270, from 240 px
                    // left of centre to 240 px right, and from 110 px above centre to 160 px below
                    // it, so any tap there opens layer 1.
                    disp.setPointerRect(2, MainDisp.decWidth / 2 - 240, MainDisp.decHeight / 2 - 110, 480, 270, MainDisp.KEY_SOFTKEY1);
                    key = disp.PointerArea(pointX, pointY);// 获取选中框的下标
                }
            }
        }
        switch (key) {
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_NUM5:
            case MainDisp.KEY_SOFTKEY3:
                if (nUILayer == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 1;
                } else {
                    // Each confirm spends exactly one point and records it in nAddStatusPoint so a
                    // reset can return it. Attributes 2 and 3 also raise a second stat by 5, e.g.
                    // three points on attribute 2 add 3 to nShortData[9] and 15 to nIntData[1].
                    // With no points left, nothing changes.
                    if (game.player.nStatusPoint > 0){
                    switch (nGoodsSelY) {
                        case 0:
                            game.player.nShortData[7] += 1; // 力量
                            game.player.nAddStatusPoint[0] += 1;
                            game.player.nStatusPoint -= 1;
                            break;
                        case 1:
                            game.player.nShortData[8] += 1; // 勇气
                            game.player.nAddStatusPoint[1] += 1;
                            game.player.nStatusPoint -= 1;
                            break;
                        case 2:
                            game.player.nShortData[9] += 1; // 灵感
                            game.player.nAddStatusPoint[2] += 1;
                            game.player.nStatusPoint -= 1;

                            game.player.nIntData[1] += 5; // 体力
                            break;
                        case 3:
                            game.player.nShortData[24] += 1; // 脑力
                            game.player.nAddStatusPoint[3] += 1;
                            game.player.nStatusPoint -= 1;

                            game.player.nShortData[6] += 5; // 魔力
                            break;
                    }
                    }
                }
                disp.clearKey();
                break;

            case MainDisp.KEY_SOFTKEY2:
                // Back from layer 1 returns to layer 0 and resets the selection to the first
                // attribute.
                if (nUILayer == 1) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 0;
                    nGoodsSelY = 0;
                    disp.clearKey();
                } else {
                    MoveStr = 0;
                    MoveTime = 0;
                    game.inUI = false;
                    ExitGameUI();
                    // The early return skips the nDrawClass reset and the bUpdate flag at the end
                    // of the method.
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
                if (nUILayer == 0) {
                    // In layer 0, left/right switches to another screen and down enters layer 1;
                    // up does nothing apart from clearing the key.
                    if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6) {
                        InterfaceSwitch(key, nDrawClass);
                    } else if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                        MoveStr = 0;
                        MoveTime = 0;
                        nUILayer = 1;
                    }
                } else {
                    MoveStr = 0;
                    MoveTime = 0;
                    // runLRUD moves the selection among the 4 attributes. The scroll is reset
                    // first so the new description starts at its top.
                    nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, 4, key, 2);
                }
                disp.clearKey();
                break;

            case MainDisp.KEY_NUM0:// 重置属性点
                if (nUILayer != 0) {
                    // The price is checked only after the player agrees; paying takes 10000 from
                    // nMoney and then undoes every recorded point.
                    if (Dialog.getInstance(game).ask("是否花费10000金重置属性点数？", 0)) {
                        if (game.player.nMoney >= 10000) {
                            game.player.nMoney -= 10000;
                            int num = 0;
                            // Each recorded amount is taken back from its attribute, along with
                            // the ×5 side stat for indices 2 and 3. For example, nAddStatusPoint
                            // {2,0,1,3} returns 6 points, lowers nIntData[1] by 5 and lowers
                            // nShortData[6] by 15.
                            for (int i = 0; i < game.player.nAddStatusPoint.length; i++) {
                                switch (i) {
                                    case 0:
                                        game.player.nShortData[7] -= game.player.nAddStatusPoint[i]; //力量

                                        break;
                                    case 1:
                                        game.player.nShortData[8] -= game.player.nAddStatusPoint[i]; // 勇气
                                        break;
                                    case 2:
                                        game.player.nShortData[9] -= game.player.nAddStatusPoint[i]; // 灵感

                                        game.player.nIntData[1] -= game.player.nAddStatusPoint[i] * 5; // 体力
                                        break;
                                    case 3:
                                        game.player.nShortData[24] -= game.player.nAddStatusPoint[i]; // 脑力

                                        game.player.nShortData[6] -= game.player.nAddStatusPoint[i] * 5; // 魔力
                                        break;
                                }
                                num += game.player.nAddStatusPoint[i];
                            }
                            game.player.nStatusPoint += num;
                            // The records are cleared only after the refund, so a second reset
                            // returns nothing until new points are spent.
                            for (int i = 0; i < game.player.nAddStatusPoint.length; i++) {
                                game.player.nAddStatusPoint[i] = 0;
                            }
                            Dialog.getInstance(game).alert("属性点已全部归还，请重新分配属性", null, 2);
                        } else {
                            Dialog.getInstance(game).alert("金钱不足", null, 2);
                        }
                    }
                }
                disp.clearKey();
                break;
        }
        // Sets bit 0 of bUpdate after every handled key that does not exit; drawUI sets bUpdate
        // back to 0 when it finishes.
        nDrawClass = 0;
        game.bUpdate |= 1;
    }

    /**
     * 绘制第 2 层人物属性
     */
    void drawUI(Graphics g, int layer) {
        // Every element below is placed with Fin_getFrame, which returns the x,y anchor of a
        // numbered frame in uiSTStatus laid out around the screen centre. Each stat is then a
        // uiSTRole graphic plus text from drawAttribute at a fixed offset from that anchor.
        drawRole(g, nDrawClass, 0);
        short[] f = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
        short start_x = f[0];
        short start_y = f[1];

        short[] f1 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);

        short[] f3 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 34);
        // The player sprite's animation frame advances with nGameStatus[0]/2.
        disp.drawFrame(g, game.player.nDrawPos[0], f3[0] + 0, f3[1] + 0, game.nGameStatus[0] / 2, -1, game.nUiWorkClip); // 绘制用户



        // 生命
        short[] f4 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);

        short start_x1 = f4[0];
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f4[0], f4[1] + 0, 16, 0, null);
        drawAttribute(g, f4[0]+58, f4[1]+3, game.player.nShortData[25] + "", 6, 9);

        // 经验
        short[] f7 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f7[0], f7[1] + 0, 16, 1, null);
        // Shows experience as a whole percent with integer division, e.g. 350 of 1000 shows 35%.
        // nLevelExp[1] must be nonzero, or the division throws ArithmeticException.
        drawAttribute(g, f7[0]+58, f7[1]+3, game.player.nLevelExp[0] * 100 / game.player.nLevelExp[1] + "%", 6, 9);


        // 体力
        short[] f5 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f5[0], f5[1] + 0, 16, 2, null);
        drawAttribute(g, f5[0]+28, f5[1]+3, game.player.nIntData[0] + "/" + game.player.nIntData[1], 6, 9);


        // 魔法
        short[] f6 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f6[0], f6[1] + 0, 16, 3, null);
        drawAttribute(g, f6[0]+28, f6[1]+3, game.player.nShortData[4] + "/" + game.player.nShortData[6], 6, 9);

        // Graphic 30 is drawn behind all four attribute rows first, so the layer-1 highlight and
        // the icons drawn later sit on top of it.
        for (int i = 0; i < 4; i++) {
            // 属性选中框
            short[] f8 = disp.Fin_getFrame(null,
                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 8);
            disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                    f8[0] - 5, f8[1] - 1, 16, 30, null);
        }

        // Graphic 31 marks the selected row; its frame is nGoodsSelY+8, the same frames 8–11 used
        // for the four attribute rows.
        if (nUILayer == 1) {
            short[] f31 = disp.Fin_getFrame(null,
                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, nGoodsSelY+8);
            disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                    f31[0] - 5, f31[1] - 1, 16, 31, null);
        }


        // 力量
        short[] f8 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 8);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f8[0], f8[1], 16, 4, null);
        drawAttribute(g, f8[0]+45, f8[1]+5, game.player.nShortData[7] + "", 10, 11);

        // 勇气
        short[] f9 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 9);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f9[0], f9[1], 16, 5, null);
        drawAttribute(g, f9[0]+45, f9[1]+5, game.player.nShortData[8] + "", 10, 11);

        // 灵感
        short[] f10 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 10);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f10[0], f10[1], 16, 6, null);
        drawAttribute(g, f10[0]+45, f10[1]+5, game.player.nShortData[9] + "", 10, 11);

        // 脑力
        short[] f11 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 11);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f11[0], f11[1], 16, 7, null);

        drawAttribute(g, f11[0]+45, f11[1]+5, game.player.nShortData[24] + "", 10, 11);

        // 物理攻击
        short[] f17 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 17);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f17[0], f17[1], 16, 8, null);

        // Physical attack is nShortData[23] plus twice attribute 0, e.g. 40 + 2*15 = 70, so each
        // point spent there adds 2.
        drawAttribute(g, f17[0]+55, f17[1]+3, (game.player.nShortData[23] + game.player.nShortData[7] * 2) + "", 6, 9);



        // 魔法攻击
        short[] f18 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f18[0], f18[1], 16, 9, null);

        // Magic attack is nShortData[12] plus attributes 1 and 2, one for one.
        drawAttribute(g, f18[0]+55, f18[1]+3,(game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9]) + "", 6, 9);

        // 体力
        short[] f19 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f19[0], f19[1], 16, 2, null);
        drawAttribute(g, f19[0]+55, f19[1]+3, game.player.nIntData[1] + "", 6, 9);

        // 魔法
        short[] f20 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 20);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f20[0], f20[1], 16, 3, null);
        drawAttribute(g, f20[0]+55, f20[1]+3, game.player.nShortData[6] + "", 6, 9);

        // 爆击
        short[] f21 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 21);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f21[0], f21[1], 16, 10, null);

        // 此处计算法宝加成
        int w1 = 0;
        // The bonus is read from column 6 of nPotionsData, in row nFMOffset + nFurnishment[0][4] -
        // 1. It is skipped when that slot is 0 or less, or when the value read is not positive;
        // e.g. slot 3 with offset 10 reads row 12.
        if (game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false) > 0)
            w1 = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false);

        // Critical chance adds nShortData[8]/28 and nShortData[24]/14 with integer division, so
        // e.g. 56 and 28 each add 2 and lower values add less.
        drawAttribute(g, f21[0]+55, f21[1]+3, (game.player.Critical + game.player.nShortData[8] / 28 + game.player.nShortData[24] / 14 + game.player.nEspecial[0] + game.player.nSkill[7][1] + w1) + "%", 6, 9);

        // 命中
        short[] f22 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 22);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f22[0], f22[1], 16, 16, null);
        // Hit rate is a fixed text and does not depend on any player value.
        drawAttribute(g, f22[0]+55, f22[1]+3, "85%", 6, 9);

        // 此处计算法宝加成
        int w3 = 0;
        // The same item-bonus lookup as for critical chance, but column 9, used for dodge.
        if (game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false) > 0)
            w3 = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false);

        // 闪避
        short[] f23 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 23);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f23[0], f23[1], 16, 11, null);
        drawAttribute(g, f23[0]+55, f23[1]+3, (game.player.nEspecial[1] + w3 + game.player.nShortData[8] / 28) + "%", 6, 9);

        // 此处计算法宝加成
        int w2 = 0;
        // The item-bonus lookup again, column 8, used for block.
        if (game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) > 0)
            w2 = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false);

        // 格挡
        short[] f24 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 24);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f24[0], f24[1], 16, 24, null);
        drawAttribute(g, f24[0]+55, f24[1]+3, (game.player.nEspecial[5] + game.player.nSkill[9][1] + w2) + "%", 6, 9);


        // 此处计算法宝加成
        int w4 = 0;
        // The item-bonus lookup again, column 7, used for the 偏内功法术 value.
        if (game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false) > 0)
            w4 = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false);

        // 偏内功法术
        short[] f25 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 25);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f25[0], f25[1], 16, 15, null);
        drawAttribute(g, f25[0]+55, f25[1]+3, (game.player.nEspecial[4] + game.player.nSkill[8][1] + w4) + "%", 6, 9);

        // 恢复
        short[] f26 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 26);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f26[0], f26[1], 16, 17, null);
        // The skill value is multiplied by 1, so recovery is a plain sum of nEspecial[2] and
        // nSkill[6][1].
        drawAttribute(g, f26[0]+55, f26[1]+3, (game.player.nEspecial[2] + game.player.nSkill[6][1] * 1) + "%", 6, 9);

        // 此处计算法宝加成
        int w0 = 0;
        // The item-bonus lookup again, column 5, used for resistance.
        if (game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) > 0)
            w0 = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false);

        // 抵抗
        short[] f27 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 27);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f27[0], f27[1], 16, 18, null);
        drawAttribute(g, f27[0]+55, f27[1]+3, (game.player.nEspecial[3] + w0) + "%", 6, 9);


        // 回避
        short[] f28 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 28);
        disp.drawUI(g, disp.uiSTRole, // 绘制属性条的整框
                f28[0], f28[1], 16, 29, null);
        // The cast to int drops any fractional part before the % is appended.
        drawAttribute(g, f28[0]+55, f28[1]+3, (int) game.player.nEspecial[6] + "%", 6, 9);

        // 可用属性点数
        short[] f12 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 12);
        // Graphics 19 and 20 are stacked at the same point to make the points box; the count is
        // drawn over both.
        disp.drawUI(g, disp.uiSTRole, f12[0], f12[1], 16, 19, null);
        disp.drawUI(g, disp.uiSTRole, f12[0], f12[1], 16, 20, null); // 绘制属性条的整框
        drawAttribute(g, f12[0]+75, f12[1]+3, game.player.nStatusPoint + "", 10, 11);

        short[] f31 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 31);
        // The reset button at frame 31 appears only in layer 1, which matches doKey testing that
        // area only when nUILayer is not 0.
        if (nUILayer == 1){
            disp.drawUI(g, disp.uiSTRole, f31[0], f31[1], 16, 22, null); // 绘制属性条的整框
            disp.drawUI(g, disp.uiSTRole, f31[0], f31[1], 16, 23, null); // 绘制属性条的整框
        }

        // 绘制加点按钮，有无可用属性点时图标不同
        for (int i = 0; i < 4; i++) {
            short[] frame = disp.Fin_getFrame(null,
                    disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 13);
            // Frames 13–16 are the same frames doKey tests for plus-button taps; the icon changes
            // from 13 to 14 once no points are left.
            if (game.player.nStatusPoint > 0) {
                disp.drawUI(g, disp.uiSTRole, frame[0]+3, frame[1]+3, 16, 13, null); // 绘制属性条的整框
            } else {
                disp.drawUI(g, disp.uiSTRole, frame[0]+3, frame[1]+3, 16, 14, null); // 绘制属性条的整框
            }
        }


        // 绘制选择框
        short[] f13 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 13 + nGoodsSelY);

        int nArrowX = f13[0] + 5;
        int nArrowY = f13[1] + 5;
        if (nArrowX != -1 && nArrowY != -1 && nUILayer == 1) {

            // z cycles 1, 2, 3 as nGameStatus[0] rises, so the arrow shifts diagonally by up to 3
            // px.
            int z = (game.nGameStatus[0] / 2) % 3 + 1; // 动画频率
            // 绘制箭头图标
            disp.drawUI(g, disp.uiSTRole,
                    nArrowX + z, nArrowY + z, 5, 2, null);

        }

        short[] f29 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 29);
        short x,y;
        x = f29[0];
        y= f29[1];

        short[] f30 = disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 30);
        // Clips drawing to the description box between frames 29 and 30, inset 2 px, so scrolled
        // lines are cut off at its edges.
        g.setClip(x + 2, y + 2, f30[0] - x - 4, f30[1] - y - 2);

        if (nUILayer == 1){
            // The text is wrapped 20 px narrower than the box to leave margins. It is rewrapped on
            // every draw from PointInfo[nGoodsSelY].
            StatusInfo = disp.splitString(PointInfo[nGoodsSelY], f30[0] - x - 20, false, 0, true);

            int h30 = f30[1] - y;
            // The start y centres two lines in the box, e.g. height 60 and line height 20 gives
            // (60-40)/2+2 = 12.
            int first_draw_y = (f30[1] - y - (disp.nLineH * 2)) / 2 + 2;
            for (int i = 0; h30 > i && i < StatusInfo.length; i++) {

                // Each line is drawn in white (0xFFFFFF) and shifted up by MoveStr.
                MainDisp.drawDString(StatusInfo[i], x + 10, y + first_draw_y - MoveStr, g, 16777215, 0, 20);
                first_draw_y += disp.nLineH;
            }

            // 说明超过两行时自动滚动
            if (StatusInfo.length > 2 && nSelDetailed == 0) {
                // Each cycle lasts 2*nLineH+1 draws: the first nLineH draws pause, the next nLineH
                // each move the text one pixel (one full line), and the last resets the counter.
                // With nLineH 20, draws 21–40 scroll.
                MoveTime++;
                if (MoveTime > disp.nLineH) {
                    if (MoveTime <= disp.nLineH * 2) {
                        MoveStr++;
                    } else {
                        MoveTime = 0;
                    }
                }
                // Once the offset passes the height of the lines beyond the first two, the text
                // jumps back to the top. With 4 lines and nLineH 20, this happens when MoveStr
                // reaches 41, one step into the third scroll.
                if (MoveStr > (StatusInfo.length - 2) * disp.nLineH) {
                    MoveTime = 0;
                    MoveStr = 0;
                }
            }

        }

        disp.Fin_getFrame(null,
                disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
        // Clears the update flag that doKey sets, so the screen is not drawn again until the next
        // key sets it.
        game.bUpdate = 0;
    }

}
