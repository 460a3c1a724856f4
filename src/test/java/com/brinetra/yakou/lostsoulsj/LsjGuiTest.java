package com.brinetra.yakou.lostsoulsj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 画面(LsjGui)のテスト
 */
class LsjGuiTest {

  private final File config = new File(LsjCommon.FILE_CONFIG);
  private LsjGui gui;

  @TempDir
  Path tempDir;

  @BeforeEach
  void removeConfig() {
    config.delete();
  }

  @AfterEach
  void closeWindow() throws Exception {
    if( gui != null ) SwingUtilities.invokeAndWait(gui::dispose);
  }

  /** main と同じく画面を開く */
  private void start() {
    gui = new LsjGui(LsjCommon.APP_NAME);
    gui.execute();
  }

  private JTextField saveDirField() {
    return find(gui, JTextField.class).get(1);
  }

  @Test
  void startShowsSaveDirFromLastRun() throws Exception {
    Properties prop = new Properties();
    prop.setProperty("saveDir", tempDir.toString());
    try( var out = Files.newOutputStream(config.toPath()) ){ prop.store(out, null); }
    start();
    assertTrue(gui.isShowing());
    assertFalse(gui.getIconImages().isEmpty());
    assertEquals(tempDir.toString(), saveDirField().getText());
  }

  @Test
  void startWithoutSettingsLeavesSaveDirEmpty() {
    start();
    assertTrue(gui.isShowing());
    assertEquals("", saveDirField().getText());
  }

  /** 部品を画面の並び順に集める */
  static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for( Component c : root.getComponents() ){
      if( type.isInstance(c) ) found.add(type.cast(c));
      if( c instanceof Container ) found.addAll(find((Container) c, type));
    }
    return found;
  }

}
