/*
 * Shows RAM, swap and storage figures for the device in a list of label/value rows. In onCreate it
 * runs cat on /proc/meminfo twice to pull the MemTotal and SwapTotal lines, rounds total RAM to an
 * installed-size tier, finds a removable volume under /storage, and sizes that volume and primary
 * storage with StatFs. It then fills ten inflated rows and hides the storage rows whose size came
 * out as zero. A Timer task runs every second on its own thread. It reads available memory from
 * ActivityManager and the Cached and Buffers lines from /proc/meminfo, then posts the text to a
 * main-thread Handler that rewrites three value views. onDestroy cancels that timer.
 */
package com.renvania.androtics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import renvania.cpu.identifier.pro.R;

public class Memorytab extends AppCompatActivity {

    /**
     * Holds the MemTotal digits while parsing, then is overwritten with the formatted size text;
     * the other strings here are the display values for the rows.
     */
    String ramTotal;
    String ramTier;
    String swapTotal;
    String freeRam;
    String cachedRam;
    String bufferRam;
    String internalTotal;
    String internalFree;
    String sdCardTotal;
    String sdCardFree;
    String internalPath;

    LayoutInflater inflater;
    LinearLayout rootLayout;
    LinearLayout rows[];
    TextView textViews[];

    SharedPreferences settings;

    String lastChunk;
    String sdCardPath;

    /**
     * Key-scan state: 0 while the key is still being searched for, 1 once it matched and the rest
     * of its line is being collected.
     */
    int parseState;

    String meminfoCommand[];
    /**
     * One byte, so every read yields exactly one character of meminfo output.
     */
    byte readBuf[];
    /**
     * Sliding window of the most recent bytes; its length must equal the key's length because the
     * whole window is compared with equals.
     */
    char matchBuffer[];

    /**
     * Sizes in kB as /proc/meminfo reports them; 0 when a read or parse failed.
     */
    int totalRamKb;
    int swapKb;

    /**
     * Sizes in GiB (bytes / 2^30); 0 doubles as "not measured", which later swaps in the unmounted
     * text and removes rows.
     */
    float internalTotalGb;
    float sdCardTotalGb;
    float internalFreeGb;
    float sdCardFreeGb;
    int internalBlockSize;
    int sdCardBlockSize;

