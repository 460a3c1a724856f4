/*
 * adb スタブ(stubs/adb)の画面部分。端末の画面の代わりに ADB_SCREEN の PNG 画像を使う。
 *   screencap 端末フォルダ 出力ファイル : 現在のスクロール位置から画面の大きさ分を PNG で書く
 *   swipe 端末フォルダ 開始Y 終了Y     : 開始Y−終了Y だけスクロールする(0〜画像高さ−画面高さ)
 * スクロール位置は端末フォルダの scroll-offset ファイルに残す(無ければ先頭)。
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class AdbDevice {

  public static void main(String[] args) throws Exception {
    String screen = System.getenv("ADB_SCREEN");
    if( screen == null || screen.isEmpty() ){
      System.err.println("adb (stub): set ADB_SCREEN to the PNG that the device shows");
      System.exit(1);
    }
    BufferedImage picture = ImageIO.read(new File(screen));
    String heightSetting  = System.getenv("ADB_SCREEN_HEIGHT");
    int screenHeight      = ( heightSetting == null || heightSetting.isEmpty() )
        ? picture.getHeight() : Integer.parseInt(heightSetting);
    Path offsetFile       = Path.of(args[1], "scroll-offset");
    int offset            = Files.exists(offsetFile) ? Integer.parseInt(Files.readString(offsetFile).trim()) : 0;

    if( "swipe".equals(args[0]) ){
      offset += Integer.parseInt(args[2]) - Integer.parseInt(args[3]);
      // The stub keeps its scroll position in a file in the device folder instead of on a real
      // device, and it stops swipes past either end at the picture's edges.
      offset  = Math.max(0, Math.min(offset, picture.getHeight() - screenHeight));
      Files.createDirectories(offsetFile.getParent());
      Files.writeString(offsetFile, Integer.toString(offset));
    }else{
      // 実機の screencap と同じく RGBA の PNG にする
      BufferedImage capture = new BufferedImage(picture.getWidth(), screenHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = capture.createGraphics();
      g2d.drawImage(picture, 0, -offset, null);
      g2d.dispose();
      ImageIO.write(capture, "png", new File(args[2]));
    }
  }

}
