/*
 * Puts a 40-soul list on the adb stub and runs LsjProcessor end to end. It checks that only the
 * joined picture remains in the save folder and that the picture holds every soul in order.
 */
package com.brinetra.yakou.lostsoulsj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 処理(LsjProcessor)のテスト: 端末スタブ stubs/adb を使う
 */
class LsjProcessorTest {

  @TempDir
  Path saveDir;

  @Test
  void fortySoulsMakeThreePagesWithPartialLastPage() throws Exception {
    ListPicture.showOnDevice(ListPicture.draw(40));

    String fileName = new LsjProcessor(saveDir.toString(), 40).execute();

    assertArrayEquals(new String[] { fileName }, saveDir.toFile().list());
    BufferedImage result = ImageIO.read(new File(saveDir.toFile(), fileName));
    assertEquals(LsjCommon.CUT_WIDTH, result.getWidth());
    // Two full pieces plus one 53px row: the last page adds only the row holding souls 36..41, and
    // souls 40 and 41 read as background.
    assertEquals(2 * LsjCommon.CUT_HEIGHT + 53, result.getHeight());
    for( int i = 0; i < 42; i++ ) {
      assertEquals(i < 40 ? ListPicture.colour(i) : ListPicture.BACKGROUND, ListPicture.tileAt(result, i), "soul " + i);
    }
  }

}
