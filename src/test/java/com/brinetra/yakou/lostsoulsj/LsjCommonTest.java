/*
 * Saves two solid pieces of cut size into a temp folder, named by their index. It checks that
 * LsjCommon.joinAllPictures stacks them top to bottom in index order, keeps the last piece whole
 * for a count of 36, and leaves the folder empty.
 */
package com.brinetra.yakou.lostsoulsj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 写真連合(LsjCommon.joinAllPictures)のテスト
 */
class LsjCommonTest {

  @TempDir
  Path workDir;

  @Test
  void fullLastPageStacksPiecesInOrder() {
    Color[] colours = { Color.RED, Color.BLUE };
    for( int i = 0; i < colours.length; i++ ) {
      BufferedImage piece = new BufferedImage(LsjCommon.CUT_WIDTH, LsjCommon.CUT_HEIGHT, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = piece.createGraphics();
      g2d.setColor(colours[i]);
      g2d.fillRect(0, 0, LsjCommon.CUT_WIDTH, LsjCommon.CUT_HEIGHT);
      g2d.dispose();
      LsjCommon.savePicture(piece, workDir.resolve(i + LsjCommon.FILE_EXT).toString());
    }

    BufferedImage joined = LsjCommon.joinAllPictures(workDir + LsjCommon.FILE_PATH_SEPARATOR, 36, 2, BufferedImage.TYPE_INT_RGB);

    assertEquals(LsjCommon.CUT_WIDTH, joined.getWidth());
    assertEquals(2 * LsjCommon.CUT_HEIGHT, joined.getHeight());
    // Red ends on the last row of the first piece and blue starts on the next row, so the seam
    // sits exactly at CUT_HEIGHT with nothing overlapped or dropped.
    assertEquals(Color.RED.getRGB(), joined.getRGB(0, LsjCommon.CUT_HEIGHT - 1));
    assertEquals(Color.BLUE.getRGB(), joined.getRGB(0, LsjCommon.CUT_HEIGHT));
    assertEquals(Color.BLUE.getRGB(), joined.getRGB(0, 2 * LsjCommon.CUT_HEIGHT - 1));
    assertEquals(0, workDir.toFile().list().length);
  }

}
