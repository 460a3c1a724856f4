/*
 * Drives the real LsjGui window from the test thread. Component changes run on the Swing event
 * thread, clicks that open a modal dialog are posted with invokeLater so the caller is not
 * blocked, and dialogs are found by polling the open windows. Tests share the settings file
 * LsjCommon.FILE_CONFIG, which is deleted before each test and then read or checked to confirm
 * that only a successful run stores the save folder. The run tests depend on
 * ListPicture.showOnDevice and the adb stub.
 */
package com.brinetra.yakou.lostsoulsj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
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
    // Deleting it first means no test sees a save folder left by an earlier test.
    config.delete();
  }

  @AfterEach
  void closeWindow() throws Exception {
    // Disposing on the event thread closes the window, so the next test's start opens a fresh one.
    if( gui != null ) SwingUtilities.invokeAndWait(gui::dispose);
  }

  /** main と同じく画面を開く */
  private void start() {
    gui = new LsjGui(LsjCommon.APP_NAME);
    gui.execute();
  }

  private JTextField saveDirField() {
    // Index 1, because find returns fields in layout order and the first field is the soul count,
    // as type shows.
    return find(gui, JTextField.class).get(1);
  }

  /** 入力欄に値を入れる */
  private void type(String souls, String saveDir) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      find(gui, JTextField.class).get(0).setText(souls);
      saveDirField().setText(saveDir);
    });
  }

  /** ボタンを押し(モーダルダイアログが押したスレッドを止めるので EDT で後から押す)、開いたダイアログを返す */
  private JDialog clickForDialog(String buttonText) throws Exception {
    for( JButton button : find(gui, JButton.class) ){
      // invokeLater returns at once; doClick then opens the modal dialog on the event thread,
      // where waitForDialog picks it up.
      if( buttonText.equals(button.getText()) ) SwingUtilities.invokeLater(button::doClick);
    }
    return waitForDialog();
  }

  private static JDialog waitForDialog() throws Exception {
    // Polls every 100 ms for up to 60 s. fail never returns normally; its generic return type only
    // lets the method end with return.
    for( long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100) ){
      JDialog dialog = showingDialog();
      if( dialog != null ) return dialog;
    }
    return fail("no dialog opened");
  }

  private static JDialog showingDialog() {
    for( Window window : Window.getWindows() ){
      // Returns the first showing JDialog it finds, so the tests expect only one dialog open at a
      // time.
      if( window instanceof JDialog && window.isShowing() ) return (JDialog) window;
    }
    return null;
  }

  /** ダイアログを閉じ、押したボタンの処理が終わるのを待つ */
  private static void close(JDialog dialog) throws Exception {
    SwingUtilities.invokeAndWait(dialog::dispose);
    SwingUtilities.invokeAndWait(() -> { });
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

  @Test
  void chooseSaveDir() throws Exception {
    start();
    JDialog dialog = clickForDialog("選択");
    JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(tempDir.toFile());
      chooser.approveSelection();
    });
    close(dialog);
    assertEquals(tempDir.toString(), saveDirField().getText());
  }

  @Test
  void badInputShowsErrorAndStoresNothing() throws Exception {
    start();
    String dir = tempDir.toString();
    // Each pair is the soul count and then the save folder. The counts are empty, non-numeric, 0
    // and 2001, followed by an empty folder and a missing folder, each paired with a valid other
    // value.
    String[][] cases = { { "", dir }, { "ten", dir }, { "0", dir }, { "2001", dir }, { "10", "" },
        { "10", tempDir.resolve("missing").toString() } };
    for( String[] input : cases ){
      type(input[0], input[1]);
      JDialog dialog = clickForDialog("実行");
      JOptionPane pane = find(dialog, JOptionPane.class).get(0);
      assertEquals("入力値が不正です", pane.getMessage(), String.join(" / ", input));
      assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
      close(dialog);
    }
    // None of the rejected runs may write the settings file.
    assertFalse(config.exists());
  }

  @Test
  void onePageRunLinksToSavedPictureAndStoresSaveDir() throws Exception {
    ListPicture.showOnDevice(ListPicture.draw(10));
    start();
    type("10", tempDir.toString());
    JButton execute = find(gui, JButton.class).get(1);
    // Clicked directly instead of through clickForDialog, because the next checks must run while
    // the work is still going. The empty invokeAndWait returns only after the click has been
    // handled; with no dialog yet and the button disabled, the work must be continuing off the
    // event thread.
    SwingUtilities.invokeLater(execute::doClick);
    // 処理中も画面は応答し、部品は使用不可
    SwingUtilities.invokeAndWait(() -> { });
    assertNull(showingDialog());
    assertFalse(execute.isEnabled());
    JDialog dialog = waitForDialog();
    String html = find(dialog, JEditorPane.class).get(0).getText();
    close(dialog);

    Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
    assertTrue(href.find(), html);
    // The link holds a file URI whose folder must be the chosen save folder.
    File saved = new File(new URI(href.group(1)));
    assertEquals(tempDir.toFile(), saved.getParentFile());
    BufferedImage result = ImageIO.read(saved);
    assertEquals(LsjCommon.CUT_WIDTH, result.getWidth());
    assertEquals(LsjCommon.CUT_HEIGHT, result.getHeight());
    for( int i = 0; i < 12; i++ ) {
      // Ten souls fill the first row and four tiles of the second, so souls 10 and 11 fall where
      // no tile was drawn and read as background.
      assertEquals(i < 10 ? ListPicture.colour(i) : ListPicture.BACKGROUND, ListPicture.tileAt(result, i), "soul " + i);
    }
    Properties prop = new Properties();
    try( var in = Files.newInputStream(config.toPath()) ){ prop.load(in); }
    assertEquals(tempDir.toString(), prop.getProperty("saveDir"));
  }

  @Test
  void failedRunShowsErrorInsteadOfLink() throws Exception {
    // 端末の画面が取れない
    Files.deleteIfExists(Path.of(System.getenv("ADB_SCREEN")));
    start();
    type("10", tempDir.toString());
    JDialog dialog = clickForDialog("実行");
    JOptionPane pane = find(dialog, JOptionPane.class).get(0);
    close(dialog);
    assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
  }

  /** 部品を画面の並び順に集める */
  static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for( Component c : root.getComponents() ){
      if( type.isInstance(c) ) found.add(type.cast(c));
      // Depth-first, with a matching container added before its own matches, which gives the order
      // the indexes above rely on.
      if( c instanceof Container ) found.addAll(find((Container) c, type));
    }
    return found;
  }

}
