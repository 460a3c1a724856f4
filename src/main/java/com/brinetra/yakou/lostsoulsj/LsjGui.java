/*
 * Swing window that takes a soul count and a save directory, validates them, saves the directory
 * through LsjConfig and runs LsjProcessor on a worker thread. main builds the frame, whose
 * constructor calls init to load the config and lay out a three-row GridBagLayout; execute then
 * sizes and shows it. The frame is its own ActionListener and tells the two buttons apart by event
 * source. The inputs stay disabled during a run and are re-enabled on the event dispatch thread
 * after the result dialog closes.
 */
package com.brinetra.yakou.lostsoulsj;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * GUIクラス
 * 
 */
public class LsjGui extends JFrame implements SwingConstants, ActionListener {
  
  private JLabel  lblSouls;       // タマシイ数ラベル
  private JLabel  lblSaveDir;     // 一覧画像保存先ラベル
  private JTextField  txtSouls;   // タマシイ数テキスト
  private JTextField  txtSaveDir; // 一覧画像保存先テキスト
  private JButton btnSaveDir;     // 一覧画像保存先選択ボタン
  private JButton btnExecute;     // 実行ボタン
  private LsjConfig  lsjConfig;   // 設定
  
  /**
   * コンストラクタ
   * 
   * @param title タイトル
   */
  public LsjGui(String title) {
    super(title);
    // 初期化
    this.init();
  }

  /**
   * メイン
   * 
   * @param args コマンドライン引数
   */
  public static void main(String[] args) {
    LsjGui lsjGui = new LsjGui(LsjCommon.APP_NAME);
    lsjGui.execute();
  }
  
  /**
   * 実行
   */
  public void execute() {
    // ウィンドウの動作を設定
    this.setDefaultCloseOperation(EXIT_ON_CLOSE);
    // アイコンを表示
    URL url = this.getClass().getResource("/com/brinetra/yakou/lostsoulsj/icon.png");
    // The icon is read from the classpath inside this class's package directory.
    this.setIconImage(Toolkit.getDefaultToolkit().getImage(url));
    // ウィンドウサイズを自動調整
    this.pack();
    // ウィンドウを画面の中心に表示
    this.setLocationRelativeTo(null);
    // ウィンドウのサイズを変更不能にする
    this.setResizable(false);
    // ウィンドウを表示
    this.setVisible(true);
  }
  
  /**
   * 初期化
   */
  private void init() {
    
    // 設定オブジェクト生成
    lsjConfig     = new LsjConfig();
    // 設定読み込み
    lsjConfig.load();
    
    // JLabelのコンストラクタを使用
    // ラベルの文字列と水平方向の位置を指定
    this.lblSouls   = new JLabel("所持タマシイ数", LEFT);
    this.lblSaveDir = new JLabel("一覧画像保存先", LEFT);

    // JTextFieldのコンストラクタを使用
    // テキストフィールドの初期テキストと列数を指定
    this.txtSouls   = new JTextField("", 25);
    // Starts with the saved directory, or empty when the config had none.
    this.txtSaveDir = new JTextField(lsjConfig.getSaveDir(), 25);
    
    // JButtonのコンストラクタを使用
    // ボタンのタイトルを指定
    this.btnSaveDir = new JButton("選択");
    this.btnExecute = new JButton("実行");

    // ボタンにイベントリスナーを追加
    this.btnSaveDir.addActionListener(this);
    this.btnExecute.addActionListener(this);
    
    // 中間コンテナの生成
    JPanel panel = new JPanel();

    // GridBagLayoutの生成
    GridBagLayout layout = new GridBagLayout();
    // コンテナをGridBagLayoutに設定
    panel.setLayout(layout);
    
    // GridBagConstraintsの生成
    GridBagConstraints gbc = new GridBagConstraints();
    // 余白を設定
    gbc.insets=new Insets(10,10,10,0);

    // 部品の配置
    // 左右の部品の開始位置を左端
    gbc.gridx=0;
    // 上下の部品の開始位置を上端
    gbc.gridy=0;
    // 部品とレイアウトを接続
    layout.setConstraints(this.lblSouls, gbc);
    // Row 0 holds the count label and field, row 1 the directory label, field and select button,
    // row 2 the execute button across all three columns.
    panel.add(this.lblSouls);

    // 上下の部品の開始位置を2段目へ
    gbc.gridy=1;
    // 部品とレイアウトを接続
    layout.setConstraints(this.lblSaveDir, gbc);
    panel.add(this.lblSaveDir);
    
    // 上段の設定
    // 余白を設定
    gbc.insets=new Insets(10,10,10,0);
    // 左右の部品の開始位置を中央へ
    gbc.gridx=1;
    // 上下の部品の開始位置を上端
    gbc.gridy=0;
    // 下端に配置
    gbc.anchor = GridBagConstraints.SOUTH;
    // 部品とレイアウトを接続
    layout.setConstraints(this.txtSouls, gbc);
    // setConstraints stores a copy of gbc, so one instance is reused safely, but fields not reset
    // carry over: this SOUTH anchor also applies to both buttons.
    panel.add(this.txtSouls);

    // 上下の部品の開始位置を2段目へ
    gbc.gridy=1;
    // 部品とレイアウトを接続
    layout.setConstraints(this.txtSaveDir, gbc);
    panel.add(this.txtSaveDir);
    
    // 余白を設定
    gbc.insets=new Insets(10,0,10,10);
    // 左右の部品の開始位置を右端へ
    gbc.gridx=2;
    // 上下の部品の開始位置を2段目へ
    gbc.gridy=1;
    // 部品とレイアウトを接続
    layout.setConstraints(this.btnSaveDir, gbc);
    panel.add(this.btnSaveDir);

    // 余白を設定
    gbc.insets=new Insets(10,10,10,10);
    // 左右の部品の開始位置を左端へ
    gbc.gridx=0;
    // 上下の部品の開始位置を3段目へ
    gbc.gridy=2;
    // 横部品数3
    gbc.gridwidth=3;
    // 部品とレイアウトを接続
    layout.setConstraints(this.btnExecute, gbc);
    panel.add(this.btnExecute);
    
    // JFrameからContentPaneを取り出す
    // コンテナを中央に配置
    getContentPane().add(panel, BorderLayout.CENTER );
    
  }
  
