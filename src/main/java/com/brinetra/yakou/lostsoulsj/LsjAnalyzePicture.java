package com.brinetra.yakou.lostsoulsj;

import java.awt.image.BufferedImage;

/**
 * タマシイ写真解析クラス
 * 
 */
public class LsjAnalyzePicture {

  /** 縁上部余白サイズ */
  private int marginTop     = 0;
  /** 縁下部余白サイズ */
  private int marginBottom  = 0;
  /** 縁右部余白サイズ */
  private int marginRight   = 0;
  /** スワイプ開始Y座標 */
  private int swipeStartY   = 0;
  /** スワイプ終了Y座標 */
  private int swipeEndY     = 0;
  /** スワイプX座標 */
  private int swipeX        = 0;
  /** イメージタイプ */
  private int imageType;
  /** 縦写真フラグ */
  private boolean portrait = false;
  
  /**
   * コンストラクタ
   * 
   * @param fileName ファイル名
   */
  public LsjAnalyzePicture(String fileName) {

    // picHeight and picWidth are the photo area inside the black border, in source-image pixels.
    int picHeight, picWidth;
    
    // 画像読込
    BufferedImage image = LsjCommon.loadPicture(fileName);
    // A missing or unreadable file makes loadPicture throw UncheckedIOException.
    int width     = image.getWidth();
    int height    = image.getHeight();
    imageType     = image.getType();
    
    // 縦横判定
    if( width < height ){
      portrait = true;
      // Portrait shots are turned into landscape so that all later measuring assumes landscape;
      // cutPicture must rotate the same way for these margins to apply.
      image     = LsjCommon.rotateImage(image);
      width     = image.getWidth();
      height    = image.getHeight();
    }
    
    if( portrait ){
      // 左端1ピクセル列抽出
      int[] pixels = image.getRGB(0, 0, 1, height, null, 0, 1);
      // 上部縁サイズ取得
      int stop = height / 2;
      // Counts leading rows whose RGB is zero (alpha ignored), scanning at most half the height so
      // an all-black column cannot count past the middle.
      for( int i=0; i < stop; i++ ) {
        int pixel = pixels[i];
        if( (pixel & 0x00ffffff) == 0 )
          marginTop++;
        else
          break;
      }
      // 下部縁サイズ取得
      for( int i=height-1; i >= stop; i-- ) {
        int pixel = pixels[i];
        if( (pixel & 0x00ffffff) == 0 )
          marginBottom++;
        else
          break;
      }
      // 写真サイズ算出
      picHeight = height - (marginTop + marginBottom);
      // The width follows from the height at 16:9, e.g. picHeight 1080 gives picWidth 1920, and
      // any remaining width becomes the right margin.
      picWidth  = Math.round((picHeight / 9.0f) * 16.0f);
      marginRight = width - picWidth;
    }else{
      // 左端1ピクセル列抽出
      int[] pixels = image.getRGB(0, 0, 1, height, null, 0, 1);
      // 上部縁サイズ取得
      int stop = height / 2;
      for( int i=0; i < stop; i++ ) {
        int pixel = pixels[i];
        if( (pixel & 0x00ffffff) == 0 )
          marginTop++;
        else
          break;
      }
      picWidth  = width;
      // In landscape the full width is the photo, e.g. width 1920 gives 1080 rows of photo, and
      // whatever lies below them becomes the bottom margin.
      int picHeightTemp = Math.round((picWidth / 16.0f) * 9.0f);
      marginBottom  = height - (picHeightTemp + marginTop);
      picHeight     = height - (marginTop + marginBottom);
    }
    // 一覧サイズから係数算出
    float listScale = picHeight / (float)LsjCommon.RESULT_HEIGHT_SIZE;
    // スワイプ座標計算
    swipeX      = (int) (picWidth * LsjCommon.SWIPE_WIDTH_SCALE);
    // listScale maps the 270-row list scale to photo pixels, e.g. picHeight 1080 gives 4.0, so the
    // swipe starts at 864 + marginTop and moves up (int)(4.0 * 158 + 1) = 633 pixels.
    swipeStartY = (int) (picHeight * LsjCommon.SWIPE_HEIGHT_SCALE + marginTop );
    swipeEndY   = swipeStartY - (int) ( listScale * LsjCommon.CUT_HEIGHT + 1.0f );
    
    image.flush();
    image = null;
  }
    
  /**
   * スワイプ座標X取得
   * 
   * @return スワイプ座標X
   */
  public int getSwipeX() {
    return swipeX;
  }
  
  /**
   * スワイプ座標開始Y取得
   * 
   * @return スワイプ座標開始Y
   */
  public int getSwipeStartY() {
    return swipeStartY;
  }

  /**
   * スワイプ座標終了Y取得
   * 
   * @return スワイプ座標終了Y
   */
  public int getSwipeEndY() {
    return swipeEndY;
  }

  /**
   * 上部余白サイズ取得
   * 
   * @return 上部余白サイズ
   */
  public int getMarginTop() {
    return marginTop;
  }

  /**
   * 下部余白サイズ取得
   * 
   * @return 下部余白サイズ
   */
  public int getMarginBottom() {
    return marginBottom;
  }

  /**
   * 右部余白サイズ取得
   * 
   * @return 右部余白サイズ
   */
  public int getMarginRight() {
    return marginRight;
  }

  /**
   * イメージタイプ取得
   * 
   * @return イメージタイプ
   */
  public int getImageType() {
    return imageType;
  }
  
  /**
   * 縦写真フラグ取得
   * 
   * @return 縦写真フラグ
   */
  public boolean isPortrait() {
    return portrait;
  }

}
