package com.galvinor;

import com.galvinor.act.stock.core.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start (README): Robolectric is the host. It copies the status files of the folder named by
 * -Dstatuses into the emulated WhatsApp/Media/.Statuses/, launches the launcher activity, answers
 * the storage prompt with Allow, lets the main screen load and prints what each tab lists.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // The folder is created even when no statuses are copied, so the tabs have a folder to
        // read.
        File statuses = storage("WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // listFiles gives null when the folder cannot be listed, and the loop then copies nothing.
        File[] files = new File(System.getProperty("statuses", "")).listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            Files.copy(files[i].toPath(), new File(statuses, files[i].getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);

        MainActivity main = launch(app).get();
        System.out.println("Images: " + listed(main, R.id.images));
        System.out.println("Videos: " + listed(main, R.id.videos));
    }
}