  /* (非 Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // 押したボタンが[選択]なら
    if( e.getSource() == btnSaveDir ){
      // ファイルチューザの生成
      // 設定値のディレクトリパスを指定
      JFileChooser fileChooser = new JFileChooser(new File(txtSaveDir.getText()).getPath());
      // ディレクトリのみ選択可能にする
      fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // ファイル選択ダイアログを開く
      int selected = fileChooser.showOpenDialog(this);
      // [OK]を押したら
      if (selected == JFileChooser.APPROVE_OPTION) {
        // 選択したディレクトリをテキストフィールドに設定する
        txtSaveDir.setText(fileChooser.getSelectedFile().getPath());
      }
    }
    // 押したボタンが[実行]なら
    else if( e.getSource() == btnExecute ){
      int souls         = 0;
      String saveDir    = txtSaveDir.getText();
      boolean isError   = false;
      // 入力値からタマシイ数算出
      try{
        // parseInt rejects blanks, spaces and non-digits but accepts a sign, so "-5" parses and is
        // then refused by the range check.
        souls = Integer.parseInt(txtSouls.getText());
      }catch( NumberFormatException nfe ){
        isError = true;
      }
      // タマシイ数範囲と画像保存ディレクトリ無しのチェック
      if( !isError && ( 1 > souls || souls > LsjCommon.SOULS_MAX || "".equals(saveDir)) ){
        // Accepted counts are 1 to 2000 inclusive, so "0" and "2001" are refused; an empty
        // directory field also fails here before any File is made.
        isError = true;
      }
      //画像保存ディレクトリの存在チェック
      if( !isError ) {
        File chkDir = new File(saveDir);
        // The directory must already exist; it is not created here.
        if( !chkDir.exists() || !chkDir.isDirectory() ){
          isError = true;
        }
      }
      // 入力値エラーがあれば
      if( isError ){
        JOptionPane.showMessageDialog(this, "入力値が不正です", "エラー", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      // テキストフィールドとボタンを使用不可に
      txtSouls.setEnabled(false);
      txtSaveDir.setEnabled(false);
      btnSaveDir.setEnabled(false);
      btnExecute.setEnabled(false);
      
      // 設定更新
      lsjConfig.setSaveDir(saveDir);
      // The directory is saved before the run whatever its outcome, and store's false return is
      // ignored.
      lsjConfig.store();
      // 処理実行
      LsjProcessor lsjProcessor = new LsjProcessor(saveDir,souls);
      // execute runs on its own thread so the window stays responsive; the controls come back only
      // after it returns and the modal result dialog is closed.
      new Thread(() -> {
        // A null result means failure; otherwise the name is resolved against saveDir for the
        // link.
        String fileName           = lsjProcessor.execute();
        // Swing components may only be touched on the event dispatch thread, so the dialog and
        // re-enabling are posted there.
        SwingUtilities.invokeLater(() -> {
          if( fileName == null ){
            JOptionPane.showMessageDialog(this, "タマシイ一覧画像の作成に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
          }else{
            showResultDialog(saveDir, fileName);
          }

          // テキストボックスとボタンを使用可能に
          txtSouls.setEnabled(true);
          txtSaveDir.setEnabled(true);
          btnSaveDir.setEnabled(true);
          btnExecute.setEnabled(true);
        });
      }).start();
    }

  }
  
  /**
   * 結果ダイアログ表示
   * 
   * @param saveDir 画像保存ディレクトリ
   * @param fileName ファイル名
   */
  private void showResultDialog(String saveDir, String fileName) {
    JLabel label      = new JLabel();
    Font font         = label.getFont();
    // The HTML pane copies a JLabel's default font so the message matches ordinary dialog text.
    StringBuffer style= new StringBuffer("font-family:" + font.getFamily() + ";");
    style.append("font-weight:" + (font.isBold() ? "bold" : "normal") + ";");
    style.append("font-size:" + font.getSize() + "pt;");
    JEditorPane ep    = new JEditorPane("text/html", "<html><body style=\"" 
        + style + "\">"
        + "タマシイ一覧画像の作成が完了しました<br /><br />"
        + "<a href=\"" + new File(saveDir, fileName).toURI() + "\">" + fileName + "</a>"
        + "<br /></body></html>");
    ep.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks open the file; hover enter and exit events are ignored.
        if (e.getEventType().equals(
            HyperlinkEvent.EventType.ACTIVATED)) {
          Desktop desktop = Desktop.getDesktop();
          try {
            URI location = new URI(e.getURL().toString());
            // Opening is handed to the desktop's default handler for the file URI; failures are
            // only printed.
            desktop.browse(location);
          } catch (Exception e1) {
            e1.printStackTrace();
          }
        }
      }
    });
    // JEditorPane fires hyperlink events only when not editable, so this line makes the link
    // clickable.
    ep.setEditable(false);
    ep.setBackground(label.getBackground());
    JOptionPane.showMessageDialog(this, ep);
  }
  
}
