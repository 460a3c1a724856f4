/*
 * Captures a scrolling list from an attached Android device through adb and builds one image file
 * from it. execute takes a screenshot, pulls it into a timestamped local work folder and crops it
 * using an LsjAnalyzePicture built from that first shot. If more pages are needed, it repeats
 * swipe, capture and crop, then joins the page files. Each adb call is waited on before the next,
 * so device files exist before they are pulled or removed.
 */
package com.brinetra.yakou.lostsoulsj;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Holds the target folder and soul count for a single capture run.
 */
public class LsjProcessor {
    private String saveDir;
    /**
     * Item count; it fixes how many pages are captured and is passed on to the join.
     */
    private int souls;

    public LsjProcessor(String saveDir, int souls) {
        this.saveDir = saveDir;
        this.souls = souls;
    }

    /**
     * Returns the result file's bare name, not its full path, or null if any step throws.
     */
    public String execute() {
        System.out.println("Process start");

        System.out.println("Make work dir");

        String strTimestamp = LsjCommon.getTimestampString();
        // A new timestamped subfolder keeps each run's page files apart from earlier runs.
        File workLocalDir = new File(saveDir, strTimestamp);

        if (workLocalDir.exists() == false || (workLocalDir.exists() && workLocalDir.isFile())) {
            workLocalDir.mkdirs();
        }

        String workLocalPath = workLocalDir.getPath() + LsjCommon.FILE_PATH_SEPARATOR;
        String workGadgetPath = LsjCommon.ANDROID_DIR+strTimestamp+LsjCommon.FILE_PATH_SEPARATOR;

        String resultFileName = LsjCommon.FILE_PREFIX+strTimestamp+LsjCommon.FILE_EXT;
        // The final file goes in the work folder's parent, which is saveDir, so it lives outside
        // the work folder that is removed at the end.
        String saveFileName = workLocalDir.getParent()+LsjCommon.FILE_PATH_SEPARATOR+resultFileName;

        // The page count picks the branch: one page saves directly, and more pages go through the
        // swipe loop and the join.
        int pages = (int)Math.ceil(souls / LsjCommon.SOULS_IN_PAGE);
        int page = 0;
        Runtime runtime = Runtime.getRuntime();

        try {

            // The device folder is created and opened to all users before screencap writes into
            // it.
            Process process = runtime.exec("adb shell mkdir "+workGadgetPath);
            process.waitFor();

            process = runtime.exec("adb shell chmod 0777 "+workGadgetPath);
            process.waitFor();

            String workGadgetFileName = workGadgetPath+page+LsjCommon.FILE_EXT;
            String workLocalFileName = workLocalPath+page+LsjCommon.FILE_EXT;

            // GET IMAGE
            process = runtime.exec("adb shell screencap -p "+workGadgetFileName);
            process.waitFor();

            process = runtime.exec("adb shell chmod 0666 "+workGadgetFileName);
            process.waitFor();

            // The array form keeps a local path that contains spaces as a single argument, unlike
            // the single-string exec.
            process = runtime.exec(new String[] {"adb", "pull", workGadgetFileName, workLocalFileName});
            process.waitFor();

            process = runtime.exec("adb shell rm -f "+workGadgetFileName);
            process.waitFor();

            System.out.println("Analyze image");

            // The analyzer is built from the first screenshot only and then reused for every later
            // page's crop, swipe coordinates and image type.
            LsjAnalyzePicture analyzer = new LsjAnalyzePicture(workLocalFileName);

            System.out.println("Page "+(page+1));

            BufferedImage image = LsjCommon.cutPicture(workLocalFileName, analyzer);

            if(pages == 1) {
                LsjCommon.savePicture(image, saveFileName);
                image.flush();
                image = null;

                new File(workLocalFileName).delete();

                System.out.println("Save image");

            } else {
                // Page 0's file is overwritten with its cropped version so the join reads only
                // cropped pages.
                LsjCommon.savePicture(image, workLocalFileName);
                image.flush();
                image = null;

                // This is the index of the last page, which lets cutPicture treat the final page
                // differently.
                int basePages = pages - 1;

                for(page=1; page<pages; page++) {

                    workGadgetFileName = workGadgetPath+page+LsjCommon.FILE_EXT;
                    workLocalFileName = workLocalPath+page+LsjCommon.FILE_EXT;

                    // SWIPE
                    process = runtime.exec("adb shell " + LsjCommon.ANDROID_DIR + "input2 swipe " + analyzer.getSwipeX() + " " + analyzer.getSwipeStartY() + " " + analyzer.getSwipeX() + " " + analyzer.getSwipeEndY() + " " + 2000L);
                    process.waitFor();
                    // The extra sleep gives the scrolled screen time to settle before the next
                    // screenshot.
                    Thread.sleep(LsjCommon.WAIT_SCREEN_SWIPE_TIME);

                    // GET IMAGE
                    process = runtime.exec("adb shell screencap -p "+workGadgetFileName);
                    process.waitFor();

                    process = runtime.exec("adb shell chmod 0666 "+workGadgetFileName);
                    process.waitFor();

                    process = runtime.exec(new String[] {"adb", "pull", workGadgetFileName, workLocalFileName});
                    process.waitFor();

                    process = runtime.exec("adb shell rm -f "+workGadgetFileName);
                    process.waitFor();

                    System.out.println("Page "+(page+1));

                    image = LsjCommon.cutPicture(workLocalFileName, analyzer, (page==basePages));
                    LsjCommon.savePicture(image, workLocalFileName);
                    image.flush();
                    image = null;

                }

                System.out.println("Join images");

                // Reads the cropped files numbered 0 to pages-1 from the work folder and stacks
                // them into one image.
                image = LsjCommon.joinAllPictures(workLocalPath, souls, pages, analyzer.getImageType());
                LsjCommon.savePicture(image, saveFileName);
                image.flush();
                image = null;

                System.out.println("Save image");
            }

            System.out.println("Delete work dir");

            // rmdir only removes the device folder if it is empty, which it is because each page
            // file was deleted after its pull.
            process = runtime.exec("adb shell rmdir "+workGadgetPath);
            process.waitFor();
            new File(workLocalPath).delete();

            System.out.println("Process finish");

        } catch(Exception e) {
            e.printStackTrace();
            // A failed step gives null, so the caller does not link to a file that was never made.
            return null;
        }

        return resultFileName;

    }

}
