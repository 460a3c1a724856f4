/*
 * Shared constants and static image helpers that turn screenshots into one stacked list image.
 * cutPicture reloads a picture, rotates it to landscape when LsjAnalyzePicture marked it portrait,
 * crops the measured black margins, stretches the rest to 480x270 and cuts a 315x158 strip at
 * fixed coordinates in that scaled space. joinPictures and joinAllPictures then read images named
 * by page index from a work directory, stack them top to bottom and delete each file once drawn.
 * Every CUT value is measured in the 480x270 space, so changing RESULT_WIDTH_SIZE or
 * RESULT_HEIGHT_SIZE moves every cut.
 */
package com.brinetra.yakou.lostsoulsj;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 定数ほか
 * 
 */
public class LsjCommon {

  /** プロダクト名 */
  public static final String MY_NAME                = "LostSoulsJ";
  /** アプリ名 */
  public static final String APP_NAME               = "消滅魂J －LostSoulsJ－ Ver.β1";
  /** 設定ファイル名 */
  public static final String FILE_CONFIG            = "LostSoulsJ.ini";
  /** ファイル名前部 */
  public static final String FILE_PREFIX            = MY_NAME + "_";
  /** ファイルフォーマット */
  public static final String FILE_FORMAT            = "png";
  /** ファイル拡張子部 */
  public static final String FILE_EXT               = "." + FILE_FORMAT;
  /** パス区切り */
  public static final String FILE_PATH_SEPARATOR    = "/";
  /** Android作業ディレクトリ */
  public static final String ANDROID_DIR            = "/data/local/tmp/" + MY_NAME + FILE_PATH_SEPARATOR;
  /** 画面遷移後待ち時間[ms] */
  public static final long WAIT_SCREEN_TRANS_TIME   = 2000L;
  /** 画面スワイプ後待ち時間[ms] */
  public static final long WAIT_SCREEN_SWIPE_TIME   = 2000L;
  /** タマシイ数上限 */
  public static final int SOULS_MAX                 = 2000;
  /** 1ページ内のタマシイ数 */
  public static final double SOULS_IN_PAGE          = 18.0;
  /** 1列内のタマシイ数 */
  public static final double SOULS_ONE_LINE         = 6.0;
  /** 1ページ内のタマシイ行数 */
  public static final int SOULS_LINE_IN_PAGE        = 3;
  /** 最小ページ数 */
  public static final int PAGES_MIN                 = 1;
  
  /** 画像結果サイズ幅 */
  public static final int RESULT_WIDTH_SIZE         = 480;
  /** 画像結果サイズ高さ */
  public static final int RESULT_HEIGHT_SIZE        = 270;
  /** スワイプX座標係数(元画像に影響) */
  public static final float SWIPE_WIDTH_SCALE       = 0.60f;
  /** スワイプY座標係数(元画像に影響) */
  public static final float SWIPE_HEIGHT_SCALE      = 0.80f;
  
  /** 切り出しX座標 */
  public static final int CUT_START_X               = 142;
  /** 切り出しY座標((先頭) */
  public static final int CUT_START_Y               = 78;
  /** 切り出しY座標(最終) */
  public static final int CUT_START_Y_LAST          = 72;
  /** 切り出し幅 */
  public static final int CUT_WIDTH                 = 315;
  /** 切り出し高さ */
  public static final int CUT_HEIGHT                = 158;

  /** タマシイ写真列間隔 */
  public static final int CUT_SPACE                = 1;
  /** タマシイ写真列サイズ */
  public static final int CUT_ONE_LINE              = 52;

  private LsjCommon() {
  }
  
  /**
   * タイムスタンプ文字列取得
   * 
   * @return タイムスタンプ文字列
   */
  public static String getTimestampString() {
    // Formats the current local time as 14 digits, year down to seconds; a new SimpleDateFormat
    // per call avoids sharing that class, which is not thread-safe.
    Calendar c = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    return sdf.format(c.getTime());
  }
  
  /**
   * 文字列リストを区切り文字でつなげる
   * 
   * @param separator 区切り文字
   * @param strList 文字列リスト
   * @return 区切り文字つなぎ文字列
   */
  public static String joinStrings(String separator, List<String> strList) {
    StringBuilder sb = new StringBuilder();
    for( String str : strList ) {
      // The separator goes before every element but the first, judged by builder length, so a
      // leading empty string adds none: separator "," with ["", "a"] gives "a", and an empty list
      // gives "".
      if( sb.length() > 0 ) {
        sb.append(separator);
      }
      sb.append(str);
    }
    return sb.toString();
  }
  
