/*
 * Downloads fonts or a numbered sticker group to local storage as background work and reports
 * progress through a PendingIntent supplied by the caller. Callers queue an Intent through
 * enqueue, and onHandleWork then reads the "pending_result" and "stickerGroupId" extras, sends a
 * started report, and picks downloadFonts or downloadStickerGroup. Both download paths turn a
 * hard-coded list of file IDs into URLs from one format template and stream each response to a
 * file, with the list position deciding the file name. An IOException escaping either path ends
 * the job with the failure code; otherwise the success code is sent.
 */
package com.briderio.videoandimageeditor.services;

import app.util.AppUtils;
import app.constants.EditorConstants;
import service.BaseIntentService;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ResourceDownloadService extends BaseIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        // The caller must put a PendingIntent under "pending_result"; the started, success and
        // failure reports all go through this one object.
        final PendingIntent pending_result = intent.getParcelableExtra("pending_result");

        // Result codes sent back: 3 = started, 1 = success, 2 = failure
        intent.putExtra("RESULT", "service-started");
        try {
            // The incoming intent itself, now carrying RESULT, is passed as fill-in data, so the
            // receiver sees the caller's extras plus RESULT. A canceled PendingIntent is only
            // printed, and the download still runs.
            pending_result.send(this, 3, intent);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        // Without a stickerGroupId extra nothing is downloaded and the caller receives only the
        // started report.
        if (intent.hasExtra("stickerGroupId")) {

            try {
                // The group ID is compared as text with the string form of
                // EditorConstants.REQUEST_CODE_L; a match selects fonts, and every other value is
                // treated as a sticker group ID. If the extra holds a non-String value,
                // getStringExtra returns null and the equals call throws a NullPointerException,
                // which the IOException handler below does not catch.
                if (intent.getStringExtra("stickerGroupId").equals(String.valueOf(EditorConstants.REQUEST_CODE_L))) {
                    downloadFonts();
                } else {
                    downloadStickerGroup(intent.getStringExtra("stickerGroupId"));
                }
                // Success is reported whenever no IOException escaped, including when the group ID
                // was empty or unknown and no file was fetched.
                intent.putExtra("RESULT", "download-success");
                try {
                    pending_result.send(this, 1, intent);
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // Both download methods let IOException through, so the first failed font, or the
                // third failed sticker, lands here.
                Log.i("MyDTest", "Downloading failed=" + e.getMessage());
                e.printStackTrace();
                try {
                    // Unlike the started and success reports, no fill-in intent goes with the
                    // failure code, so the receiver gets no RESULT extra for it.
                    pending_result.send(this, 2, null);
                } catch (PendingIntent.CanceledException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches every font in getFontIds order into the fonts directory, naming entry i after
     * getFontName(i + 1), so the 23 IDs line up with names 1 to 23 and inserting or reordering an
     * ID shifts which name each file gets. There is no retry here: the first IOException stops the
     * loop and propagates, and fonts saved before it stay on disk.
     */
    private void downloadFonts() throws IOException {

        ArrayList idsList = getFontIds();
        for (int i = 0; i < idsList.size(); i++) {
            // For i = 0 the file is <fonts dir>/Fancy.ttf; an index beyond 23 would get the empty
            // name and be saved as ".ttf".
            final File fontToDownload = new File(AppUtils.getFontsDirectory() + File.separator + getFontName(i + 1) + ".ttf");
            final String fontFilePath = fontToDownload.getAbsolutePath();
            // getFontIds adds only Strings to the raw list, so this cast holds.
            final String fontId = (String) idsList.get(i);
            // Each ID is placed into the Google Drive direct-download URL (the system property
            // "resource.download.url" may name another %s template, e.g. a server on this machine).
            URL fontDownloadLink = new URL(String.format(System.getProperty("resource.download.url", "https://drive.google.com/uc?export=download&id=%s"), fontId));
            URLConnection urlConnection = fontDownloadLink.openConnection();
            // getInputStream below throws an IOException for a failed connection or an HTTP error
            // response, which ends the whole font run.
            urlConnection.connect();
            // Both streams are opened in try-with-resources, so they are closed even when a read
            // or write fails; FileOutputStream truncates any existing file of the same name.
            try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                 OutputStream outputStream = new FileOutputStream(fontFilePath)) {
            byte[] buffer = new byte[1024];
            int fileLength;

            // read returns the number of bytes placed in the buffer, up to 1024, and -1 only at
            // end of stream; writing just that count keeps stale bytes from the previous chunk out
            // of the file. A 2500-byte font is written as 1024, 1024 and 452 bytes.
            while ((fileLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, fileLength);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            }
        }
    }

    /**
     * Saves each ID of the group as <stickers dir>/<group>/<n>.png, with n counting from 1 in list
     * order. An empty group ID skips all work and returns normally. A failed sticker is skipped
     * after a 1.5 second pause, and the third failure within the same call rethrows its
     * IOException to onHandleWork.
     */
    private void downloadStickerGroup(String downloadGroupId) throws IOException {
        if (downloadGroupId.length() > 0) {
            ArrayList idsList = getStickerIds(downloadGroupId);
            final File downloadStickerDirectory = new File(AppUtils.getStickersDirectory() + File.separator + downloadGroupId);
            // mkdir makes only the last path level and its boolean result is not checked; when the
            // directory already exists, the files inside are overwritten one by one.
            downloadStickerDirectory.mkdir();
            // retryCount counts failures across the whole group, not per sticker, and is never
            // reset inside the loop. With failures at stickers 4 and 9 the count reaches 2 and the
            // run goes on; a third failure anywhere throws.
            int retryCount = 0;
            for (int i = 0; i < idsList.size(); i++) {
                try {
                    // Group "3" with its 20 IDs yields files 1.png through 20.png in <stickers
                    // dir>/3.
                    final File stickerToDownload = new File(AppUtils.getStickersDirectory() + File.separator + downloadGroupId
                            + File.separator + (i + 1) + ".png");
                    final String stickerFilePath = stickerToDownload.getAbsolutePath();
                    final String stickerId = (String) idsList.get(i);
                    // The same template and system property as the font download turn the sticker
                    // ID into the URL.
                    URL stickerDownloadLink = new URL(String.format(System.getProperty("resource.download.url", "https://drive.google.com/uc?export=download&id=%s"), stickerId));
                    URLConnection urlConnection = stickerDownloadLink.openConnection();
                    urlConnection.connect();

                    // Same 1024-byte copy as the fonts; an error midway leaves a partly written
                    // PNG, which stays in place when the loop moves on.
                    try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                         OutputStream outputStream = new FileOutputStream(stickerFilePath)) {
                    byte[] buffer = new byte[1024];
                    int fileLength;

                    while ((fileLength = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, fileLength);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    }
                } catch (IOException e) {
                    // The failed index is not revisited; after the pause the for loop continues
                    // with i + 1.
                    retryCount++;
                    try {
                        // An interrupt during the pause is only printed, and the failure count
                        // check below still runs.
                        Thread.sleep(1500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Checked after the sleep, so the throw on the third failure also waits 1.5
                    // seconds first.
                    if (retryCount > 2) {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Queues the intent through JobIntentService.enqueueWork with the fixed job ID 1622;
     * JobIntentService requires every enqueue for one service class to use the same ID, so this
     * value must stay the same across calls.
     */
    public static void enqueue(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, ResourceDownloadService.class, 1622, intent);
    }

    /**
     * Maps a 1-based font position to a file base name; downloadFonts passes i + 1, so position 1
     * pairs with the first ID in getFontIds. Any number outside 1 to 23, including 0 and
     * negatives, returns the empty string.
     */
    public static String getFontName(int fontIndex) {
        switch (fontIndex) {
            case 1:
                return "Fancy";
            case 2:
                return "Fantasy";
            case 3:
                return "Ford_Script";
            case 4:
                return "Gemelli";
            case 5:
                return "Learning";
            case 6:
                return "MrBedFort";
            case 7:
                return "Original Shadow";
            case 8:
                return "Original";
            case 9:
                return "Out_Of_Ink";
            case 10:
                return "Paper_Cut";
            case 11:
                return "Powdeworks";
            case 12:
                return "Quantfh";
            case 13:
                return "Roman";
            case 14:
                return "Rough_Script";
            case 15:
                return "Space";
            case 16:
                return "Ancient_Paper";
            case 17:
                return "Arabella";
            case 18:
                return "Blackout";
            case 19:
                return "Cartoon";
            case 20:
                return "Caviar_Dreams";
            case 21:
                return "Daniel";
            case 22:
                return "Dr_PHD";
            case 23:
                return "Elegant";
            default:
                return "";
        }
    }

    /**
     * Returns the 23 font file IDs in the order getFontName numbers them; a new list is built on
     * every call.
     */
    private ArrayList getFontIds() {
        ArrayList<String> downloadIds = new ArrayList<>();
        downloadIds.add("1WhJnRPwtmTkQJorHonbQsHf14Xmk9dVE");
        downloadIds.add("1vf8ZpG7mTD2flkXA3QkIIKMVRf_CaoAN");
        downloadIds.add("1y4lgosu1Ju5qTs1vvdxHZuEd5zMhxA0Z");
        downloadIds.add("12dTcfOZvBi5vuUmQ6WMP3Q7Ld2vjtnew");
        downloadIds.add("1gWtRcyLIJqJW-Fp4-x3fjCJCL1sx6z52");
        downloadIds.add("1qJx0R0YyLZyN-apsk9L6NEgJ6nyI1Rmt");
        downloadIds.add("1nbUdMSCrRpWPio6FSaHg971AsLHVzzGe");
        downloadIds.add("1832UwVhwjChiAzFZkGjts6zCGIAch4Xm");
        downloadIds.add("1-OmE-zBxMOpYxGG1RCtPqofDJVjf8dy4");
        downloadIds.add("13iFu_lgnYFE1-NeouKeOVSTZKqJexGjd");
        downloadIds.add("1PD3l_rVmuF7oXT1IF9qQgobwhpuLZ-k1");
        downloadIds.add("1Q1TuaujAIw40M6v1UDO1nCTaav0Ljnl5");
        downloadIds.add("15ixIawXvOqjcBZJNdjCNNs_O4rw7FXRS");
        downloadIds.add("1OBl4fWrmmzxgPbxJCoRjhCQSKsAlETj3");
        downloadIds.add("1ZXbRvfnM6gOKdFhw1zVriY9V8msxY5kk");
        downloadIds.add("1smOj-7gXfpldP5EFnPSmKvajM6YvLFEv");
        downloadIds.add("1AwzIXXkxtSYUJ_i7jGiuNQCfw8E0YyTe");
        downloadIds.add("1XXyhyaa1dW1WU9mrbgN3pXVsGOsQ9Waq");
        downloadIds.add("1sgGXuN5zW4Oc5tGFk9CSON4TKkjP0ifX");
        downloadIds.add("1NZQE99xColhus7N08oIpsyFGWMmb35VQ");
        downloadIds.add("1p6cUKbGVOfklJ7cfiGGkIzr2EUusHtyR");
        downloadIds.add("1Aq9N9UYQIvWYzZnAc1ZSSgmlSgDquAOA");
        downloadIds.add("1NBf-DLnwJZC8b2dtDzxFy76In_foHelx");
        return downloadIds;
    }

    /**
     * Returns the file IDs for sticker groups "1" to "5" and "7", matched as exact strings; any
     * other ID yields an empty list, so downloadStickerGroup then only creates the directory.
     * Group sizes are 45, 38, 20, 37, 13 and 37 IDs, and each list's order fixes the PNG
     * numbering.
     */
    private ArrayList getStickerIds(String downloadedGroupId) {
        ArrayList<String> downloadedIds = new ArrayList<>();
        // Matching uses String equals, so values such as "03" or " 3" fall through every case.
        switch (downloadedGroupId) {
            case "1":
                downloadedIds.add("1E1F8KRpm0tnxkC9sOds8_yXcSkE0XEgd");
                downloadedIds.add("1_IuIF4tNW2LcyflscUyt7cNH5XZvi9zw");
                downloadedIds.add("19BhS0_TX_Sd3DKS14w8R-jxORDaNn7iN");
                downloadedIds.add("1FswH5P6eTedJ1WaeGAvw-uYHgKSqDp8z");
                downloadedIds.add("1T93rH60XI0tcMvMetMhflkUgxuzHAlbk");
                downloadedIds.add("1z_C5CKXjSLv0VU5fLnZpMylYq_k0bEaS");
                downloadedIds.add("18QKYvfNsY7z5VJGEaJaAY4xSoqzWsVjT");
                downloadedIds.add("1k2emNbqLL-WCALEDEuUSD5aeNO7UWliR");
                downloadedIds.add("1jDRmPYMPHvQPLg_al-ZisNIgqvoSgY9O");
                downloadedIds.add("1kM4zvIAZMan59QKZgEkZMffGnxoJVNzx");
                downloadedIds.add("1m3hzDv9PF1J2v6yZ26ZnsL1uVIJ2wpj9");
                downloadedIds.add("1QCYwwA1psbO1RfD1xatbiBt_2cnxUOdl");
                downloadedIds.add("1ShbUDP0IKePgmLI099UOeIwKjbpSosey");
                downloadedIds.add("1e2k4F6Gc1lVKTV6sC9QztB7lookA4E7x");
                downloadedIds.add("1JIkux75bpi6ukgpS8tEAxpg6OKzSZhrw");
                downloadedIds.add("1rcap-VuPzxmeXJ9PuGLox0wMB1IV5FPx");
                downloadedIds.add("1y4F7iBmAROq9y6O46imGV7hR9Rx92wmv");
                downloadedIds.add("1lsu9ngoHhua0cCCF2XXftyB-3BGLUR2J");
                downloadedIds.add("1ey1bg9JbaWhE3AumyPWKZfqy-F5V-A34");
                downloadedIds.add("1b5fX9SJwDNrpXgh0oh-z1URknNdWLL6l");
                downloadedIds.add("1NyAY7I3HXEJUcIDM5wunAUdeJ7vJ5a6j");
                downloadedIds.add("12XBwnWR5IPSVXefo4sa_-47xvrdhHEHt");
                downloadedIds.add("1Du7r4LfB5nj3mSQ5pwr0cYBeSfYuLTiD");
                downloadedIds.add("1xnxOit2KELmj2cuNWKXPEY5ocyAs95B-");
                downloadedIds.add("17CiY_xUQcy3ynMdXZtyvyytfaLVA1EGa");
                downloadedIds.add("19eBT0WjrogDmzIqHf7BV1Ww5gIIRlhRE");
                downloadedIds.add("10B7rLRVseeif_bLS0JQA0LArfSmHqbON");
                downloadedIds.add("1pTmsnx-rp0M7AaoUTkr2JtiK3F_zFlhv");
                downloadedIds.add("1B4MuK49Z6o-vys1Tgy0EAymMooLEknsg");
                downloadedIds.add("1BDPii15fuXrtNxc6t4kKlXnvXP9vn2pz");
                downloadedIds.add("1lRHWalBMrvTExL6pPnKLUxEN6IgMsZIp");
                downloadedIds.add("18L0O_tRHjgX11YGqoa1kn_-hLFxrWKY6");
                downloadedIds.add("1VYRRnFIf7SbFNY2rS8AMnOTsd9v2-Xin");
                downloadedIds.add("13t774UV0mFmy0cqFgM_B51C-FgwXhDIL");
                downloadedIds.add("1DV2199JtPc2OnRg_KmHV0n1mOS_X-dhr");
                downloadedIds.add("1AXmH4kJ0knLNKv8AgvwW2ddtnzPEpHIk");
                downloadedIds.add("1lSCObtCUaGyJa8sjPlGKtD2PNzGZvRl5");
                downloadedIds.add("1KuO0zWSmA0myTL164P5WJJv5Kx32OIAv");
                downloadedIds.add("1VHOt70-ZmWHduVYHRS5y8rP_gX3-3B04");
                downloadedIds.add("1oufgJzUKbgQeB7SkgufImO2GXv2D674n");
                downloadedIds.add("1M0WFYSbRw9mIx65RD8_qL7b-MIs4KEG5");
                downloadedIds.add("1ikS9vq5wnx20SXDgs1Gfy-sxS9bxIkLH");
                downloadedIds.add("1pyDwAfcLET7UZZ3ABxEqWAH5mSDq2a7L");
                downloadedIds.add("1qWc1Q4Tq_DMToOK3evZ2qvbrAR8QYV1-");
                downloadedIds.add("1d4yRHmMTRTwbRBe0J3i-pgwq9xFByLrv");
                break;
            case "2":
                downloadedIds.add("1FZsXl70Vjzh7rbBd_XYyqkvZSR0Kt_HK");
                downloadedIds.add("1BLVu271jXcdhcbrLqBDlu911Y25oAifE");
                downloadedIds.add("1zp-7uc5F71xcVdzdibXAF3S6fsXrKpLE");
                downloadedIds.add("1QP1fBJTLMkB24UU3Tg0Vbr2J7oHN9JQg");
                downloadedIds.add("1_jrF9NfYc5YcFJTORxqutbztlbegWZ32");
                downloadedIds.add("1RjDrVqacklwq56VyTeYtsS9i7ib-Smmk");
                downloadedIds.add("18SEnGxVgijnxc90fnRrVDEWj4xzVZShU");
                downloadedIds.add("1-Cc69CSdrzkKcRL1CE6wg9m9UHPYrTdk");
                downloadedIds.add("1kQa9y04K4iLB5tVUKtZLqTC_qlqo09NM");
                downloadedIds.add("1IA20FbU-mcbKju5l6OSK-iX5zRWlOUuI");
                downloadedIds.add("1ffXZDdJcwRJ_PF1B0jhZHxFD3VUo8-XH");
                downloadedIds.add("1nqThLhLj32pMqkw3tWeMzfFzjegN_ylr");
                downloadedIds.add("1z2yta_96uVkS6ntsLIQP8d1-bLzgceIF");
                downloadedIds.add("1iEOtHKuGLwBAi-9YmGoqkmcz6PpgKJvH");
                downloadedIds.add("1GslregRGpZAtt622MMmjaa0hg0qtMV-I");
                downloadedIds.add("1tRxkyw2I2wjnugRWDvZZ3TgBPZOI4-O0");
                downloadedIds.add("1zaLA3aRuwsh8-mQSIUFj6RSGh170Phme");
                downloadedIds.add("1vISlMdwo6GNZ-TfjkTDT9g-v434Fn9B4");
                downloadedIds.add("1DksLolcdt8PTeK3z2ncj8CUr4Rm7Ujzb");
                downloadedIds.add("1o72yNFj3ZFw3O05-Hv4W08UqVDfhWcEJ");
                downloadedIds.add("1wQWfJRjKZDVVfhYacV-x7KBO19KpWLRv");
                downloadedIds.add("1FpwAUcoDhRZ1tmdfaGxIcGKVV-Vn5M4j");
                downloadedIds.add("1JVlgIHLGY9TxLSwl9E8YrvawN7WamYaz");
                downloadedIds.add("1GmkdFS2wy_NkDt25xn0mmebTFU-iUZ-S");
                downloadedIds.add("1xsFvB5BfROPyVYAeELEFzMUVu5uVmflO");
                downloadedIds.add("1-TcCSHWSrCFsjEktEYHGIFxtPcTB2-HU");
                downloadedIds.add("1NYpJo_sIohp7c5r-4ZagiVppZYOBnGNe");
                downloadedIds.add("1SWmjIVAxH2ouzXJr3UxDrObOIKMCVMxd");
                downloadedIds.add("1jHH1vYUygxx1eMtB0z5MUxjzRIImeyee");
                downloadedIds.add("1nil0S-QNnrACuL2HTU9vTFK4fH8bWKin");
                downloadedIds.add("1OUJow3eWtEER6u-rdWUrDmYqik-OCRSj");
                downloadedIds.add("1d1Lq1vL3cH7D-nJ3jtXhqWs4oiT5fPy_");
                downloadedIds.add("1dqPtQsgJ9p2xr0Zep1JXNyqBksPRKRGu");
                downloadedIds.add("12Zg3zV8taS15gVJBtuR-lNnyaKDSy4KS");
                downloadedIds.add("1e_AzReP4sbZXocE6IlRVGv0iFPiO4Lwp");
                downloadedIds.add("1hzu_nORL8W86cX84rlDMMOSge93LrZXj");
                downloadedIds.add("1win7tOBopSM9chdFvZ2AhrhWCe67heUD");
                downloadedIds.add("1htc-fX_ub3_KVNbqWTrLVXaW0zyh3Hv7");
                break;
            case "3":
                downloadedIds.add("1uiejwruqYl1fYtHdXA1R55iE6mwCetSv");
                downloadedIds.add("1fWwB6RZ1j9x4uL3txFGWbMcMDAYF_qjh");
                downloadedIds.add("10x-9xu17UK-yV3XV54oXJBSnkN97-6vd");
                downloadedIds.add("1E9PW3T5rEX3wee1madbkrXqlDR9htkJS");
                downloadedIds.add("1_XZNkGbgqmhBV9RKlALUopcwnJZsgxps");
                downloadedIds.add("1fe_d6xqB3hEaq6oZSWKrWV2vRLx_3j9s");
                downloadedIds.add("1iNw4JPQCZUxHGuCZ2ohotvWDevERFX9o");
                downloadedIds.add("1gMXUHYodzWAGcDN5Fy_-paUKH-V7tEL4");
                downloadedIds.add("11p_qJrE9FS7ruJZ5Rb23iS4sEhOztlRe");
                downloadedIds.add("16S7-aCkUhLlvQXqsYeTpiR4tlNSxpq0F");
                downloadedIds.add("1JhuVYK0p3kdRHvKcv4I6-onS_AyK4Z3W");
                downloadedIds.add("1RJjoIhQCLGUghjbdF-w9QKn1ukxch2PL");
                downloadedIds.add("1Id6QjrH-XwoCX5wJTNTTwefOiHo_nK0C");
                downloadedIds.add("1bym-vtvG1E-2FErRmMnXzeztUqf4Yf8t");
                downloadedIds.add("1rbJ1sLCiuqgusvQKI_6GLqIhJZZ2K4dj");
                downloadedIds.add("1SKKXl5CL4PImg9hrKHqxT1pu93zqBdmF");
                downloadedIds.add("1qWe3zU5smLEK77tKiK8X8bjH4JQtVhrD");
                downloadedIds.add("18aiPLBh7tscEP5EhTVfbnHu_PmCxPrmd");
                downloadedIds.add("1iCB3cSpkhywZMEu9Q1-aHCmrUSyNZQJS");
                downloadedIds.add("1uaTWJDr8K0HtbHpS_mYkSBL60pr5YGvP");
                break;
            case "4":
                downloadedIds.add("1wwd9_8YK5XeP7ljpsFOu7s44Z8NU8ME3");
                downloadedIds.add("1CBuMOMEsaW5TQmGuH9CwZUDHjsL2tIOO");
                downloadedIds.add("1E8kh1hNkk08ptF-sevMlziSvyT4rYY8j");
                downloadedIds.add("1ADd9H77F9JLJBn8PWE6nUHbnvsr-MGPY");
                downloadedIds.add("11miFxYsmNtd34FQQPR-j9r3nfe7cQl0f");
                downloadedIds.add("1RFurWT_CivXT4Vwxc_oSPgCmY5_TxTEj");
                downloadedIds.add("1eVzJ20DFVxWz0feSM6OVpWsb_BhlbjP4");
                downloadedIds.add("1kDmOhwzsVUFVGTLt2fQleD6208UR9ttY");
                downloadedIds.add("1-s6mlBoJd_vxuMo3IMIibxrjJKtW3vwa");
                downloadedIds.add("1gIDiHC5zRGvHP3C3r-7qXQX7OQU-GfeO");
                downloadedIds.add("1WILHAY5Rstt6U01Pvmm0N9SSOrpp0t-R");
                downloadedIds.add("1khWRJB4jkxtxedzLRKpTJUrDAUqX6oEp");
                downloadedIds.add("19cvwDzu5df5XvHbVrVuqlcbWRWz2COiO");
                downloadedIds.add("1rVx07y2ZZz8w_nn39HfPVudhs-gT77iP");
                downloadedIds.add("1z3ac2tCvPoR5_gr9Stuval4YpcvWV7VW");
                downloadedIds.add("17OT3no20K5CKwQ-G6FdDI-lSLPAQ7CNL");
                downloadedIds.add("1PldxFJcinuu3rms7Qw2wMpOSq3IiwcEZ");
                downloadedIds.add("1TA8-UCddfENk0UJJxKSE1BesjkqML_E0");
                downloadedIds.add("1kPKJnbjp4G-64TfacZLZoVRe2g6LFFEq");
                downloadedIds.add("13LyzFoFPJvxE75n5mLrDK3_aUxbrABrR");
                downloadedIds.add("1HGkGtXgC6h8uKxgKHeVnc1H_0CvuIwop");
                downloadedIds.add("1mE7ZqIeGer0mYC7y8boQw5AH7yV_ivcJ");
                downloadedIds.add("1hIn7tj7D3MGmO94PHNufirkMfMs_WW_p");
                downloadedIds.add("19njbT2eyhDX0G-nWvy0TW1RFXyXy0386");
                downloadedIds.add("1sTJ8ClPHVkE3eCqMYg_4qi8s8sHjs7O-");
                downloadedIds.add("1ecTlhzd3Qx2x9_WuQq9RbLmFEeDx1-iB");
                downloadedIds.add("1qpV-Fx1fO4Q679jPMM5tmpq6kBCarSTd");
                downloadedIds.add("13HXYQi1-SV9JhDDJaoMwtxrG6bXJ8vFz");
                downloadedIds.add("1U0R02RNaur1NXJIC50NOQRwRuX6rza6Z");
                downloadedIds.add("1kKDPCDkdZm7pYKLXXj8z0gdaV28d8ITj");
                downloadedIds.add("1-w_8BsEejnzwK2p7HrU11dYAme0kFL87");
                downloadedIds.add("1Ir6_PbwYULvfUNeTtj0db0j_7LcGheWC");
                downloadedIds.add("1Cv0Hn49K4KrCFMvBqyVJBZIazUHTYI_D");
                downloadedIds.add("1R9Eg_qdJvSb_SDFus_Qk4lzyG-MNIsO2");
                downloadedIds.add("1lwARpKyUAqeFE5geRfQp4jbwWV_9_6Od");
                downloadedIds.add("1pP9WBoE2ZgO70A5ORvIrTZyP-52OYWWF");
                downloadedIds.add("11sZKQTK9yTzaPHybx2Mx2pREyYbb7ixE");
                break;
            case "5":
                downloadedIds.add("19zeCKNHlP9hDNtxJw3ALdnoSaPlEnfOQ");
                downloadedIds.add("1ZpemtH3hFwdeR6BF-y5s9hqRlLeFVp3B");
                downloadedIds.add("1XoPlQY4ylC9XDZRdBNnmFWseOSP1qyAQ");
                downloadedIds.add("11Vetpp76Pry9643D8yk1D0UuzxzP7IPO");
                downloadedIds.add("1AQe9qciVHrCm3HXUiuLujj0G6-OOCruw");
                downloadedIds.add("17dC5ZR-dCdgJ60ZcyTRk9d24oAkaWAiz");
                downloadedIds.add("1gidSRtZawxM45Q3yEtc585EBjNthI9BK");
                downloadedIds.add("1XvmvdnnEhN12h_krGjTK9QWm-HqeQoXD");
                downloadedIds.add("1ZV3TW3ouwIq0Iad-MRsQuUPYAtIg1KnH");
                downloadedIds.add("1xkeTDfpoENrRQOj4JeXCcnyvEf2gVrZ_");
                downloadedIds.add("15JU8DRDjPvfquT3p_p_aUcG5fQd-VaqO");
                downloadedIds.add("1n7YBpo_gk5YcjidYXXIOASBPjUHWsJN3");
                downloadedIds.add("1UIMKJ25MR2ogamio0HHFsxP3lAI58osH");
                break;
            case "7":
                downloadedIds.add("1-YMjT-aPM8XRvMsivynoY0t5AcW-opOW");
                downloadedIds.add("1XUawq7Eszd67pis3LhlkG39lYs7plD7E");
                downloadedIds.add("1hJB119WF8_ZLyn58qx4ulGefXKOaaYGL");
                downloadedIds.add("1-1BpYANYor5d6ybsgSISrxQW8moyjzRa");
                downloadedIds.add("10mo1G97_RgOqItuq42_vN4zy68bDKga6");
                downloadedIds.add("1LADww0KAuwI8K8LuX-TISkgKIvgoWoqu");
                downloadedIds.add("17S4ELMhmynNcs-yi2KSVVulj76hUYzpq");
                downloadedIds.add("1B2dgMknRvHO5T9iI-frGQkF7zUojToug");
                downloadedIds.add("1G2Pc9RsYa9rWBANdp7deDRVbs913W-d4");
                downloadedIds.add("1VcfnyqMQyHdhKBjObZXyRtJLbYk_NNnu");
                downloadedIds.add("1w_8Tym_ega7FWVbxG_4CKfSAj2poAYyb");
                downloadedIds.add("1rPCkztJ9hwguMqtvpm3QrxnV71rTsPcl");
                downloadedIds.add("1Er7FvDnhRonkGKn0Qm221-AKT8OJ_o1h");
                downloadedIds.add("1I7FMIGh2a8Ed-D6_Ugr3j8W7pDi7JTFX");
                downloadedIds.add("1V8G-OqhaQZnd6g5wrXSo4Pl-XGKRMYdw");
                downloadedIds.add("1DGTWCFhjZwSnn5Ul38h2S8Gq3osaLwn5");
                downloadedIds.add("1idL9fRkS7A0uGQCXTMM4bbWAzoen165l");
                downloadedIds.add("10qFl6HaQrvEM8597Jc13yYYi9GiwRAGJ");
                downloadedIds.add("1QTAHQLP7vxXc0HOcdpoIfZhPVYivbnVz");
                downloadedIds.add("1EM8dxjOe8ZMokww-gE857YCJ5AZ3IeQO");
                downloadedIds.add("1KgWMgeO_Vmo-v8LmNhgSSYtb4dACDm6I");
                downloadedIds.add("1Z__jGTRGn4a12V6iET6ETPEcbPImO23U");
                downloadedIds.add("1WWXjd8rC0FZdBAMG8yawOx4KAz9aNtuC");
                downloadedIds.add("1KOrfXuta0AkI8X5qtpY2w3Rb1sFlhGVJ");
                downloadedIds.add("1cTsUx65Um1OvsGhhEOttDRzyBHnf7E2f");
                downloadedIds.add("17Q13EtECmUD5akR-HGyJCQJ6lzNG1CxG");
                downloadedIds.add("1KI_OlEUdPXFHRYJ4rQONWJ8nyuz0XGY8");
                downloadedIds.add("1NWvPLf9YvxJ0sINn-KdwTvU-cqQtCDVG");
                downloadedIds.add("1uTUgd6znIkVKwpj9blrIqXHK012J7CIL");
                downloadedIds.add("1fZBXgZZDye-pN60ZmTRHPT-d8yX-Pt15");
                downloadedIds.add("12qRpz9zfziLSN8Ez_LxRKyggfZdfOhzL");
                downloadedIds.add("1if3QQV2TN5ODHJW_J4KRatfxrizyjDer");
                downloadedIds.add("15ECWS1wbkXvDStUzl0r0kzy22IxxVNNT");
                downloadedIds.add("1HZttvJEbWEBw5UTo-HwOPNPFmMaNYE2E");
                downloadedIds.add("15TTowgVnpdQU_hulP__Hkcb9uqW8Z5d0");
                downloadedIds.add("1i7MJ0TaQSnAQzEOaGs6eVNZm0kJFi40D");
                downloadedIds.add("1azgA9UgtORLgrEa2n3kl_CSwzS71gYi3");
                break;
        }
        // Each case ends with break, so IDs from different groups never mix in one list.
        return downloadedIds;
    }
}
