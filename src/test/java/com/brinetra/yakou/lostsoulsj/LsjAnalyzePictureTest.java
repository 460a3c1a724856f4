/*
 * Builds screenshots that wrap a known list screen in black or grey borders, once in landscape and
 * once rotated to portrait. It checks that LsjAnalyzePicture finds the orientation, margins and
 * swipe coordinates. It then checks that LsjCommon.cutPicture crops the 18-soul list to the fixed
 * cut size with every tile in place.
 */
package com.brinetra.yakou.lostsoulsj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 写真解析(LsjAnalyzePicture)と切り抜き(LsjCommon.cutPicture)のテスト
 */
class LsjAnalyzePictureTest {

  @TempDir
  Path tempDir;

  /** 16:9 のゲーム画面(480x270、タマシイ18個) */
  private static final BufferedImage SCREEN = ListPicture.draw(18).getSubimage(0, 0, 480, 270);

  /**
   * Every call writes the same file name, so each save replaces the previous one in the test's own
   * temp folder.
   */
  private String save(BufferedImage image) throws Exception {
    File file = tempDir.resolve("screenshot.png").toFile();
    ImageIO.write(image, LsjCommon.FILE_FORMAT, file);
    return file.getPath();
  }

  private static void assertListCut(BufferedImage cut) {
    assertEquals(LsjCommon.CUT_WIDTH, cut.getWidth());
    assertEquals(LsjCommon.CUT_HEIGHT, cut.getHeight());
    for( int i = 0; i < 18; i++ ) {
      // tileAt reads each soul's centre, so a cut that is shifted or scaled wrongly shows a
      // neighbour's colour or the background.
      assertEquals(ListPicture.colour(i), ListPicture.tileAt(cut, i), "soul " + i);
    }
  }

  @Test
  void landscapeWithBlackTopAndExtraHeightBelow() throws Exception {
    // 960x600(16:10): 上に黒20行、960x540 のゲーム画面、下に40行の余り
    BufferedImage shot = new BufferedImage(960, 600, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = shot.createGraphics();
    g2d.setColor(Color.GRAY);
    g2d.fillRect(0, 560, 960, 40);
    // Scaled 2x. The top 20 rows stay black because a new TYPE_INT_RGB image starts all zero, and
    // the grey band below is extra height that must come out as the bottom margin.
    g2d.drawImage(SCREEN, 0, 20, 960, 540, null);
    g2d.dispose();
    String fileName = save(shot);

    LsjAnalyzePicture lap = new LsjAnalyzePicture(fileName);

    assertFalse(lap.isPortrait());
    assertEquals(20, lap.getMarginTop());
    assertEquals(40, lap.getMarginBottom());
    assertEquals(0, lap.getMarginRight());
    assertEquals(576, lap.getSwipeX());
    assertEquals(452, lap.getSwipeStartY());
    assertEquals(452 - 317, lap.getSwipeEndY());
    assertListCut(LsjCommon.cutPicture(fileName, lap));
  }

  @Test
  void portraitWithBlackBorders() throws Exception {
    // 横向きで 520x300: 上に黒10行、480x270 のゲーム画面、右に黒40列、下に黒20行
    BufferedImage landscape = new BufferedImage(520, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = landscape.createGraphics();
    g2d.drawImage(SCREEN, 0, 10, null);
    g2d.dispose();
    // ゲームを横倒しにした縦写真(300x520): 横向きの上端が縦写真の右端になる
    BufferedImage shot = new BufferedImage(300, 520, BufferedImage.TYPE_INT_RGB);
    for( int x = 0; x < 300; x++ ) {
      for( int y = 0; y < 520; y++ ) {
        // Pixel (0,0) of the landscape image becomes shot pixel (299,0): landscape row y becomes
        // shot column 299 − y, and the 40 black columns on the right become shot rows 480..519 at
        // the bottom.
        shot.setRGB(x, y, landscape.getRGB(y, 299 - x));
      }
    }
    String fileName = save(shot);

    LsjAnalyzePicture lap = new LsjAnalyzePicture(fileName);

    assertTrue(lap.isPortrait());
    assertEquals(10, lap.getMarginTop());
    assertEquals(20, lap.getMarginBottom());
    assertEquals(40, lap.getMarginRight());
    assertEquals(288, lap.getSwipeX());
    assertEquals(226, lap.getSwipeStartY());
    assertEquals(226 - 159, lap.getSwipeEndY());
    assertListCut(LsjCommon.cutPicture(fileName, lap));
  }

}