  /**
   * 文字列配列を区切り文字でつなげる
   * 
   * @param separator 区切り文字
   * @param strArray 文字列配列
   * @return 区切り文字つなぎ文字列
   */
  public static String joinStrings(String separator, String[] strArray) {
    return joinStrings(separator, Arrays.asList(strArray));
  }

  /**
   * 写真読み込み
   * 
   * @param fileName ファイル名
   * @return 画像イメージ
   */
  public static BufferedImage loadPicture(String fileName) {
    try{
      // A missing or unreadable file throws with its cause; an unsupported format, for which
      // ImageIO.read returns null, still gives null.
      return ImageIO.read(new File(fileName));
    }catch(IOException e){
      throw new UncheckedIOException(e);
    }
  }
  
  /**
   * 写真保存
   * 
   * @param image 画像イメージ
   * @param fileName ファイル名
   * @return 正否
   */
  public static boolean savePicture(BufferedImage image, String fileName) {
    boolean result = false;
    File saveFile = new File(fileName);
    // mkdirs runs when the parent path is missing or names a plain file; its result is not
    // checked, so a failure shows up only as a write error below.
    File saveDir = new File(saveFile.getParent());
    // ディレクトリが無ければ作る
    if( !saveDir.exists() || (saveDir.exists() && saveDir.isFile()) )
      saveDir.mkdirs();
    try{
      // ImageIO.write returns false when no PNG writer accepts the image, and any exception is
      // printed and also yields false, so callers get one failure signal.
      result = ImageIO.write(image, FILE_FORMAT, saveFile);
    }catch(Exception e){
      e.printStackTrace();
    }
    return result;
  }

  /**
   * 縦画像を横画像に変換
   * 
   * @param image 元イメージ
   * @return 回転イメージ
   */
  public static BufferedImage rotateImage(BufferedImage image) {
    int width   = image.getWidth();
    int height  = image.getHeight();
    // The copy keeps the source's image type; an image of TYPE_CUSTOM makes the BufferedImage
    // constructor throw IllegalArgumentException.
    int type    = image.getType();
    // 回転用空間確保
    BufferedImage imageTmp = new BufferedImage(height, width, type);
    // 変換オブジェクト作成
    AffineTransform at  = new AffineTransform();
    // 回転サイズ設定
    at.setToRotation(Math.toRadians(-90.0), width / 2, height / 2);
    // 移動サイズ設定
    at.translate(-(width-height) / 2, -(width-height) / 2);
    // 回転描画
    Graphics2D g2d = imageTmp.createGraphics();
    // The transform shifts by -(width-height)/2 on both axes, then turns -90 degrees about the
    // source centre, so the source's right edge becomes the top. Example: a 1080x1920 source
    // shifts by 420, its corner (1080,0) lands at (0,0) and (0,1920) at (1920,1080), filling the
    // 1920x1080 canvas exactly.
    g2d.drawImage(image, at, null);
    g2d.dispose();
    return imageTmp;
  }
  
  /**
   * 写真縮小
   * 
   * @param image 画像イメージ
   * @return 縮小イメージ
   */
  public static BufferedImage reduceImage(BufferedImage image) {
    // Stretches the whole input to 480x270 with no aspect check, so the caller must pass a 16:9
    // crop for the fixed cut coordinates to land on the same content.
    BufferedImage imageTmp = new BufferedImage(RESULT_WIDTH_SIZE, RESULT_HEIGHT_SIZE, image.getType());
    Graphics2D g2d = imageTmp.createGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
    g2d.drawImage(image, 0, 0, RESULT_WIDTH_SIZE, RESULT_HEIGHT_SIZE, null);
    g2d.dispose();
    return imageTmp;
  }
  
  /**
   * 写真切り抜き
   * 
   * @param fileName ファイル名
   * @param lap タマシイ写真解析オブジェクト
   * @param isLast 最終フラグ
   * @return 切り抜きイメージ
   */
  public static BufferedImage cutPicture(String fileName, LsjAnalyzePicture lap, boolean isLast) {
    // The last page is cut 6 scaled rows higher. Example: a 1920x1080 landscape shot with no black
    // rows is not cropped, scales by 1/4, and the cut at (142,78) covers source x 568 to 1828 and
    // y 312 to 944.
    int cutStartY = isLast ? CUT_START_Y_LAST : CUT_START_Y;
    // The file is read again here, so lap must come from a picture of the same size and
    // orientation; otherwise the margins can fall outside it and getSubimage throws
    // RasterFormatException.
    BufferedImage imageOrg = loadPicture(fileName);
    // 縦画像判定
    if( lap.isPortrait() )
      imageOrg = rotateImage(imageOrg);
    // 外枠削除
    BufferedImage imageTmp = imageOrg.getSubimage(0, lap.getMarginTop(), 
        imageOrg.getWidth() - lap.getMarginRight(), 
        imageOrg.getHeight() - ( lap.getMarginTop() + lap.getMarginBottom() ));
    // サイズ縮小
    BufferedImage imageNew = reduceImage(imageTmp);
    // 部分イメージ切り出し
    return imageNew.getSubimage(CUT_START_X, cutStartY, CUT_WIDTH, CUT_HEIGHT);
  }

