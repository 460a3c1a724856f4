/*
 * Paints a fake soul list that stands in for the game screen. draw lays out coloured tiles, and
 * colour gives each soul its own colour. tileAt reads a tile's centre back from a cut or joined
 * image, so tests can compare it with colour. showOnDevice puts a drawn list on the adb stub's
 * screen and resets its scroll, so it must run before the code under test captures the device.
 */
package com.brinetra.yakou.lostsoulsj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * テスト用のタマシイ一覧の絵(幅480、画面の高さ270の座標)
 */
final class ListPicture {

  /** 背景色 */
  static final int BACKGROUND = 0xff302040;

  private ListPicture() {
  }

  /**
   * タマシイの色
   *
   * @param i タマシイ番号
   * @return 色(ARGB)
   */
  static int colour(int i) {
    // Each channel is reduced mod 256 before shifting, so it stays in 0..255 for non-negative i;
    // for example, i = 1 gives red 37, green 151 and blue 203.
    return 0xff000000 | (37 * i % 256) << 16 | ((91 * i + 60) % 256) << 8 | (150 + 53 * i) % 256;
  }

  /**
   * 一覧を描く: 6個ずつの行を y=78 から 53px 間隔で並べ、最終行の 40px 下で終わる
   *
   * @param souls タマシイ数
   * @return 一覧の絵
   */
  static BufferedImage draw(int souls) {
    // Rounds up, so 13 souls need 3 rows.
    int rows = (souls + 5) / 6;
    BufferedImage image = new BufferedImage(LsjCommon.RESULT_WIDTH_SIZE,
        Math.max(LsjCommon.RESULT_HEIGHT_SIZE, LsjCommon.CUT_START_Y + rows * 53 - 1 + 40), BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = image.createGraphics();
    g2d.setColor(new Color(BACKGROUND));
    g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
    for( int i = 0; i < souls; i++ ) {
      g2d.setColor(new Color(colour(i)));
      g2d.fillRect(LsjCommon.CUT_START_X + i % 6 * 52 + 1, LsjCommon.CUT_START_Y + i / 6 * 53, 50, LsjCommon.CUT_ONE_LINE);
    }
    g2d.dispose();
    return image;
  }

  /**
   * 切り抜き・連合イメージの中のタマシイの中心の色
   *
   * @param image 切り抜き・連合イメージ
   * @param i タマシイ番号(イメージ先頭から)
   * @return 色(ARGB)
   */
  static int tileAt(BufferedImage image, int i) {
    // A tile covers x 1..50 of its 52px column, so +26 hits its middle; for example, i = 7 reads
    // (78, 79).
    return image.getRGB(i % 6 * 52 + 26, i / 6 * 53 + 26);
  }

  /**
   * 一覧を端末スタブ(stubs/adb)の画面にし、スクロール位置を先頭に戻す
   *
   * @param picture 一覧の絵
   */
  static void showOnDevice(BufferedImage picture) throws IOException {
    ImageIO.write(picture, LsjCommon.FILE_FORMAT, new File(System.getenv("ADB_SCREEN")));
    Path device = Path.of(System.getenv("ADB_DEVICE_DIR"));
    if( Files.exists(device) ) {
      try( Stream<Path> paths = Files.walk(device) ) {
        // Reverse order deletes files before their folders, which also removes the stub's
        // scroll-offset file so scrolling restarts at the top.
        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
  }

}