    /**
     * The timer thread produces updates, and the handler carries them back to the UI thread.
     */
    Timer refreshTimer;
    TimerTask refreshTask;
    Handler handler;
    @Override

    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Only true when the string has no lowercase letter, so an empty string gives true, and a null
     * ends in the catch and also gives true.
     */
    public boolean hasNoLowerCase(String chunk) {
        char test;
        try {
            for (int a = 0; a < chunk.length(); a++) {
                test = chunk.charAt(a);
                if (Character.isLowerCase(test)) return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Only true on the first '0'–'9' found; empty or null input gives false.
     */
    public boolean containsDigit(String chunk) {
        char test;
        try {
            for (int a = 0; a < chunk.length(); a++) {
                test = chunk.charAt(a);
                if ((test >= '0') && (test <= '9')) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorytab);

        // Index i here labels data[i] below, so both arrays must keep the same ten-entry order.
        String labels[] = {
                getResources().getString(R.string.raminstalled),
                getResources().getString(R.string.usableram),
                getResources().getString(R.string.freememory),
                getResources().getString(R.string.cachedprocesses),
                getResources().getString(R.string.buffers),
                getResources().getString(R.string.swapram),
                getResources().getString(R.string.sdcard0),
                getResources().getString(R.string.freespace),
                getResources().getString(R.string.sdcard1),
                getResources().getString(R.string.freespace)
        };

        try {
            settings = getApplicationContext().getSharedPreferences("mysettings", Context.MODE_PRIVATE);
            settings.edit();
        } catch (Exception e) {
        }
        inflater = LayoutInflater.from(this);
        rootLayout = findViewById(R.id.memroot);
        // Ten rows of two views each; row a's children land at textViews[2a] and [2a+1].
        rows = new LinearLayout[10];
        textViews = new TextView[20];
        for(int a = 0; a < 10; a++) {
            // Each row is a fresh inflation of the same two-child layout, inflated without a
            // parent and attached later in the fill loop.
            rows[a] = (LinearLayout)inflater.inflate(R.layout.txtlayout, null);
            textViews[a*2] = (TextView)rows[a].getChildAt(0);
            textViews[(a*2)+1] = (TextView)rows[a].getChildAt(1);
        }


        meminfoCommand = new String[2];
        meminfoCommand[0] = "/system/bin/cat";
        meminfoCommand[1] = "/proc/meminfo";
        readBuf = new byte[1];
        ramTotal = "";
        swapTotal = "";
        totalRamKb = 0;
        swapKb = 0;
        internalTotalGb = 0;
        sdCardTotalGb = 0;
        internalFreeGb = 0;
        sdCardFreeGb = 0;
        internalBlockSize = 0;
        sdCardBlockSize = 0;
        internalPath = "";
        sdCardPath = "";

        parseState = 0;
        matchBuffer = new char[8];

        try {
            ProcessBuilder pb = new ProcessBuilder(meminfoCommand);
            pb.directory(new File("/system/bin"));
            // stderr stays a separate stream that is never read, so only stdout is scanned for the
            // key.
            pb.redirectErrorStream(false);
            Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            while (shellIn.read(readBuf) != -1) {
                // Until the key is seen, each byte only feeds the window; the continue skips
                // collection.
                if (parseState != 1) {
                    // slide the last bytes read through the buffer until the key is found
                    for (int b = 0; b < 7; b++) matchBuffer[b] = matchBuffer[b + 1];
                    matchBuffer[7] = (char)readBuf[0];
                    lastChunk = new String(matchBuffer);
                    // The early windows still hold NUL characters from the new array, so they
                    // cannot match, and the key can match anywhere in the stream, not just at a
                    // line start.
                    if (lastChunk.equals("MemTotal")) parseState = 1;
                    continue;
                }
                // After a match, the rest of that line is collected, e.g. ":     3867452 kB". The
                // newline ends the scan, and the trim loops strip non-digits from both ends,
                // leaving "3867452". If the key never appears, the string stays empty, charAt(0)
                // throws, and the catch leaves it empty.
                if ((char)readBuf[0] == '\n') break;
                ramTotal += new String(readBuf);
            }
            shellIn.close();
            if (shell != null) shell.destroy();
            while((ramTotal.charAt(0) < '0') || (ramTotal.charAt(0) > '9')) ramTotal = ramTotal.substring(1);
            while((ramTotal.charAt(ramTotal.length() - 1) < '0') || (ramTotal.charAt(ramTotal.length() - 1) > '9')) ramTotal = ramTotal.substring(0, ramTotal.length() - 1);
        } catch (Exception e) {
        }


        parseState = 0;
        // Nine characters to fit "SwapTotal"; the scan restarts from state 0 on a new cat process.
        matchBuffer = new char[9];

        try {
            ProcessBuilder pb = new ProcessBuilder(meminfoCommand);
            pb.directory(new File("/system/bin"));
            pb.redirectErrorStream(false);
            Process shell = pb.start();
            InputStream shellIn = shell.getInputStream();
            while (shellIn.read(readBuf) != -1) {
                if (parseState != 1) {
                    for (int b = 0; b < 8; b++)
                        matchBuffer[b] = matchBuffer[b + 1];
                    matchBuffer[8] = (char) readBuf[0];
                    lastChunk = new String(matchBuffer);
                    if (lastChunk.equals("SwapTotal")) parseState = 1;
                    continue;
                }
                if ((char) readBuf[0] == '\n') break;
                swapTotal += new String(readBuf);
            }
            shellIn.close();
            if (shell != null) shell.destroy();
            while ((swapTotal.charAt(0) < '0') || (swapTotal.charAt(0) > '9'))
                swapTotal = swapTotal.substring(1);
            while ((swapTotal.charAt(swapTotal.length() - 1) < '0') || (swapTotal.charAt(swapTotal.length() - 1) > '9'))
                swapTotal = swapTotal.substring(0, swapTotal.length() - 1);
        } catch (Exception e) {
        }

        try {
            // Both parses share one try: if the RAM text is empty, the swap parse is skipped and
            // both stay 0, while a swap failure still keeps the parsed RAM value.
            totalRamKb = Integer.parseInt(ramTotal);
            swapKb = Integer.parseInt(swapTotal);
        } catch (Exception e) {
        }

        // At or above 1048576 kB the value is shown in GB, e.g. 3867452 kB gives "3.69 GB", and
        // the tier chain below picks "4 GB" because it exceeds 3.5 × 1048576 = 3670016. Below
        // that, integer kB/1024 is used, so 900000 kB shows "878 MB"; a failed read shows "0 MB"
        // with tier "256 MB".
        if (totalRamKb >= (1024 * 1024)) {
            ramTotal = String.format("%.2f", ((float)totalRamKb / (1024.000f * 1024.000f))) + " GB";
        } else ramTotal = Integer.toString(totalRamKb / 1024) + " MB";

        // A device with no swap reports 0 kB here, which shows as "0 MB".
        if (swapKb >= (1024 * 1024)) {
            swapTotal = String.format("%.2f", ((float)swapKb / (1024.000f * 1024.000f))) + " GB";
        } else swapTotal = Integer.toString(swapKb / 1024) + " MB";

        // round the usable total up to the installed RAM size
        if (totalRamKb > (1024 * 1024 * 11)) ramTier = "12 GB";
        else if (totalRamKb > (1024 * 1024 * 10)) ramTier = "11 GB";
        else if (totalRamKb > (1024 * 1024 * 9)) ramTier = "10 GB";
        else if (totalRamKb > (1024 * 1024 * 8)) ramTier = "9 GB";
        else if (totalRamKb > (1024 * 1024 * 7)) ramTier = "8 GB";
        else if (totalRamKb > (1024 * 1024 * 6)) ramTier = "7 GB";
        else if (totalRamKb > (1024 * 1024 * 5)) ramTier = "6 GB";
        else if (totalRamKb > (1024 * 1024 * 4)) ramTier = "5 GB";
        else if (totalRamKb > (1024 * 1024 * 3.5f)) ramTier = "4 GB";
        else if (totalRamKb > (1024 * 1024 * 3)) ramTier = "3.5 GB";
        else if (totalRamKb > (1024 * 1024 * 2.5f)) ramTier = "3 GB";
        else if (totalRamKb > (1024 * 1024 * 2)) ramTier = "2.5 GB";
        else if (totalRamKb > (1024 * 1024 * 1.5f)) ramTier = "2 GB";
        else if (totalRamKb > (1024 * 1024)) ramTier = "1.5 GB";
        else if (totalRamKb > (1024 * 768)) ramTier = "1 GB";
        else if (totalRamKb > (1024 * 512)) ramTier = "768 MB";
        else if (totalRamKb > (1024 * 384)) ramTier = "512 MB";
        else if (totalRamKb > (1024 * 256)) ramTier = "384 MB";
        else ramTier = "256 MB";

        try {
            sdCardPath = "";
            // If listFiles returns null, the loop's length access throws, and the catch leaves
            // sdCardPath empty.
            File[] storageList = new File("/storage").listFiles();

            for (int i = 0; i < storageList.length; i++) {
                if (!storageList[i].isDirectory()) continue;
                if (storageList[i].getName().equals("emulated")) continue;
                if (storageList[i].getName().equals("self")) continue;
                // The first directory whose name has a digit and no lowercase letters is taken,
                // e.g. "1A2B-3C4D"; names such as "emulated" and "self" are skipped before this
                // test.
                if (hasNoLowerCase(storageList[i].getName()) && containsDigit(storageList[i].getName())) {
                    sdCardPath = storageList[i].getAbsolutePath();
                    break;
                }
            }
        } catch (Exception e) {}

        try {
            // Primary shared storage is what the row labelled sdcard0 reports.
            internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
        }

        try {
            StatFs stats = new StatFs(internalPath);

            internalBlockSize = stats.getBlockSize();
            // The block count is cast to float before multiplying, so the product cannot overflow
            // int; e.g. 1,000,000 blocks × 4096 bytes / 1073741824 ≈ 3.81 GB.
            internalTotalGb = ((float)stats.getBlockCount() * internalBlockSize)/ 1073741824.0f;
            internalFreeGb = ((float)stats.getAvailableBlocks() * internalBlockSize)/ 1073741824.0f;
        } catch (Exception e) {
        }
        try {
            // When no volume was found, the path is empty; if StatFs fails, the catch leaves all
            // three values at 0.
            StatFs stats = new StatFs(sdCardPath);

            sdCardBlockSize = stats.getBlockSize();
            sdCardTotalGb = ((float)stats.getBlockCount() * sdCardBlockSize)/ 1073741824.0f;
            sdCardFreeGb = ((float)stats.getAvailableBlocks() * sdCardBlockSize)/ 1073741824.0f;
        } catch (Exception e) {
        }

        try {
            // Formatting uses the default locale, so the decimal separator follows the device
            // language.
            internalTotal = String.format("%.2f", internalTotalGb) + " GB";
            internalFree = String.format("%.2f", internalFreeGb) + " GB";
            sdCardTotal = String.format("%.2f", sdCardTotalGb) + " GB";
            sdCardFree = String.format("%.2f", sdCardFreeGb) + " GB";
        } catch(Exception e) {}

        // Only the total text is replaced; the matching free-space text keeps "0.00 GB", but its
        // row is removed below.
        if(internalTotalGb == 0) internalTotal = getResources().getString(R.string.unmounted);
        if(sdCardTotalGb == 0) sdCardTotal = getResources().getString(R.string.unmounted);
        // Order must match labels. freeRam, cachedRam and bufferRam are still null here until
        // the first timer run posts values.
        String data[] = {
                ramTier,
                ramTotal,
                freeRam,
                cachedRam,
                bufferRam,
                swapTotal,
                internalTotal,
                internalFree,
                sdCardTotal,
                sdCardFree
        };


        // Row a holds its label at textViews[2a] and its value at [2a+1]. So free memory (row 2)
        // is index 5, cached is 7 and buffers is 9, as the timer update expects.
        for (int a= 0; a < 10; a++) {
            textViews[(a*2)].setText(labels[a]);
            textViews[(a*2)+1].setText(data[a]);
            rootLayout.addView(rows[a]);
        }

        try {
            // Rows are removed after all ten were added, so a missing volume drops both its size
            // row and its free-space row.
            if(sdCardTotalGb == 0) {
                rootLayout.removeView(rows[9]);
                rootLayout.removeView(rows[8]);
            }
            if(internalTotalGb == 0) {
                rootLayout.removeView(rows[7]);
                rootLayout.removeView(rows[6]);
            }
        } catch (Exception e) {}

        // Timer runs the task on its own background thread, not on the UI thread.
        refreshTimer = new Timer();
        // Created here on the main thread, so its posts run on the UI thread where the TextViews
        // may be touched.
        handler = new Handler();

        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // These locals shadow the same-named fields, so each tick uses its own buffers;
                // freeRam, cachedRam and bufferRam here are ints, while the fields are display
                // strings.
                int parseState;
                int t;
                byte readBuf[];
                char matchBuffer[];


                readBuf = new byte[1];
                String memoryTexts[];

                String lastChunk;
                String meminfoCommand[];
                String cachedInput;
                String bufferInput;

                int freeRam;
                int cachedRam;
                int bufferRam;

                freeRam = 0;
                cachedRam = 0;
                bufferRam = 0;

                meminfoCommand = new String[2];
                meminfoCommand[0] = "/system/bin/cat";
                meminfoCommand[1] = "/proc/meminfo";
                memoryTexts = new String[5];

                try {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.getMemoryInfo(mi);
                    // availMem is in bytes; dividing by 1048576 gives whole MB, e.g. 2726297600
                    // bytes gives 2600.
                    freeRam = (int)(mi.availMem / (1024 * 1024));
                } catch (Exception e) {}

                // The threshold is strictly above 1024, so 2600 MB shows "2.54 GB", but exactly
                // 1024 shows "1024 MB".
                if (freeRam > 1024) memoryTexts[0] = String.format("%.2f", ((float) freeRam / 1024)) + " GB";
                else memoryTexts[0] = Integer.toString(freeRam) + " MB";

                cachedInput = "";
                // Six characters for "Cached"; the first window equal to it wins, since collection
                // stops at the end of that line.
                matchBuffer = new char[6];

                try {
                    ProcessBuilder pb = new ProcessBuilder(meminfoCommand);
                    pb.directory(new File("/system/bin"));
                    pb.redirectErrorStream(false);
                    Process shell = pb.start();
                    InputStream shellIn = shell.getInputStream();
                    parseState = 0;
                    while (shellIn.read(readBuf) != -1) {
                        if (parseState != 1) {
                            for (t = 0; t < 5; t++) matchBuffer[t] = matchBuffer[t + 1];
                            matchBuffer[5] = (char)readBuf[0];
                            lastChunk = new String(matchBuffer);
                            if (lastChunk.equals("Cached")) parseState = 1;
                            continue;
                        }
                        if ((char)readBuf[0] == '\n') break;
                        cachedInput += new String(readBuf);
                    }
                    shellIn.close();
                    if (shell != null) shell.destroy();
                    while ((cachedInput.charAt(0) < '0') || (cachedInput.charAt(0) > '9'))
                        cachedInput = cachedInput.substring(1);
                    while ((cachedInput.charAt(cachedInput.length() - 1) < '0') || (cachedInput.charAt(cachedInput.length() - 1) > '9'))
                        cachedInput = cachedInput.substring(0, cachedInput.length() - 1);
                } catch (Exception e) {}

                bufferInput = "";
                // Seven characters for "Buffers", scanned from a fresh cat run.
                matchBuffer = new char[7];

                try {
                    ProcessBuilder pb = new ProcessBuilder(meminfoCommand);
                    pb.directory(new File("/system/bin"));
                    pb.redirectErrorStream(false);
                    Process shell = pb.start();
                    InputStream shellIn = shell.getInputStream();
                    parseState = 0;
                    while (shellIn.read(readBuf) != -1) {
                        if (parseState != 1) {
                            for (t = 0; t < 6; t++) matchBuffer[t] = matchBuffer[t + 1];
                            matchBuffer[6] = (char)readBuf[0];
                            lastChunk = new String(matchBuffer);
                            if (lastChunk.equals("Buffers")) parseState = 1;
                            continue;
                        }
                        if ((char)readBuf[0] == '\n') break;
                        bufferInput += new String(readBuf);
                    }
                    shellIn.close();
                    if (shell != null) shell.destroy();
                    while ((bufferInput.charAt(0) < '0') || (bufferInput.charAt(0) > '9'))
                        bufferInput = bufferInput.substring(1);
                    while ((bufferInput.charAt(bufferInput.length() - 1) < '0') || (bufferInput.charAt(bufferInput.length() - 1) > '9'))
                        bufferInput = bufferInput.substring(0, bufferInput.length() - 1);
                } catch (Exception e) {}

                try {
                    // A failed Cached parse also skips the Buffers parse, leaving both 0; a failed
                    // Buffers parse keeps the parsed cached value.
                    cachedRam = Integer.parseInt(cachedInput);
                    bufferRam = Integer.parseInt(bufferInput);
                } catch (Exception e) {
                    bufferRam = 0;
                }

                // Same kB scaling as at startup, e.g. 524288 kB shows "512 MB".
                if (cachedRam >= (1024 * 1024))
                    memoryTexts[1] = String.format("%.2f", ((float)cachedRam / (1024.000f * 1024.000f))) + " GB";
                else
                    memoryTexts[1] = Integer.toString(cachedRam / 1024) + " MB";

                if (bufferRam >= (1024 * 1024))
                    memoryTexts[2] = String.format("%.2f", ((float)bufferRam / (1024.000f * 1024.000f))) + " GB";
                else
                    memoryTexts[2] = Integer.toString(bufferRam / 1024) + " MB";


                // memoryTexts is a fresh array on every tick, so a posted update only ever shows
                // the values from its own tick.
                handler.post(new MemoryUpdate(memoryTexts[0], memoryTexts[1], memoryTexts[2]) {
                    @Override
                    public void run() {
                        // The qualified names reach the string fields rather than the int locals
                        // of the tick, so a later rebuild of the rows can see the latest text.
                        Memorytab.this.freeRam = memoryTexts[0];
                        Memorytab.this.cachedRam = memoryTexts[1];
                        Memorytab.this.bufferRam = memoryTexts[2];
                        textViews[5].setText(Memorytab.this.freeRam);
                        textViews[7].setText(Memorytab.this.cachedRam);
                        textViews[9].setText(Memorytab.this.bufferRam);
                    }
                });

            }
        };

        // First run is immediate, then once every 1000 ms until cancelled.
        refreshTimer.schedule(refreshTask, 0, 1000);

    }

    @Override
    public void onDestroy() {
        // Cancel stops future ticks; a tick already running can still finish and post its update.
        refreshTimer.cancel();
        super.onDestroy();
    }

}
