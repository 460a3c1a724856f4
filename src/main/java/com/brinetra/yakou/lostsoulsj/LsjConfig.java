/*
 * Keeps one setting, the image save directory, in LostSoulsJ.ini in the working directory through
 * Properties: load fills prop and the cached saveDir, setSaveDir updates both, and store writes
 * prop back. Both I/O methods print failures and return false instead of throwing.
 */
package com.brinetra.yakou.lostsoulsj;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 設定クラス
 * 
 */
public class LsjConfig {
  
  private Properties prop = new Properties();
  /**
   * Empty until load finds a value; getProperty's default and setProperty's null check keep it
   * from becoming null.
   */
  private String saveDir = "";

  /**
   * コンストラクタ
   */
  public LsjConfig() {
  }
  
  /**
   * プロパティファイル読み込み
   * 
   * @return 正否
   */
  public boolean load() {
    boolean result = false;
    BufferedInputStream fis = null;
    try{
      File conf = new File(LsjCommon.FILE_CONFIG);
      // A missing or unreadable file still counts as success, leaving saveDir empty.
      if( conf.canRead() ){
        fis = new BufferedInputStream(new FileInputStream(conf));
        prop.load(fis);
        saveDir = prop.getProperty("saveDir", "");
      }else{
        prop.setProperty("saveDir", "");
      }
      result = true;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{ if( fis != null ) fis.close(); } catch( Exception e ){};
    }
    return result;
  }
  
  /**
   * プロパティファイル書き込み
   * 
   * @return 正否
   */
  public boolean store() {
    boolean result = false;
    BufferedOutputStream fos = null;
    try{
      File conf = new File(LsjCommon.FILE_CONFIG);
      if( conf.exists() && conf.isFile() ){
        conf.delete();
      }
      fos = new BufferedOutputStream(new FileOutputStream(conf));
      prop.store(fos, "LostSoulsJ config");
      result = true;
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      try{ if( fos != null ) fos.close(); } catch( Exception e ){};
    }
    return result;
  }
  
  /**
   * 画像保存先取得
   * 
   * @return 画像保存先
   */
  public String getSaveDir() {
    return saveDir;
  }
  
  /**
   * 画像保存先設定
   * 
   * @param saveDir 画像保存先
   */
  public void setSaveDir(String saveDir) {
    prop.setProperty("saveDir", saveDir);
    this.saveDir = saveDir;
  }
  
}