  /**
   * 写真切り抜き(先頭・中間)
   * 
   * @param fileName ファイル名
   * @param lap タマシイ写真解析オブジェクト
   * @return 切り抜きイメージ
   */
  public static BufferedImage cutPicture(String fileName, LsjAnalyzePicture lap) {
    return cutPicture(fileName, lap, false);
  }

  /**
   * 写真連合
   * 
   * @param workDir 作業ディレクトリ名
   * @param pages ページ数
   * @param imageType 画像タイプ
   * @return 連合イメージ
   */
  public static BufferedImage joinPictures(String workDir, int pages, int imageType) {
    // Pages stack at 158-row steps: 3 pages give a 315x474 canvas with page i at y i*158; 0 pages
    // give height 0, which the BufferedImage constructor rejects.
    int totalHeight = pages * CUT_HEIGHT;
    BufferedImage imageAll = new BufferedImage(CUT_WIDTH, totalHeight, imageType);
    BufferedImage imageTmp = null;
    Graphics2D g2d = imageAll.createGraphics();
    for( int i=0; i < pages; i++ ) {
      // Each input is deleted right after drawing, so a second join over the same directory finds
      // no file and loadPicture throws UncheckedIOException.
      imageTmp = loadPicture(workDir + i + FILE_EXT);
      g2d.drawImage(imageTmp, 0, i * CUT_HEIGHT, null);
      imageTmp.flush();
      imageTmp = null;
      new File(workDir + i + FILE_EXT).delete();
    }
    g2d.dispose();
    return imageAll;
  }

  /**
   * 写真連合(最終ページ対応)
   * 
   * @param workDir 作業ディレクトリ名
   * @param souls タマシイ数
   * @param pages ページ数
   * @param imageType 画像タイプ
   * @return 連合イメージ
   */
  public static BufferedImage joinAllPictures(String workDir, int souls, int pages, int imageType) {
    // 18 souls fill a page in 3 rows of 6, and the remainder decides the rows the final page adds:
    // 40 souls leave 4, giving 1 row; a remainder of 13 to 17 gives 3 rows and is joined like a
    // full page.
    int surplusSouls = souls % (int)SOULS_IN_PAGE;
    int surplusLines = (int) Math.ceil(surplusSouls/SOULS_ONE_LINE);
    // 最終ページがフル行の場合
    if( surplusSouls == 0 || surplusLines == SOULS_LINE_IN_PAGE ) {
      return joinPictures(workDir, pages, imageType);
    }
    // 最終ページ計算
    int lastHeight = ((CUT_ONE_LINE + CUT_SPACE) * surplusLines);
    // pages is taken as given; each partial row adds 53 rows (52 plus 1 spacing), so 1 row gives
    // lastHeight 53.
    int lastPage = pages - 1;
    int basePages = lastPage - 1;
    String lastName = workDir + lastPage + FILE_EXT;
    int totalHeight = lastPage * CUT_HEIGHT + lastHeight;
    BufferedImage imageAll = new BufferedImage(CUT_WIDTH, totalHeight, imageType);
    BufferedImage imageTmp = null;
    Graphics2D g2d = imageAll.createGraphics();
    for( int i=0; i < lastPage; i++ ) {
      imageTmp = loadPicture(workDir + i + FILE_EXT);
      g2d.drawImage(imageTmp, 0, i * CUT_HEIGHT, null);
      imageTmp.flush();
      imageTmp = null;
      new File(workDir + i + FILE_EXT).delete();
    }
    imageTmp = loadPicture(lastName);
    // The last image is bottom-aligned: it starts at basePages*158+lastHeight, ends at totalHeight
    // and overwrites the lower part of the page before it. Example: 40 souls over 3 pages give
    // totalHeight 369 and the last image at y 211. With 1 page, basePages is -1 and only its
    // bottom lastHeight rows show.
    g2d.drawImage(imageTmp, 0, basePages * CUT_HEIGHT + lastHeight, null);
    imageTmp.flush();
    imageTmp = null;
    new File(lastName).delete();
    g2d.dispose();
    return imageAll;
  }
  
}
